/*
 * Serves as the tutorial node of a module page tree, holding the module's tutorial groups as
 * children and exposing a table of blocks that no group holds yet. The table rows are recomputed
 * on every access from the enclosing ModulePageEntryModel's mandatory and selected optional CSCs,
 * minus the blocks of every group. Creating or deleting a group builds a TreePath from the
 * ModulePageModel root down and fires the matching event on that root, while table block changes
 * walk to the root and mark it modified.
 */
package de.welvelia.themis.gui.model.masterdata.module;

import de.welvelia.themis.database.interfaces.IBlock;
import de.welvelia.themis.database.interfaces.ICSC;
import de.welvelia.themis.database.interfaces.IModule;
import de.welvelia.themis.database.interfaces.IOptionalCSCPreferences;
import de.welvelia.themis.database.interfaces.ITutorial;
import de.welvelia.themis.gui.Messages;
import de.welvelia.themis.gui.util.SortedList;
import de.welvelia.themis.gui.view.dialog.masterdata.page.modulePage.ExercisePanel;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import javax.swing.table.AbstractTableModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

public class ModulePageEntryTutorialModel implements TreeNode {

    /**
     * Tutorial groups kept in a SortedList; the child order of this tree node follows this list.
     */
    private final List<ModulePageEntryTutorialGroupModel> modulePageEntryTutorialGroupModel;

    private final ModulePageEntryModel parent;

    private final NotAssignedTableModel notAssigndModel;

