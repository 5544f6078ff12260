/*
 * Tree node holding the exercise groups of one module page entry, along with a table model that
 * lists the blocks not yet assigned to any group. The table keeps no rows of its own. Each query
 * rebuilds the list from the entry's mandatory CSC preferences and from the module's optional CSC
 * preferences whose CSC is selected on the entry, then drops every block already held by a group.
 * Creating or deleting a group walks up to the ModulePageModel root, builds a TreePath and fires
 * the tree event there. Adding or removing a block in the table walks to the topmost node and
 * marks it modified.
 */
package de.welvelia.themis.gui.model.masterdata.module;

import de.welvelia.themis.database.interfaces.IBlock;
import de.welvelia.themis.database.interfaces.ICSC;
import de.welvelia.themis.database.interfaces.IDatamanagementChangeListener;
import de.welvelia.themis.database.interfaces.IDatamanagementObject;
import de.welvelia.themis.database.interfaces.IExercise;
import de.welvelia.themis.database.interfaces.IModule;
import de.welvelia.themis.database.interfaces.IOptionalCSCPreferences;
import de.welvelia.themis.gui.Messages;
import de.welvelia.themis.gui.util.SortedList;
import de.welvelia.themis.gui.view.dialog.masterdata.page.modulePage.ExercisePanel;

import java.awt.EventQueue;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import javax.swing.SpinnerModel;
import javax.swing.table.AbstractTableModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

public class ModulePageEntryExerciseModel implements TreeNode {
	/**
	 * Every row, cell and size query calls getListWithUnassingdBlocks again, so the table always
	 * reflects the current groups and CSC selections, at the cost of a rebuild per call.
	 */
	public class NotAssignedTableModel extends AbstractTableModel implements
			ExercisePanel.BlockTable, IDatamanagementChangeListener {

		private static final long serialVersionUID = 4333298431194166855L;

		/**
		 * Count from the previous rebuild, used only as the initial capacity of the next list.
		 */
		private int lastListSize;

		@Override
		public void addBlock(IBlock block) {
			fireTableDataChanged();
			TreeNode node = ModulePageEntryExerciseModel.this;
			// Climbs until getParent returns null and casts that topmost node to ModulePageModel;
			// a ClassCastException follows if the chain ends anywhere else.
			while (node.getParent() != null) {
				node = node.getParent();
			}
			((ModulePageModel) node).setModified();
		}

		@Override
		public void datamanagemetChanged(IDatamanagementObject object) {
			// The refresh is posted to the AWT event queue, so fireTableDataChanged runs on the
			// event dispatch thread whichever thread reports the change.
			EventQueue.invokeLater(new Runnable() {

				@Override
				public void run() {
					fireTableDataChanged();
				}
			});
			
		}

		@Override
		public IBlock getBlock(int rowIndex) {
			return getListWithUnassingdBlocks().get(rowIndex);
		}

		@Override
		public int getColumnCount() {
			return 4;
		}

		@Override
		public String getColumnName(int column) {
			switch (column) {
			case 0:
				return Messages.getString("ModulePageEntryExerciseModel.CSC");
			case 1:
				return Messages.getString("ModulePageEntryExerciseModel.BlockNumber");
			case 2:
				return Messages.getString("ModulePageEntryExerciseModel.Type");
			case 3:
				return Messages.getString("ModulePageEntryExerciseModel.Size");
			default:
				return null;
			}
		}

		/**
		 * Sums block sizes over a freshly rebuilt list; for example, unassigned blocks of size 2
		 * and 3 give 5, and an empty list gives 0.
		 */
		public int getCombinedBlockSize() {
			int size = 0;
			for (IBlock b : getListWithUnassingdBlocks()) {
				size += b.getSize();
			}
			return size;
		}

		@Override
		public int getRowCount() {
			return getListWithUnassingdBlocks().size();
		}

		@Override
		public Object getValueAt(int rowIndex, int columnIndex) {
			IBlock b = getListWithUnassingdBlocks().get(rowIndex);

			// Column order matches getColumnName: CSC name, block number, nature, size.
			switch (columnIndex) {
			case 0:
				return b.getCSCPreferences().getCSC().getName();
			case 1:
				return b.getNumber();
			case 2:
				// Any nature other than IBlock.PF is shown as optional.
				return b.getNature() == IBlock.PF ? Messages.getString("ModulePageEntryExerciseModel.Mandetory")
						: Messages.getString("ModulePageEntryExerciseModel.Optional");
			case 3:
				return b.getSize();
			default:
				return null;
			}
		}

		@Override
		public void removeBlock(IBlock block) {
			// Reports a structure change rather than a data change, then marks the topmost page
			// modified as addBlock does.
			fireTableStructureChanged();
			TreeNode node = ModulePageEntryExerciseModel.this;
			while (node.getParent() != null) {
				node = node.getParent();
			}
			((ModulePageModel) node).setModified();
		}
		
		private List<IBlock> getListWithUnassingdBlocks() {
			List<IBlock> unassingBlocks = new ArrayList<IBlock>(lastListSize);
			TreeNode node = ModulePageEntryExerciseModel.this;
			
			// Assumes a ModulePageEntryModel ancestor exists; if the chain ends first, getParent
			// on null throws.
			while (!(node instanceof ModulePageEntryModel)) {
				node = node.getParent();
			}
			
			ModulePageEntryModel modulePageEntry = (ModulePageEntryModel) node;
			
			// CSCs without mandatory preferences, or with a null or empty block set, add nothing.
			for (ICSC csc : modulePageEntry.getMandatoryCSC().getValues()) {
				if (csc.getMandatoryCSCPreferences() == null) {
					continue;
				}
				Set<? extends IBlock> blocks = csc.getMandatoryCSCPreferences().getBlocks();
				if (blocks != null && blocks.size() > 0) {
					unassingBlocks.addAll(blocks);
				}
			}
			
			// Without a module, no optional blocks are collected.
			if (parent.getModule() != null) {
				for (IOptionalCSCPreferences o : parent.getModule().getOptionalCSCPreferences()) {
					if (modulePageEntry.getOptionalCSC().getValues().contains(o.getCSC())) {
						unassingBlocks.addAll(o.getBlocks());
					}
				}
			}
			
			// Taken before group blocks are removed, so it counts every candidate block, not just
			// the unassigned ones.
			lastListSize = unassingBlocks.size();
			
			// Blocks held by a group stop notifying this table, and only the remaining unassigned
			// blocks are registered, so the table refreshes when one of its own rows changes.
			for (ModulePageEntryExerciseGroupModel group : exerciseGroups) {
				unassingBlocks.removeAll(group.getBlock());
				for (IBlock b : group.getBlock()) {
					b.removeChangeListener(this);
				}
			}
			
			for (IBlock b : unassingBlocks) {
				b.addChangeListener(this);
			}
			
			return unassingBlocks;
		}
	}

