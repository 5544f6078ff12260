/*
 * Titled panel that pairs a toolbar with a scrolling list of master data objects, configured by
 * one of four list types. The type's ordinal indexes the static icon, name and title arrays, and
 * the title labels the border. The toolbar comes from a factory given the type and the controller.
 * The list shows the supplied model directly, and both selection removal and enabling are
 * forwarded to the inner components.
 */
package de.welvelia.themis.gui.widget.component;

import de.welvelia.themis.database.interfaces.IDatamanagementObject;
import de.welvelia.themis.gui.Messages;
import de.welvelia.themis.gui.interfaces.IMasterDataListManagementController;
import de.welvelia.themis.gui.model.widgets.list.MasterDataListModel;
import de.welvelia.themis.gui.util.ToolbarFactory;
import de.welvelia.themis.gui.widget.panel.StandardTitledBorder;

import java.awt.BorderLayout;

import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;

public class MasterDataList<E extends IDatamanagementObject> extends JPanel {

	public static enum Type {
		Resource, ResourceForbidden, ResourceNeeded, Teacher
	}

	/**
	 * Each array holds one entry per Type constant in declaration order, because lookups index
	 * them with type.ordinal(); adding or reordering a constant requires matching entries in all
	 * three arrays.
	 */
	public static final String[] TYPE_ICON = { "resource", "resource_forbidden", "resource_needed", "teacher" }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$

	public static final String[] TYPE_NAME = { Messages.getString("MasterDataList.Equipment"), Messages.getString("MasterDataList.ForbiddenResource"), Messages.getString("MasterDataList.NeededResource"), Messages.getString("MasterDataList.Teacher") }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$

	public static final String[] TYPE_TITLE = { Messages.getString("MasterDataList.EquipmentTitle"), Messages.getString("MasterDataList.ForbiddenResourceTitle"), Messages.getString("MasterDataList.NeddedResourcesTitle"), Messages.getString("MasterDataList.TeacherTitle") }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$

	private static final long serialVersionUID = -2486237790262795856L;

	private final JList list;
	private final JToolBar toolBar;

	public MasterDataList(Type type,
			IMasterDataListManagementController controller,
			MasterDataListModel<E> masterDataListModel) {
		// create basic components
		this.setLayout(new BorderLayout());
		this.setBorder(new StandardTitledBorder(TYPE_TITLE[type.ordinal()]));

		toolBar = ToolbarFactory.createMasterDataListToolBar(type, controller);
		list = new JList(masterDataListModel);

		// add components
		this.add(toolBar, BorderLayout.NORTH);
		this.add(new JScrollPane(list));
	}

	/**
	 * @return the model
	 */
	public MasterDataListModel<E> getModel() {
		return (MasterDataListModel<E>) list.getModel();
	}

	/**
	 * @return the selectedIndices
	 */
	public int[] getSelectedIndices() {
		return list.getSelectedIndices();
	}

	public void removeSelected() {
		int[] selectedIndices = list.getSelectedIndices();
		// getSelectedIndices returns indices in ascending order, so removal runs from the highest
		// down. With {1, 3} selected, removing 3 first leaves index 1 valid, whereas removing 1
		// first would shift the old row 3 to index 2.
		for (int i = selectedIndices.length - 1; i >= 0; i--) {
			((MasterDataListModel) list.getModel()).remove(selectedIndices[i]);
		}
	}

	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		list.setEnabled(enabled);
		toolBar.setEnabled(enabled);
	}

	/**
	 * @param model
	 *            the model to set
	 */
	public void setModel(MasterDataListModel<E> model) {
		// A null model is replaced by a new empty model, so the list always has one.
		if (model != null) {
			list.setModel(model);
		} else {
			list.setModel(new MasterDataListModel<E>());
		}
	}

}
