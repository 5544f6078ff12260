package de.welvelia.themis.algorithm.struct.result;

import de.welvelia.themis.algorithm.interfaces.struct.result.IConsistencyViolation;

/**
 * Diese Klasse repräsentiert eine Konsistenzverletzung.
 */
public class ConsistencyViolation implements IConsistencyViolation {

	private IConsistencyViolation.Condition condition;
	private String message;

	/**
	 * Konstruktor
	 * 
	 * @param cond
	 *            Die Konsistenzbedingung, die verletzt wurde
	 * @param message
	 *            Die Meldung, die ausgegeben wird
	 */
	public ConsistencyViolation(IConsistencyViolation.Condition cond,
			String message) {
		this.condition = cond;
		this.message = message;
	}

	/**
	 * Equality looks only at the condition: two violations with different messages are equal if
	 * their conditions match. It also accepts any IConsistencyViolation, not just this class.
	 */
	@Override
	public final boolean equals(Object obj) {
		// Sets and map keys therefore merge violations of the same condition and keep only one
		// message.
		if (this == obj) {
			return true;
		}
		if (obj instanceof IConsistencyViolation) {
			if (this.getCondition() == ((IConsistencyViolation) obj)
					.getCondition()) {
				return true;
			}
			return false;
		}
		return false;
	}

	@Override
	public final IConsistencyViolation.Condition getCondition() {
		return this.condition;
	}

	@Override
	public final String getMessage() {
		return this.message;
	}

	@Override
	public final int hashCode() {
		// Rückgabewert der Methode Condition.hashCode()
		return this.condition.hashCode();
	}
}
