/*
 * Shows the course structure of a ModulePageModel as a tree with a hidden root, with icons chosen
 * per node type and red text for modules whose planning is disabled. A toolbar holds create,
 * rename and delete actions for modules, built through ToolbarFactory. It also holds create and
 * delete buttons for sub-items. A rename sub-item button is created as well and exposed through
 * its getter, but it is not placed on the toolbar. Every action receives the same controller. On
 * each selection change, valueChanged switches the sub-item buttons' icons and tooltips to match
 * the selected node's kind. Their actions are left unchanged.
 */
package de.welvelia.themis.gui.view.dialog.masterdata.page.modulePage;

import de.welvelia.themis.gui.Messages;
import de.welvelia.themis.gui.control.action.AbstractExtendedAction;
import de.welvelia.themis.gui.control.action.masterdata.CreateItemAction;
import de.welvelia.themis.gui.control.action.masterdata.CreateSubitemAction;
import de.welvelia.themis.gui.control.action.masterdata.DeleteItemAction;
import de.welvelia.themis.gui.control.action.masterdata.DeleteSubitemAction;
import de.welvelia.themis.gui.control.action.masterdata.RenameItemAction;
import de.welvelia.themis.gui.control.action.masterdata.RenameSubitemAction;
import de.welvelia.themis.gui.control.masterdata.ModulePageController;
import de.welvelia.themis.gui.model.masterdata.module.ModulePageEntryActivityModel;
import de.welvelia.themis.gui.model.masterdata.module.ModulePageEntryExerciseGroupModel;
import de.welvelia.themis.gui.model.masterdata.module.ModulePageEntryExerciseModel;
import de.welvelia.themis.gui.model.masterdata.module.ModulePageEntryLectureModel;
import de.welvelia.themis.gui.model.masterdata.module.ModulePageEntryModel;
import de.welvelia.themis.gui.model.masterdata.module.ModulePageEntryTutorialGroupModel;
import de.welvelia.themis.gui.model.masterdata.module.ModulePageEntryTutorialModel;
import de.welvelia.themis.gui.model.masterdata.module.ModulePageModel;
import de.welvelia.themis.gui.util.IconLoader;
import de.welvelia.themis.gui.util.ToolbarFactory;
import de.welvelia.themis.gui.widget.panel.StandardTitledBorder;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;
import javax.swing.JTree;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreeSelectionModel;

/**
 * Panel which shows the course structure in course planning dialog.
 * Course structure is drawn in a tree representation and can be modified by several buttons.
 *
 */
public class ModuleTreePanel extends JPanel implements TreeSelectionListener {

	private static final long serialVersionUID = 6995963211921474086L;
	/**
	 * The six buttons are created once in the constructor; only their icons and tooltips change
	 * afterwards.
	 */
	private final JButton createItem;
	private final JButton createSubItem;
	private final JButton deleteItem;
	private final JButton deleteSubItem;

	private final JButton renameItem;

	private final JButton renameSubItem;

	/**
	 * Uses the page model as its TreeModel and allows a single selection.
	 */
	private final JTree tree;
	
