/*
 * Builds the toolbars of the GUI from actions, which come from ActionFactory or are created
 * directly. Every toolbar starts from createDefaultToolBar. Buttons are added through the add
 * helpers, which show only the action's icon and put the tooltip on the button. The main toolbar
 * groups project, master data, timetable and view actions between vertical separators, and pushes
 * a filter view and an image to the right end. The master data page toolbar uses a SpringLayout to
 * chain save, cancel and an optional algorithm button from the left. The resource, room and
 * teacher toolbars repeat one create, rename and delete pattern.
 */
package de.welvelia.themis.gui.util;

import de.welvelia.themis.gui.Messages;
import de.welvelia.themis.gui.control.action.AbstractExtendedAction;
import de.welvelia.themis.gui.control.action.CancelAction;
import de.welvelia.themis.gui.control.action.CreateResultDockableAction;
import de.welvelia.themis.gui.control.action.SerilizeXMLAction;
import de.welvelia.themis.gui.control.action.SubmitAction;
import de.welvelia.themis.gui.control.action.masterdata.BlockAllocationAlgorithmAction;
import de.welvelia.themis.gui.control.action.masterdata.BlockPartitionAlgorithmAction;
import de.welvelia.themis.gui.control.action.masterdata.CreateItemAction;
import de.welvelia.themis.gui.control.action.masterdata.DeleteItemAction;
import de.welvelia.themis.gui.control.action.masterdata.RenameItemAction;
import de.welvelia.themis.gui.control.masterdata.TeachersController;
import de.welvelia.themis.gui.interfaces.IMasterDataEntryEditController;
import de.welvelia.themis.gui.interfaces.IMasterDataListManagementController;
import de.welvelia.themis.gui.interfaces.ISubmitable;
import de.welvelia.themis.gui.model.masterdata.csc.CSCPageModel;
import de.welvelia.themis.gui.model.masterdata.module.ModulePageModel;
import de.welvelia.themis.gui.widget.component.MasterDataList;
import de.welvelia.themis.gui.widget.component.ToolBar;
import de.welvelia.themis.gui.widget.table.timetable.TimetableFilterView;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Image;

import javax.swing.Action;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.JToolBar;
import javax.swing.SpringLayout;
import javax.swing.SwingConstants;

/**
 * Factory-Klasse zur Erzeugung von JToolbars. Die Klasse ist dann nützlich, wenn die Funktionalität des Toolbars nicht
 * stark von der Dialogklasse abhängt, die sie beinhalten soll.
 * 
 */
public final class ToolbarFactory {
	private ToolbarFactory() {
		// not needed
	}

	/**
	 * Takes the tooltip carried by the extended action, so callers need not pass one.
	 */
	public static JButton add(final JToolBar toolBar, final AbstractExtendedAction a) {
		return add(toolBar, a, a.getTooltip());
	}

	/**
	 * Erzeugt einen Button, setzt den Action und den Tooltiptext und die Action im Toolbar.
	 * 
	 * @param toolBar
	 *            Toolbar wohinein dieser Button soll
	 * @param a
	 *            Action die durchgeführt werden soll
	 * @param toolTipText
	 *            Toolbartext der gesetzt werden soll
	 */
	public static JButton add(final JToolBar toolBar, final Action a, final String toolTipText) {
		// The button takes its icon and enabled state from the action; clearing the text
		// afterwards removes the action's name so only the icon shows.
		final JButton button = new JButton(a);
		button.setToolTipText(toolTipText);
		button.setText(null);
		toolBar.add(button);
		return button;
	}

	/**
	 * Every toolbar in this class starts here, so a change to ToolBar reaches all of them.
	 */
	public static JToolBar createDefaultToolBar() {

		final ToolBar toolBar = new ToolBar();

		return toolBar;
	}

