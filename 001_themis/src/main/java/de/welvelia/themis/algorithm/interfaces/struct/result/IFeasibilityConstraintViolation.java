package de.welvelia.themis.algorithm.interfaces.struct.result;

/**
 * A violation of one of the feasibility constraints.
 */
public interface IFeasibilityConstraintViolation {
    /**
     * Feasibility constraints that a violation can refer to.
     */
    public enum Constraint {
        C1, C2, C3, C4, C5, C6, C7, C8, C9, C10, C11, C12, C13, C14
    };

    /**
     * The constraint that this violation breaks.
     */
    public Constraint getConstraint();

    public String getMessage();
}
