/*
 * Runs the untouched fixture as a baseline. It first asserts that only module-related master data
 * may be inconsistent. It then runs the block allocation for `m1` and `m2`, expects both to be
 * allocated without error messages, and finally requires that all four violation categories are
 * empty after the run.
 */
package de.welvelia.themis.algorithm.consistency.baatest;

import de.welvelia.themis.algorithm.interfaces.struct.result.IConsistencyCheckingFunctionResult;
import de.welvelia.themis.algorithm.interfaces.struct.tuple.IContainerAlgorithmTuple;
import de.welvelia.themis.database.interfaces.IModule;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import junit.framework.Assert;

import org.junit.Test;

public class BaaMinimalInstanceTest extends AbstractBlockAllocationTest {

	
	@Test
	public void testMinimalInstance() {
		
		// Before the run, module violations are tolerated. This check only ensures that the CSC,
		// project and teacher data start out consistent, so a later failure can be traced to the
		// algorithm's output.
		IConsistencyCheckingFunctionResult consistencyInfos = ccf.checkConsistencyWithInformations(p);
		if (!(consistencyInfos.getCSCViolations().isEmpty()) || 
				!(consistencyInfos.getProjectViolations().isEmpty()) ||
				!(consistencyInfos.getTeacherViolations().isEmpty())) {
			writeLog("\nEs wurde erwartet dass höchstens Stammdaten inkonsistent sind, die Module betreffen. Dies ist jedoch nicht der Fall");
			for (String str : consistencyInfos.getCSCViolationsAsStrings()) {
				writeLog(str+"\n");
			}
			for (String str : consistencyInfos.getProjectViolationsAsStrings()) {
				writeLog(str+"\n");
			}
			for (String str : consistencyInfos.getTeacherViolationsAsStrings()) {
				writeLog(str+"\n");
			}
			Assert.fail("Siehe Console");
		}
		
		// Both modules are passed in one set. A `HashSet` gives no order, so the test must not
		// depend on which module is processed first.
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
		if (!(msg = this.getErrorMessageOfModule(statusTuple, ins.m1)).isEmpty())
		{
			String s = "\nFür das Modul " + ins.m1.getName() + " ist ein unerwarteter Fehler aufgetreten: \n";
			for (String ss : msg)
				s += ss + "\n";
			
			Assert.fail(s);
		}
		
		if (!this.moduleIsAllocationFound(statusTuple, ins.m1))
			Assert.fail("Für das Modul " + ins.m1.getName() + " hätte eine Einteilung gefunden werden müssen.");
		
		if (!(msg = this.getErrorMessageOfModule(statusTuple, ins.m2)).isEmpty())
		{
			String s = "\nFür das Modul " + ins.m2.getName() + " ist ein unerwarteter Fehler aufgetreten: \n";
			for (String ss : msg)
				s += ss + "\n";
			
			Assert.fail(s);
		}
		
		if (!this.moduleIsAllocationFound(statusTuple, ins.m2))
			Assert.fail("Für das Modul " + ins.m2.getName() + " hätte eine Einteilung gefunden werden müssen.");	
		
		// Unlike the first check, this one also requires that module violations are empty. The run
		// must therefore have cleared any module-level inconsistency present at the start.
		IConsistencyCheckingFunctionResult consistencyInfosAtTheEnd = ccf.checkConsistencyWithInformations(p);
		if (!(consistencyInfosAtTheEnd.getCSCViolations().isEmpty()) || 
				!(consistencyInfosAtTheEnd.getProjectViolations().isEmpty()) ||
				!(consistencyInfosAtTheEnd.getTeacherViolations().isEmpty()) || 
				!(consistencyInfosAtTheEnd.getModuleViolations().isEmpty())) {
			writeLog("\nEs wurde erwartet dass keine Stammdaten inkonsistent sind. Dies ist jedoch nicht der Fall");
			// Module violations are logged first, since they are the category this post-run check
			// adds.
			for (String str : consistencyInfosAtTheEnd.getModuleViolationsAsStrings()) {
				writeLog(str+"\n");
			}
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
		
	}

}
