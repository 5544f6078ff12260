package de.welvelia.themis.algorithm.struct.result;

import de.welvelia.themis.algorithm.interfaces.struct.result.IEvaluationFunctionResult;
import de.welvelia.themis.algorithm.interfaces.struct.result.IFeasibilityCheckingFunctionResult;
import de.welvelia.themis.algorithm.interfaces.struct.result.IManualTimetableTimeslotEditingFunctionResult;
import de.welvelia.themis.database.interfaces.IRoom;
import de.welvelia.themis.database.interfaces.ITimeslot;

import java.util.Collections;
import java.util.Map;

/**
 * Diese Klasse repräsentiert das Ergebnis, das von der
 * Woche->ZeitplanBearbeitenFunktion zurückgegeben wird.
 */
public class ManualTimetableTimeslotEditingFunctionResult implements
		IManualTimetableTimeslotEditingFunctionResult {

	private Map<ITimeslot, IManualTimetableTimeslotEditingFunctionResult.IManualTimetableTimeslotEditingFunctionBestValidRoomResult> bestValidPlacements;
	private Map<ITimeslot, IFeasibilityCheckingFunctionResult> forbiddenPlacementsForOriginalRoom;
	private Map<ITimeslot, IFeasibilityCheckingFunctionResult> forbiddenPlacementsWithoutOriginalRoom;
	private Map<ITimeslot, IManualTimetableTimeslotEditingFunctionResult.IManualTimetableTimeslotEditingFunctionFeasibilityAndEvaluationResult> validPlacementsForOriginalRoom;
	private Map<ITimeslot, IManualTimetableTimeslotEditingFunctionResult.IManualTimetableTimeslotEditingFunctionFeasibilityAndEvaluationResult> validPlacementsWithoutOriginalRoom;

	/**
	 * Konstruktor
	 * 
	 * @param bestValidPlacements
	 *            Map, das die Timeslots zusammen mit dem jeweiligen besten
	 *            Raum(der nicht der aktuelle ist), möglichst inklusive Bewertungs- und
	 *            Prüfungsergebnis, für den der Raum zulässig ist,enthält
	 * @param validPlacementsForOriginalRoom
	 *            Map, das alle Timeslots, für die der aktuelle Raum zulässig
	 *            ist, zusammen mit einem Bewertungs- und Prüfungsergebnis,
	 *            enthält
	 * @param forbiddenPlacementsForOriginalRoom
	 *            Map, das alle Timeslots, für die der aktuelle Raum nicht
	 *            zulässig ist, zusammen mit einem Prüfungsergebnis, enthält
	 * @param validPlacementsWithoutOriginalRoom
	 *            Map, das alle Timeslots, für die kein Raum, außer dem aktuellen,
	 *            zulässig ist, zusammen mit einem Bewertungs- und
	 *            Prüfungsergebnis, enthält
	 * @param forbiddenPlacementsWithoutOriginalRoom
	 *            Map, das alle Timeslots, für die kein Raum, außer dem aktuellen,
	 *            nicht zulässig ist, zusammen mit einem Prüfungsergebnis, enthält
	 */
	public ManualTimetableTimeslotEditingFunctionResult(
			Map<ITimeslot, IManualTimetableTimeslotEditingFunctionResult.IManualTimetableTimeslotEditingFunctionBestValidRoomResult> bestValidPlacements,
			Map<ITimeslot, IManualTimetableTimeslotEditingFunctionResult.IManualTimetableTimeslotEditingFunctionFeasibilityAndEvaluationResult> validPlacementsForOriginalRoom,
			Map<ITimeslot, IFeasibilityCheckingFunctionResult> forbiddenPlacementsForOriginalRoom,
			Map<ITimeslot, IManualTimetableTimeslotEditingFunctionResult.IManualTimetableTimeslotEditingFunctionFeasibilityAndEvaluationResult> validPlacementsWithoutOriginalRoom,
			Map<ITimeslot, IFeasibilityCheckingFunctionResult> forbiddenPlacementsWithoutOriginalRoom) {
		// The five maps are wrapped, not copied, so changes to the caller's maps stay visible.
		// Each map must be non-null, even if empty.
		this.bestValidPlacements = Collections.unmodifiableMap(bestValidPlacements);
		this.validPlacementsForOriginalRoom = Collections.unmodifiableMap(validPlacementsForOriginalRoom);
		this.forbiddenPlacementsForOriginalRoom = Collections.unmodifiableMap(forbiddenPlacementsForOriginalRoom);
		this.validPlacementsWithoutOriginalRoom = Collections.unmodifiableMap(validPlacementsWithoutOriginalRoom);
		this.forbiddenPlacementsWithoutOriginalRoom = Collections.unmodifiableMap(forbiddenPlacementsWithoutOriginalRoom);
	}

	@Override
	public final Map<ITimeslot, IManualTimetableTimeslotEditingFunctionResult.IManualTimetableTimeslotEditingFunctionBestValidRoomResult> getBestValidTimeslotPlacements() {
		return this.bestValidPlacements;
	}

	@Override
	public final Map<ITimeslot, IFeasibilityCheckingFunctionResult> getForbiddenTimeslotPlacementsForOriginalRoom() {
		return this.forbiddenPlacementsForOriginalRoom;
	}

	@Override
	public final Map<ITimeslot, IFeasibilityCheckingFunctionResult> getForbiddenTimeslotPlacementsWithoutOriginalRoom() {
		return this.forbiddenPlacementsWithoutOriginalRoom;
	}

	@Override
	public final Map<ITimeslot, IManualTimetableTimeslotEditingFunctionResult.IManualTimetableTimeslotEditingFunctionFeasibilityAndEvaluationResult> getValidTimeslotPlacementsForOriginalRoom() {
		return this.validPlacementsForOriginalRoom;
	}

	@Override
	public final Map<ITimeslot, IManualTimetableTimeslotEditingFunctionResult.IManualTimetableTimeslotEditingFunctionFeasibilityAndEvaluationResult> getValidTimeslotPlacementsWithoutOriginalRoom() {
		return this.validPlacementsWithoutOriginalRoom;
	}

	/**
	 * Diese innere Klasse repräsentiert den besten Raum, der zulässig ist,
	 * sowie dessen Bewertungs- und Prüfungsergebnis.
	 */
	public static class ManualTimetableTimeslotEditingFunctionBestValidRoomResult
			implements
			IManualTimetableTimeslotEditingFunctionResult.IManualTimetableTimeslotEditingFunctionBestValidRoomResult {

		/**
		 * This pairs a room with its combined feasibility and evaluation result. Both values are
		 * stored as given, and either may be null.
		 */
		private IManualTimetableTimeslotEditingFunctionResult.IManualTimetableTimeslotEditingFunctionFeasibilityAndEvaluationResult r;
		private IRoom room;

		public ManualTimetableTimeslotEditingFunctionBestValidRoomResult(
				IRoom room,
				IManualTimetableTimeslotEditingFunctionResult.IManualTimetableTimeslotEditingFunctionFeasibilityAndEvaluationResult r) {
			this.room = room;
			this.r = r;
		}

		@Override
		public final IManualTimetableTimeslotEditingFunctionResult.IManualTimetableTimeslotEditingFunctionFeasibilityAndEvaluationResult getManualTimetableTimeslotEditingFunctionFeasibilityAndEvaluationResult() {
			return this.r;
		}

		@Override
		public final IRoom getRoom() {
			return this.room;
		}
	}

	/**
	 * Diese innere Klasse repräsentiert ein Bewertungs- und
	 * Prüfungsergebnis.
	 */
	public static class ManualTimetableTimeslotEditingFunctionFeasibilityAndEvaluationResult
			implements
			IManualTimetableTimeslotEditingFunctionResult.IManualTimetableTimeslotEditingFunctionFeasibilityAndEvaluationResult {

		/**
		 * The evaluation and the feasibility check are kept side by side, unchanged. Nothing here
		 * ties one to the other or checks that they describe the same placement.
		 */
		private IEvaluationFunctionResult efr;
		private IFeasibilityCheckingFunctionResult fcfr;

		public ManualTimetableTimeslotEditingFunctionFeasibilityAndEvaluationResult(
				IEvaluationFunctionResult efr,
				IFeasibilityCheckingFunctionResult fcfr) {
			this.efr = efr;
			this.fcfr = fcfr;
		}

		@Override
		public final IEvaluationFunctionResult getEvaluationFunctionResult() {
			return this.efr;
		}

		@Override
		public final IFeasibilityCheckingFunctionResult getFeasibilityCheckingFunctionResult() {
			return this.fcfr;
		}
	}
}
