package de.welvelia.themis.algorithm.interfaces.feasibility;

import de.welvelia.themis.algorithm.interfaces.IFunction;
import de.welvelia.themis.algorithm.interfaces.struct.result.IFeasibilityCheckingFunctionResult;
import de.welvelia.themis.database.interfaces.IProject;
import de.welvelia.themis.database.interfaces.ITimetable;

/**
 * This class is a common Interface for all functions which check if
 * given Timetables fulfill the necessary hard constraints.
 */
public interface IFeasibilityCheckingFunction extends IFunction {
    
    /**
     * Checks for every program constraint id the valid status 
     * and the completeness of the given timetable.
     * 
     * @param project
     *            the project which includes the timetable, which is to be checked
     * @param timetable
     *            the timetable, which is to be checked
     * @return Contains all functions results with information about violated
     *         constraints.
     */
    public IFeasibilityCheckingFunctionResult checkFeasibilityWithInformations(IProject project, ITimetable timetable);
   
}