	/**
	 * Standard Constructor for {@link ModuleTreePanel}
	 * @param control instance of {@link ModulePageController} that is responsible for this model. 
	 * @param model of course planning structure displayed in the tree.
	 */
	public ModuleTreePanel(ModulePageController control, final ModulePageModel model) {
		super(new BorderLayout());
		this.setBorder(new StandardTitledBorder(Messages.getString("ModuleTreePanel.CourseBorder"))); //$NON-NLS-1$

		// The page model must also implement TreeModel, or this cast throws.
		tree = new JTree((TreeModel) model);
		// With the root hidden, modules appear as the top-level rows.
		tree.setRootVisible(false);
		tree.addTreeSelectionListener(this);
		// One renderer instance serves every row, so the icon setters below change state shared by
		// all later calls.
		tree.setCellRenderer(new DefaultTreeCellRenderer() {

			private static final long serialVersionUID = -7264717276249425850L;

			// Icons are loaded once, when the renderer is created, and reused for every row.
			final Icon activity = IconLoader.createIcon("activity.png");
			
			final Icon exerciseClosed = IconLoader.createIcon("exercise.png");

			final Icon exerciseOpen = IconLoader.createIcon("exercise_open.png");
			final Icon lectureClosed = IconLoader.createIcon("lecture.png");

			final Icon lectureOpen = IconLoader.createIcon("lecture_open.png");
			final Icon moduleClosed = IconLoader.createIcon("module.png");
			
			final Icon moduleOpen = IconLoader.createIcon("module_open.png");

			final Icon tutorialClosed = IconLoader.createIcon("tutorial.png");
			final Icon tutorialOpen = IconLoader.createIcon("tutorial_open.png");

			// The icons must be set before the super call, because DefaultTreeCellRenderer chooses
			// between open, closed and leaf icons inside that call.
			@Override
			public final Component getTreeCellRendererComponent(
					final JTree treeToRender, final Object value,
					final boolean sel, final boolean expanded,
					final boolean leaf, final int row, final boolean hasFocus) {
				// Assign the appropriate icon to each node
				if (value instanceof ModulePageEntryModel) {
					setOpenIcon(moduleOpen);
					setClosedIcon(moduleClosed);
				} else if (value instanceof ModulePageEntryLectureModel) {
					setOpenIcon(lectureOpen);
					setClosedIcon(lectureClosed);
				} else if (value instanceof ModulePageEntryExerciseGroupModel
						|| value instanceof ModulePageEntryExerciseModel) {
					setOpenIcon(exerciseOpen);
					setClosedIcon(exerciseClosed);
				} else if (value instanceof ModulePageEntryTutorialGroupModel
						|| value instanceof ModulePageEntryTutorialModel) {
					setOpenIcon(tutorialOpen);
					setClosedIcon(tutorialClosed);
				} else if (value instanceof ModulePageEntryActivityModel) {
					// Activities only set the leaf icon; the open and closed icons stay as the
					// previous row left them.
					setLeafIcon(activity);
				}
				
				Component treeCellRendererComponent = super.getTreeCellRendererComponent(treeToRender, value, sel, expanded, leaf, row, hasFocus);
				
				// Applied after the super call, which sets the foreground from the selection state
				// and would otherwise overwrite the red.
				if (value instanceof ModulePageEntryModel) {
					// Modules with a null module are drawn normally; only an existing module with
					// planning disabled turns red.
					if (((ModulePageEntryModel)value).getModule() != null && !((ModulePageEntryModel)value).getModule().isPlanningEnabled()) {
						treeCellRendererComponent.setForeground(Color.RED);
					}
				}
				
				return treeCellRendererComponent;
			}

		});
		// A single selection lets valueChanged work on exactly one path.
		tree.getSelectionModel().setSelectionMode(
				TreeSelectionModel.SINGLE_TREE_SELECTION);

		// Module-level buttons come from ToolbarFactory.add, which returns the button it places on
		// the toolbar.
		JToolBar toolbar = ToolbarFactory.createDefaultToolBar();

		AbstractExtendedAction act = new CreateItemAction(control,
				Messages.getString("ModuleTreePanel.CreateCourse"), 
				Messages.getString("ModuleTreePanel.CreateCourseTooltip"), 
				IconLoader.createIcon("module_add.png"));
		createItem = ToolbarFactory.add(toolbar,act);
		
		act = new RenameItemAction(control, 
				Messages.getString("ModuleTreePanel.RenameCourse"), 
				Messages.getString("ModuleTreePanel.RenameCourseTooltip"), 
				IconLoader.createIcon("module_edit.png"));
		renameItem = ToolbarFactory.add(toolbar,act);
		
		act = new DeleteItemAction(control, 
				Messages.getString("ModuleTreePanel.DeleteCourse"), 
				Messages.getString("ModuleTreePanel.DeleteCourseTooltip"), 
				IconLoader.createIcon("module_delete.png"));
		deleteItem = ToolbarFactory.add(toolbar, act);

		// Sub-item actions are built from the controller alone; their icon and tooltip text are
		// supplied afterwards with putValue.
		act = new CreateSubitemAction(control);
		act.putValue(AbstractExtendedAction.LARGE_ICON_KEY,
				IconLoader.createIcon("course_add.png"));
		act.putValue(AbstractExtendedAction.SHORT_DESCRIPTION,
				Messages.getString("ModuleTreePanel.CreateItemShort"));
		// The button takes its initial icon and tooltip from the action; valueChanged later
		// overrides them on the button itself.
		createSubItem = new JButton(act); 

		act = new RenameSubitemAction(control);
		act.putValue(AbstractExtendedAction.LARGE_ICON_KEY,
				IconLoader.createIcon("course_edit.png"));
		act.putValue(AbstractExtendedAction.SHORT_DESCRIPTION,
				Messages.getString("ModuleTreePanel.RenameItemShort"));
		renameSubItem = new JButton(act); 

		act = new DeleteSubitemAction(control);
		act.putValue(AbstractExtendedAction.LARGE_ICON_KEY,
				IconLoader.createIcon("course_delete.png"));
		act.putValue(AbstractExtendedAction.SHORT_DESCRIPTION,
				Messages.getString("ModuleTreePanel.DeleteItemShort"));
		deleteSubItem = new JButton(act);

		// Only the create and delete sub-item buttons are placed on the toolbar.
		toolbar.add(createSubItem);
		toolbar.add(deleteSubItem);

		// Toolbar above, scrollable tree filling the centre.
		add(toolbar, BorderLayout.NORTH);
		add(new JScrollPane(tree), BorderLayout.CENTER);

	}

	/**
	 * Returns button for creating new {@link IModule}s.
	 * @return button for creating new {@link IModule}s.
	 */
	public JButton getCreateItem() {
		return createItem;
	}

