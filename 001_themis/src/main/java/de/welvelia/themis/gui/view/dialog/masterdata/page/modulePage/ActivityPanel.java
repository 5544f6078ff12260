/*
 * Builds the editor panel for one activity entry: a combo box for the entry the activity follows,
 * a teacher list, and three resource lists (not assigned, required, forbidden). The constructor
 * creates every widget with default models and lays them out top to bottom. setModel then swaps in
 * the models owned by a ModulePageEntryActivityModel, so one panel can show different entries in
 * turn. All three resource lists share one transfer handler built for an IResource data flavor, so
 * resources can be dragged between them. The combo box renderer shows an empty choice as a
 * localized "no event" text and any other entry as its name path up to the enclosing module.
 */
package de.welvelia.themis.gui.view.dialog.masterdata.page.modulePage;

import de.welvelia.themis.database.interfaces.IResource;
import de.welvelia.themis.database.interfaces.ITeacher;
import de.welvelia.themis.gui.Messages;
import de.welvelia.themis.gui.control.masterdata.ModulePageController;
import de.welvelia.themis.gui.model.masterdata.module.ModulePageEntryActivityModel;
import de.welvelia.themis.gui.model.masterdata.module.ModulePageEntryModel;
import de.welvelia.themis.gui.model.widgets.list.MasterDataListModel;
import de.welvelia.themis.gui.widget.component.DefaultCombobox;
import de.welvelia.themis.gui.widget.component.MasterDataList;
import de.welvelia.themis.gui.widget.panel.StandardTitledBorder;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.datatransfer.DataFlavor;

import javax.swing.DropMode;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListCellRenderer;
import javax.swing.TransferHandler;
import javax.swing.tree.TreeNode;

public class ActivityPanel extends JPanel {
	private static final long serialVersionUID = -1835490568214212385L;

	/**
	 * Created in the constructor and linked to the teacher list in both directions: the list
	 * receives the control, then the control receives the list.
	 */
	private final ModulePageController.TeacherControl control;

	private final JComboBox followsToBox;

	private final JList forbiddenResources;

	private final JList notAssingndResources;
	
	private final JList requiredResources;

	private final MasterDataList<ITeacher> teacher;

	public ActivityPanel() {
		super();
		followsToBox = new DefaultCombobox();
		forbiddenResources = new JList();
		notAssingndResources = new JList();
		requiredResources = new JList();

		control = new ModulePageController.TeacherControl();
		teacher = new MasterDataList<ITeacher>(
				MasterDataList.Type.Teacher, control,
				new MasterDataListModel<ITeacher>());
		// This must come after the list is built, because the list needs the control in its own
		// constructor.
		control.setListe(teacher);

		// A single handler instance serves all three lists, so drags between any two of them use
		// the same handler and flavor.
		TransferHandler trans = new ListTransferHandler(
				new DataFlavor(IResource.class, "Resources"));
		requiredResources.setDragEnabled(true);
		forbiddenResources.setDragEnabled(true);
		notAssingndResources.setDragEnabled(true);
		
		requiredResources.setTransferHandler(trans);
		forbiddenResources.setTransferHandler(trans);
		notAssingndResources.setTransferHandler(trans);
		
		// With DropMode.ON the drop location is an existing list item rather than a gap between
		// items.
		requiredResources.setDropMode(DropMode.ON);
		forbiddenResources.setDropMode(DropMode.ON);
		notAssingndResources.setDropMode(DropMode.ON);
		
		setLayout(new javax.swing.BoxLayout(this,
				javax.swing.BoxLayout.Y_AXIS));
		JPanel panel = new JPanel(new BorderLayout());

		panel.setBorder(new StandardTitledBorder(Messages
				.getString("ActivityPanel.FpllowsToBorder")));
		panel.add(followsToBox);
		// Caps the height at 32 so the vertical BoxLayout does not stretch the combo box row,
		// while the width stays unlimited.
		panel.setMaximumSize(new Dimension(Integer.MAX_VALUE, 32));
		add(panel);

		add(teacher);
		teacher.setPreferredSize(new Dimension(200, 100));

		// GridLayout(1, 0) puts everything in one row with as many columns as are added: the
		// unassigned list, and then the stack of required and forbidden lists.
		panel = new JPanel(new GridLayout(1, 0, 5, 5));
		panel.setBorder(new StandardTitledBorder(Messages
				.getString("ActivityPanel.EquipmentBorder")));

		JPanel notAssingedPanel = new JPanel(new BorderLayout());
		// A blank label fills the north slot that the other two lists use for their headings, so
		// all three lists start at about the same height.
		notAssingedPanel.add(new JLabel("   "), BorderLayout.NORTH);
		notAssingedPanel.add(new JScrollPane(notAssingndResources));
		panel.add(notAssingedPanel);

		// GridLayout(0, 1) stacks the required list above the forbidden list in one column.
		JPanel resourcePanel = new JPanel(new GridLayout(0, 1, 5, 5));
		JPanel requredPanel = new JPanel(new BorderLayout());
		requredPanel.add(
				new JLabel(Messages.getString("ActivityPanel.Required")),
				BorderLayout.NORTH);
		requredPanel.add(new JScrollPane(requiredResources));
		resourcePanel.add(requredPanel);

		JPanel forbiddenPanel = new JPanel(new BorderLayout());
		forbiddenPanel.add(
				new JLabel(Messages.getString("ActivityPanel.Forbidden")),
				BorderLayout.NORTH);
		forbiddenPanel.add(new JScrollPane(forbiddenResources));
		resourcePanel.add(forbiddenPanel);
		panel.add(resourcePanel);

		add(panel);
		// Each call builds a new label, and a selected row is shown in red text.
		followsToBox.setRenderer(new ListCellRenderer() {

			public Component getListCellRendererComponent(JList list,
					Object value, int index, boolean isSelected,
					boolean cellHasFocus) {
				// A null value means no predecessor is chosen.
				if (value == null) {
					JLabel label = new JLabel(Messages
							.getString("ActivityPanel.NoEvent"));
					if (isSelected) {
						label.setForeground(Color.RED);
						label.setBackground(Color.GRAY);
					}
					return label;
				} else {
					// Prefix the entry with the names of its parents up to the module
					TreeNode node = (TreeNode) value;
					StringBuilder builder = new StringBuilder(node.toString());
					// The loop needs a TreeNode that is, or has as an ancestor, a
					// ModulePageEntryModel. For example, "Lecture" under "Week 1" under module
					// "Math" builds "Week 1 - Lecture" and then "Math - Week 1 - Lecture", and the
					// loop stops at the module. A module entry alone renders as just its own name.
					while (!(node instanceof ModulePageEntryModel)) {
						node = node.getParent();
						builder.insert(0, " - ");
						builder.insert(0, node.toString());
					}
					JLabel label = new JLabel(builder.toString());
					if (isSelected) {
						label.setForeground(Color.RED);
						label.setBackground(Color.GRAY);
					}
					return label;
				}

			}

		});

	}

	/**
	 * Replaces the models of all five widgets with the tree node's own models, so any edit in the
	 * panel goes directly into that node's models.
	 */
	public void setModel(ModulePageEntryActivityModel treeNode) {
		teacher.setModel(treeNode.getTeacherModel());
		followsToBox.setModel(treeNode.getFollowsToModel());
		forbiddenResources.setModel(treeNode.getForbiddenModel());
		notAssingndResources.setModel(treeNode.getNotAssaingdResourcesModel());
		requiredResources.setModel(treeNode.getRequiredResources());
	}

}
