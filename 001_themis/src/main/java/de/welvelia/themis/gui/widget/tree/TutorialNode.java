/*
 * Represents a module's tutorials as a Swing tree node, with one TutorialGroupNode child per
 * tutorial, sorted by tutorial number. The constructor passes showAll down to each group, so the
 * planned-activity filter works the same way for every tutorial of the module. Equality and hash
 * code depend on the module only, and the label is a fixed message text.
 */
package de.welvelia.themis.gui.widget.tree;

import de.welvelia.themis.database.interfaces.IModule;
import de.welvelia.themis.database.interfaces.ITutorial;
import de.welvelia.themis.gui.Messages;
import de.welvelia.themis.gui.util.SortedList;

import java.util.Collections;
import java.util.Enumeration;

import javax.swing.tree.TreeNode;

/**
 * Tree node grouping the tutorials of a module, one tutorial group node per tutorial sorted by
 * number.
 */
public class TutorialNode implements TreeNode {

	ModuleNode parent;

	IModule module;

	SortedList<TutorialGroupNode> nodes;

	public TutorialNode(ModuleNode moduleNode, IModule m, boolean showAll) {
		parent = moduleNode;
		module = m;
		nodes = new SortedList<TutorialGroupNode>(new TutorialGroupNode.AlphaNumComperator());
		for (ITutorial tu : module.getTutorials()) {
			nodes.add(new TutorialGroupNode(this, tu, showAll));
		}
	}

	@Override
	public Enumeration<TutorialGroupNode> children() {
		// Enumerates the sorted list itself, so the order matches getChildAt and getIndex.
		return Collections.enumeration(nodes);
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		if (getClass() != obj.getClass()) {
			return false;
		}
		TutorialNode other = (TutorialNode) obj;
		if (module == null) {
			if (other.module != null) {
				return false;
			}
		} else if (!module.equals(other.module)) {
			return false;
		}
		return true;
	}

	@Override
	public boolean getAllowsChildren() {
		return true;
	}

	@Override
	public TreeNode getChildAt(int childIndex) {
		return nodes.get(childIndex);
	}

	@Override
	public int getChildCount() {
		return nodes.size();
	}

	@Override
	public int getIndex(TreeNode node) {
		return nodes.indexOf(node);
	}

	@Override
	public TreeNode getParent() {
		return parent;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((module == null) ? 0 : module.hashCode());
		return result;
	}

	@Override
	public boolean isLeaf() {
		// Reports a branch even when the module has no tutorials and the list is empty.
		return false;
	}

	@Override
	public String toString() {
		return Messages.getString("TutorialNode.Tutorials");
	}
}