	public static JToolBar createMainToolBar() {
		
		final JToolBar toolBar = createDefaultToolBar();
		
		// Left alignment lets a BoxLayout parent line this toolbar up with its other children at
		// the left edge.
		toolBar.setAlignmentX(Container.LEFT_ALIGNMENT);
		
		// This action gets its tooltip from Messages, while the others use the tooltip of their
		// extended action.
		add(toolBar, ActionFactory.createProjectsManageDialogOpenAction(), Messages.getString("ToolbarFactory.ManageProject")); //$NON-NLS-1$
		add(toolBar, ActionFactory.createProjectCloseAction());
		add(toolBar, new SerilizeXMLAction());
		
		JSeparator jSeparator = new JSeparator(SwingConstants.VERTICAL);
		// Capping the width at 1 keeps the separator a thin line when the toolbar hands out extra
		// width, while its height may still grow.
		jSeparator.setMaximumSize(new Dimension(1, Integer.MAX_VALUE));
		toolBar.add(jSeparator);
		
		add(toolBar, ActionFactory.createOpenManageMasterdataDialogAction());
		
		jSeparator = new JSeparator(SwingConstants.VERTICAL);
		jSeparator.setMaximumSize(new Dimension(1, Integer.MAX_VALUE));
		toolBar.add(jSeparator);
				
		add(toolBar, ActionFactory.createTimetableCreateAction());
		add(toolBar, ActionFactory.createTimetableRenameAction());
		add(toolBar, ActionFactory.createTimetableCopyAction());
		add(toolBar, ActionFactory.createTimetableDeleteAction());
		
		add(toolBar, ActionFactory.createTimetableAlgorithmAction());
		
		jSeparator = new JSeparator(SwingConstants.VERTICAL);
		jSeparator.setMaximumSize(new Dimension(1, Integer.MAX_VALUE));
		toolBar.add(jSeparator);
		
		jSeparator.setMaximumSize(new Dimension(1, Integer.MAX_VALUE));
		toolBar.add(jSeparator);
		
		add(toolBar, ActionFactory.createExtendedFrameAction());
		add(toolBar, new CreateResultDockableAction());
	
		jSeparator = new JSeparator(SwingConstants.VERTICAL);
		jSeparator.setMaximumSize(new Dimension(1, Integer.MAX_VALUE));
		toolBar.add(jSeparator);
		
		// The glue takes all spare width, so the filter view, the image and the margin panel after
		// it sit at the right end.
		toolBar.add(Box.createHorizontalGlue());

		toolBar.add(new TimetableFilterView());

		// Image shown near the right edge; the fixed 10 by 10 empty panel added after it keeps a
		// gap to the border.
		Image image = IconLoader.createImage("smalImage.png");
		JPanel marginPanel = new ImagePanel(image);

		JPanel marginBox = new JPanel();
		marginBox.setMinimumSize(new Dimension(10, 10));
		marginBox.setMaximumSize(new Dimension(10, 10));
		marginBox.setPreferredSize(new Dimension(10, 10));

		toolBar.add(marginPanel);
		toolBar.add(marginBox);

		return toolBar;
	}

	public static JToolBar createManageProjectsToolBar() {
		final JToolBar toolBar = createDefaultToolBar();
		add(toolBar, ActionFactory.createProjectNewDialogOpenAction());
		add(toolBar, ActionFactory.createCreateProjectRenameDialogAction());
		add(toolBar, ActionFactory.createProjectDeleteDialogAction());

		return toolBar;
	}

	/**
	 * Insert and remove buttons for a master data list of the given type, both bound to the same
	 * controller.
	 */
	public static JToolBar createMasterDataListToolBar(final MasterDataList.Type type,
	        final IMasterDataListManagementController controller) {
		final JToolBar tmp = ToolbarFactory.createDefaultToolBar();

		add(tmp, ActionFactory.createItemInsertAction(type, controller));
		add(tmp, ActionFactory.createItemRemoveAction(type, controller));

		return tmp;
	}

	public static JToolBar createMasterdataPageToolbar(final ISubmitable submitable) {
		final JToolBar toolbar = ToolbarFactory.createDefaultToolBar();

		// SpringLayout replaces the toolbar's own layout, so the buttons are placed only by the
		// constraints below.
		final SpringLayout sl = new SpringLayout();
		toolbar.setLayout(sl);

		// The action gets null as its name plus a save icon, so the button shows only the icon,
		// and the tooltip comes from Messages.
		final JButton submitButton = new JButton(new SubmitAction(submitable, null, IconLoader.createIcon("save.png")));
		submitButton.setToolTipText(Messages.getString("ToolbarFactory.Save")); //$NON-NLS-1$
		toolbar.add(submitButton);
		sl.putConstraint(SpringLayout.WEST, submitButton, 0, SpringLayout.WEST, toolbar);

		final JButton cancelButton = new JButton(new CancelAction(submitable, null, IconLoader.createIcon("restore.png")));
		cancelButton.setToolTipText(Messages.getString("ToolbarFactory.Cancel")); //$NON-NLS-1$
		toolbar.add(cancelButton);
		// Cancel starts at the right edge of submit, which chains the buttons from left to right
		// with no gap.
		sl.putConstraint(SpringLayout.WEST, cancelButton, 0, SpringLayout.EAST, submitButton);

		// Only CSC and module page models get an extra algorithm button, chained after cancel; any
		// other submitable keeps just the two buttons.
		if (submitable instanceof CSCPageModel) {
			final JButton algoButton = add(toolbar, new BlockPartitionAlgorithmAction(submitable));
			sl.putConstraint(SpringLayout.WEST, algoButton, 0, SpringLayout.EAST, cancelButton);
		} else if (submitable instanceof ModulePageModel) {
			final JButton algoButton = add(toolbar, new BlockAllocationAlgorithmAction(submitable));
			sl.putConstraint(SpringLayout.WEST, algoButton, 0, SpringLayout.EAST, cancelButton);
		}

		// Submit and cancel are stretched to the full toolbar height; the algorithm button gets no
		// vertical constraint.
		sl.putConstraint(SpringLayout.NORTH, submitButton, 0, SpringLayout.NORTH, toolbar);
		sl.putConstraint(SpringLayout.SOUTH, submitButton, 0, SpringLayout.SOUTH, toolbar);

		sl.putConstraint(SpringLayout.NORTH, cancelButton, 0, SpringLayout.NORTH, toolbar);
		sl.putConstraint(SpringLayout.SOUTH, cancelButton, 0, SpringLayout.SOUTH, toolbar);

		// The preferred size is set by hand: 100 wide and as tall as the cancel button's own
		// preferred height.
		toolbar.setPreferredSize(new Dimension(100, cancelButton.getPreferredSize().height));

		return toolbar;
	}

