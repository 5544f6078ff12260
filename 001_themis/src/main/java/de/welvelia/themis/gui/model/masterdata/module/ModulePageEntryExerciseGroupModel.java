/*
 * Tree node for one exercise group below a ModulePageEntryExerciseModel. Its children are activity
 * models, and it also keeps the blocks assigned to the group together with a table model over
 * them. It is built either from an IExercise, with one activity model per activity and every block
 * registered for deletion, or as a new numbered group holding one activity numbered 1.
 * createActivity and deleteActivity change the children and tell the root ModulePageModel, passing
 * a TreePath built by climbing parents. Exercise changes rebuild the block list, block deletions
 * remove a block, and every table read goes through getBlockList, which prunes blocks not
 * belonging to the module's CSC preferences.
 */
package de.welvelia.themis.gui.model.masterdata.module;

import de.welvelia.themis.database.interfaces.IActivity;
import de.welvelia.themis.database.interfaces.IBlock;
import de.welvelia.themis.database.interfaces.ICSC;
import de.welvelia.themis.database.interfaces.IDatamanagementChangeListener;
import de.welvelia.themis.database.interfaces.IDatamanagementDeleteListener;
import de.welvelia.themis.database.interfaces.IDatamanagementObject;
import de.welvelia.themis.database.interfaces.IExercise;
import de.welvelia.themis.database.interfaces.IOptionalCSCPreferences;
import de.welvelia.themis.gui.Messages;
import de.welvelia.themis.gui.util.SortedList;
import de.welvelia.themis.gui.view.dialog.masterdata.page.modulePage.ExercisePanel;

import java.awt.EventQueue;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import javax.swing.table.AbstractTableModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

/*
 * The model of a exercise-group to handle a exrcise-group with his blocks
 */
public class ModulePageEntryExerciseGroupModel implements TreeNode, IDatamanagementDeleteListener, IDatamanagementChangeListener{

	protected boolean suspendListener;
    /**
     * Blocks of this group; getBlockList prunes this same list in place, so what it drops is gone
     * for good.
     */
    private final List<IBlock> blocks;
	private final BlockTableModel blockTable = new BlockTableModel();
    private IExercise exercise;
	/**
	 * Child activity models, kept in a SortedList; tree indexes come from this list.
	 */
	private final List<ModulePageEntryActivityModel> modulePageEntryActivityModel;
	private final int number;
    private final ModulePageEntryExerciseModel parent;

	/**
	 * setExercise registers this model for exercise changes before anything else reads the
	 * exercise; the activity models built here climb to the root, so the parent must already be
	 * linked into the tree.
	 */
	public ModulePageEntryExerciseGroupModel(ModulePageEntryExerciseModel modulePageEntryExerciseModel, IExercise ex) {
		this.parent = modulePageEntryExerciseModel;
        setExercise(ex);
		this.modulePageEntryActivityModel = new SortedList<ModulePageEntryActivityModel>();
        blocks = new SortedList<IBlock>();
		this.number = exercise.getNumber();
		
		for (IActivity ac : exercise.getActivities()) {
			this.modulePageEntryActivityModel.add(new ModulePageEntryActivityModel(this, ac));
		}
		
        for (IBlock bl : exercise.getBlocks()) {
            bl.addDeleteListener(this);
            blocks.add(bl);
        }
	}

	/**
	 * No exercise is set here, so the exercise field stays null and this model is not registered
	 * for exercise changes.
	 */
	public ModulePageEntryExerciseGroupModel(ModulePageEntryExerciseModel modulePageEntryExerciseModel, int i) {
		this.parent = modulePageEntryExerciseModel;
		this.modulePageEntryActivityModel = new SortedList<ModulePageEntryActivityModel>();
        blocks = new SortedList<IBlock>();
		this.number = i;
		this.modulePageEntryActivityModel.add(new ModulePageEntryActivityModel(this, 1));
	}

	@Override
	public Enumeration<ModulePageEntryActivityModel> children() {
		return new Enumeration<ModulePageEntryActivityModel>() {
			Iterator<ModulePageEntryActivityModel> iter = ModulePageEntryExerciseGroupModel.this.modulePageEntryActivityModel.iterator();
			@Override
			public boolean hasMoreElements() {
				return iter.hasNext();
			}

			@Override
			public ModulePageEntryActivityModel nextElement() {
				return iter.next();
			}
		};
	}

