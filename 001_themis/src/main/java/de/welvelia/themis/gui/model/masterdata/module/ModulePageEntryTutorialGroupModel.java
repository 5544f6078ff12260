/*
 * Tree-node model for one tutorial group. Its children are activity models held in a SortedList,
 * and it owns a spinner for the maximum group size and a BlockTableModel over the group's blocks.
 * Every block read goes through getBlockList, which prunes the backing list to blocks of CSCs
 * listed as mandatory or optional on the enclosing ModulePageEntryModel. Edits mark the root
 * ModulePageModel modified, and activity creation and deletion tell it the full tree path. Blocks
 * deleted in the data layer are dropped through the delete listener on the event thread.
 */
package de.welvelia.themis.gui.model.masterdata.module;

import de.welvelia.themis.database.interfaces.IActivity;
import de.welvelia.themis.database.interfaces.IBlock;
import de.welvelia.themis.database.interfaces.ICSC;
import de.welvelia.themis.database.interfaces.IDatamanagementDeleteListener;
import de.welvelia.themis.database.interfaces.IDatamanagementObject;
import de.welvelia.themis.database.interfaces.IOptionalCSCPreferences;
import de.welvelia.themis.database.interfaces.ITutorial;
import de.welvelia.themis.gui.Messages;
import de.welvelia.themis.gui.util.SortedList;
import de.welvelia.themis.gui.view.dialog.masterdata.page.modulePage.ExercisePanel;

import java.awt.EventQueue;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import javax.swing.SpinnerNumberModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

