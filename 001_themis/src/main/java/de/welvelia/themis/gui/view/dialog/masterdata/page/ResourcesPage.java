/*
 * Shows the resource entries of a ResourcesPageModel in a single-selection list and wires that
 * list to a ResourcesController. The constructor builds the model, list and controller and
 * registers the page as a submit listener, but adds nothing to the panel; the layout is only built
 * when init is called afterwards. Data-management and submit notifications both end in a repaint
 * of the list, so its cells redraw from the current model state.
 */
package de.welvelia.themis.gui.view.dialog.masterdata.page;

import de.welvelia.themis.database.interfaces.IDatamanagementChangeListener;
import de.welvelia.themis.database.interfaces.IDatamanagementObject;
import de.welvelia.themis.gui.Messages;
import de.welvelia.themis.gui.control.masterdata.ResourcesController;
import de.welvelia.themis.gui.interfaces.IMasterdataPage;
import de.welvelia.themis.gui.interfaces.ISubmitable;
import de.welvelia.themis.gui.interfaces.ISubmitableListener;
import de.welvelia.themis.gui.model.masterdata.resources.ResourcesPageModel;
import de.welvelia.themis.gui.util.ToolbarFactory;
import de.welvelia.themis.gui.widget.panel.StandardTitledBorder;

import java.awt.BorderLayout;
import java.awt.EventQueue;

import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;
import javax.swing.ListSelectionModel;

public class ResourcesPage extends JPanel implements IMasterdataPage,
		IDatamanagementChangeListener, ISubmitableListener {

	private static final long serialVersionUID = -4873196823531077570L;

	/// Private VARIABLES

	// Components u. Dependencies
	private final JList							list;
	private final ResourcesController			resourcesController;

	// Models
	private final ResourcesPageModel	resourcesPageModel;

	public ResourcesPage() {
		resourcesPageModel = new ResourcesPageModel();
		list = new JList(this.resourcesPageModel);
		list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		this.resourcesController = new ResourcesController(list, this.resourcesPageModel);
		// Clears the modified flag once the controller exists, so the page starts out unmodified
		// after setup.
		this.resourcesPageModel.setModified(false);
		this.resourcesPageModel.addSubmitableListener(this);
		// Selects the first entry when the model has one; on an empty model JList ignores index 0
		// and the list stays without a selection.
		list.setSelectedIndex(0);
	}

	@Override
	public void datamanagemetChanged(IDatamanagementObject datamanagementObject) {
		// The repaint is queued on the AWT event thread, so it runs there whichever thread
		// delivers the notification.
		EventQueue.invokeLater(new Runnable() {
			@Override
			public void run() {
				list.repaint();
			}
		});
	}

	@Override
	public String getHelpMessage() {
		return "";
	}

	@Override
	public ResourcesPageModel getModel() {
		return this.resourcesPageModel;
	}

	public ResourcesController getResourceController() {
		return resourcesController;
	}

	public JList getResourceList() {
		return list;
	}

	/**
	 * Puts the page toolbar at the top and, below it, a titled panel holding the resource toolbar
	 * over the scrolling list; call it once after construction, since each call adds the
	 * components again.
	 */
	public void init() {
		setLayout(new BorderLayout());
		add(ToolbarFactory.createMasterdataPageToolbar(this.resourcesPageModel), BorderLayout.NORTH);
		JPanel listPanel = new JPanel();
		listPanel.setBorder(new StandardTitledBorder(Messages.getString("ResourcesPage.EquipmentBoreder")));
		listPanel.setLayout(new BorderLayout());
		JToolBar toolBar = ToolbarFactory.createResourceToolbar(this.resourcesController,  list);
		listPanel.add(toolBar, BorderLayout.NORTH);
		listPanel.add(new JScrollPane(list));
		add(listPanel);
	}

	@Override
	public void stateChanged(ISubmitable submitable) {
		list.repaint();
	}
}
