/*
 * Groups the exercises of one module beneath the module node, one exercise group node per
 * exercise, passing showAll on to each group node. Unlike the lecture node, it removes nothing
 * itself. Its identity is the module, the same key the module node uses, but the class check in
 * equals keeps the two apart. Like every node of this tree, it is built once and not refreshed.
 */
package de.welvelia.themis.gui.widget.tree;

import de.welvelia.themis.database.interfaces.IExercise;
import de.welvelia.themis.database.interfaces.IModule;
import de.welvelia.themis.gui.Messages;
import de.welvelia.themis.gui.util.SortedList;

import java.util.Collections;
import java.util.Enumeration;

import javax.swing.tree.TreeNode;

/**
 * Tree node grouping the exercises of a module, one exercise group node per exercise sorted by
 * number.
 */
public class ExerciseNode implements TreeNode {

	ModuleNode parent;

	IModule module;

	SortedList<ExerciseGroupNode> nodes;

	/**
	 * The module must not be null, since its exercises are read at once; ModuleNode creates this
	 * node only when that list is not empty, so there it has at least one child.
	 */
	public ExerciseNode(ModuleNode moduleNode, IModule m, boolean showAll) {
		parent = moduleNode;
		module = m;
		nodes = new SortedList<ExerciseGroupNode>(new ExerciseGroupNode.AlphaNumComperator());
		for (IExercise ex : module.getExercises()) {
			nodes.add(new ExerciseGroupNode(this, ex, showAll));
		}
	}

	@Override
	public Enumeration<ExerciseGroupNode> children() {
		return Collections.enumeration(nodes);
	}

	/**
	 * Two exercise nodes are equal when they hold the same module; the getClass check stops a
	 * module or tutorial node of that module from counting as equal.
	 */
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
		ExerciseNode other = (ExerciseNode) obj;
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

	/**
	 * Always an inner node, even if every group below it turns out empty.
	 */
	@Override
	public boolean isLeaf() {
		return false;
	}

	/**
	 * The label is a fixed message, the same for every module.
	 */
	@Override
	public String toString() {
		return Messages.getString("ExerciseNode.Exercises");
	}
}