	/**
	 * The new number is one above the highest child number, raised to the exercise's next number
	 * when an exercise exists. Example: children 1 and 3 with next number 5 give 5; with next
	 * number 2 they give 4.
	 */
	public void createActivity() {
		int number = 0;
		for (ModulePageEntryActivityModel e : this.modulePageEntryActivityModel) {
			number = Math.max(number, e.getNumber());
		}
		number++;
		if (this.exercise != null)
		    number = Math.max(number, this.exercise.getNextActivityNumber());

		final ModulePageEntryActivityModel activityModel = new ModulePageEntryActivityModel(this, number);

		this.modulePageEntryActivityModel.add(activityModel);
		
		// Path from the root down to the new node, root first, as fireNodeAded needs it.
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
	 * Rebuilds the blocks from the exercise on the event thread: stops listening to the old
	 * blocks, reloads and registers the exercise's blocks, then refreshes this table and the
	 * parent's not-assigned table. The changed object passed in is not inspected.
	 */
	@Override
	public void datamanagemetChanged(final IDatamanagementObject l) {
		EventQueue.invokeLater(new Runnable() {
			
			@Override
			public void run() {
				suspendListener = true;
				suspendListener = true;
				for (IBlock bl : blocks) {
					bl.removeDeleteListener(ModulePageEntryExerciseGroupModel.this);
				}
				blocks.clear();
				for (IBlock bl : exercise.getBlocks()) {
					bl.addDeleteListener(ModulePageEntryExerciseGroupModel.this);
					blocks.add(bl);
				}
				suspendListener = false;
				blockTable.fireTableDataChanged();
				parent.getNotAssingedBlocksTableModel().fireTableDataChanged();
				suspendListener = false;
			}
		});
	}

	@Override
	public void datamanagemetDeleted(final IDatamanagementObject l) {
		EventQueue.invokeLater(new Runnable() {			
			@Override
			public void run() {
				// Only block deletions matter; the block is dropped and the table redrawn.
				if (l instanceof IBlock) {
					blocks.remove(l);
					blockTable.fireTableDataChanged();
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
		// The index is read before the removal, because the removal event must carry the child's
		// old position.
		childIndexes[0] = activityModel.getParent().getIndex(activityModel);
		this.modulePageEntryActivityModel.remove(activityModel);
		((ModulePageModel) node).fireNodeRemoved(treePath, childIndexes);
	}

	@Override
	public boolean getAllowsChildren() {
		return true;
	}
	
	/**
	 * Returns the pruned list from getBlockList, not the raw block list.
	 */
	public List<IBlock> getBlock() {
        return getBlockList();
	}

	public BlockTableModel getBlockTable() {
		return this.blockTable;
	}

	@Override
	public TreeNode getChildAt(int childIndex) {
		return this.modulePageEntryActivityModel.get(childIndex);
	}

	@Override
	public int getChildCount() {
		return this.modulePageEntryActivityModel.size();
	}
	
	/**
	 * Sums the raw block list without pruning, so it can differ from getSizeOfAllBlocks on the
	 * table.
	 */
	public int getCountOfParticipants() {
		int erg = 0;
        for (IBlock b : blocks) {
            erg += b.getSize();
		}
		return erg;
	}
	
	public IExercise getExercise() {
		return this.exercise;
	}
	
	@Override
	public int getIndex(TreeNode node) {
		return this.modulePageEntryActivityModel.indexOf(node);
	}

	public int getNumber() {
		return this.number;
	}

	@Override
	public TreeNode getParent() {
		return this.parent;
	}

	@Override
	public boolean isLeaf() {
		return this.modulePageEntryActivityModel.isEmpty();
	}

	public void setExercise(IExercise exercise){
		this.exercise = exercise;
        this.exercise.addChangeListener(this);
	}
	
	@Override
	public String toString() {
		return String.format(Messages.getString("ModulePageEntryExerciseGroupModel.Exercise"), this.number); //$NON-NLS-1$
	}
	
	/**
	 * Climbs to the nearest ModulePageEntryModel ancestor, which must exist, and gathers the
	 * blocks of its mandatory CSC preferences, skipping CSCs without them, and of all its optional
	 * CSC preferences. retainAll then works on the field list itself, so the returned list is the
	 * live field.
	 */
	private List<IBlock> getBlockList() {
        List<IBlock> list = blocks;
        
        List<IBlock> allBlocks = new LinkedList<IBlock>();
        
        TreeNode node = this;
        
        while( !(node instanceof ModulePageEntryModel)) {
            node = node.getParent();
        }
        
        ModulePageEntryModel m = (ModulePageEntryModel)node;
        
        for (ICSC c : m.getMandatoryCSC().getValues()) {
            if (c.getMandatoryCSCPreferences()== null) {
                continue;
            }
            allBlocks.addAll(c.getMandatoryCSCPreferences().getBlocks());
        }
        
        for (ICSC c : m.getOptionalCSC().getValues()) {
            for (IOptionalCSCPreferences op : c.getOptionalCSCPreferences()){
                allBlocks.addAll(op.getBlocks());
            }
        }
        // keep only blocks that still belong to one of the module's CSCs
        list.retainAll(allBlocks);
		return list;
	}

	/**
	 * One row per block from getBlockList, with columns for type, CSC name, block number and size.
	 */
	public class BlockTableModel extends AbstractTableModel implements ExercisePanel.BlockTable {
		private static final long serialVersionUID = 6271992683819774403L;

		@Override
		public void addBlock(IBlock newBlock) {
			// The block is added to the pruned list, so a block outside the module's CSC
			// preferences is dropped again on the next read.
			ModulePageEntryExerciseGroupModel.this.getBlockList().add(newBlock);
            newBlock.addDeleteListener(ModulePageEntryExerciseGroupModel.this);
			this.fireTableStructureChanged();
            
            TreeNode node = ModulePageEntryExerciseGroupModel.this;

            while (node.getParent() != null) {
                node = node.getParent();
            }
            ((ModulePageModel)node).setModified();
		}

		@Override
		public IBlock getBlock(int rowIndex) {
			return ModulePageEntryExerciseGroupModel.this.getBlockList().get(rowIndex);
		}

		@Override
		public int getColumnCount() {
			return 4;
		}

		@Override
		public String getColumnName(int column) {
			switch (column) {
				case 0:
					return Messages.getString("ModulePageEntryExerciseGroupModel.Type"); //$NON-NLS-1$
				case 1:
					return Messages.getString("ModulePageEntryExerciseGroupModel.CSC"); //$NON-NLS-1$
				case 2:
					return Messages.getString("ModulePageEntryExerciseGroupModel.BlockNumber"); //$NON-NLS-1$
				case 3:
					return Messages.getString("ModulePageEntryExerciseGroupModel.Size"); //$NON-NLS-1$
				default:
					break;
			}
			return null;
		}

		@Override
		public int getRowCount() {
			return ModulePageEntryExerciseGroupModel.this.getBlockList().size();
		}
		
		/**
		 * Sums the sizes over the pruned list.
		 */
		public int getSizeOfAllBlocks() {
			int erg = 0;
			for (IBlock b : ModulePageEntryExerciseGroupModel.this.getBlockList()) {
				erg += b.getSize();
			}
			return erg;
		}
		
		@Override
		public Object getValueAt(int rowIndex, int columnIndex) {
			IBlock b = ModulePageEntryExerciseGroupModel.this.getBlockList().get(rowIndex);
			switch (columnIndex) {
				case 0:
                    // Blocks of nature PF are shown as mandatory, all others as optional.
                    return (b.getNature() == IBlock.PF) ?
                        Messages.getString(
                            "ModulePageEntryExerciseGroupModel.Mandatory") //$NON-NLS-1$
                        : Messages.getString(
                            "ModulePageEntryExerciseGroupModel.Optional"); //$NON-NLS-1$
				case 1:
					return b.getCSCPreferences().getCSC().getName();
				case 2:
					return b.getNumber();
				case 3:
					return b.getSize();
				default:
					break;
			}
			return null;
		}

		@Override
		public void removeBlock(IBlock block) {
			ModulePageEntryExerciseGroupModel.this.getBlockList().remove(block);
			this.fireTableStructureChanged();
			// The parent's not-assigned table is refreshed as well, since the removed block
			// becomes available there.
			ModulePageEntryExerciseGroupModel.this.parent.getNotAssingedBlocksTableModel().fireTableStructureChanged();
            TreeNode node = ModulePageEntryExerciseGroupModel.this;

            while (node.getParent() != null) {
                node = node.getParent();
            }
            ((ModulePageModel)node).setModified();
		}

	}
}
