package de.welvelia.themis.algorithm.interfaces.struct.result;

import javax.swing.tree.TreeNode;

/**
 * A class comprising all the information necessary for the evaluation-tree.
 */
public interface IEvaluationFunctionResult {

    /**
     * Root of the penalty tree built during evaluation, with one node per requirement.
     */
    public TreeNode getTreeNode();

    /**
     * Sum of all penalties added by the leaf nodes of the tree.
     */
    public double getTotalPenalty();
}
