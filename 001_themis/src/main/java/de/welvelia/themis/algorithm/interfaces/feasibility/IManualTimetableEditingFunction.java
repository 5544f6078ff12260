package de.welvelia.themis.algorithm.interfaces.feasibility;

import de.welvelia.themis.algorithm.interfaces.IFunction;
import de.welvelia.themis.algorithm.interfaces.struct.result.IManualTimetableRoomEditingFunctionResult;
import de.welvelia.themis.algorithm.interfaces.struct.result.IManualTimetableTimeslotEditingFunctionResult;
import de.welvelia.themis.database.interfaces.IActivity;
import de.welvelia.themis.database.interfaces.IAppointment;
import de.welvelia.themis.database.interfaces.IProject;
import de.welvelia.themis.database.interfaces.ITimetable;

/**
 * This interface defines the checking for manually moving and switching appointments in the timetable.
 */
public interface IManualTimetableEditingFunction extends IFunction {
    /**
     * Checks for the given timetable and the given new room which appointments
     * will be valid and which will not if moved to this new room. In this first
     * case the same timeslot will be used. This method creates for new possible
     * room a voted new room, the corresponding feasibility checking function
     * and the corresponding evaluation function.
     * 
     * @param project
     *            the project
     * @param timetable
     *            the timetable
     * @param appointment
     *            the appointment, to be moved to another room
     * @return A Class, which defines
     *         {@link IManualTimetableRoomEditingFunctionResult#getValidRoomPlacements()} and
     *         {@link IManualTimetableRoomEditingFunctionResult#getForbiddenRoomPlacements()}.
     */
    public IManualTimetableRoomEditingFunctionResult checkForRoomSwitch(IProject project, ITimetable timetable, IAppointment appointment);

    /**
     * Checks for the given timetable and the given activity which timeslots are allowed and forbidden.
     * The given timeslots will be checked if complete and valid, also it will be checked for the necessary {@link IEvaluationFunction}-operation.
     * The result contains also the best valid timeslot tuple for each valid timeslot placement in the timetable.
     * 
     * @param project
     *            The project, which has to be solved.
     * @param timetable
     *            The timetable, which has to be rated.
     * @param activity
     *            The activity, to be moved to another timeslot.
     * @return A Class for this checking operation.
     */
    public IManualTimetableTimeslotEditingFunctionResult checkForTimeslotSwitch(IProject project, ITimetable timetable, IActivity activity);
    
    /**
     * Checks for the given timetable and an appointment which timeslots are allowed and forbidden.
     * The given timeslots will be checked if complete and valid, also it will be checked for the necessary {@link IEvaluationFunction}-operation.
     * The result contains also the best valid timeslot tuple for each valid timeslot placement in the timetable.
     * 
     * @param project
     *            The project, which has to be solved.
     * @param timetable
     *            The timetable, which has to be rated.
     * @param appointment
     *            The appointment, to be moved to another timeslot.
     * @return A Class for this checking operation.
     */
    public IManualTimetableTimeslotEditingFunctionResult checkForTimeslotSwitch(IProject project, ITimetable timetable, IAppointment appointment);
}
