/*
 * Lists the activities of a module's lecture, one activity node each, sorted by the activity
 * comparator. When showAll is false, activities whose node reports isPlaned are left out, so the
 * tree then shows only what is still to plan. The filter runs once in the constructor; planning an
 * activity later does not remove its node. Equality and hash rest on the lecture alone, not on
 * which children were kept.
 */
package de.welvelia.themis.gui.widget.tree;

import de.welvelia.themis.database.interfaces.IActivity;
import de.welvelia.themis.database.interfaces.ILecture;
import de.welvelia.themis.gui.Messages;
import de.welvelia.themis.gui.util.SortedList;

import java.util.Collections;
import java.util.Enumeration;
import java.util.Iterator;

import javax.swing.tree.TreeNode;

/**
 * Tree node for the lecture of a module holding its activities sorted by number, with planned ones
 * removed unless showAll is set.
 */
public class LectureNode implements TreeNode {

	ModuleNode parent;

	ILecture lecture;

	SortedList<ActivityNode> nodes;

	/**
	 * All nodes are added first and the planned ones removed afterwards through the iterator,
	 * which leaves the rest in sorted order; e.g. three activities with one planned give two
	 * children, or three with showAll set.
	 */
	public LectureNode(ModuleNode moduleNode, ILecture l, boolean showAll) {
		parent = moduleNode;
		lecture = l;
		nodes = new SortedList<ActivityNode>(new ActivityNode.AlphaNumComperator());

		for (IActivity a : lecture.getActivities()) {
			nodes.add(new ActivityNode(this, a));
		}
		if (!showAll) {
			for (Iterator<ActivityNode> iterator = nodes.iterator(); iterator.hasNext();) {
				if (iterator.next().isPlaned()) {
					iterator.remove();
				}
			}
		}
	}

	@Override
	public Enumeration<ActivityNode> children() {
		return Collections.enumeration(nodes);
	}

	/**
	 * Two lecture nodes are equal when they hold the same lecture, whatever showAll they were
	 * built with.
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
		LectureNode other = (LectureNode) obj;
		if (lecture == null) {
			if (other.lecture != null) {
				return false;
			}
		} else if (!lecture.equals(other.lecture)) {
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
		result = prime * result + ((lecture == null) ? 0 : lecture.hashCode());
		return result;
	}

	@Override
	public boolean isLeaf() {
		return false;
	}

	/**
	 * The label is a fixed message; the lecture's own data is not shown here.
	 */
	@Override
	public String toString() {
		return Messages.getString("LectureNode.Lecture");
	}
}
