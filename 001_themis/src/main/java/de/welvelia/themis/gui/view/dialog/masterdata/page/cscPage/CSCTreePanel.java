/*
 * Shows the CSC page model as a tree with a hidden root, allowing at most one selected node. Above
 * it sits a toolbar with create, rename and delete buttons for items and for subitems, each driven
 * by an action bound to the controller. A custom renderer picks node icons by the model type of
 * each node. Getters expose the buttons and the tree to callers.
 */
package de.welvelia.themis.gui.view.dialog.masterdata.page.cscPage;

import de.welvelia.themis.gui.Messages;
import de.welvelia.themis.gui.control.action.masterdata.CreateItemAction;
import de.welvelia.themis.gui.control.action.masterdata.CreateSubitemAction;
import de.welvelia.themis.gui.control.action.masterdata.DeleteItemAction;
import de.welvelia.themis.gui.control.action.masterdata.DeleteSubitemAction;
import de.welvelia.themis.gui.control.action.masterdata.RenameItemAction;
import de.welvelia.themis.gui.control.action.masterdata.RenameSubitemAction;
import de.welvelia.themis.gui.control.masterdata.CSCController;
import de.welvelia.themis.gui.model.masterdata.csc.CSCPageEntryMandatoryModel;
import de.welvelia.themis.gui.model.masterdata.csc.CSCPageEntryModel;
import de.welvelia.themis.gui.model.masterdata.csc.CSCPageEntryOptionalModel;
import de.welvelia.themis.gui.model.masterdata.csc.CSCPageEntrySemesterModel;
import de.welvelia.themis.gui.model.masterdata.csc.CSCPageModel;
import de.welvelia.themis.gui.util.IconLoader;
import de.welvelia.themis.gui.util.ToolbarFactory;
import de.welvelia.themis.gui.widget.panel.StandardTitledBorder;

import java.awt.BorderLayout;
import java.awt.Component;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;
import javax.swing.JTree;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreeSelectionModel;

public class CSCTreePanel extends JPanel {
	private static final long serialVersionUID = -1014631640757121428L;

	private final JButton createItem;
	private final JButton createSubItem;
	private final JButton deleteItem;
	private final JButton deleteSubItem;
	private final JButton renameItem;
	private final JButton renameSubItem;

	private final JTree tree;

