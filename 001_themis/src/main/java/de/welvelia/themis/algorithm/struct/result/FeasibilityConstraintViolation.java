package de.welvelia.themis.algorithm.struct.result;

import de.welvelia.themis.algorithm.interfaces.struct.result.IFeasibilityConstraintViolation;

/**
 * Diese Klasse repräsentiert eine Zulässigkeitsverletzung.
 */
public class FeasibilityConstraintViolation implements
		IFeasibilityConstraintViolation {

	/**
	 * The constraint and message are stored unchecked, and null is passed through. Unlike
	 * ConsistencyViolation, this class keeps Object identity for equals and hashCode.
	 */
	private IFeasibilityConstraintViolation.Constraint constraint;
	private String message;

	/**
	 * Konstruktor
	 * 
	 * @param constraint
	 *            Die Zulässigkeitsbedingung, die verletzt wurde
	 * @param message
	 *            Die Meldung, die ausgegeben wird
	 */
	public FeasibilityConstraintViolation(
			IFeasibilityConstraintViolation.Constraint constraint,
			String message) {
		this.constraint = constraint;
		this.message = message;
	}

	@Override
	public final IFeasibilityConstraintViolation.Constraint getConstraint() {
		return this.constraint;
	}

	@Override
	public final String getMessage() {
		return this.message;
	}
}