    /**
     * Table of blocks that belong to this entry's CSCs but sit in no tutorial group; it caches no
     * rows, so each call rebuilds the list.
     */
    public class NotAssignedTableModel extends AbstractTableModel implements
	    ExercisePanel.BlockTable {
	private static final long serialVersionUID = 4333298431194166855L;

	/**
	 * Size of the candidate list before group blocks were removed, used only as the starting
	 * capacity of the next rebuild.
	 */
	private int lastListSize;

	/**
	 * Only refreshes the table and marks the topmost ancestor modified; the cast assumes that root
	 * is a ModulePageModel, otherwise a ClassCastException follows.
	 */
	public void addBlock(IBlock block) {
	    fireTableStructureChanged();
	    // Welche Seite ist nicht mehr gespeichert
	    TreeNode node = ModulePageEntryTutorialModel.this;
	    while (node.getParent() != null) {
		node = node.getParent();
	    }
	    ((ModulePageModel) node).setModified();
	}

	/**
	 * Indexes the freshly rebuilt list, so a row index past its end throws
	 * IndexOutOfBoundsException.
	 */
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
		return Messages.getString("ModulePageEntryTutorialModel.CSC");
	    case 1:
		return Messages
			.getString("ModulePageEntryTutorialModel.BlockNumber");
	    case 2:
		return Messages.getString("ModulePageEntryTutorialModel.Type");
	    case 3:
		return Messages.getString("ModulePageEntryTutorialModel.Size");
	    default:
		return null;
	    }
	}

	/**
	 * Sums the sizes of all unassigned blocks, e.g. blocks of size 2 and 3 give 5; an empty list
	 * gives 0.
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
	    switch (columnIndex) {
	    case 0:
		return b.getCSCPreferences().getCSC().getName();
	    case 1:
		return b.getNumber();
	    case 2:
		// Only nature IBlock.PF is shown as mandatory; every other nature is labelled optional.
		return (b.getNature() == IBlock.PF) ? Messages
			.getString("ModulePageEntryTutorialModel.Mandatory") : Messages
			.getString("ModulePageEntryTutorialModel.Optional");
	    case 3:
		return b.getSize();
	    default:
		return null;
	    }
	}

	/**
	 * Same effect as addBlock: structure refresh plus marking the root page modified.
	 */
	public void removeBlock(IBlock block) {
	    fireTableStructureChanged();
	    // Welche Seite ist nicht mehr gespeichert
	    TreeNode node = ModulePageEntryTutorialModel.this;
	    while (node.getParent() != null) {
		node = node.getParent();
	    }
	    ((ModulePageModel) node).setModified();
	}

	/**
	 * Walks up to the nearest ModulePageEntryModel, collects blocks of all its mandatory CSCs,
	 * then adds optional-CSC blocks of the module only for CSCs selected in that entry.
	 */
	private List<IBlock> getListWithUnassingdBlocks() {
	    List<IBlock> unassingBlocks = new ArrayList<IBlock>(lastListSize);
	    TreeNode node = ModulePageEntryTutorialModel.this;
	    while (!(node instanceof ModulePageEntryModel)) {
		node = node.getParent();
	    }
	    ModulePageEntryModel m = (ModulePageEntryModel) node;

	    for (ICSC csc : m.getMandatoryCSC().getValues()) {
		unassingBlocks.addAll(csc.getMandatoryCSCPreferences()
			.getBlocks());
	    }
	    // With no module yet, only mandatory CSC blocks are candidates.
	    if (parent.getModule() != null) {
		for (IOptionalCSCPreferences o : parent.getModule()
			.getOptionalCSCPreferences()) {
		    if (m.getOptionalCSC().getValues().contains(o.getCSC())) {
			unassingBlocks.addAll(o.getBlocks());
		    }
		}
	    }
	    lastListSize = unassingBlocks.size();

	    // removeAll drops every equal occurrence, e.g. candidates A, B, C with a group holding B
	    // leave rows A and C.
	    for (ModulePageEntryTutorialGroupModel m2 : modulePageEntryTutorialGroupModel) {
		unassingBlocks.removeAll(m2.getBlock());
	    }

	    return unassingBlocks;
	}
    }

    public ModulePageEntryTutorialModel(ModulePageEntryModel modulePageEntryModel) {
	parent = modulePageEntryModel;
	modulePageEntryTutorialGroupModel = new SortedList<ModulePageEntryTutorialGroupModel>();
	notAssigndModel = new NotAssignedTableModel();
    }

    public ModulePageEntryTutorialModel(
	    ModulePageEntryModel modulePageEntryModel, IModule module) {
	parent = modulePageEntryModel;
	modulePageEntryTutorialGroupModel = new SortedList<ModulePageEntryTutorialGroupModel>();

	// Builds one group model per tutorial already stored in the module.
	for (ITutorial t : module.getTutorials()) {
	    modulePageEntryTutorialGroupModel
		    .add(new ModulePageEntryTutorialGroupModel(this, t));
	}
	notAssigndModel = new NotAssignedTableModel();
    }

    @Override
    public Enumeration<ModulePageEntryTutorialGroupModel> children() {
	return new Enumeration<ModulePageEntryTutorialGroupModel>() {

	    Iterator<ModulePageEntryTutorialGroupModel> iter;
	    {
		iter = modulePageEntryTutorialGroupModel.iterator();
	    }

	    @Override
	    public boolean hasMoreElements() {
		return iter.hasNext();
	    }

	    @Override
	    public ModulePageEntryTutorialGroupModel nextElement() {
		return iter.next();
	    }

	};
    }

    /**
     * Numbers the new group one above the highest existing number, but never below the module's
     * next tutorial number, e.g. groups 1 and 3 give 4, raised to 6 if the module reports 6; with
     * no groups and no module the number is 1.
     */
    public void createGroup() {
	int number = 0;
	for (ModulePageEntryTutorialGroupModel e : modulePageEntryTutorialGroupModel) {
	    number = Math.max(number, e.getNumber());
	}
	number++;
	if (parent.getModule() != null) {
	    number = Math.max(number, parent.getModule().getNextTutorialNumber());
	}
	ModulePageEntryTutorialGroupModel activityModel = new ModulePageEntryTutorialGroupModel(
		this, number);
	modulePageEntryTutorialGroupModel.add(activityModel);
	// Pfad bis zur Seite aufbauen
	TreeNode node = activityModel;
	// Collects nodes root first, since TreePath expects the path from the root down to the new
	// node.
	LinkedList<TreeNode> list = new LinkedList<TreeNode>();
	while (!(node instanceof ModulePageModel)) {
	    list.addFirst(node);
	    node = node.getParent();
	}
	list.addFirst(node);
	((ModulePageModel) node).fireNodeAded(new TreePath(list.toArray()));
    }

    public void deleteGroup(ModulePageEntryTutorialGroupModel selectedModel) {

	// Baum erzeugen
	TreeNode node = selectedModel;
	LinkedList<TreeNode> list = new LinkedList<TreeNode>();
	while (!(node instanceof ModulePageModel)) {
	    list.addFirst(node);
	    node = node.getParent();
	}
	list.addFirst(node);
	TreePath treePath = new TreePath(list.toArray());

	// The child index is read before removal, because afterwards indexOf would no longer find the
	// group.
	int[] childIndexes = new int[1];
	childIndexes[0] = selectedModel.getParent().getIndex(selectedModel);

	// The event fires after removal so listeners see the tree without the group.
	modulePageEntryTutorialGroupModel.remove(selectedModel);
	((ModulePageModel) node).fireNodeRemoved(treePath, childIndexes);

    }

    public boolean getAllowsChildren() {
	return true;
    }

    public TreeNode getChildAt(int childIndex) {
	return modulePageEntryTutorialGroupModel.get(childIndex);
    }

    public int getChildCount() {
	return modulePageEntryTutorialGroupModel.size();
    }

    public int getIndex(TreeNode node) {
	return modulePageEntryTutorialGroupModel.indexOf(node);
    }

    public NotAssignedTableModel getNotAssingedBlocksTableModel() {
	return notAssigndModel;
    }

    public TreeNode getParent() {
	return parent;
    }

    /**
     * A leaf only while no tutorial groups exist.
     */
    public boolean isLeaf() {
	return modulePageEntryTutorialGroupModel.isEmpty();
    }

    @Override
    public String toString() {
	return Messages.getString("ModulePageEntryTutorialModel.Tutorial");
    }
}