	private final List<ModulePageEntryExerciseGroupModel> exerciseGroups;
	private final ModulePageEntryModel parent;
	private final NotAssignedTableModel notAssingedBlocksTableModel;

	public ModulePageEntryExerciseModel(ModulePageEntryModel entry) {
		parent = entry;
		// Children are kept in a SortedList, so child indexes follow that list's ordering rather
		// than insertion order.
		exerciseGroups = new SortedList<ModulePageEntryExerciseGroupModel>();
		notAssingedBlocksTableModel = new NotAssignedTableModel();
	}

	/**
	 * Builds one group model per exercise of the module.
	 */
	public ModulePageEntryExerciseModel(ModulePageEntryModel entry,
			IModule module) {
		parent = entry;
		exerciseGroups = new SortedList<ModulePageEntryExerciseGroupModel>();

		for (IExercise exercise : module.getExercises())
			exerciseGroups.add(new ModulePageEntryExerciseGroupModel(this,
					exercise));

		notAssingedBlocksTableModel = new NotAssignedTableModel();
	}

	@Override
	public Enumeration<ModulePageEntryExerciseGroupModel> children() {
		return new Enumeration<ModulePageEntryExerciseGroupModel>() {
			Iterator<ModulePageEntryExerciseGroupModel> iter = exerciseGroups
					.iterator();

			@Override
			public boolean hasMoreElements() {
				return iter.hasNext();
			}

			@Override
			public ModulePageEntryExerciseGroupModel nextElement() {
				return iter.next();
			}
		};
	}

	public void createGroup() {
		// The new number is the highest existing group number plus one, raised to the module's
		// next exercise number if that is larger. For example, groups 1 and 4 with a module next
		// number of 3 give max(5, 3) = 5, and no groups without a module give 1.
		int number = 0;

		for (ModulePageEntryExerciseGroupModel e : exerciseGroups)
			number = Math.max(number, e.getNumber());

		number++;
		if (parent.getModule() != null) {
			number = Math.max(number, parent.getModule()
					.getNextExerciseNumber());
		}

		ModulePageEntryExerciseGroupModel activityModel = new ModulePageEntryExerciseGroupModel(
				this, number);
		exerciseGroups.add(activityModel);

		// find root
		TreeNode node = activityModel;
		// addFirst while climbing puts the root first and the new group last, which is the order
		// TreePath expects.
		LinkedList<TreeNode> list = new LinkedList<TreeNode>();

		while (!(node instanceof ModulePageModel)) {
			list.addFirst(node);
			node = node.getParent();
		}
		list.addFirst(node);

		((ModulePageModel) node).fireNodeAded(new TreePath(list.toArray()));
	}

	public void deleteGroup(ModulePageEntryExerciseGroupModel selectedModel) {

		// find root
		TreeNode node = selectedModel;
		LinkedList<TreeNode> list = new LinkedList<TreeNode>();

		while (!(node instanceof ModulePageModel)) {
			list.addFirst(node);
			node = node.getParent();
		}
		list.addFirst(node);
		TreePath treePath = new TreePath(list.toArray());
		// The child index is read before removal, so the event reports the position the group
		// held.
		int[] childIndexes = new int[1];
		childIndexes[0] = selectedModel.getParent().getIndex(selectedModel);

		exerciseGroups.remove(selectedModel);

		((ModulePageModel) node).fireNodeRemoved(treePath, childIndexes);
	}

	@Override
	public boolean getAllowsChildren() {
		return true;
	}

	@Override
	public TreeNode getChildAt(int childIndex) {
		return exerciseGroups.get(childIndex);
	}

	@Override
	public int getChildCount() {
		return exerciseGroups.size();
	}

	@Override
	public int getIndex(TreeNode node) {
		return exerciseGroups.indexOf(node);
	}

	public SpinnerModel getMaxExerciseSizeModel() {
		return parent.getMaxExerciseSizeModel();
	}

	public IModule getModule() {
		return parent.getModule();
	}

	public NotAssignedTableModel getNotAssingedBlocksTableModel() {
		return notAssingedBlocksTableModel;
	}

	@Override
	public TreeNode getParent() {
		return parent;
	}

	@Override
	public boolean isLeaf() {
		// A node with no groups is reported as a leaf.
		return exerciseGroups.isEmpty();
	}

	@Override
	public String toString() {
		return Messages.getString("ModulePageEntryExerciseModel.Excercises");
	}
}
