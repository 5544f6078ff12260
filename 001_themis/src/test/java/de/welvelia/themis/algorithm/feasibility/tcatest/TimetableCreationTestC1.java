package de.welvelia.themis.algorithm.feasibility.tcatest;

import org.junit.Assert;
import org.junit.Test;

public class TimetableCreationTestC1 extends AbstractTimetableCreationTest {

	@Test
	public final void c1_1() {
		// Generierter Plan soll gültig und
		// vollstaendig sein

		// INPUT
		// tca
		startTimetableCreationAlgorithmAndWait();

		// OUTPUT
		try {
			// All 14 per-constraint counts are expected to be zero, and the plan must be complete
			// and valid.
			Assert.assertTrue(checkFeasibilityFunctionsAndDeleteTimetable(ins.timetable, new int[14], true, true));
		}
		catch (FeasibilityCheckException e) {
			Assert.fail();
		}
	}
}
