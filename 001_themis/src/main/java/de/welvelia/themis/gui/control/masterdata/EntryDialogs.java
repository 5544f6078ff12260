package de.welvelia.themis.gui.control.masterdata;

import de.welvelia.themis.database.interfaces.IDatamanagementObject;
import de.welvelia.themis.gui.Messages;
import de.welvelia.themis.gui.util.SortedList;
import de.welvelia.themis.gui.widget.component.MasterDataList;

import java.awt.Component;
import java.util.Collection;
import java.util.Enumeration;
import java.util.LinkedList;

import javax.swing.JOptionPane;
import javax.swing.JTree;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

/**
 * Dialogs and tree selection shared by the master data controllers. Names are asked and checked
 * as the project and timetable actions do it.
 */
final class EntryDialogs {

	private EntryDialogs() {
	}

	/**
	 * Asks for a name that is not blank and not used by any of the others, ignoring case.
	 * 
	 * @param entry
	 *            the entry being renamed, which is skipped among the others; null for a new entry
	 * @return the name, or null when the user cancelled, kept the old name or was refused
	 */
	static String askName(Component parent, String question, String initial, Iterable<?> others, Object entry) {
		String name = JOptionPane.showInputDialog(parent, question, initial);
		if (name == null || entry != null && name.equals(initial)) {
			return null;
		}
		if ("".equals(name.trim())) {
			JOptionPane.showMessageDialog(parent, Messages.getString("RenameProjectAction.NonWhiteSpace"));
			return null;
		}
		for (Object other : others) {
			if (other != entry && name.equalsIgnoreCase(other.toString())) {
				JOptionPane.showMessageDialog(parent, Messages.getString("EntryDialogs.AllreadyExist"));
				return null;
			}
		}
		return name;
	}

	/**
	 * Lets the user choose one of the given objects that the list does not hold yet and adds it.
	 */
	@SuppressWarnings("unchecked")
	static <E extends IDatamanagementObject> void insertChosen(MasterDataList<E> list, MasterDataList.Type type, Collection<? extends E> all) {
		SortedList<E> choice = new SortedList<E>(all);
		choice.removeAll(list.getModel().getValues());
		// Cancel and an empty choice both give null.
		Object chosen = JOptionPane.showInputDialog(list,
				String.format(Messages.getString("InsertItemAction.Title"), MasterDataList.TYPE_NAME[type.ordinal()]),
				MasterDataList.TYPE_TITLE[type.ordinal()], JOptionPane.QUESTION_MESSAGE, null, choice.toArray(), null);
		if (chosen != null) {
			list.getModel().addElement((E) chosen);
		}
	}

	/**
	 * Selects the node, which opens its parents, and scrolls it into view.
	 */
	static void select(JTree tree, TreeNode node) {
		LinkedList<TreeNode> list = new LinkedList<TreeNode>();
		for (TreeNode n = node; n != null; n = n.getParent()) {
			list.addFirst(n);
		}
		TreePath path = new TreePath(list.toArray());
		tree.setSelectionPath(path);
		tree.scrollPathToVisible(path);
	}

	/**
	 * Selects the child that shows the given name; the models do not hand out the nodes they create.
	 */
	static void selectChild(JTree tree, TreeNode parent, String name) {
		Enumeration<? extends TreeNode> en = parent.children();
		while (en.hasMoreElements()) {
			TreeNode child = en.nextElement();
			if (name.equals(child.toString())) {
				select(tree, child);
				return;
			}
		}
	}
}
