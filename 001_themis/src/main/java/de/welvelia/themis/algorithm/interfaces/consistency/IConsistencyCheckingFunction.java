package de.welvelia.themis.algorithm.interfaces.consistency;

import de.welvelia.themis.algorithm.interfaces.IFunction;
import de.welvelia.themis.algorithm.interfaces.struct.result.IConsistencyCheckingFunctionResult;
import de.welvelia.themis.database.interfaces.IProject;

/**
 * This class is a common Interface for all functions which check a project for
 * consistency.
 */
public interface IConsistencyCheckingFunction extends IFunction {

    /**
     * Checks for every requirement if it is fulfilled. If every requirement in
     * the project is fulfilled the method returns true.
     * 
     * @param project
     *            The Project which's requirements should be checked.
     * @return Returns true, if the project is consistent, otherwise false.
     */
    public boolean checkConsistency(IProject project);

    /**
     * Checks for every requirement if it is fulfilled. Returns an result, which
     * has information about all violated constraints. If the object has no
     * information about violated constraints the project is consistent.
     * 
     * @param project
     *            The Project which's requirements should be checked.
     * @return Contains all functions results with information about violated
     *         constraints.
     */
    public IConsistencyCheckingFunctionResult checkConsistencyWithInformations(IProject project);

}
