/*
 * Lets the user assign blocks to the exercise groups of one exercise entry. A table of unassigned
 * blocks sits on the left, and on the right there is one bordered table per exercise group. Every
 * table uses the same BlockTransfarehandler, which moves the selected IBlock objects by drag and
 * drop: createTransferable takes a snapshot of the selection, importData adds the blocks to the
 * target model, and exportDone removes them from the source after a MOVE. setModel rebuilds the
 * group panels from the node's children, binds the algorithm button to the parent module, and
 * connects the unassigned table so that each change recomputes the assigned and unassigned
 * counters. Each group panel listens to its own blocks to keep the participant count in its
 * heading current.
 */
package de.welvelia.themis.gui.view.dialog.masterdata.page.modulePage;

import de.welvelia.themis.database.interfaces.IBlock;
import de.welvelia.themis.database.interfaces.IDatamanagementChangeListener;
import de.welvelia.themis.database.interfaces.IDatamanagementObject;
import de.welvelia.themis.gui.Messages;
import de.welvelia.themis.gui.control.action.masterdata.BlockAllocationAlgorithmAction;
import de.welvelia.themis.gui.interfaces.ISubmitable;
import de.welvelia.themis.gui.main.Themis;
import de.welvelia.themis.gui.model.masterdata.module.ModulePageEntryExerciseGroupModel;
import de.welvelia.themis.gui.model.masterdata.module.ModulePageEntryExerciseModel;
import de.welvelia.themis.gui.model.masterdata.module.ModulePageEntryModel;
import de.welvelia.themis.gui.util.RepairTransferHandler;
import de.welvelia.themis.gui.widget.component.NumberSpinner;
import de.welvelia.themis.gui.widget.panel.StandardTitledBorder;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.DropMode;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.TransferHandler;
import javax.swing.border.BevelBorder;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableModel;

public class ExercisePanel extends JPanel implements TableModelListener {
	private static final long serialVersionUID = -578106046321777547L;

	/**
	 * Passed into each BlockAllocationAlgorithmAction that setModel creates.
	 */
	private final ISubmitable subitable;

	JPanel exerciseGroupsPanels;
	
	NumberSpinner maxExerciseSizeSpinner;

	/**
	 * One instance is shared by the unassigned table and every group table, so blocks can move
	 * between any two of them.
	 */
	TransferHandler transfarehandler;

	private final JButton algoButton;

	/**
	 * This stays null until setModel runs. changeTextofNumberOfAllocationPanel iterates over it,
	 * so the counters can only be refreshed after setModel.
	 */
	private LinkedList<ExerciseGroupPanel> exerciseGroupPanelList;

	private ModulePageEntryExerciseModel.NotAssignedTableModel notAssingedBlocksTableModel;

	private final JLabel assingedLabel;

	private final JLabel notAssingedLabel;

	JTable notUsedBlocks;

