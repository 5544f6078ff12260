/*
 * Tree node for one curriculum, holding its semester nodes in a SortedList under the CSCPageModel
 * root. Adding or removing a semester builds the tree path from the root down to that semester by
 * walking getParent, then reports it to the root so tree views update. Renaming passes a combined
 * "name|semester" name down to every semester.
 */
package de.welvelia.themis.gui.model.masterdata.csc;

import de.welvelia.themis.database.interfaces.ICSC;
import de.welvelia.themis.gui.util.SortedList;

import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

public class CSCPageEntryModel implements TreeNode {

	private final List<CSCPageEntrySemesterModel> semesters;
	private String name;

	private final CSCPageModel root;

	public CSCPageEntryModel(final CSCPageModel root, final String coriculumName,
			final Collection<ICSC> iCSC) {
		this.root = root;
		this.name = coriculumName;
		this.semesters = new SortedList<CSCPageEntrySemesterModel>();
		for (final ICSC c : iCSC) {
			this.semesters.add(new CSCPageEntrySemesterModel(this, c));
		}
	}

	public void addSemester(final CSCPageEntrySemesterModel semesterModel) {
		this.addSemester(semesterModel, true);
	}

	public void addSemester(final CSCPageEntrySemesterModel semesterModel,
			final boolean fireListener) {

		this.semesters.add(semesterModel);
		TreeNode node = semesterModel;
		final LinkedList<TreeNode> list = new LinkedList<TreeNode>();
		// Collects nodes from the semester up to the root, prepending each, so the path reads
		// root, this entry, semester.
		while (!(node instanceof CSCPageModel)) {
			list.addFirst(node);
			node = node.getParent();
		}
		list.addFirst(node);
		// Passing false lets a caller add several semesters without an event for each.
		if (fireListener) {
			((CSCPageModel) node).valueForPathAdded(
					new TreePath(list.toArray()), semesterModel);
		}

	}

	@Override
	public Enumeration<TreeNode> children() {
		return new Enumeration<TreeNode>() {

			Iterator<CSCPageEntrySemesterModel> iter = CSCPageEntryModel.this.semesters
					.iterator();

			@Override
			public boolean hasMoreElements() {
				return this.iter.hasNext();
			}

			@Override
			public CSCPageEntrySemesterModel nextElement() {
				return this.iter.next();
			}
		};
	}

	@Override
	public boolean getAllowsChildren() {
		return true;
	}

	@Override
	public CSCPageEntrySemesterModel getChildAt(final int childIndex) {
		return this.semesters.get(childIndex);
	}

	@Override
	public int getChildCount() {
		return this.semesters.size();
	}

	@Override
	public int getIndex(final TreeNode node) {
		return this.semesters.indexOf(node);
	}

	@Override
	public CSCPageModel getParent() {
		return this.root;
	}

	@Override
	public boolean isLeaf() {
		return this.semesters.isEmpty();
	}

	public void remove(final CSCPageEntrySemesterModel semesterModel) {
		TreeNode node = semesterModel;
		final LinkedList<TreeNode> list = new LinkedList<TreeNode>();
		while (!(node instanceof CSCPageModel)) {
			list.addFirst(node);
			node = node.getParent();
		}

		final int[] childeIndexes = new int[1];
		// The index is taken before removal, while the semester is still in the list.
		childeIndexes[0] = semesterModel.getParent().getIndex(semesterModel);
		this.semesters.remove(semesterModel);
		list.addFirst(node);
		((CSCPageModel) node).valueForPathRemoved(new TreePath(list.toArray()),
				childeIndexes);

	}

	public void setName(final String name) {
		final Enumeration<TreeNode> en = this.children();
		// The new name is stored before the loop, and each semester gets it joined to its own
		// current text, such as "A|S1" for name "A" and semester text "S1".
		this.name = name;
		while (en.hasMoreElements()) {
			final CSCPageEntrySemesterModel sm = (CSCPageEntrySemesterModel) en
					.nextElement();
			final String nName = name + "|" + sm.toString(); //$NON-NLS-1$
			sm.setName(nName);
		}
	}

	public void sortChildren() {
		// After re-sorting, the root fires a structure change, since semesters may have moved
		// position.
		Collections.sort(this.semesters, SortedList.STD_COMPERATOR);
		this.getParent().fireTreeStructureChanged();
	}

	@Override
	public String toString() {
		return this.name;
	}
}
