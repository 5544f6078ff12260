package de.welvelia.themis.algorithm.interfaces.struct.result;

import de.welvelia.themis.database.interfaces.IRoom;

import java.util.Map;

/**
 * This result container is used, if a user want's to move a {@link IVotedAppointment} from one {@link IRoom} to another.
 * The user expects for each valid appointment the new start and hight of the voted appointment
 * and for each invalid appointment the feasability checking function result.
 */
public interface IManualTimetableRoomEditingFunctionResult {

    /**
     * Getter for all valid room placements with the corresponding {@link IRoom} and the new balanced voting range
     * after using the {@link IEvaluationFunction}.
     * 
     * @return a map with the valid placements.
     */
    public Map<IRoom, IEvaluationFunctionResult> getValidRoomPlacements();

    /**
     * Getter for all invalid room placements with the corresponding {@link IRoom} and the result
     * of the feasibility checking function.
     * 
     * @return a map with the invalid placements.
     */
    public Map<IRoom, IFeasibilityCheckingFunctionResult> getForbiddenRoomPlacements();
}
