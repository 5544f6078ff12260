/*
 * Checks whether the block allocation run gives the expected per-module outcome after the shared
 * fixture `ins` is reshaped in three different ways. Each test follows the same path. It mutates
 * or deletes fixture entries, runs the algorithm on `m1` and `m2` together and waits for it to
 * finish. It then reads each module's error messages and allocation flag from the returned status
 * tuple. Last, it reruns the consistency check on `p` and asserts which violation categories may
 * be non-empty and which module violations must be present.
 */
package de.welvelia.themis.algorithm.consistency.baatest;

import de.welvelia.themis.algorithm.interfaces.struct.result.IConsistencyCheckingFunctionResult;
import de.welvelia.themis.algorithm.interfaces.struct.result.IConsistencyViolation;
import de.welvelia.themis.algorithm.interfaces.struct.tuple.IContainerAlgorithmTuple;
import de.welvelia.themis.algorithm.struct.result.ConsistencyViolation;
import de.welvelia.themis.database.interfaces.IModule;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import junit.framework.Assert;

import org.junit.Test;

/**
 * <li>Tests on general basis if the BlockAllocationAlgorithm returns correct results depending on the input database.</li>
 */
public class BaaGeneralTest extends AbstractBlockAllocationTest
{
	/**
	 * Changes only `m1`, `ocscp11`, `b5` to `b7` and `ocscp22`, and removes `b8`. It expects the
	 * run to report no errors for either module, but to find an allocation only for `m2`.
	 * Afterwards `m1` must carry exactly one B7_5 module violation and `m2` none.
	 */
	@Test
	public void GeneralTest1() {
		// Each edit keeps the object's current name through its getter and changes only the
		// numeric or flag arguments, so the fixture's identity stays intact while its values
		// shift.
		ins.m1.edit(15, ins.m1.getName(), true);
		ins.ocscp11.edit(20, 5, 10);
		ins.b5.edit(10);
		ins.b6.edit(10);
		ins.ocscp22.edit(10, 10, 10);
		ins.b7.edit(10);
		ins.b8.delete();
		
		// Both modules go into one run, so each module's expected outcome is judged against the
		// same status tuple rather than separate runs.
		Set<IModule> modules = new HashSet<IModule>();
		modules.add(ins.m1);
		modules.add(ins.m2);
		IContainerAlgorithmTuple statusTuple = null;
		// An interrupt is only printed and leaves `statusTuple` null. The null check below then
		// turns it into a test failure instead of a silent pass.
		try {
			statusTuple = this.startBlockAllocationAlgorithmAndWait(modules);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		
		// `Assert.fail` throws, so none of the checks below run against a null tuple.
		if (statusTuple==null)
			Assert.fail("s. Console");
		
		List<String> msg = null;
		// Assigning inside the condition keeps the message list for building the failure text. Any
		// non-empty list fails the test, because here an infeasible module is expected to show up
		// through the allocation flag, not through an error message.
		if (!(msg = this.getErrorMessageOfModule(statusTuple, ins.m1)).isEmpty())
		{
			String s = "\nFür das Modul " + ins.m1.getName() + " ist ein unerwarteter Fehler aufgetreten: \n";
			for (String ss : msg)
				s += ss + "\n";
			
			Assert.fail(s);
		}
		
		// Errors are checked before the allocation flag, so an unexpected error on `m1` is
		// reported first and hides a wrong flag.
		if (this.moduleIsAllocationFound(statusTuple, ins.m1))
			Assert.fail("Für das Modul " + ins.m1.getName() + " hätte keine Einteilung gefunden werden dürfen.");
		
		if (!(msg = this.getErrorMessageOfModule(statusTuple, ins.m2)).isEmpty())
		{
			String s = "\nFür das Modul " + ins.m2.getName() + " ist ein unerwarteter Fehler aufgetreten: \n";
			for (String ss : msg)
				s += ss + "\n";
			
			Assert.fail(s);
		}
		
		if (!this.moduleIsAllocationFound(statusTuple, ins.m2))
			Assert.fail("Für das Modul " + ins.m2.getName() + " hätte eine Einteilung gefunden werden müssen.");
		
		// The check runs after the algorithm, so it sees the data as the run left it. Violations
		// for the CSC, project and teacher categories must all be empty. Only module violations
		// are tolerated.
		IConsistencyCheckingFunctionResult consistencyInfosAtTheEnd = ccf.checkConsistencyWithInformations(p);
		if (!(consistencyInfosAtTheEnd.getCSCViolations().isEmpty()) || 
				!(consistencyInfosAtTheEnd.getProjectViolations().isEmpty()) ||
				!(consistencyInfosAtTheEnd.getTeacherViolations().isEmpty())) {
			writeLog("\nEs wurde erwartet dass höchstens Stammdaten inkonsistent sind, die Module betreffen. Dies ist jedoch nicht der Fall");
			// All three categories are logged, even the empty ones, so the console shows the full
			// picture before the single generic failure.
			for (String str : consistencyInfosAtTheEnd.getCSCViolationsAsStrings()) {
				writeLog(str+"\n");
			}
			for (String str : consistencyInfosAtTheEnd.getProjectViolationsAsStrings()) {
				writeLog(str+"\n");
			}
			for (String str : consistencyInfosAtTheEnd.getTeacherViolationsAsStrings()) {
				writeLog(str+"\n");
			}
			Assert.fail("Siehe Console");
		}
		// A separate null check gives a specific message when `m1` has no violation entry at all,
		// before the combined assertion below.
		if (consistencyInfosAtTheEnd.getModuleViolations().get(ins.m1)==null) {
			Assert.fail("Es wurde erwartet, dass für das Modul " + ins.m1.getName() + " eine Konsistenzprüfungsmeldung bereitliegt");
		}
		// `contains` compares with `equals`, so whether this freshly built violation with an empty
		// second argument matches depends on `ConsistencyViolation.equals`. The size check of 1
		// rules out any extra violation for `m1`, and the null lookup requires that `m2` has no
		// entry.
		Assert.assertTrue("Erwartete Ergebnisse der Konsistenzprüfung stimmen nicht mit dem Testergebnis überein.", consistencyInfosAtTheEnd.getModuleViolations().get(ins.m1)!=null && 
				consistencyInfosAtTheEnd.getModuleViolations().get(ins.m1).contains(new ConsistencyViolation(IConsistencyViolation.Condition.B7_5, ""))
				&& consistencyInfosAtTheEnd.getModuleViolations().get(ins.m1).size()==1 &&
				consistencyInfosAtTheEnd.getModuleViolations().get(ins.m2)==null);
	}
	
	/**
	 * Mirrors GeneralTest1 with the roles swapped. After editing `csc1`, `mcscp1`, `b1`, `b2`,
	 * `ocscp21`, `b9`, `b10` and `m2`, only `m1` may receive an allocation. Exactly one B7_5
	 * violation is expected for `m2`, and none for `m1`.
	 */
	@Test
	public void GeneralTest2() {
		// The CSC keeps its name and its getter-supplied second value, and only the last argument
		// becomes 13. `mcscp1` likewise keeps its current module set.
		ins.csc1.edit(ins.csc1.getName(), ins.csc1.getDesiredMinimalCollisionFreeOptionalModules(), 13);
		ins.mcscp1.edit(4, 10, ins.mcscp1.getModules());
		
		ins.b1.edit(9);
		ins.b2.edit(4);
		
		ins.ocscp21.edit(11, 5, 6);
		ins.b9.edit(6);
		ins.b10.edit(5);
		
		ins.m2.edit(12, ins.m2.getName(), true);
		
		Set<IModule> modules = new HashSet<IModule>();
		modules.add(ins.m1);
		modules.add(ins.m2);
		IContainerAlgorithmTuple statusTuple = null;
		try {
			statusTuple = this.startBlockAllocationAlgorithmAndWait(modules);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		
		if (statusTuple==null)
			Assert.fail("s. Console");
		
		List<String> msg = null;
		if (!(msg = this.getErrorMessageOfModule(statusTuple, ins.m2)).isEmpty())
		{
			String s = "\nFür das Modul " + ins.m2.getName() + " ist ein unerwarteter Fehler aufgetreten: \n";
			for (String ss : msg)
				s += ss + "\n";
			
			Assert.fail(s);
		}
		
		if (this.moduleIsAllocationFound(statusTuple, ins.m2))
			Assert.fail("Für das Modul " + ins.m2.getName() + " hätte keine Einteilung gefunden werden dürfen.");
		
		if (!(msg = this.getErrorMessageOfModule(statusTuple, ins.m1)).isEmpty())
		{
			String s = "\nFür das Modul " + ins.m1.getName() + " ist ein unerwarteter Fehler aufgetreten: \n";
			for (String ss : msg)
				s += ss + "\n";
			
			Assert.fail(s);
		}
		
		if (!this.moduleIsAllocationFound(statusTuple, ins.m1))
			Assert.fail("Für das Modul " + ins.m1.getName() + " hätte eine Einteilung gefunden werden müssen.");
		
		IConsistencyCheckingFunctionResult consistencyInfosAtTheEnd = ccf.checkConsistencyWithInformations(p);
		if (!(consistencyInfosAtTheEnd.getCSCViolations().isEmpty()) || 
				!(consistencyInfosAtTheEnd.getProjectViolations().isEmpty()) ||
				!(consistencyInfosAtTheEnd.getTeacherViolations().isEmpty())) {
			writeLog("\nEs wurde erwartet dass höchstens Stammdaten inkonsistent sind, die Module betreffen. Dies ist jedoch nicht der Fall");
			for (String str : consistencyInfosAtTheEnd.getCSCViolationsAsStrings()) {
				writeLog(str+"\n");
			}
			for (String str : consistencyInfosAtTheEnd.getProjectViolationsAsStrings()) {
				writeLog(str+"\n");
			}
			for (String str : consistencyInfosAtTheEnd.getTeacherViolationsAsStrings()) {
				writeLog(str+"\n");
			}
			Assert.fail("Siehe Console");
		}
		if (consistencyInfosAtTheEnd.getModuleViolations().get(ins.m2)==null) {
			Assert.fail("Es wurde erwartet, dass für das Modul " + ins.m2.getName() + " eine Konsistenzprüfungsmeldung bereitliegt");
		}
		Assert.assertTrue("Erwartete Ergebnisse der Konsistenzprüfung stimmen nicht mit dem Testergebnis überein.", consistencyInfosAtTheEnd.getModuleViolations().get(ins.m2)!=null && 
				consistencyInfosAtTheEnd.getModuleViolations().get(ins.m2).contains(new ConsistencyViolation(IConsistencyViolation.Condition.B7_5, ""))
				&& consistencyInfosAtTheEnd.getModuleViolations().get(ins.m2).size()==1 &&
				consistencyInfosAtTheEnd.getModuleViolations().get(ins.m1)==null);
	}
	
	/**
	 * Deletes every `b` entry from `b1` to `b10` and expects both modules to be allocated without
	 * errors. Afterwards neither module may have a consistency entry.
	 */
	@Test
	public void GeneralTest3() {
		ins.b1.delete();
		ins.b2.delete();
		ins.b3.delete();
		ins.b4.delete();
		ins.b5.delete();
		ins.b6.delete();
		ins.b7.delete();
		ins.b8.delete();
		ins.b9.delete();
		ins.b10.delete();
		
		Set<IModule> modules = new HashSet<IModule>();
		modules.add(ins.m1);
		modules.add(ins.m2);
		IContainerAlgorithmTuple statusTuple = null;
		try {
			statusTuple = this.startBlockAllocationAlgorithmAndWait(modules);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		
		if (statusTuple==null)
			Assert.fail("s. Console");
		
		// The message list is fetched a second time for the failure text instead of being stored,
		// so both calls must return the same content for the report to match the condition.
		if (!this.getErrorMessageOfModule(statusTuple, ins.m1).isEmpty())
		{
			String s = "\nFür das Modul " + ins.m1.getName() + " ist ein unerwarteter Fehler aufgetreten: \n";
			for (String ss : this.getErrorMessageOfModule(statusTuple, ins.m1))
				s += ss + "\n";
			
			Assert.fail(s);
		}
		
		if (!this.moduleIsAllocationFound(statusTuple, ins.m1))
			Assert.fail("Für das Modul " + ins.m1.getName() + " hätte eine Einteilung gefunden werden müssen.");
		
		if (!this.getErrorMessageOfModule(statusTuple, ins.m2).isEmpty())
		{
			String s = "\nFür das Modul " + ins.m2.getName() + " ist ein unerwarteter Fehler aufgetreten: \n";
			for (String ss : this.getErrorMessageOfModule(statusTuple, ins.m2))
				s += ss + "\n";
			
			Assert.fail(s);
		}
		
		if (!this.moduleIsAllocationFound(statusTuple, ins.m2))
			Assert.fail("Für das Modul " + ins.m2.getName() + " hätte eine Einteilung gefunden werden müssen.");
		
		IConsistencyCheckingFunctionResult consistencyInfosAtTheEnd = ccf.checkConsistencyWithInformations(p);
		// CSC violations are not checked here, so after the deletions only project and teacher
		// violations cause a failure.
		if (!(consistencyInfosAtTheEnd.getProjectViolations().isEmpty()) ||
				!(consistencyInfosAtTheEnd.getTeacherViolations().isEmpty())) {
			writeLog("\nEs wurde erwartet dass höchstens Stammdaten inkonsistent sind, die Module betreffen. Dies ist jedoch nicht der Fall");
			for (String str : consistencyInfosAtTheEnd.getProjectViolationsAsStrings()) {
				writeLog(str+"\n");
			}
			for (String str : consistencyInfosAtTheEnd.getTeacherViolationsAsStrings()) {
				writeLog(str+"\n");
			}
			Assert.fail("Siehe Console");
		}
		// A null lookup is the sign of "no violations" for a module, so any entry, even an empty
		// collection, fails the test.
		if (consistencyInfosAtTheEnd.getModuleViolations().get(ins.m1)!=null) {
			Assert.fail("Es wurde erwartet, dass für das Modul " + ins.m1.getName() + " keine Konsistenzprüfungsmeldung bereitliegt");
		}
		if (consistencyInfosAtTheEnd.getModuleViolations().get(ins.m2)!=null) {
			Assert.fail("Es wurde erwartet, dass für das Modul " + ins.m2.getName() + " keine Konsistenzprüfungsmeldung bereitliegt");
		}
		Assert.assertTrue("Erwartete Ergebnisse der Konsistenzprüfung stimmen nicht mit dem Testergebnis überein.",  
				consistencyInfosAtTheEnd.getModuleViolations().get(ins.m1)==null && consistencyInfosAtTheEnd.getModuleViolations().get(ins.m2)==null);
	}
}