	/**
	 * Returns button for creating new sub items.
	 * @return button for creating new sub items.
	 */
	public JButton getCreateSubItem() {
		return createSubItem;
	}

	/**
	 * Returns button for deleting existing {@link IModule}s.
	 * @return button for deleting existing {@link IModule}s.
	 */
	public JButton getDeleteItem() {
		return deleteItem;
	}

	/**
	 * Returns button for deleting sub items.
	 * @return button for deleting sub items.
	 */
	public JButton getDeleteSubItem() {
		return deleteSubItem;
	}

	/**
	 * Returns button for renaming courses.
	 * @return button for renaming courses.
	 */
	public JButton getRenameItem() {
		return renameItem;
	}

	/**
	 * Returns button for renaming sub items.
	 * @return button for renaming sub items.
	 */
	public JButton getRenameSubItem() {
		return renameSubItem;
	}

	/**
	 * Returns complete tree in which course structure is displayed.
	 * @return complete tree in which course structure is displayed.
	 */
	public JTree getTree() {
		// Exposed so callers can read the selection or listen to the tree.
		return tree;
	}

	/**
	 * Only the sub-item buttons' icon and tooltip change here; their actions stay as built in the
	 * constructor.
	 */
	public void valueChanged(TreeSelectionEvent e) {
		// Clearing the selection fires this event with a null path; the buttons then keep their
		// last look.
		final Object o = tree.getSelectionPath();

		if (o == null)
			return;

		final Object selectedObject = tree.getSelectionPath()
				.getLastPathComponent();

		// These node kinds hold activities, so the sub-item buttons are labelled for events.
		if (selectedObject instanceof ModulePageEntryActivityModel
				|| selectedObject instanceof ModulePageEntryLectureModel
				|| selectedObject instanceof ModulePageEntryExerciseGroupModel
				|| selectedObject instanceof ModulePageEntryTutorialGroupModel) {
			createSubItem.setIcon(IconLoader.createIcon("activity_add.png"));
			createSubItem.setToolTipText(Messages
					.getString("ModuleTreePanel.CreateEventTooltip"));
			renameSubItem.setIcon(IconLoader.createIcon("activity_edit.png"));
			renameSubItem.setToolTipText(Messages
					.getString("ModuleTreePanel.ReneameEventTooltip"));
			deleteSubItem.setIcon(IconLoader.createIcon("activity_delete.png"));
			deleteSubItem.setToolTipText(Messages
					.getString("ModuleTreePanel.DeleteEventTooltip"));
			
			// For exercise and tutorial groups, the delete button instead shows the exercise or
			// tutorial icon and tooltip, while create and rename keep the event look.
			if (selectedObject instanceof ModulePageEntryExerciseGroupModel) {
				deleteSubItem.setToolTipText(Messages
						.getString("ModuleTreePanel.DeleteExerciseTooltip"));
				deleteSubItem.setIcon(IconLoader
						.createIcon("exercise_delete.png"));
			} else if (selectedObject instanceof ModulePageEntryTutorialGroupModel) {
				deleteSubItem.setToolTipText(Messages
						.getString("ModuleTreePanel.DeleteTutorialTooltip"));
				deleteSubItem.setIcon(IconLoader
						.createIcon("tutorial_delete.png"));
			}
			
		} else if (selectedObject instanceof ModulePageEntryExerciseModel) {
			// An exercise node switches all three buttons to the exercise icons and tooltips.
			createSubItem.setIcon(IconLoader.createIcon("exercise_add.png"));
			createSubItem.setToolTipText(Messages
					.getString("ModuleTreePanel.CreateExerciseTooltip"));
			renameSubItem.setIcon(IconLoader.createIcon("exercise_edit.png"));
			renameSubItem.setToolTipText(Messages
					.getString("ModuleTreePanel.RenameExerciseTooltip"));
			deleteSubItem
					.setIcon(IconLoader.createIcon("exercise_delete.png"));
			deleteSubItem.setToolTipText(Messages
					.getString("ModuleTreePanel.DeleteExerciseTooltip"));
		} else if (selectedObject instanceof ModulePageEntryTutorialModel) {
			// A tutorial node switches all three buttons to the tutorial icons; module nodes match
			// no branch and keep the previous look.
			createSubItem.setIcon(IconLoader.createIcon("tutorial_add.png"));
			createSubItem.setToolTipText(Messages
					.getString("ModuleTreePanel.CreateTutorialTooltip"));
			renameSubItem.setIcon(IconLoader.createIcon("tutorial_edit.png"));
			renameSubItem.setToolTipText(Messages
					.getString("ModuleTreePanel.RenameTutorialTooltip"));
			deleteSubItem
					.setIcon(IconLoader.createIcon("tutorial_delete.png"));
			deleteSubItem.setToolTipText(Messages
					.getString("ModuleTreePanel.DeleteTutorialTooltip"));
		}
	}

}
