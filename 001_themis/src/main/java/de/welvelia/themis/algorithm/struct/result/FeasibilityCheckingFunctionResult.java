/*
 * Holds the outcome of a feasibility check: violation counts per constraint, validity and
 * completeness violations grouped by activity, and the valid and complete flags. The constructor
 * wraps both maps as unmodifiable views, turns each map into a ready-made list of display strings
 * with createViolationsAsStrings, and sums the per-constraint counts once into a total. The
 * getters only return these stored values, except the validity count, which is derived from the
 * total and the first array slot.
 */
package de.welvelia.themis.algorithm.struct.result;

import de.welvelia.themis.algorithm.interfaces.struct.result.IFeasibilityCheckingFunctionResult;
import de.welvelia.themis.algorithm.interfaces.struct.result.IFeasibilityConstraintViolation;
import de.welvelia.themis.algorithm.localisation.Messages;
import de.welvelia.themis.database.interfaces.IActivity;
import de.welvelia.themis.database.interfaces.ICourse;
import de.welvelia.themis.database.interfaces.IExercise;
import de.welvelia.themis.database.interfaces.ILecture;
import de.welvelia.themis.database.interfaces.ITutorial;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

/**
 * Diese Klasse repräsentiert das Ergebnis, das von der
 * Woche->ZulässigkeitPrüfenFunktion zurückgegeben wird.
 */
