/*
 * Runs the block allocation algorithm on two modules of the fixture `ins` after changing some of
 * its `ocscp` entries with `edit(10, 11, 12)`. It then checks two kinds of outcome. First, the
 * per-module error messages and whether an allocation was found. Second, the result of
 * `checkConsistencyWithInformations` on `p`, where no project or teacher violations may appear and
 * each failing module must carry exactly one B7_5 violation. The fixture, `ccf`, `p`, `writeLog`
 * and the helper methods come from `AbstractBlockAllocationTest`.
 */
package de.welvelia.themis.algorithm.consistency.baatest;

import de.welvelia.themis.algorithm.interfaces.struct.result.IConsistencyCheckingFunctionResult;
import de.welvelia.themis.algorithm.interfaces.struct.result.IConsistencyViolation;
import de.welvelia.themis.algorithm.interfaces.struct.tuple.IContainerAlgorithmTuple;
import de.welvelia.themis.algorithm.localisation.Messages;
import de.welvelia.themis.algorithm.struct.result.ConsistencyViolation;
import de.welvelia.themis.database.interfaces.IModule;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import junit.framework.Assert;

import org.junit.Test;

public class BaaSBZ3Test extends AbstractBlockAllocationTest {

	/**
	 * Only `ocscp22` is edited here. The expected outcome is that `m1` gets exactly one SBZ3a
	 * message and no allocation, while `m2` gets no message and an allocation.
	 */
	@Test
	public void SBZ3Test1() {
		/* 2 Module in belegbaren Semestern */
		ins.ocscp22.edit(10, 11, 12);

		// A `HashSet` gives no iteration order, but every later check looks up one module at a
		// time, so the order the algorithm sees does not affect the assertions.
		Set<IModule> modules = new HashSet<IModule>();
		modules.add(ins.m1);
		modules.add(ins.m2);

		// `statusTuple` stays null if the wait is interrupted; the stack trace goes to the
		// console, which is why the failure below only points there.
		IContainerAlgorithmTuple statusTuple = null;
		try {
			statusTuple = startBlockAllocationAlgorithmAndWait(modules);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}

		// `Assert.fail` throws, so no code after this block runs with a null tuple.
		if (statusTuple == null) {
			Assert.fail("s. Console");
		}

		List<String> msg = null;
		// `msg` is assigned inside the condition so that the failure text can list it. `get(0)`
		// runs before the size check, so an empty list for `m1` throws `IndexOutOfBoundsException`
		// instead of failing. A list such as [SBZ3a..., other] passes the prefix test but fails on
		// its size of 2.
		if (!(msg = getErrorMessageOfModule(statusTuple, ins.m1)).get(0)
				.startsWith(Messages.getString("BlockAllocationAlgorithm.SBZ3a"))
				|| getErrorMessageOfModule(statusTuple, ins.m1).size() != 1) {
			String s = "\nFür das Modul " + ins.m1.getName() + " ist ein unerwarteter Fehler aufgetreten: \n";
			for (String ss : msg)
				s += ss + "\n";
			Assert.fail(s);
		}
		if (moduleIsAllocationFound(statusTuple, ins.m1)) {
			Assert.fail("Für das Modul " + ins.m1.getName() + " hätte keine Einteilung gefunden werden dürfen.");
		}
		// `m2` is expected to be allocatable, so any message at all counts as unexpected.
		if (!(msg = getErrorMessageOfModule(statusTuple, ins.m2)).isEmpty()) {
			String s = "\nFür das Modul " + ins.m2.getName() + " ist ein unerwarteter Fehler aufgetreten: \n";
			for (String ss : msg)
				s += ss + "\n";
			Assert.fail(s);
		}
		if (!moduleIsAllocationFound(statusTuple, ins.m2)) {
			Assert.fail("Für das Modul " + ins.m2.getName() + " hätte eine Einteilung gefunden werden müssen.");
		}

		// Konsistenzpruefung
		IConsistencyCheckingFunctionResult consistencyInfosAtTheEnd = ccf.checkConsistencyWithInformations(p);
		// Bei der Einteilung darf nach Abschluss hoechstens Inkonsistenzen bei Stammdaten
		// vorhanden sein, die Module oder CSC betreffen
		// sonst wurde ein Projekt / DozentenFehler in diesem Test erzeugt,
		// was aber nicht sein soll
		if (!(consistencyInfosAtTheEnd.getProjectViolations().isEmpty() && consistencyInfosAtTheEnd
				.getTeacherViolations().isEmpty())) {
			// The project and teacher violations are written to the log before failing, so the
			// reason is visible even though the failure text only says "see console".
			writeLog("\nEs wurde erwartet dass höchstens Stammdaten inkonsistent sind, die Module oder CSCs betreffen. Dies ist jedoch nicht der Fall");
			for (String str : consistencyInfosAtTheEnd.getProjectViolationsAsStrings())
				writeLog(str + "\n");
			for (String str : consistencyInfosAtTheEnd.getTeacherViolationsAsStrings())
				writeLog(str + "\n");
			// After this point the assertion requires `m1`'s violations to match a
			// `ConsistencyViolation` built from B7_5 and an empty string, with a size of exactly
			// 1, and `m2` to have no entry at all.
			Assert.fail("Siehe Console");
		}
		// hat Modul 1 eine bestimmte Melung bekommen
		if (consistencyInfosAtTheEnd.getModuleViolations().get(ins.m1) == null)
			Assert.fail("Es wurde erwartet, dass für das Modul " + ins.m1.getName()
					+ " eine Konsistenzprüfungsmeldung bereitliegt");
		// Pruefung mit erwarteter Bedingung
		Assert.assertTrue(
				"Erwartete Ergebnisse der Konsistenzprüfung stimmen nicht mit dem Testergebnis überein.",
				consistencyInfosAtTheEnd.getModuleViolations().get(ins.m1) != null
						&& consistencyInfosAtTheEnd.getModuleViolations().get(ins.m1)
								.contains(new ConsistencyViolation(IConsistencyViolation.Condition.B7_5, ""))
						&& consistencyInfosAtTheEnd.getModuleViolations().get(ins.m1).size() == 1
						&& (consistencyInfosAtTheEnd.getModuleViolations().get(ins.m2) == null ? true : false));
	}

