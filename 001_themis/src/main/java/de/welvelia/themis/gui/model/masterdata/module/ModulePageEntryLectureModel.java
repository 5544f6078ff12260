/*
 * Tree node for the lecture of a module page entry, holding its activity models in a SortedList
 * and notifying change listeners when the lecture is replaced. A new entry starts with no lecture
 * and one activity numbered 1, while the module constructor loads the lecture's activities.
 * Creating or deleting an activity builds a TreePath up to the ModulePageModel root and fires the
 * tree event there.
 */
package de.welvelia.themis.gui.model.masterdata.module;

import de.welvelia.themis.database.interfaces.IActivity;
import de.welvelia.themis.database.interfaces.ILecture;
import de.welvelia.themis.database.interfaces.IModule;
import de.welvelia.themis.gui.Messages;
import de.welvelia.themis.gui.util.SortedList;

import java.util.Enumeration;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import javax.swing.event.ChangeListener;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

public class ModulePageEntryLectureModel implements TreeNode {
	private ILecture lecture;
	/**
	 * A HashSet holds the listeners, so registering the same listener twice notifies it once.
	 */
	private final Set<ChangeListener> listener = new HashSet<ChangeListener>();
	private final List<ModulePageEntryActivityModel> activities;
	private final ModulePageEntryModel parent;

	public ModulePageEntryLectureModel(ModulePageEntryModel entry) {
		parent = entry;
		activities = new SortedList<ModulePageEntryActivityModel>();
		// A fresh lecture page always starts with activity number 1.
		activities.add(new ModulePageEntryActivityModel(this, 1));
	}

	public ModulePageEntryLectureModel(ModulePageEntryModel entry, IModule module) {
		parent = entry;
		// The module must have a lecture, or reading its activities throws a NullPointerException.
		lecture = module.getLecture();
		activities = new SortedList<ModulePageEntryActivityModel>();

		for (IActivity activity : lecture.getActivities())
			activities.add(new ModulePageEntryActivityModel(this, activity));
	}

	public void AddChangeListener(ChangeListener listener) {
		this.listener.add(listener);
	}

	@Override
	public Enumeration<ModulePageEntryActivityModel> children() {
		return new Enumeration<ModulePageEntryActivityModel>() {
			Iterator<ModulePageEntryActivityModel> iter = activities.iterator();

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

	public void createActivity() {
		// Starting at 1 means the first created activity gets at least 2. For example, activities
		// 1 and 2 with a lecture next number of 5 give max(3, 5) = 5.
		int number = 1;

		for (ModulePageEntryActivityModel e : activities)
			number = Math.max(number, e.getNumber());

		number++;
		if (lecture != null) {
			number = Math.max(number, lecture.getNextActivityNumber());
		}

		ModulePageEntryActivityModel activityModel = new ModulePageEntryActivityModel(
				this, number);
		activities.add(activityModel);

		// find root
		TreeNode node = activityModel;
		// addFirst while climbing orders the path from root to the new activity.
		LinkedList<TreeNode> list = new LinkedList<TreeNode>();

		while (!(node instanceof ModulePageModel)) {
			list.addFirst(node);
			node = node.getParent();
		}
		list.addFirst(node);

		((ModulePageModel) node).fireNodeAded(new TreePath(list.toArray()));
	}

	public void deleteActivity(ModulePageEntryActivityModel activityModel) {

		// find root
		TreeNode node = activityModel;
		LinkedList<TreeNode> list = new LinkedList<TreeNode>();

		while (!(node instanceof ModulePageModel)) {
			list.addFirst(node);
			node = node.getParent();
		}
		list.addFirst(node);
		TreePath treePath = new TreePath(list.toArray());
		int[] childIndexes = new int[1];
		// The index is taken before removal, so the event reports where the activity stood.
		childIndexes[0] = activityModel.getParent().getIndex(activityModel);

		activities.remove(activityModel);

		((ModulePageModel) node).fireNodeRemoved(treePath, childIndexes);
	}

	@Override
	public boolean getAllowsChildren() {
		return true;
	}

	@Override
	public TreeNode getChildAt(int childIndex) {
		return activities.get(childIndex);
	}

	@Override
	public int getChildCount() {
		return activities.size();
	}

	@Override
	public int getIndex(TreeNode node) {
		return activities.indexOf(node);
	}

	public ILecture getLecture() {
		return lecture;
	}

	@Override
	public TreeNode getParent() {
		return parent;
	}

	@Override
	public boolean isLeaf() {
		return activities.isEmpty();
	}

	public void RemoveChangeListener(ChangeListener listener) {
		this.listener.remove(listener);
	}

	/**
	 * Only the reference changes and listeners are told; the activity list is not rebuilt from the
	 * new lecture.
	 */
	public void setLecture(ILecture lecture) {
		this.lecture = lecture;
		fireChangeListener();
	}

	@Override
	public String toString() {
		return Messages.getString("ModulePageEntryLectureModel.Lecture");
	}

	protected void fireChangeListener() {
		for (ChangeListener listener : listener) {
			// The event argument is null, so listeners cannot read a source from it.
			listener.stateChanged(null);
		}
	}
}