	public CSCTreePanel(CSCController controler, CSCPageModel cSCPageModel) {
		super(new BorderLayout());

		setBorder(new StandardTitledBorder(Messages
				.getString("CSCTreePanel.CSCBorder"))); //$NON-NLS-1$

		// The cast requires the page model to implement `TreeModel` at runtime; otherwise it
		// throws `ClassCastException`.
		tree = new JTree((TreeModel) cSCPageModel);

		// With the root hidden, the root's children appear as the top level of the tree.
		tree.setRootVisible(false);
		// Swing reuses one renderer component for every row. Each call therefore sets the open,
		// closed or leaf icon for the node's type before the superclass chooses among them. For
		// example, an expanded semester node shows `semesterOpen` and a collapsed one shows
		// `semesterClosed`.
		tree.setCellRenderer(new DefaultTreeCellRenderer() {
			private static final long serialVersionUID = -7264717276249425850L;

			// The icons are loaded once, when the renderer is created, rather than on every paint.
			Icon bulletBlue = IconLoader.createIcon("bullet_blue.png");

			Icon bulletRed = IconLoader.createIcon("bullet_red.png");

			Icon degreeProgramClosed = IconLoader
					.createIcon("degree_program.png");

			Icon degreeProgramOpen = IconLoader
					.createIcon("degree_program_open.png");

			Icon semesterClosed = IconLoader.createIcon("semester.png");

			Icon semesterOpen = IconLoader.createIcon("semester_open.png");

			@Override
			public Component getTreeCellRendererComponent(JTree otherTree,
					Object value, boolean sel, boolean expanded, boolean leaf,
					int row, boolean hasFocus) {
				// Entry models get the program folder icons and semester models get the semester
				// icons. Mandatory course models get a red bullet and optional ones a blue bullet.
				if (value instanceof CSCPageEntryModel) {
					setOpenIcon(degreeProgramOpen);
					setClosedIcon(degreeProgramClosed);
				} else if (value instanceof CSCPageEntrySemesterModel) {
					setOpenIcon(semesterOpen);
					setClosedIcon(semesterClosed);
				} else if (value instanceof CSCPageEntryMandatoryModel) {
					setLeafIcon(bulletRed);
				} else if (value instanceof CSCPageEntryOptionalModel) {
					setLeafIcon(bulletBlue);
				}

				return super.getTreeCellRendererComponent(otherTree, value,
						sel, expanded, leaf, row, hasFocus);
			}
		});

		tree.getSelectionModel().setSelectionMode(
				TreeSelectionModel.SINGLE_TREE_SELECTION);

		JToolBar toolbar = ToolbarFactory.createDefaultToolBar();

		// Item actions receive an empty first string, a longer description and an icon.
		// `SHORT_DESCRIPTION` is what Swing shows as the button's tooltip.
		Action act = new CreateItemAction(
				controler,
				"",
				Messages.getString("CSCTreePanel.CreateProgram"), IconLoader.createIcon("degree_program_add.png")); //$NON-NLS-1$ //$NON-NLS-2$
		act.putValue(Action.SHORT_DESCRIPTION, Messages
				.getString("CSCTreePanel.CreateProgramShort")); //$NON-NLS-1$
		createItem = new JButton(act);

		act = new RenameItemAction(
				controler,
				"",
				Messages.getString("CSCTreePanel.RenameProgram"), IconLoader.createIcon("degree_program_edit.png")); //$NON-NLS-1$ //$NON-NLS-2$
		act.putValue(Action.SHORT_DESCRIPTION, Messages
				.getString("CSCTreePanel.RenameProgramShort")); //$NON-NLS-1$
		renameItem = new JButton(act);

		act = new DeleteItemAction(
				controler,
				"",
				Messages.getString("CSCTreePanel.DeleteProgram"), IconLoader.createIcon("degree_program_delete.png")); //$NON-NLS-1$ //$NON-NLS-2$
		act.putValue(Action.SHORT_DESCRIPTION, Messages
				.getString("CSCTreePanel.DeleteProgramShort")); //$NON-NLS-1$
		deleteItem = new JButton(act);

		// Subitem actions are built from the controller alone. Their icon is then set through
		// `LARGE_ICON_KEY`, which `JButton` uses for its icon, and their tooltip through
		// `SHORT_DESCRIPTION`.
		act = new CreateSubitemAction(controler);
		act.putValue(Action.LARGE_ICON_KEY, IconLoader.createIcon("semester_add.png")); //$NON-NLS-1$
		act.putValue(Action.SHORT_DESCRIPTION, Messages
				.getString("CSCTreePanel.CreateSemesterShort")); //$NON-NLS-1$
		createSubItem = new JButton(act);

		act = new RenameSubitemAction(controler);
		act.putValue(Action.LARGE_ICON_KEY, IconLoader.createIcon("semester_edit.png")); //$NON-NLS-1$
		act.putValue(Action.SHORT_DESCRIPTION, Messages
				.getString("CSCTreePanel.RenameSemesterShort")); //$NON-NLS-1$
		renameSubItem = new JButton(act);

		act = new DeleteSubitemAction(controler);
		act.putValue(Action.LARGE_ICON_KEY, IconLoader.createIcon("semester_delete.png")); //$NON-NLS-1$
		act.putValue(Action.SHORT_DESCRIPTION, Messages
				.getString("CSCTreePanel.DeleteSemesterShort")); //$NON-NLS-1$
		deleteSubItem = new JButton(act);

		// Toolbar order puts the three item buttons first, followed by the three subitem buttons.
		toolbar.add(createItem);
		toolbar.add(renameItem);
		toolbar.add(deleteItem);
		toolbar.add(createSubItem);
		toolbar.add(renameSubItem);
		toolbar.add(deleteSubItem);

		add(toolbar, BorderLayout.NORTH);
		add(new JScrollPane(tree), BorderLayout.CENTER);

	}

	/**
	 * The getters return the same button instances that were placed in the toolbar.
	 */
	public JButton getCreateItem() {
		return createItem;
	}

	public JButton getCreateSubItem() {
		return createSubItem;
	}

	public JButton getDeleteItem() {
		return deleteItem;
	}

	public JButton getDeleteSubItem() {
		return deleteSubItem;
	}

	public JButton getRenameItem() {
		return renameItem;
	}

	public JButton getRenameSubItem() {
		return renameSubItem;
	}

	public JTree getTree() {
		return tree;
	}

}
