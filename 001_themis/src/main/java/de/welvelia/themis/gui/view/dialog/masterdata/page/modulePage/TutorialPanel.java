/*
 * Builds the module page's tutorial view: on the left, a table of blocks not yet assigned, and on
 * the right, a vertical stack with one sub-panel per tutorial group. Each sub-panel holds a
 * max-size spinner and that group's block table. All tables share one transfer handler and drop by
 * inserting rows, so blocks can be dragged between the unassigned table and any group. setModel
 * must run before any table event, because it creates the group panel list and binds the
 * unassigned model whose changes refresh the two count labels.
 */
package de.welvelia.themis.gui.view.dialog.masterdata.page.modulePage;

import de.welvelia.themis.gui.Messages;
import de.welvelia.themis.gui.main.Themis;
import de.welvelia.themis.gui.model.masterdata.module.ModulePageEntryTutorialGroupModel;
import de.welvelia.themis.gui.model.masterdata.module.ModulePageEntryTutorialModel;
import de.welvelia.themis.gui.widget.component.NumberSpinner;
import de.welvelia.themis.gui.widget.panel.StandardTitledBorder;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.util.Enumeration;
import java.util.LinkedList;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.DropMode;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.TransferHandler;
import javax.swing.border.BevelBorder;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

public class TutorialPanel extends JPanel implements TableModelListener {

	private static final long serialVersionUID = 6036261993828811396L;

	/**
	 * Rebuilt on every setModel call and null until the first one, so the count refresh must not
	 * run before setModel.
	 */
	private LinkedList<TutorialGroupPanel> tutorialgroupPanelList;
	private final JPanel tutorialGroupsPanels;

	private final JTable notAssingedTable;

	/**
	 * Replaced on each setModel; its combined block size is the unassigned total shown in both
	 * labels.
	 */
	private ModulePageEntryTutorialModel.NotAssignedTableModel notAssingedBlocksTableModel;
	/**
	 * One handler instance is shared by the unassigned table and every group table. It must exist
	 * before any group panel is built, because each group panel reads this field.
	 */
	private final TransferHandler transfarehandler;

	private final JLabel notAssingedLabel;
	private final JLabel assingedLabel;

	/**
	 * A non-static inner class, so it can use the outer panel's shared transfer handler.
	 */
	private class TutorialGroupPanel extends JPanel {

		private static final long serialVersionUID = 2763940036958632090L;
		ModulePageEntryTutorialGroupModel model;
		JTable table;
		NumberSpinner tutorialSizeSpinner;

		public TutorialGroupPanel(ModulePageEntryTutorialGroupModel tutorialGroupModel) {
			super(new BorderLayout());
			setBorder(BorderFactory.createBevelBorder(BevelBorder.RAISED));
			model = tutorialGroupModel;

			// The spinner edits the group model's own max-size model, so its changes reach the
			// model without any listener here.
			tutorialSizeSpinner = new NumberSpinner(model.getMaxSizeModel());

			JPanel label = new JPanel();
			label.setLayout(new GridLayout(1, 0, 5, 5));
			label.add(new JLabel(tutorialGroupModel.toString()));
			label.add(new JLabel(Messages.getString("TutorialPanel.MaxSize")));
			label.add(tutorialSizeSpinner);
			add(label, BorderLayout.NORTH);

			tutorialSizeSpinner.setPreferredSize(Themis.getDefaultSpinnerSize());

			ExercisePanel.BlockTable blockTable = model.getBlockTable();
			table = new JTable(blockTable);
			table.setFillsViewportHeight(true);
			table.setDragEnabled(true);
			table.setDropMode(DropMode.INSERT_ROWS);
			table.setTransferHandler(transfarehandler);
			JScrollPane scroll = new JScrollPane(table);
			scroll.setPreferredSize(new Dimension(200, 150));
			add(scroll);
			revalidate();

		}

		public ModulePageEntryTutorialGroupModel.BlockTableModel getBlockTableModel() {
			return model.getBlockTableModel();
		}

	}

