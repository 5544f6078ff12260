package de.welvelia.themis.algorithm.interfaces;

import de.welvelia.themis.database.interfaces.IProject;
import de.welvelia.themis.database.interfaces.ITimetable;

/**
 * Shared base of algorithms and functions, giving display name, description, a unique id and a
 * precondition check.
 */
public interface IComputation {

    /**
     * Returns the name of the computation, that is shown to the user. This
     * value is typically not changed at runtime.
     * 
     * @return name of the algorithm
     */
    public String getName();

    /**
     * <p>
     * Returns the description of this computation that is shown to the user.
     * </p>
     * <p>
     * This may offer valuable information that helps users to choose the right
     * algorithms for the instances to solve.
     * </p>
     * 
     * @return description of the algorithm
     */
    public String getLongDescription();

    /**
     * Returns the unique identifier of this computation.
     * 
     * @return unique identifier
     */
    public long getUID();

    /**
     * Checks if the algorithm could be applied to the instance of the
     * activities. All computations are allowed to have some assumption for the
     * input to fulfill or a precondition. The upper level algorithms can check
     * the precondition using this function.
     * 
     * @param project
     *            project to check
     * @param timetable
     *            timetable to check
     * @return true if the algorithm could be applied, false otherwise
     */
    public boolean isPreconditionFulfilled(IProject project,
            ITimetable timetable);

}
