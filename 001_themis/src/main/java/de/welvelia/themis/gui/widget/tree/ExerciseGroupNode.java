/*
 * A folder node for one exercise whose children are activity nodes, kept sorted by activity
 * number. When showAll is false, activities that already have an appointment in the current
 * timetable are removed at construction. The children are fixed once built, so ActivityTree
 * rebuilds the whole model to reflect changes. The label shows the exercise number together with
 * the number of leaf descendants.
 */
package de.welvelia.themis.gui.widget.tree;

import de.welvelia.themis.database.interfaces.IActivity;
import de.welvelia.themis.database.interfaces.IExercise;
import de.welvelia.themis.gui.Messages;
import de.welvelia.themis.gui.util.SortedList;

import java.util.Comparator;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Queue;

import javax.swing.tree.TreeNode;

public class ExerciseGroupNode implements TreeNode {
	/**
	 * Orders group nodes by exercise number, compared as integers, for sorted lists held by a
	 * parent node.
	 */
	public static class AlphaNumComperator implements Comparator<ExerciseGroupNode> {
		@Override
		public int compare(ExerciseGroupNode o1, ExerciseGroupNode o2) {
			return Integer.valueOf(o1.getExercise().getNumber()).compareTo(Integer.valueOf(o2.getExercise().getNumber()));
		}
	}

	ExerciseNode parent;

	IExercise exercise;

	SortedList<ActivityNode> nodes;

	public ExerciseGroupNode(ExerciseNode exerciseGroupNode, IExercise ex, boolean showAll) {
		parent = exerciseGroupNode;
		exercise = ex;
		nodes = new SortedList<ActivityNode>(new ActivityNode.AlphaNumComperator());

		// All activities are added first, so the SortedList orders them by number. Planned ones
		// are then removed through the iterator.
		for (IActivity a : exercise.getActivities()) {
			nodes.add(new ActivityNode(this, a));
		}
		if (!showAll) {
			for (Iterator<ActivityNode> iterator = nodes.iterator(); iterator.hasNext();) {
				ActivityNode activityNode = iterator.next();
				// isPlaned queries the current timetable once per activity, so building this node
				// requires a current timetable whenever showAll is false.
				if (activityNode.isPlaned()) {
					iterator.remove();
				}
			}
		}
	}

	@Override
	public Enumeration<ActivityNode> children() {
		return new Enumeration<ActivityNode>() {
			Iterator<ActivityNode> it = nodes.iterator();

			@Override
			public boolean hasMoreElements() {

				return it.hasNext();
			}

			@Override
			public ActivityNode nextElement() {

				return it.next();
			}

		};
	}

	/**
	 * Compares only the exercise, so a group node rebuilt for the same exercise is equal to the
	 * old one. updateTree relies on this to restore expansion.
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
		ExerciseGroupNode other = (ExerciseGroupNode) obj;
		if (exercise == null) {
			if (other.exercise != null) {
				return false;
			}
		} else if (!exercise.equals(other.exercise)) {
			return false;
		}
		return true;
	}

	/**
	 * Always true, so with the model ActivityTree builds this node draws as a folder even when
	 * filtering removed every activity.
	 */
	@Override
	public boolean getAllowsChildren() {
		return true;
	}

	@Override
	public TreeNode getChildAt(int childIndex) {
		// Indexes into the sorted list, so the positions match the order children() returns.
		return nodes.get(childIndex);
	}

	@Override
	public int getChildCount() {
		return nodes.size();
	}

	public IExercise getExercise() {
		return exercise;
	}

	@Override
	public int getIndex(TreeNode node) {
		// indexOf relies on ActivityNode.equals, so any node wrapping the same activity is found
		// at its position, and -1 is returned otherwise.
		return nodes.indexOf(node);
	}

	/**
	 * Counts leaves breadth first, starting from the direct children. Every child is an
	 * ActivityNode, which is always a leaf, so the result equals getChildCount. For example, with
	 * five activities and two planned ones filtered out, it returns 3.
	 */
	public int getLeveas() {
		int leaves = 0;
		Queue<TreeNode> queue = new LinkedList<TreeNode>();

		for (Enumeration<ActivityNode> children = children(); children.hasMoreElements();) {
			ActivityNode activityNode = children.nextElement();
			queue.add(activityNode);
		}

		while (!queue.isEmpty()) {
			TreeNode poll = queue.poll();
			if (poll.isLeaf()) {
				leaves++;
			} else {
				// The else branch is reached only for a non-leaf child. It casts that child's
				// enumeration to ActivityNode elements.
				for (Enumeration<ActivityNode> children = (Enumeration<ActivityNode>) poll.children(); children
						.hasMoreElements();) {
					ActivityNode activityNode = children.nextElement();
					queue.add(activityNode);
				}
			}
		}

		return leaves;
	}

	@Override
	public TreeNode getParent() {
		return parent;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((exercise == null) ? 0 : exercise.hashCode());
		return result;
	}

	@Override
	public boolean isLeaf() {
		return false;
	}

	@Override
	public String toString() {
		// The message pattern receives the exercise number and then the leaf count, in that order.
		return String.format(Messages.getString("ExerciseGroupNode.Grop1IsNumber2IsNotPlanedEvents"), exercise
				.getNumber(), getLeveas());
	}
}