public class ModulePageEntryTutorialGroupModel implements TreeNode,
		ChangeListener, IDatamanagementDeleteListener {

	/**
	 * Four columns: type, CSC name, block number and size. Rows come from getBlockList, so every
	 * row access also prunes the group's blocks.
	 */
	public class BlockTableModel extends AbstractTableModel implements
			ExercisePanel.BlockTable {
		private static final long serialVersionUID = -5035546150478107574L;

		/**
		 * Registers the group as delete listener so a deleted block leaves the list. The ArrayList
		 * accepts the same block twice. A block of an unassigned CSC is dropped again on the next
		 * read.
		 */
		public void addBlock(IBlock block) {
			block.addDeleteListener(ModulePageEntryTutorialGroupModel.this);

			getBlockList().add(block);
			fireTableStructureChanged();

			TreeNode node;
			for (node = ModulePageEntryTutorialGroupModel.this; node.getParent() != null; node = node
					.getParent())
				;
			((ModulePageModel) node).setModified();

		}

		public IBlock getBlock(int rowIndex) {
			return getBlockList().get(rowIndex);
		}

		public int getColumnCount() {
			return 4;
		}

		@Override
		public String getColumnName(int column) {
			switch (column) {
			case 0:
				return Messages
						.getString("ModulePageEntryTutorialGroupModel.Type"); //$NON-NLS-1$
			case 1:
				return Messages.getString("ModulePageEntryTutorialGroupModel.CSC"); //$NON-NLS-1$
			case 2:
				return Messages
						.getString("ModulePageEntryTutorialGroupModel.BlockNumber"); //$NON-NLS-1$
			case 3:
				return Messages.getString("ModulePageEntryTutorialGroupModel.Size"); //$NON-NLS-1$
			default:
				return null;
			}
		}

		public int getRowCount() {
			return getBlockList().size();
		}

		/**
		 * Sums sizes over the pruned list. Example: blocks of size 12 and 8 give 20.
		 */
		public int getSizeOfAllBlocks() {
			int erg = 0;

			for (IBlock b : getBlockList()) {
				erg += b.getSize();
			}
			return erg;
		}

		public Object getValueAt(int rowIndex, int columnIndex) {
			IBlock b = getBlockList().get(rowIndex);

			switch (columnIndex) {
			case 0:
				// The PF nature shows as mandatory, and any other nature shows as optional.
				return b.getNature() == IBlock.PF ? Messages
						.getString("ModulePageEntryTutorialGroupModel.Mandatory") : Messages.getString("ModulePageEntryTutorialGroupModel.Optional"); //$NON-NLS-1$ //$NON-NLS-2$
			case 1:
				return b.getCSCPreferences().getCSC().getName();
			case 2:
				return b.getNumber();
			case 3:
				return b.getSize();
			default:
				return null;
			}
		}

		/**
		 * Also refreshes the tutorial parent's not-assigned table so it re-reads its rows.
		 */
		public void removeBlock(IBlock block) {
			getBlockList().remove(block);
			fireTableStructureChanged();

			parent.getNotAssingedBlocksTableModel()
					.fireTableStructureChanged();

			TreeNode node;
			for (node = ModulePageEntryTutorialGroupModel.this; node
					.getParent() != null; node = node.getParent())
				;
			((ModulePageModel) node).setModified();

		}
	}

	/**
	 * Raw backing list; it may still hold blocks of unassigned CSCs until getBlockList prunes it.
	 */
	private final List<IBlock> block;
	private final BlockTableModel blockTableModel;
	private final SpinnerNumberModel maxTutorialSize;
	private final List<ModulePageEntryActivityModel> modulePageEntryActivityModel;
	/**
	 * Fixed at construction; setTutorial does not change it.
	 */
	private final int number;
	private final ModulePageEntryTutorialModel parent;

	private ITutorial tutorial;

	/**
	 * Copies the tutorial's blocks with a delete listener on each. The spinner minimum here is 0,
	 * so a stored size below 0 throws IllegalArgumentException.
	 */
	public ModulePageEntryTutorialGroupModel(
			ModulePageEntryTutorialModel modulePageEntryTutorialModel,
			ITutorial from) {
		this.parent = modulePageEntryTutorialModel;
		modulePageEntryActivityModel = new SortedList<ModulePageEntryActivityModel>();
		this.tutorial = from;
		number = tutorial.getNumber();
		block = new ArrayList<IBlock>();

		for (IBlock b : tutorial.getBlocks()) {
			b.addDeleteListener(this);
			block.add(b);
		}

		maxTutorialSize = new SpinnerNumberModel(tutorial.getMaxSize(), 0,
				Integer.MAX_VALUE, 5);
		maxTutorialSize.addChangeListener(this);

		for (IActivity ac : tutorial.getActivities()) {
			modulePageEntryActivityModel
					.add(new ModulePageEntryActivityModel(this, ac));
		}

		blockTableModel = new BlockTableModel();
	}

	/**
	 * New group with no tutorial: the size defaults to 30 and it starts with one activity numbered
	 * 1.
	 */
	public ModulePageEntryTutorialGroupModel(
			ModulePageEntryTutorialModel modulePageEntryTutorialModel,
			int tutorialNumber) {
		this.parent = modulePageEntryTutorialModel;
		modulePageEntryActivityModel = new SortedList<ModulePageEntryActivityModel>();

		this.number = tutorialNumber;
		block = new ArrayList<IBlock>();

		maxTutorialSize = new SpinnerNumberModel(30, 0, Integer.MAX_VALUE, 5);
		maxTutorialSize.addChangeListener(this);

		modulePageEntryActivityModel.add(new ModulePageEntryActivityModel(this,
				1));

		blockTableModel = new BlockTableModel();
	}

	public Enumeration<ModulePageEntryActivityModel> children() {
		return new Enumeration<ModulePageEntryActivityModel>() {

			Iterator<ModulePageEntryActivityModel> iter;
			{
				iter = modulePageEntryActivityModel.iterator();
			}

			public boolean hasMoreElements() {
				return iter.hasNext();
			}

			public ModulePageEntryActivityModel nextElement() {
				return iter.next();
			}
		};
	}

	/**
	 * Takes one above the highest existing activity number, raised to the tutorial's next number
	 * when a tutorial exists. Example: activities 1 and 3 with next number 5 give 4, then 5. An
	 * empty group gets 1.
	 */
	public void createActivity() {
		int number = 0;
		for (ModulePageEntryActivityModel e : modulePageEntryActivityModel) {
			number = Math.max(number, e.getNumber());
		}
		number++;

		if (tutorial != null)
			number = Math.max(number, tutorial.getNextActivityNumber());

		ModulePageEntryActivityModel activityModel = new ModulePageEntryActivityModel(
				this, number);

		modulePageEntryActivityModel.add(activityModel);

		// Prepends nodes while climbing, so the path runs from the ModulePageModel ancestor down
		// to the new activity. That ancestor must exist, or getParent eventually yields null and
		// the loop throws.
		TreeNode node = activityModel;
		LinkedList<TreeNode> list = new LinkedList<TreeNode>();

		while (!(node instanceof ModulePageModel)) {
			list.addFirst(node);
			node = node.getParent();
		}

		list.addFirst(node);

		((ModulePageModel) node).fireNodeAded(new TreePath(list.toArray()));

	}

	/**
	 * Only blocks are handled. Removal touches the raw list and fires no table event.
	 */
	public void datamanagemetDeleted(final IDatamanagementObject object) {
		EventQueue.invokeLater(new Runnable() {
			public void run() {
				if (object instanceof IBlock) {
					block.remove(object);
				}

			}
		});
	}

	public void deleteActivity(ModulePageEntryActivityModel activityModel) {
		TreeNode node = activityModel;
		LinkedList<TreeNode> list = new LinkedList<TreeNode>();

		while (!(node instanceof ModulePageModel)) {
			list.addFirst(node);
			node = node.getParent();
		}

		list.addFirst(node);

		TreePath treePath = new TreePath(list.toArray());
		int[] childIndexes = new int[1];
		// The index is taken before removal, because indexOf would return -1 afterwards and
		// fireNodeRemoved needs the old position.
		childIndexes[0] = activityModel.getParent().getIndex(activityModel);

		modulePageEntryActivityModel.remove(activityModel);

		((ModulePageModel) node).fireNodeRemoved(treePath, childIndexes);
	}

	public boolean getAllowsChildren() {
		return true;
	}

	/**
	 * Returns the pruned backing list itself, not a copy, so callers' changes alter the group.
	 */
	public List<IBlock> getBlock() {
		return getBlockList();
	}

	public ExercisePanel.BlockTable getBlockTable() {
		return blockTableModel;
	}

	public BlockTableModel getBlockTableModel() {
		return blockTableModel;
	}

	public TreeNode getChildAt(int childIndex) {
		return modulePageEntryActivityModel.get(childIndex);
	}

	public int getChildCount() {
		return modulePageEntryActivityModel.size();
	}

	/**
	 * Sums over the raw list without pruning, so it can exceed getSizeOfAllBlocks.
	 */
	public int getCountOfParticipants() {
		int erg = 0;

		for (IBlock b : block) {
			erg += b.getSize();
		}

		return erg;
	}

	public int getIndex(TreeNode node) {
		// Returns -1 for a node that is not an activity of this group.
		return modulePageEntryActivityModel.indexOf(node);
	}

	public int getMaxSize() {
		return ((Integer) maxTutorialSize.getValue()).intValue();
	}

	public SpinnerNumberModel getMaxSizeModel() {
		return maxTutorialSize;
	}

	public int getNumber() {
		return number;
	}

	public TreeNode getParent() {
		return parent;
	}

	public ITutorial getTurorial() {
		return tutorial;
	}

	/**
	 * A group with no activities reports itself as a leaf.
	 */
	public boolean isLeaf() {
		return modulePageEntryActivityModel.isEmpty();
	}

	public void setTutorial(ITutorial tutorial) {
		this.tutorial = tutorial;

	}

	/**
	 * Spinner edits mark the root page model modified.
	 */
	public void stateChanged(ChangeEvent e) {
		TreeNode node;
		for (node = this; node.getParent() != null; node = node.getParent())
			;
		((ModulePageModel) node).setModified();

	}

	@Override
	public String toString() {
		return String
				.format(Messages.getString("ModulePageEntryTutorialGroupModel.Tutorial"), number); //$NON-NLS-1$
	}

	/**
	 * Climbs to the enclosing ModulePageEntryModel, which must exist, and gathers the blocks of
	 * the mandatory CSCs' mandatory preferences and of the optional CSCs' optional preferences.
	 * retainAll then removes the other blocks from the backing list for good. Example: if CSC B
	 * moves to not-assigned, B's blocks vanish on the next read and stay gone even after B is
	 * reassigned.
	 */
	private List<IBlock> getBlockList() {
		List<IBlock> list = block;
		List<IBlock> allBlocks = new LinkedList<IBlock>();

		TreeNode node;
		for (node = this; !(node instanceof ModulePageEntryModel); node = node
				.getParent())
			;
		ModulePageEntryModel m = (ModulePageEntryModel) node;

		for (ICSC c : m.getMandatoryCSC().getValues()) {
			allBlocks.addAll(c.getMandatoryCSCPreferences().getBlocks());
		}
		for (ICSC c : m.getOptionalCSC().getValues()) {

			for (IOptionalCSCPreferences op : c.getOptionalCSCPreferences()) {
				allBlocks.addAll(op.getBlocks());
			}
		}

		list.retainAll(allBlocks);

		return list;
	}
}
