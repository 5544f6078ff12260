package de.welvelia.themis.algorithm.struct.result;

import de.welvelia.themis.algorithm.interfaces.struct.result.IEvaluationFunctionResult;
import de.welvelia.themis.algorithm.interfaces.struct.result.IFeasibilityCheckingFunctionResult;
import de.welvelia.themis.algorithm.interfaces.struct.result.IManualTimetableRoomEditingFunctionResult;
import de.welvelia.themis.database.interfaces.IRoom;

import java.util.Collections;
import java.util.Map;

/**
 * Diese Klasse repräsentiert das Ergebnis, das von der
 * Woche->RaumplanBearbeitenFunktion zurückgegeben wird.
 */
public class ManualTimetableRoomEditingFunctionResult implements
		IManualTimetableRoomEditingFunctionResult {

	private Map<IRoom, IFeasibilityCheckingFunctionResult> forbiddenPlacements;
	private Map<IRoom, IEvaluationFunctionResult> validPlacements;

	/**
	 * Konstruktor
	 * 
	 * @param validPlacements
	 *            Map, das alle Räume enthält, die zulässig platziert werden
	 *            könnten, zusammen mit einem Bewertungsergebnis
	 * @param forbiddenPlacements
	 *            Map, das alle Räume enthält, die nicht zulässig platziert
	 *            werden können, zusammen mit einem Prüfungsergebnis
	 */
	public ManualTimetableRoomEditingFunctionResult(
			Map<IRoom, IEvaluationFunctionResult> validPlacements,
			Map<IRoom, IFeasibilityCheckingFunctionResult> forbiddenPlacements) {
		// The rooms are split into two maps: valid ones carry an evaluation, forbidden ones carry
		// the feasibility result that rejected them. The maps are wrapped, not copied, and a null
		// map throws NullPointerException.
		this.validPlacements = Collections.unmodifiableMap(validPlacements);
		this.forbiddenPlacements = Collections
				.unmodifiableMap(forbiddenPlacements);
	}

	@Override
	public final Map<IRoom, IFeasibilityCheckingFunctionResult> getForbiddenRoomPlacements() {
		return this.forbiddenPlacements;
	}

	@Override
	public final Map<IRoom, IEvaluationFunctionResult> getValidRoomPlacements() {
		return this.validPlacements;
	}
}