	public TutorialPanel() {
		setBorder(new StandardTitledBorder(Messages.getString("TutorialPanel.BlocksBorder"))); //$NON-NLS-1$
		setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));

		JPanel buttonsPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		// A single-space label gives this otherwise empty row a text height.
		JLabel label = new JLabel(" ");
		buttonsPanel.add(label);
		add(buttonsPanel);

		// Create panel that holds the components.
		JPanel panel = new JPanel();
		// With one row and zero columns, GridLayout adds a column per child, giving two equal
		// columns here: the unassigned table and the group list.
		panel.setLayout(new GridLayout(1, 0, 5, 5));

		transfarehandler = new ExercisePanel.BlockTransfarehandler();
		tutorialGroupsPanels = new JPanel();
		tutorialGroupsPanels.setLayout(new BoxLayout(tutorialGroupsPanels, BoxLayout.Y_AXIS));

		notAssingedLabel = new JLabel("0");
		assingedLabel = new JLabel("0");

		JPanel labelAndTextPanel = new JPanel();
		labelAndTextPanel.setLayout(new GridLayout(1, 4, 5, 5));

		// The assigned label comes first and the unassigned label second; the two empty labels
		// fill the remaining grid cells.
		labelAndTextPanel.add(assingedLabel);
		labelAndTextPanel.add(notAssingedLabel);
		labelAndTextPanel.add(new JLabel(""));
		labelAndTextPanel.add(new JLabel(""));

		labelAndTextPanel.setPreferredSize(Themis.getDefaultSpinnerSize());
		// Capping the height stops the vertical BoxLayout from stretching this row when the panel
		// grows.
		labelAndTextPanel.setMaximumSize(new Dimension(Integer.MAX_VALUE, Themis.getDefaultSpinnerSize().height));

		add(labelAndTextPanel);

		JPanel filler = new JPanel();
		add(filler);
		filler.setMaximumSize(new Dimension(Integer.MAX_VALUE, Themis.getDefaultSpinnerSize().height));

		// Create panel for not assigned blocks.
		notAssingedTable = new JTable();
		notAssingedTable.setTransferHandler(transfarehandler);
		notAssingedTable.setDragEnabled(true);
		notAssingedTable.setFillsViewportHeight(true);
		notAssingedTable.setDropMode(DropMode.INSERT_ROWS);
		JScrollPane scroll = new JScrollPane(notAssingedTable);
		panel.add(scroll);

		scroll = new JScrollPane(tutorialGroupsPanels);
		panel.add(scroll);
		add(panel);
	}

	public void setModel(ModulePageEntryTutorialModel treeNode) {
		// Removes the previous module's group panels so they don't remain next to the new ones.
		tutorialGroupsPanels.removeAll();
		tutorialgroupPanelList = new LinkedList<TutorialPanel.TutorialGroupPanel>();
		Enumeration<ModulePageEntryTutorialGroupModel> children = treeNode.children();
		while (children.hasMoreElements()) {
			ModulePageEntryTutorialGroupModel tutGrup = children.nextElement();
			TutorialGroupPanel tutorialGroupPanel = new TutorialGroupPanel(tutGrup);
			tutorialgroupPanelList.add(tutorialGroupPanel);
			tutorialGroupsPanels.add(tutorialGroupPanel);
		}

		notAssingedBlocksTableModel = treeNode.getNotAssingedBlocksTableModel();
		notAssingedTable.setModel(notAssingedBlocksTableModel);
		// Only the unassigned model is observed, so a change that touches only group tables
		// refreshes the labels only when this model also fires.
		notAssingedBlocksTableModel.addTableModelListener(this);

		// Sets the initial counts before any table event arrives.
		changeTextofNumberOfAllocationPanel();

		revalidate();
	}

	@Override
	public void tableChanged(TableModelEvent e) {
		changeTextofNumberOfAllocationPanel();
	}

	/**
	 * Adds up the block sizes of all group tables as the assigned amount. Example: groups holding
	 * 3 and 4 give 7; with 5 unassigned, the unassigned label shows 5 and the assigned label shows
	 * 7 out of a total of 12.
	 */
	private void changeTextofNumberOfAllocationPanel() {
		int allocated = 0;
		for (TutorialGroupPanel tutorialGroupPanel : tutorialgroupPanelList) {
			allocated += tutorialGroupPanel.getBlockTableModel().getSizeOfAllBlocks();
		}
		String notAssingedText = String.format(Messages.getString("TutorialPanel.NotAssigned"),
				notAssingedBlocksTableModel.getCombinedBlockSize());

		String assingedText = String.format(Messages.getString("TutorialPanel.Assigned"), allocated,
				notAssingedBlocksTableModel.getCombinedBlockSize() + allocated);

		notAssingedLabel.setText(notAssingedText);
		assingedLabel.setText(assingedText);
	}
}
