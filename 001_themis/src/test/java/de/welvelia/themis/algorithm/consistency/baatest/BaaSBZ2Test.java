/*
 * Checks that the block allocation reports the SBZ2a condition for `m2` when an extra exercise on
 * `m2` is given `teach1` as teacher and `csc1` and `mcscp1` are retuned. The test then expects
 * `m2` to have a single SBZ2a error and no allocation, while `m1` is allocated cleanly. A
 * follow-up consistency check must show one B7_5 violation on `m2` only, with CSC violations
 * tolerated.
 */
package de.welvelia.themis.algorithm.consistency.baatest;

import de.welvelia.themis.algorithm.interfaces.struct.result.IConsistencyCheckingFunctionResult;
import de.welvelia.themis.algorithm.interfaces.struct.result.IConsistencyViolation;
import de.welvelia.themis.algorithm.interfaces.struct.tuple.IContainerAlgorithmTuple;
import de.welvelia.themis.algorithm.localisation.Messages;
import de.welvelia.themis.algorithm.struct.result.ConsistencyViolation;
import de.welvelia.themis.database.interfaces.IActivity;
import de.welvelia.themis.database.interfaces.IExercise;
import de.welvelia.themis.database.interfaces.IModule;
import de.welvelia.themis.database.interfaces.ITeacher;

import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import junit.framework.Assert;

import org.junit.Test;

/**
 * <li>Testing the detection of SBZ2a problems</li>
 */
public class BaaSBZ2Test extends AbstractBlockAllocationTest {

	@Test
	public void SBZ2Test1() {
		
		// Only the last argument of `csc1` changes, to 10, and its name and second value are read
		// back from the object. `mcscp1` keeps its modules and gets 11 and 12.
		ins.csc1.edit(ins.csc1.getName(), ins.csc1.getDesiredMinimalCollisionFreeOptionalModules(), 10);
		
		ins.mcscp1.edit(11, 12, ins.mcscp1.getModules());
		
		// A one-element teacher collection that will replace the new activity's teachers.
		Collection<ITeacher> teachers = new HashSet<ITeacher>();
		teachers.add(ins.teach1);
		
		// `db.createExercise(3, ins.m2)` adds a new exercise to `m2`. Its activities are read
		// right away, so the edit below applies to data created in this test.
		final IExercise ex23 = db.createExercise(3, ins.m2);
		// `toArray()[0]` takes whichever activity the collection yields first. An empty collection
		// would throw `ArrayIndexOutOfBoundsException` before the algorithm runs.
		final IActivity aex23 = (IActivity) ex23.getActivities().toArray()[0];
		
		// Every attribute is passed back unchanged from its getter except the last one. The net
		// effect is to set the activity's teachers to exactly `teach1`.
		aex23.edit(aex23.getNumber(), aex23.getFollowsTo(), aex23.getResourcesNeeded(), aex23.getResourcesForbidden(), aex23.getRoomLocked(), aex23.getRoomsDesired(), aex23.getRoomsForbidden(), teachers);
		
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
		// `get(0)` assumes at least one message exists. An empty list throws
		// `IndexOutOfBoundsException`, which shows up as a test error rather than this failure.
		// The condition passes only when the first message starts with the localised SBZ2a text
		// and the list holds exactly one entry.
		if (!(msg = this.getErrorMessageOfModule(statusTuple, ins.m2)).get(0).startsWith(Messages.getString("BlockAllocationAlgorithm.SBZ2a")) || this.getErrorMessageOfModule(statusTuple, ins.m2).size()!=1) 
			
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
		// CSC violations are left out of this check because `csc1` was edited above. Only project
		// and teacher violations fail the test at this point.
		if (!(consistencyInfosAtTheEnd.getProjectViolations().isEmpty()) ||
				!(consistencyInfosAtTheEnd.getTeacherViolations().isEmpty())) {
			writeLog("\nEs wurde erwartet dass höchstens Stammdaten inkonsistent sind, die Module oder CSCs betreffen. Dies ist jedoch nicht der Fall");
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
		// As in the general tests, `m2` must hold exactly one violation equal to a B7_5 instance
		// with an empty second argument, and `m1` must have no entry.
		Assert.assertTrue("Erwartete Ergebnisse der Konsistenzprüfung stimmen nicht mit dem Testergebnis überein.", consistencyInfosAtTheEnd.getModuleViolations().get(ins.m2)!=null && 
				consistencyInfosAtTheEnd.getModuleViolations().get(ins.m2).contains(new ConsistencyViolation(IConsistencyViolation.Condition.B7_5, ""))
				&& consistencyInfosAtTheEnd.getModuleViolations().get(ins.m2).size()==1 &&
				consistencyInfosAtTheEnd.getModuleViolations().get(ins.m1)==null);
	}
	
}
