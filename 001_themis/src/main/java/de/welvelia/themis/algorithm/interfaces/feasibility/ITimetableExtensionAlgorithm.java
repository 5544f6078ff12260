package de.welvelia.themis.algorithm.interfaces.feasibility;

import de.welvelia.themis.algorithm.interfaces.IAlgorithm;
import de.welvelia.themis.algorithm.interfaces.IConfigurable;
import de.welvelia.themis.database.interfaces.IProject;
import de.welvelia.themis.database.interfaces.ITimetable;

/**
 * This class is a common Interface for all algorithms which extend
 * an empty or partly occupied timetable.
 */
public interface ITimetableExtensionAlgorithm extends IAlgorithm, IConfigurable {
    /**
     * This algorithm tries to extend the timetable so far, that the current
     * timetable is solvable. In other words: If its (hard-)constraint based
     * complete, the algorithm does nothing, otherwise it tries to complete the
     * mathematical model of the algorithm.
     * 
     * @param project
     *            The Project, which contains and describes the timetabling
     *            problem.
     * @param timetable
     *            The Timetable, which could be empty, to be filled with the
     *            solution or with a partial solution, to be extended.
     */
    public void start(IProject project, ITimetable timetable);   
}
