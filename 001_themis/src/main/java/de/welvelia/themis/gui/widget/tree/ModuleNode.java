/*
 * Represents one module with a fixed order of children: the lecture node first, then the exercise
 * node and the tutorial node when the module has exercises or tutorials. Each child is built at
 * construction with the same showAll flag. The module is both the label source and the key of
 * equality, so nodes rebuilt for the same module compare equal.
 */
package de.welvelia.themis.gui.widget.tree;

import de.welvelia.themis.database.interfaces.IModule;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;

import javax.swing.tree.TreeNode;

/**
 * Tree node for one module holding the lecture node, then the exercise and the tutorial node when
 * the module has exercises or tutorials.
 */
public class ModuleNode implements TreeNode {

	ActivityTreeRootNode parent;

	IModule module;

	List<TreeNode> nodes;

	/**
	 * The module must not be null. Index 0 is always the lecture node; without exercises the
	 * tutorial node moves to index 1.
	 */
	public ModuleNode(ActivityTreeRootNode rootNode, IModule m, boolean showAll) {
		parent = rootNode;
		module = m;
		nodes = new ArrayList<TreeNode>();
		nodes.add(new LectureNode(this, module.getLecture(), showAll));
		if (!module.getExercises().isEmpty()) {
			nodes.add(new ExerciseNode(this, module, showAll));
		}
		if (!module.getTutorials().isEmpty()) {
			nodes.add(new TutorialNode(this, module, showAll));
		}
	}

	@Override
	public Enumeration<TreeNode> children() {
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
		ModuleNode other = (ModuleNode) obj;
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

	/**
	 * ArrayList.indexOf calls equals, so a freshly built child for the same lecture or module is
	 * found; a node of any other kind gives -1.
	 */
	@Override
	public int getIndex(TreeNode node) {
		return nodes.indexOf(node);
	}

	public IModule getModule() {
		return module;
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
		return false;
	}

	/**
	 * The module's name is the label shown in the tree.
	 */
	@Override
	public String toString() {
		return module.getName();
	}
}
