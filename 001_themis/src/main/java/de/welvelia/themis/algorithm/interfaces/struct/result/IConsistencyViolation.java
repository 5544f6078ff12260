package de.welvelia.themis.algorithm.interfaces.struct.result;

/**
 * Interface for consistency-violations for different entities of the {@link IProject}. the consistency
 * violation will contain more exactly informations about the problem as strings and the correspond
 * requirement which was violated.
 */
public interface IConsistencyViolation {
    /**
     * All {@link Condition}'s for one entity of the {@link IProject}.
     */
    public enum Condition {
        /** Possible for all {@link IProject}'s {@link IModule}'s.{@link IActivity}'s*/
        B1_1,

        /** Possible only for {@link IModule}'s-build */
        B3_1,
        /** Possible only for {@link IModule}'s-display */
        B4_1,
        /** Possible only for {@link IModule}'s-display */
        B4_2,
        /** Possible only for {@link IModule}'s-build */
        B5_1,
        /** Possible only for {@link IModule}'s-build */
        B6_1,
        /** Possible only for {@link IModule}'s-build */
        B6_2,
        /** Possible only for {@link IModule}'s-build */
        B6_3,
        /** Possible for {@link IModule}'s-teamteach */
        B7_1,
        /** Possible for {@link IModule}'s-teamteach */
        B7_2,
        /** Possible for {@link IModule}'s-teamteach */
        B7_3,
        /** Possible for {@link IModule}'s-teamteach */
        B7_4,
        /** Possible for {@link IModule}'s-teamteach */
        B7_5,
        /** Possible for {@link IModule}'s-teamteach */
        B7_6,

    };

    /**
     * Returns the correspond {@link Condition}.
     * 
     * @return the {@link Condition}
     * 
     * @see Condition
     */
    public Condition getCondition();

    /**
     * Returns the currently detected consistency-Problem.
     * 
     * @return the details of the problem
     */
    public String getMessage();
}
