package de.welvelia.themis.algorithm.interfaces.optimisation;

import de.welvelia.themis.algorithm.interfaces.IAlgorithm;
import de.welvelia.themis.algorithm.interfaces.IConfigurable;
import de.welvelia.themis.database.interfaces.IProject;
import de.welvelia.themis.database.interfaces.ITimetable;

/**
 * This class is a common Interface for all algorithms which optimise
 * timetables.
 */
public interface ITimetableOptimisationAlgorithm extends IAlgorithm, IConfigurable {
    
    /**
     * This algorithm tries to optimise the timetable by means of swapping room
     * and timeslots registered on an {@link IAppointment} The result are
     * represented in the given timetable as new appointments.
     * 
     * @param project
     *            The project which contains the timetable.
     * @param timetable
     *            The timetable to be optimised and filled with the solution.
     */
    public void start(IProject project, ITimetable timetable);
}
