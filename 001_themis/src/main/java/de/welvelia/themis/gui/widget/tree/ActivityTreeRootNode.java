/*
 * Builds the whole activity tree eagerly when the root is constructed: each module node at once
 * builds its lecture, exercise and tutorial nodes, and the showAll flag is handed down to them.
 * The tree is a snapshot: nothing here updates the nodes later, so a changed project needs a new
 * root. Root equality and hash rest on the project alone.
 */
package de.welvelia.themis.gui.widget.tree;

import de.welvelia.themis.database.interfaces.IModule;
import de.welvelia.themis.database.interfaces.IProject;
import de.welvelia.themis.gui.util.SortedList;

import java.util.Collections;
import java.util.Enumeration;

import javax.swing.tree.TreeNode;

/**
 * Root of the activity tree: one module node per module of the project, sorted by name; without a
 * project the root has no children.
 */
public class ActivityTreeRootNode implements TreeNode {

	IProject project;

	SortedList<ModuleNode> nodes;

	/**
	 * With a null project the list stays empty, so getChildCount returns 0 and children returns an
	 * empty enumeration.
	 */
	public ActivityTreeRootNode(IProject project, boolean showAll) {
		this.project = project;
		// The default comparator sorts by toString, i.e. by module name.
		nodes = new SortedList<ModuleNode>();
		if (project != null) {
			for (IModule m : project.getModules()) {
				nodes.add(new ModuleNode(this, m, showAll));
			}
		}
	}

	@Override
	public Enumeration<ModuleNode> children() {
		return Collections.enumeration(nodes);
	}

	/**
	 * Only the project is compared, so two roots of the same project built with different showAll
	 * values are equal; hashCode uses the same field to stay consistent.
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
		ActivityTreeRootNode other = (ActivityTreeRootNode) obj;
		if (project == null) {
			if (other.project != null) {
				return false;
			}
		} else if (!project.equals(other.project)) {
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

	/**
	 * A null parent marks this node as the root of the tree.
	 */
	@Override
	public TreeNode getParent() {
		return null;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((project == null) ? 0 : project.hashCode());
		return result;
	}

	/**
	 * Reported as an inner node even when the project has no modules.
	 */
	@Override
	public boolean isLeaf() {
		return false;
	}

	/**
	 * Without a project the root's label is empty.
	 */
	@Override
	public String toString() {
		return project == null ? "" : project.getName();
	}
}