public class FeasibilityCheckingFunctionResult implements
		IFeasibilityCheckingFunctionResult {

	private boolean complete;
	private Map<IActivity, List<IFeasibilityConstraintViolation>> completenessInformations;
	private List<String> completenessViolationsAsStrings;
	/**
	 * Slot 0 holds the completeness violation count, and every other slot counts towards validity.
	 * The array is kept by reference and also returned by reference, so writing to it after
	 * construction leaves the precomputed total unchanged.
	 */
	private int[] singleNumberOfConstraintViolations;
	private int totalNumberOfConstraintViolations;
	private boolean valid;
	private Map<IActivity, List<IFeasibilityConstraintViolation>> validityInformations;
	private List<String> validityViolationsAsStrings;

	/**
	 * Konstruktor
	 * 
	 * @param singleNumberOfConstraintViolations
	 *            Array mit der Anzahl der Zulässigkeitsverletzungen
	 * @param validityInformations
	 *            Map mit den Gültigkeitsverletzungen
	 * @param completenessInformations
	 *            Map mit den Vollständigkeitsverletzungen
	 * @param valid
	 *            Boolescher Wert bezüglich der Gültigkeit
	 * @param complete
	 *            Boolescher Wert bezüglich der Vollständigkeit
	 */
	public FeasibilityCheckingFunctionResult(
			int[] singleNumberOfConstraintViolations,
			Map<IActivity, List<IFeasibilityConstraintViolation>> validityInformations,
			Map<IActivity, List<IFeasibilityConstraintViolation>> completenessInformations,
			boolean valid, boolean complete) {
		// A null array fails with a NullPointerException in the summing loop below, after the
		// fields above it have already been set.
		this.singleNumberOfConstraintViolations = singleNumberOfConstraintViolations;
		this.validityInformations = Collections
				.unmodifiableMap(validityInformations);
		this.completenessInformations = Collections
				.unmodifiableMap(completenessInformations);
		this.valid = valid;
		this.complete = complete;

		// Both string lists are built only after the maps are assigned, and they follow each map's
		// own iteration order.
		this.completenessViolationsAsStrings = createViolationsAsStrings(this.completenessInformations);
		this.validityViolationsAsStrings = createViolationsAsStrings(validityInformations);

		// Gesamtanzahl der Zulässigkeitsverletzungen
		for (int i = 0; i < singleNumberOfConstraintViolations.length; i++) {
			// For example, counts {2, 3, 1} give a total of 6.
			this.totalNumberOfConstraintViolations += singleNumberOfConstraintViolations[i];
		}
	}

	/**
	 * Diese Methode gibt Gültigkeits- bzw. Vollständigkeitsverletzungen als
	 * Liste mit Strings zurück.
	 * 
	 * @param violations
	 *            Map, die die Gültigkeits- bzw. Vollständigkeitsverletzungen
	 *            enthält
	 * @return Gültigkeits- bzw. Vollständigkeitsverletzungen als Liste mit
	 *         Strings
	 */
	private List<String> createViolationsAsStrings(
			Map<IActivity, List<IFeasibilityConstraintViolation>> violations) {
		List<String> list = new LinkedList<String>();

		// für jede Lehrveranstaltung
		for (Entry<IActivity, List<IFeasibilityConstraintViolation>> entry : violations
				.entrySet()) {

			IActivity key = entry.getKey();
			List<IFeasibilityConstraintViolation> value = entry.getValue();

			ICourse course = key.getCourse();
			// This stays null when the course is not a lecture, exercise or tutorial, and
			// StringBuilder then appends the text "null" in its place.
			String iCourseName = null;

			// falls Vorlesung
			if (course instanceof ILecture) {
				iCourseName = Messages.getString("FeasibilityCheckingFunctionResult.lecture"); //$NON-NLS-1$
			}

			// falls Übung
			else if (course instanceof IExercise) {
				// The exercise label is directly followed by its number, while the tutorial branch
				// inserts a space between label and number.
				iCourseName = new StringBuilder(
						Messages.getString("FeasibilityCheckingFunctionResult.exercise")).append(((IExercise) course).getNumber()).toString(); //$NON-NLS-1$
			}

			// falls Tutorium
			else if (course instanceof ITutorial) {
				iCourseName = new StringBuilder(
						Messages.getString("FeasibilityCheckingFunctionResult.tutorial")).append(" ").append(((ITutorial) course).getNumber()).toString(); //$NON-NLS-1$

			}

			// für jede Verletzung
			for (IFeasibilityConstraintViolation iFeasibilityConstraintViolation : value) {
				// Each line reads "message - module name, course label, event label, activity
				// number", with single spaces between the last four parts. Entries with an empty
				// violation list produce no lines.
				StringBuilder b = new StringBuilder(
						iFeasibilityConstraintViolation.getMessage()).append(" - ") //$NON-NLS-1$
						.append(course.getModule().getName()).append(" ") //$NON-NLS-1$
						.append(iCourseName).append(" ") //$NON-NLS-1$
						.append(Messages.getString("FeasibilityCheckingFunctionResult.event")).append(" ") //$NON-NLS-1$
						.append(key.getNumber());
				list.add(b.toString());
			}
		}

		// An empty violations map yields an empty, unmodifiable list.
		return Collections.unmodifiableList(list);
	}

	@Override
	public final Map<IActivity, List<IFeasibilityConstraintViolation>> getCompletenessViolations() {
		return this.completenessInformations;
	}

	@Override
	public final List<String> getCompletenessViolationsAsStrings() {
		return this.completenessViolationsAsStrings;
	}

	@Override
	public final int getNumberOfCompletenessConstraintViolations() {
		// An empty counts array makes this throw ArrayIndexOutOfBoundsException.
		return this.singleNumberOfConstraintViolations[0];
	}

	@Override
	public final int getNumberOfValidityConstraintViolations() {
		// With counts {2, 3, 1}, this returns 6 - 2 = 4.
		return this.totalNumberOfConstraintViolations
				- this.getNumberOfCompletenessConstraintViolations();
	}

	@Override
	public final int[] getSingleNumberOfConstraintViolations() {
		return this.singleNumberOfConstraintViolations;
	}

	@Override
	public final int getTotalNumberOfConstraintViolations() {
		return this.totalNumberOfConstraintViolations;
	}

	@Override
	public final Map<IActivity, List<IFeasibilityConstraintViolation>> getValidityViolations() {
		return this.validityInformations;
	}

	@Override
	public final List<String> getValidityViolationsAsStrings() {
		return this.validityViolationsAsStrings;
	}

	@Override
	public final boolean isComplete() {
		return this.complete;
	}

	@Override
	public final boolean isFeasible() {
		// Feasible only when both flags are true; either one being false is enough to make this
		// false.
		if (this.valid && this.complete) {
			return true;
		}
		return false;
	}

	@Override
	public final boolean isValid() {
		return this.valid;
	}
}