	/**
	 * Create, rename and delete buttons for equipment, each with its own label, tooltip and icon.
	 * Rename and delete also receive the list, while create needs only the controller.
	 */
	public static JToolBar createResourceToolbar(final IMasterDataEntryEditController controller, final JList list) {
		JToolBar toolBar = createDefaultToolBar();

		AbstractExtendedAction action = new CreateItemAction(controller, Messages
		        .getString("ToolbarFactory.CreateEquipment"), Messages.getString("ToolbarFactory.CreateEquipmentTooltip"), //$NON-NLS-1$ //$NON-NLS-2$
		        IconLoader.createIcon("resource_add.png")); //$NON-NLS-1$
		add(toolBar, action);

		action = new RenameItemAction(controller, Messages.getString("ToolbarFactory.RenameEquipment"), //$NON-NLS-1$
		        Messages.getString("ToolbarFactory.RenameEquipmentTooltip"), IconLoader.createIcon("resource_edit.png"), //$NON-NLS-1$ //$NON-NLS-2$
		        list);
		add(toolBar, action);

		action = new DeleteItemAction(controller, Messages.getString("ToolbarFactory.DeleteEquipment"), //$NON-NLS-1$
		        Messages.getString("ToolbarFactory.DeleteEquipmentTooltip"), IconLoader.createIcon("resource_delete.png"), //$NON-NLS-1$ //$NON-NLS-2$
		        list);
		add(toolBar, action);

		return toolBar;
	}

	/**
	 * The same three buttons as the resource toolbar, with room texts and icons.
	 */
	public static JToolBar createRoomToolbar(final IMasterDataEntryEditController controller, final JList list) {
		JToolBar toolBar = createDefaultToolBar();

		AbstractExtendedAction action = new CreateItemAction(controller,
		        Messages.getString("ToolbarFactory.CreateRoom"), Messages.getString("ToolbarFactory.CreateRoomTooltip"), //$NON-NLS-1$ //$NON-NLS-2$
		        IconLoader.createIcon("room_add.png")); //$NON-NLS-1$
		add(toolBar, action);

		action = new RenameItemAction(controller, Messages.getString("ToolbarFactory.RenameRoom"), //$NON-NLS-1$
		        Messages.getString("ToolbarFactory.RenameRoomTooltip"), IconLoader.createIcon("room_edit.png"), list); //$NON-NLS-1$ //$NON-NLS-2$
		add(toolBar, action);

		action = new DeleteItemAction(controller, Messages.getString("ToolbarFactory.DeleteRoom"), //$NON-NLS-1$
		        Messages.getString("ToolbarFactory.DeleteRoomTooltip"), IconLoader.createIcon("room_delete.png"), //$NON-NLS-1$ //$NON-NLS-2$
		        list);
		add(toolBar, action);

		return toolBar;
	}

	/**
	 * The same pattern for teachers, bound to a TeachersController; the result is declared only as
	 * a Component.
	 */
	public static Component createTeacherToolbar(final TeachersController controller, final JList list) {
		JToolBar toolBar = createDefaultToolBar();

		AbstractExtendedAction action = new CreateItemAction(controller, Messages
		        .getString("ToolbarFactory.CreateTeacher"), Messages.getString("ToolbarFactory.CreateTeacherTooltip"), //$NON-NLS-1$ //$NON-NLS-2$
		        IconLoader.createIcon("teacher_add.png")); //$NON-NLS-1$
		add(toolBar, action);

		action = new RenameItemAction(controller, Messages.getString("ToolbarFactory.RenameTeacher"), //$NON-NLS-1$
		        Messages.getString("ToolbarFactory.RenameTeacherTooltip"), IconLoader.createIcon("teacher_edit.png"), //$NON-NLS-1$ //$NON-NLS-2$
		        list);
		add(toolBar, action);

		action = new DeleteItemAction(controller, Messages.getString("ToolbarFactory.DeleteTeacher"), //$NON-NLS-1$
		        Messages.getString("ToolbarFactory.DeleteTeacherTooltip"), IconLoader.createIcon("teacher_delete.png"), //$NON-NLS-1$ //$NON-NLS-2$
		        list);
		add(toolBar, action);

		return toolBar;
	}

}
