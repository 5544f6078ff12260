package de.welvelia.themis.algorithm.struct;

import java.util.Vector;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.MutableTreeNode;
import javax.swing.tree.TreeNode;

/**
 * Ein Baumknoten, der als Kind unter mehreren Eltern stehen darf: add() löst das Kind nicht
 * von seinem bisherigen Elternknoten. Ein solches Kind behält seinen ersten Elternknoten als
 * getParent().
 */
public class MultiParentMutableTreeNode extends DefaultMutableTreeNode {

	public MultiParentMutableTreeNode() {
		super();
	}

	public MultiParentMutableTreeNode(Object userObject) {
		super(userObject);
	}

	@Override
	public void add(MutableTreeNode newChild) {
		// A child with no parent is added normally and gets this node as its parent.
		if (newChild.getParent() == null) {
			super.add(newChild);
		} else {
			if (children == null) {
				// DefaultMutableTreeNode leaves this field null until its first child.
				children = new Vector<TreeNode>();
			}
			// The child is only listed here; its parent reference stays with its first parent.
			children.add(newChild);
		}
	}
}
