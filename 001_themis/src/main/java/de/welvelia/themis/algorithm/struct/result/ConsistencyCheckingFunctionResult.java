package de.welvelia.themis.algorithm.struct.result;

import de.welvelia.themis.algorithm.interfaces.struct.result.IConsistencyCheckingFunctionResult;
import de.welvelia.themis.algorithm.interfaces.struct.result.IConsistencyViolation;
import de.welvelia.themis.algorithm.localisation.Messages;
import de.welvelia.themis.database.interfaces.ICSC;
import de.welvelia.themis.database.interfaces.IModule;
import de.welvelia.themis.database.interfaces.IProject;
import de.welvelia.themis.database.interfaces.ITeacher;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

/**
 * Diese Klasse repräsentiert das Ergebnis, das von der
 * Woche->KonsistenzPrüfenArbeitsweise zurückgegeben wird.
 */
public class ConsistencyCheckingFunctionResult implements
		IConsistencyCheckingFunctionResult {

	private boolean consistent;
	private List<String> cscList;
	private Map<ICSC, List<IConsistencyViolation>> cscViolations;
	private List<String> moduleList;
	private Map<IModule, List<IConsistencyViolation>> moduleViolations;
	private List<String> projectList;
	private Map<IProject, List<IConsistencyViolation>> projectViolations;
	private List<String> teacherList;
	private Map<ITeacher, List<IConsistencyViolation>> teacherViolations;

	/**
	 * Konstruktor
	 * 
	 * @param projectViolations
	 *            Das Map mit den Projektkonsistenzverletzungen
	 * @param teacherViolations
	 *            Das Map mit den Dozentkonsistenzverletzungen
	 * @param cscViolations
	 *            Das Map mit den CSC-Konsistenzverletzungen
	 * @param moduleViolations
	 *            Das Map mit den Modulkonsistenzverletzungen
	 * @param consistent
	 *            Boolescher Wert, der angibt, ob die Daten konsistent sind,
	 *            also keine Verletzungen aufweisen
	 */
	public ConsistencyCheckingFunctionResult(
			Map<IProject, List<IConsistencyViolation>> projectViolations,
			Map<ITeacher, List<IConsistencyViolation>> teacherViolations,
			Map<ICSC, List<IConsistencyViolation>> cscViolations,
			Map<IModule, List<IConsistencyViolation>> moduleViolations,
			boolean consistent) {

		// The maps are wrapped, not copied, so a caller that still holds the original map sees
		// later changes here too. A null map throws NullPointerException, so every map must be
		// given, even if empty.
		this.projectViolations = Collections.unmodifiableMap(projectViolations);
		this.teacherViolations = Collections.unmodifiableMap(teacherViolations);
		this.cscViolations = Collections.unmodifiableMap(cscViolations);
		this.moduleViolations = Collections.unmodifiableMap(moduleViolations);

		// The string lists are built once, right here, from the wrapped maps. Changes made to the
		// caller's maps after construction show up in the maps but never in these lists.
		this.projectList = createProjectViolationsAsStrings();
		this.teacherList = createTeacherViolationsAsStrings();
		this.cscList = createCSCViolationsAsStrings();
		this.moduleList = createModuleViolationsAsStrings();

		// The flag is stored as given and never checked against the maps, so a result can say it
		// is consistent and still carry violations.
		this.consistent = consistent;
	}

	@Override
	public final Map<ICSC, List<IConsistencyViolation>> getCSCViolations() {
		return this.cscViolations;
	}

	@Override
	public final List<String> getCSCViolationsAsStrings() {
		return this.cscList;
	}

	@Override
	public final Map<IModule, List<IConsistencyViolation>> getModuleViolations() {
		return this.moduleViolations;
	}

	@Override
	public final List<String> getModuleViolationsAsStrings() {
		return this.moduleList;
	}

	@Override
	public final Map<IProject, List<IConsistencyViolation>> getProjectViolations() {
		return this.projectViolations;
	}

	@Override
	public final List<String> getProjectViolationsAsStrings() {
		return this.projectList;
	}

	@Override
	public final Map<ITeacher, List<IConsistencyViolation>> getTeacherViolations() {
		return this.teacherViolations;
	}

	@Override
	public final List<String> getTeacherViolationsAsStrings() {
		return this.teacherList;
	}

	@Override
	public final boolean isConsistent() {
		return this.consistent;
	}

	/**
	 * Diese Methode gibt die CSC-Konsistenzverletzungen als Liste mit Strings
	 * zurück.
	 * 
	 * @return die CSC-Konsistenzverletzungen als Liste mit Strings
	 */
	private List<String> createCSCViolationsAsStrings() {
		// Each entry becomes "<CSC label> <name> - <message>", one string per violation. A CSC
		// with an empty violation list adds nothing, and the order follows the map's iteration
		// order.
		List<String> list = new LinkedList<String>();

		// für jedes CSC
		for (Entry<ICSC, List<IConsistencyViolation>> entry : this.cscViolations
				.entrySet()) {
			ICSC key = entry.getKey();
			List<IConsistencyViolation> value = entry.getValue();
			// The name is read once per CSC, so a null key throws here even when its violation
			// list is empty.
			String iCSCName = key.getName();

			// für jede Verletzung
			for (IConsistencyViolation iConsistencyViolation : value) {
				StringBuilder b = new StringBuilder(
						Messages.getString("ConsistencyCheckingFunctionResult.csc")).append(" ") //$NON-NLS-1$
						.append(iCSCName).append(" - ") //$NON-NLS-1$
						.append(iConsistencyViolation.getMessage());
				list.add(b.toString());
			}
		}

		return Collections.unmodifiableList(list);
	}

	/**
	 * Diese Methode gibt die Modul-Konsistenzverletzungen als Liste mit Strings
	 * zurück.
	 * 
	 * @return die Modul-Konsistenzverletzungen als Liste mit Strings
	 */
	private List<String> createModuleViolationsAsStrings() {
		// Modules are labelled with the "course" message key, not a module key. Each string reads
		// "<label> <name> - <message>".
		List<String> list = new LinkedList<String>();

		// für jedes Modul
		for (Entry<IModule, List<IConsistencyViolation>> entry : this.moduleViolations
				.entrySet()) {
			IModule key = entry.getKey();
			List<IConsistencyViolation> value = entry.getValue();
			String iModuleName = key.getName();

			// für jede Verletzung
			for (IConsistencyViolation iConsistencyViolation : value) {
				StringBuilder b = new StringBuilder(
						Messages.getString("ConsistencyCheckingFunctionResult.course")).append(" ") //$NON-NLS-1$
						.append(iModuleName).append(" - ") //$NON-NLS-1$
						.append(iConsistencyViolation.getMessage());
				list.add(b.toString());
			}
		}

		return Collections.unmodifiableList(list);
	}

	/**
	 * Diese Methode gibt die Projekt-Konsistenzverletzungen als Liste mit
	 * Strings zurück.
	 * 
	 * @return die Projekt-Konsistenzverletzungen als Liste mit Strings
	 */
	private List<String> createProjectViolationsAsStrings() {
		// Unlike the other three lists, project strings hold only the bare violation message, with
		// no label and no project name. For this reason the key is never read.
		List<String> list = new LinkedList<String>();

		// für jedes Projekt
		for (Entry<IProject, List<IConsistencyViolation>> entry : this.projectViolations
				.entrySet()) {
			List<IConsistencyViolation> value = entry.getValue();

			// für jede Verletzung
			for (IConsistencyViolation iConsistencyViolation : value) {
				list.add(iConsistencyViolation.getMessage());
			}
		}

		return Collections.unmodifiableList(list);
	}

	/**
	 * Diese Methode gibt die Dozent-Konsistenzverletzungen als Liste mit
	 * Strings zurück.
	 * 
	 * @return die Dozent-Konsistenzverletzungen als Liste mit Strings
	 */
	private List<String> createTeacherViolationsAsStrings() {
		// Each string reads "<teacher label> <name> - <message>", one per violation, in the map's
		// iteration order.
		List<String> list = new LinkedList<String>();

		// für jeden Dozent
		for (Entry<ITeacher, List<IConsistencyViolation>> entry : this.teacherViolations
				.entrySet()) {
			ITeacher key = entry.getKey();
			List<IConsistencyViolation> value = entry.getValue();
			String iTeacherName = key.getName();

			// für jede Verletzung
			for (IConsistencyViolation iConsistencyViolation : value) {
				StringBuilder b = new StringBuilder(
						Messages.getString("ConsistencyCheckingFunctionResult.teacher")).append(" ") //$NON-NLS-1$
						.append(iTeacherName).append(" - ") //$NON-NLS-1$
						.append(iConsistencyViolation.getMessage());
				list.add(b.toString());
			}
		}

		return Collections.unmodifiableList(list);
	}
}