	/**
	 * `ocscp11` and `ocscp21` are edited as well, with the same values. Now both modules must
	 * fail: `m1` gets exactly two SBZ3a messages, `m2` gets one, and neither gets an allocation.
	 */
	@Test
	public void SBZ3Test2() {
		/* 2 Module in belegbaren Semestern */
		ins.ocscp22.edit(10, 11, 12);
		ins.ocscp11.edit(10, 11, 12);
		ins.ocscp21.edit(10, 11, 12);

		Set<IModule> modules = new HashSet<IModule>();
		modules.add(ins.m1);
		modules.add(ins.m2);

		IContainerAlgorithmTuple statusTuple = null;
		try {
			statusTuple = startBlockAllocationAlgorithmAndWait(modules);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}

		if (statusTuple == null) {
			Assert.fail("s. Console");
		}

		// The size is tested first, so `||` short-circuits. A list with a single message gives
		// `size != 2` as true and fails cleanly without evaluating `get(1)`.
		List<String> msg1 = getErrorMessageOfModule(statusTuple, ins.m1);
		if (msg1.size() != 2
				|| !(msg1.get(0).startsWith(Messages.getString("BlockAllocationAlgorithm.SBZ3a")) && msg1.get(1)
						.startsWith(Messages.getString("BlockAllocationAlgorithm.SBZ3a")))) {
			String s = "\nFür das Modul " + ins.m1.getName() + " ist ein unerwarteter Fehler aufgetreten: \n";
			for (String ss : msg1)
				s += ss + "\n";
			Assert.fail(s);
		}
		if (moduleIsAllocationFound(statusTuple, ins.m1)) {
			Assert.fail("Für das Modul " + ins.m1.getName() + " hätte keine Einteilung gefunden werden dürfen.");
		}
		List<String> msg2 = getErrorMessageOfModule(statusTuple, ins.m2);
		// Here `get(0)` comes before the size check, so an empty list for `m2` throws instead of
		// failing with the listed messages.
		if (!(msg2.get(0).startsWith(Messages.getString("BlockAllocationAlgorithm.SBZ3a")) && msg2.size() == 1)) {
			String s = "\nFür das Modul " + ins.m2.getName() + " ist ein unerwarteter Fehler aufgetreten: \n";
			for (String ss : msg2)
				s += ss + "\n";
			Assert.fail(s);
		}
		if (moduleIsAllocationFound(statusTuple, ins.m2)) {
			Assert.fail("Für das Modul " + ins.m2.getName() + " hätte keine Einteilung gefunden werden dürfen.");
		}

		// Konsistenzpruefung
		IConsistencyCheckingFunctionResult consistencyInfosAtTheEnd = ccf.checkConsistencyWithInformations(p);
		// Bei der Einteilung darf nach Abschluss hoechstens Inkonsistenzen bei Stammdaten
		// vorhanden sein, die Module oder CSC betreffen
		// sonst wurde ein Projekt / DozentenFehler in diesem Test erzeugt,
		// was aber nicht sein soll
		if (!(consistencyInfosAtTheEnd.getProjectViolations().isEmpty() && consistencyInfosAtTheEnd
				.getTeacherViolations().isEmpty())) {
			writeLog("\nEs wurde erwartet dass höchstens Stammdaten inkonsistent sind, die Module oder CSCs betreffen. Dies ist jedoch nicht der Fall");
			for (String str : consistencyInfosAtTheEnd.getProjectViolationsAsStrings())
				writeLog(str + "\n");
			for (String str : consistencyInfosAtTheEnd.getTeacherViolationsAsStrings())
				writeLog(str + "\n");
			Assert.fail("Siehe Console");
		}
		// hat Modul 1 eine bestimmte Melung bekommen
		if (consistencyInfosAtTheEnd.getModuleViolations().get(ins.m1) == null)
			Assert.fail("Es wurde erwartet, dass für das Modul " + ins.m1.getName()
					+ " eine Konsistenzprüfungsmeldung bereitliegt");
		// Unlike the first test, `m2` must now have its own module violation. The final assertion
		// demands exactly one B7_5 entry for each module.
		if (consistencyInfosAtTheEnd.getModuleViolations().get(ins.m2) == null)
			Assert.fail("Es wurde erwartet, dass für das Modul " + ins.m2.getName()
					+ " eine Konsistenzprüfungsmeldung bereitliegt");
		// Pruefung mit erwarteter Bedingung
		Assert.assertTrue(
				"Erwartete Ergebnisse der Konsistenzprüfung stimmen nicht mit dem Testergebnis überein.",
				consistencyInfosAtTheEnd.getModuleViolations().get(ins.m1) != null
						&& consistencyInfosAtTheEnd.getModuleViolations().get(ins.m1)
								.contains(new ConsistencyViolation(IConsistencyViolation.Condition.B7_5, ""))
						&& consistencyInfosAtTheEnd.getModuleViolations().get(ins.m1).size() == 1
						&& consistencyInfosAtTheEnd.getModuleViolations().get(ins.m2) != null
						&& consistencyInfosAtTheEnd.getModuleViolations().get(ins.m2)
								.contains(new ConsistencyViolation(IConsistencyViolation.Condition.B7_5, ""))
						&& consistencyInfosAtTheEnd.getModuleViolations().get(ins.m2).size() == 1);
	}

}