	public ExercisePanel(ISubmitable subitable) {
		super();
		this.subitable = subitable;

		setBorder(new StandardTitledBorder(Messages
				.getString("ExercisePanel.BlocksBorder")));
		setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));

		JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.TRAILING));
		algoButton = new JButton();
		// Only the action's icon is shown. The action itself is set for each entry in setModel.
		algoButton.setHideActionText(true);

		buttonPanel.add(algoButton);

		add(buttonPanel);

		JPanel statsPanel = new JPanel();
		// Four columns, filled in order: assigned label, not-assigned label, max-size caption,
		// spinner.
		statsPanel.setLayout(new GridLayout(0, 4, 5, 5));
		assingedLabel = new JLabel("0");
		statsPanel.add(assingedLabel);
		notAssingedLabel = new JLabel("0");
		statsPanel.add(notAssingedLabel);
		add(statsPanel);
		
		statsPanel.setPreferredSize(Themis.getDefaultSpinnerSize());
		statsPanel.setMaximumSize(new Dimension(Integer.MAX_VALUE, Themis.getDefaultSpinnerSize().height));
		
		statsPanel.add(new JLabel(Messages.getString("ExercisePanel.MaxExerciseSize")));
		maxExerciseSizeSpinner = new NumberSpinner();
		maxExerciseSizeSpinner.setPreferredSize(Themis.getDefaultSpinnerSize());
		maxExerciseSizeSpinner.setMaximumSize(Themis.getDefaultSpinnerSize());
		statsPanel.add(maxExerciseSizeSpinner);
		// A spacer between the stats row and the tables, capped at the spinner height so the
		// vertical BoxLayout does not grow it.
		JPanel emptyPanel=new JPanel();
		emptyPanel.setMaximumSize(new Dimension(Integer.MAX_VALUE, Themis.getDefaultSpinnerSize().height));
		add(emptyPanel);
		
		transfarehandler = new BlockTransfarehandler();
		exerciseGroupsPanels = new JPanel();
		exerciseGroupsPanels.setLayout(new BoxLayout(exerciseGroupsPanels,
				BoxLayout.Y_AXIS));
		{
			// One row of equal-width cells: the unassigned table on the left and the group panels
			// on the right.
			JPanel blockPanel = new JPanel(new GridLayout(1, 0, 5, 5));
			JScrollPane scroll;
			notUsedBlocks = new JTable();
			// The handler casts the model of each table to BlockTable, so this model and every
			// group's BlockTableModel must implement that interface.
			notUsedBlocks.setTransferHandler(transfarehandler);
			notUsedBlocks.setDragEnabled(true);
			notUsedBlocks.setFillsViewportHeight(true);
			// importData calls addBlock without passing the drop row, so the model decides where a
			// dropped block goes.
			notUsedBlocks.setDropMode(DropMode.INSERT_ROWS);

			scroll = new JScrollPane(notUsedBlocks);
			blockPanel.add(scroll);

			scroll = new JScrollPane(exerciseGroupsPanels);
			blockPanel.add(scroll);
			add(blockPanel);
		}
	}

	public void setModel(final ModulePageEntryExerciseModel treeNode) {

		notAssingedBlocksTableModel = treeNode.getNotAssingedBlocksTableModel();

		ArrayList<ModulePageEntryModel> al = new ArrayList<ModulePageEntryModel>();
		// The action gets a one-element list holding this exercise node's parent, which must be a
		// ModulePageEntryModel.
		al.add((ModulePageEntryModel) treeNode.getParent());

		BlockAllocationAlgorithmAction aa = new BlockAllocationAlgorithmAction(subitable,al);
		algoButton.setAction(aa);
		notAssingedBlocksTableModel.addTableModelListener(this);

		// The old group panels are discarded and rebuilt, one per child group, in the order of the
		// node's children.
		exerciseGroupsPanels.removeAll();
		exerciseGroupPanelList = new LinkedList<ExerciseGroupPanel>();
		Enumeration<ModulePageEntryExerciseGroupModel> elements = treeNode
				.children();
		while (elements.hasMoreElements()) {
			ModulePageEntryExerciseGroupModel comp = elements.nextElement();
			// This refers to the private inner class below, not to the ExerciseGroupPanel class of
			// the package.
			ExerciseGroupPanel comp2 = new ExerciseGroupPanel(comp);
			exerciseGroupPanelList.add(comp2);
			exerciseGroupsPanels.add(comp2);
		}
		notUsedBlocks.setModel(notAssingedBlocksTableModel);
		maxExerciseSizeSpinner.setModel(treeNode.getMaxExerciseSizeModel());
		changeTextofNumberOfAllocationPanel();

		// The child panels were replaced, so the layout is recomputed and the panel repainted.
		revalidate();
		repaint();
		invalidate();
		validate();

	}

	/**
	 * Shows one group as a heading with name and participant count above a table of its blocks.
	 */
	private class ExerciseGroupPanel extends JPanel {
		private static final long serialVersionUID = 2763940036958632090L;
		ModulePageEntryExerciseGroupModel model;
		JTable csc;

		private final ModulePageEntryExerciseGroupModel.BlockTableModel blockTableModel;

		public ModulePageEntryExerciseGroupModel.BlockTableModel getBlockTableModel() {
			return blockTableModel;
		}

		public ExerciseGroupPanel(final ModulePageEntryExerciseGroupModel group) {
			super(new BorderLayout());

			setBorder(BorderFactory.createBevelBorder(BevelBorder.RAISED));
			model = group;

			final JLabel label = new JLabel();
			setSumLable(group, label);
			add(label, BorderLayout.NORTH);

			blockTableModel = model.getBlockTable();
			csc = new JTable(blockTableModel);

			// Fires when any listed block changes and refreshes the participant count in the
			// heading.
			final IDatamanagementChangeListener blockChangeListener = new IDatamanagementChangeListener() {

				public void datamanagemetChanged(IDatamanagementObject object) {
					setSumLable(group, label);
				}
			};
			// The blocks in the table at construction time, each of which gets the change
			// listener.
			final HashSet<IBlock> startBlocks = new HashSet<IBlock>();
			for (int i = 0; i < blockTableModel.getRowCount(); i++) {
				IBlock b = blockTableModel.getBlock(i);
				startBlocks.add(b);
				b.addChangeListener(blockChangeListener);
			}

			// Keep the change listener registered on exactly the blocks currently in the table
			blockTableModel.addTableModelListener(new TableModelListener() {

				// Holds the blocks that currently carry the change listener. It starts as a copy
				// of the initial rows.
				Set<IBlock> declaredBlocks = new HashSet<IBlock>(startBlocks);

				public void tableChanged(TableModelEvent e) {
					setSumLable(group, label);
					HashSet<IBlock> count = new HashSet<IBlock>();
					for (int i = 0; i < blockTableModel.getRowCount(); i++) {
						count.add(blockTableModel.getBlock(i));
					}
					// departureBlock becomes the rows that were removed, and count becomes the
					// rows that are new. For example, declared {A, B} with current rows {B, C}
					// gives departureBlock {A} and count {C}. A loses the listener, C gains it,
					// and declaredBlocks becomes {B, C}. Because these are sets, a block listed
					// twice gets only one listener.
					HashSet<IBlock> departureBlock=new HashSet<IBlock>(declaredBlocks);
					departureBlock.removeAll(count);
					count.removeAll(declaredBlocks);
					for (IBlock iBlock : departureBlock) {
						iBlock.removeChangeListener(blockChangeListener);
					}
					for (IBlock iBlock : count) {
						iBlock.addChangeListener(blockChangeListener);
					}
					declaredBlocks.removeAll(departureBlock);
					declaredBlocks.addAll(count);
				}
			});
			csc.setFillsViewportHeight(true);
			csc.setDragEnabled(true);
			csc.setDropMode(DropMode.INSERT_ROWS);

			csc.setTransferHandler(transfarehandler);

			JScrollPane scroll = new JScrollPane(csc);
			scroll.setPreferredSize(new Dimension(200, 150));
			add(scroll);
		}

		/**
		 * model is the same object as group, so the count and the name both come from this group.
		 */
		private void setSumLable(
				final ModulePageEntryExerciseGroupModel group, final JLabel label) {
			label.setText(group.toString() + " ("
					+ model.getCountOfParticipants() + ")");
		}
	}

	public void tableChanged(TableModelEvent e) {
		changeTextofNumberOfAllocationPanel();
	}

	/**
	 * Sums getSizeOfAllBlocks over all group tables. For example, unassigned 30 with groups of 20
	 * and 25 gives an assigned count of 45 and a total of 75, which are passed to the localized
	 * format strings.
	 */
	private void changeTextofNumberOfAllocationPanel() {
		int count = 0;
		for (ExerciseGroupPanel c : exerciseGroupPanelList) {
			count += c.getBlockTableModel().getSizeOfAllBlocks();
		}

		String text1 = String.format(Messages
				.getString("ExercisePanel.NotAssigned"), notAssingedBlocksTableModel.getCombinedBlockSize());
		String text2 = String.format(Messages
				.getString("ExercisePanel.Assigned"), count,
				notAssingedBlocksTableModel.getCombinedBlockSize() + count);
		notAssingedLabel.setText(text1);
		assingedLabel.setText(text2);

	}

	public static class BlockTransfarehandler extends RepairTransferHandler {
		private static final long serialVersionUID = -6769227598197361876L;

		/**
		 * The flavor is keyed on the IBlock class. Transferables made by this handler offer only
		 * this instance's flavor.
		 */
		DataFlavor flavor = new DataFlavor(IBlock.class, "IBlock");

		public BlockTransfarehandler() {
		}

		@Override
		public boolean canImport(TransferSupport info) {
			// Only this flavor is checked; the drop location is not examined.
			if (!info.isDataFlavorSupported(flavor)) {
				return false;
			}
			return true;
		}

		@Override
		public int getSourceActions(JComponent c) {
			// Only MOVE is offered, so a completed drop always removes the blocks from their
			// source table in exportDone.
			return TransferHandler.MOVE;
		}

		@Override
		public boolean importData(TransferSupport info) {
			// Pastes are refused, so blocks move only by drag and drop.
			if (!info.isDrop()) {
				return false;
			}
			if (!canImport(info)) {
				return false;
			}
			JTable target = (JTable) info.getComponent();
			BlockTable tableModel = (BlockTable) target.getModel();
			Transferable t = info.getTransferable();
			IBlock[] data;

			// If the data cannot be read, the whole drop is refused and nothing is added.
			try {
				data = (IBlock[]) t.getTransferData(flavor);
			} catch (Exception e) {
				return false;
			}
			IBlock[] blocks = data;
			// Blocks are added in the order of the selected rows.
			for (IBlock iBlock : blocks) {
				tableModel.addBlock(iBlock);
			}
			return true;
		}

		@Override
		protected Transferable createTransferable(JComponent c) {
			JTable list = (JTable) c;
			// Selected view rows are converted to model rows, so the right block is taken even if
			// the table's view order differs from its model.
			final int[] values = list.getSelectedRows();
			BlockTable model = (BlockTable) list.getModel();
			// A snapshot taken when the drag starts. The anonymous Transferable returns this same
			// array to both importData and exportDone.
			final IBlock[] blocks = new IBlock[values.length];
			int index = 0;
			for (int i : values) {
				blocks[index++] = model
						.getBlock(list.convertRowIndexToModel(i));
			}
			return new Transferable() {

				public Object getTransferData(DataFlavor flavor)
						throws UnsupportedFlavorException, IOException {
					if (isDataFlavorSupported(flavor)) {
						return blocks;
					}
					throw new UnsupportedFlavorException(flavor);
				}

				public DataFlavor[] getTransferDataFlavors() {
					return new DataFlavor[] { BlockTransfarehandler.this.flavor };
				}

				public boolean isDataFlavorSupported(DataFlavor flavor) {
					if (BlockTransfarehandler.this.flavor.equals(flavor)) {
						return true;
					}
					return false;
				}

			};
		}

		@Override
		protected void exportDone(JComponent source, Transferable data,
				int action) {
			super.exportDone(source, data, action);
			// Only a MOVE leads to removal; a cancelled or refused drop leaves the source
			// unchanged. For example, dragging two blocks from the unassigned table into a group
			// table adds both to the group and then removes both from the unassigned table.
			if (action == TransferHandler.MOVE) {
				IBlock[] transferred;
				try {
					transferred = (IBlock[]) data.getTransferData(flavor);
				} catch (Exception e) {
					return;
				}
				for (IBlock iBlock : transferred) {
					((BlockTable) ((JTable) source).getModel())
							.removeBlock(iBlock);
				}
			}
		}

	}

	/**
	 * Generischer Adaptor für Blocktable.
	 */
	public interface BlockTable extends TableModel {
		/**
		 * Fügt einen neuen Block in die Liste ein.
		 * 
		 * @param block
		 *            Der hinzuzufügende Block.
		 */
		public void addBlock(IBlock block);

		/**
		 * Entfernt einen Block aus der Liste.
		 * 
		 * @param block
		 *            Der zu entferende Block.
		 */
		public void removeBlock(IBlock block);

		/**
		 * Liefert den Block zu einer bestimmten Zeile.
		 * 
		 * @param i
		 *            Index der zeile.
		 * @return Der Block am indes i.
		 */
		public IBlock getBlock(int i);

		public void fireTableStructureChanged();
	}
}
