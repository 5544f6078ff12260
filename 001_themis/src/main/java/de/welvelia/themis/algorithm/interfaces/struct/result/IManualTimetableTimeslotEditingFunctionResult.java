package de.welvelia.themis.algorithm.interfaces.struct.result;

import de.welvelia.themis.database.interfaces.IRoom;
import de.welvelia.themis.database.interfaces.ITimeslot;

import java.util.Map;

/**
 * Result of checking the possible timeslot placements of a manually moved activity or appointment.
 */
public interface IManualTimetableTimeslotEditingFunctionResult {

    /**
     * Getter for all valid timeslot placements, each with the best valid {@link IRoom} and its
     * feasability and evaluation function result.
     * 
     * @return a map with the valid placements
     */
    public Map<ITimeslot, IManualTimetableTimeslotEditingFunctionBestValidRoomResult> getBestValidTimeslotPlacements();

    /**
     * Timeslots where the activity or appointment fits while keeping its current room, each with
     * its feasibility and evaluation result.
     */
    public Map<ITimeslot, IManualTimetableTimeslotEditingFunctionFeasibilityAndEvaluationResult> getValidTimeslotPlacementsForOriginalRoom();

    /**
     * Timeslots that are forbidden while keeping the current room, each with the feasibility
     * result explaining why.
     */
    public Map<ITimeslot, IFeasibilityCheckingFunctionResult> getForbiddenTimeslotPlacementsForOriginalRoom();

    /**
     * Valid timeslots when the current room is not used, each with its feasibility and evaluation
     * result.
     */
    public Map<ITimeslot, IManualTimetableTimeslotEditingFunctionFeasibilityAndEvaluationResult> getValidTimeslotPlacementsWithoutOriginalRoom();

    /**
     * Forbidden timeslots when the current room is not used, each with its feasibility result.
     */
    public Map<ITimeslot, IFeasibilityCheckingFunctionResult> getForbiddenTimeslotPlacementsWithoutOriginalRoom();

    /**
     * Pairs the best valid room for a timeslot with the checks that rated it.
     */
    public interface IManualTimetableTimeslotEditingFunctionBestValidRoomResult {
        public IManualTimetableTimeslotEditingFunctionFeasibilityAndEvaluationResult getManualTimetableTimeslotEditingFunctionFeasibilityAndEvaluationResult();

        public IRoom getRoom();
    }

    /**
     * Feasibility and evaluation outcome for one candidate placement.
     */
    public interface IManualTimetableTimeslotEditingFunctionFeasibilityAndEvaluationResult {
        public IFeasibilityCheckingFunctionResult getFeasibilityCheckingFunctionResult();

        public IEvaluationFunctionResult getEvaluationFunctionResult();
    }
}
