package de.welvelia.themis.algorithm.struct.result;

import de.welvelia.themis.algorithm.interfaces.struct.result.IEvaluationFunctionResult;

import javax.swing.tree.TreeNode;

/**
 * Diese Klasse repräsentiert das Ergebnis, das von der
 * Woche->BewertungsFunktion zurückgegeben wird.
 */
public class EvaluationFunctionResult implements IEvaluationFunctionResult {

	/**
	 * The penalty and the tree are stored as given. Nothing checks that the tree's contents add up
	 * to this total.
	 */
	private double totalPenalty;
	private TreeNode treeNode;

	/**
	 * Konstruktor
	 * 
	 * @param penalty
	 *            Der Strafpunktwert der Bewertung
	 * @param node
	 *            Die Wurzel eines Baumes, der genauere Aufschluss über die
	 *            Strafpunktvergabe liefert
	 */
	public EvaluationFunctionResult(double penalty, TreeNode node) {
		this.totalPenalty = penalty;
		this.treeNode = node;
	}

	@Override
	public final double getTotalPenalty() {
		return this.totalPenalty;
	}

	@Override
	public final TreeNode getTreeNode() {
		return this.treeNode;
	}
}
