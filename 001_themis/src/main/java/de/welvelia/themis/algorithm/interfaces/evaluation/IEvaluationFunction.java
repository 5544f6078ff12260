package de.welvelia.themis.algorithm.interfaces.evaluation;

import de.welvelia.themis.algorithm.interfaces.IConfigurable;
import de.welvelia.themis.algorithm.interfaces.IFunction;
import de.welvelia.themis.algorithm.interfaces.struct.result.IEvaluationFunctionResult;
import de.welvelia.themis.database.interfaces.IProject;
import de.welvelia.themis.database.interfaces.ITimetable;

/**
 * This class is a common Interface for all evaluation functions which rate
 * timetable mathematically.
 */
public interface IEvaluationFunction extends IFunction, IConfigurable {

    /**
     * Calculates the total penalty of the complete timetable by evaluating each
     * node of the penalty-tree. These nodes represent the mathematical
     * requirements on the solution of the timetabling problem. For each
     * violation of a requirement the corresponding leaf node adds it's
     * penalties.
     * 
     * @param project
     *            The project, which has to be solved.
     * @param timetable
     *            The timetable, which has to be rated.
     * @return Returns a result-object of the evaluation function.
     */
    public IEvaluationFunctionResult evaluateAndCreatePenaltyTree(IProject project, ITimetable timetable);

}
