/*
 * Both tests give te1 as the only teacher to six activities of modules m1 and m2, run the
 * algorithm and expect a complete, valid plan with zero in all 14 constraint counters. Each then
 * edits te1, changing its second value to 2, reshapes the timeslots and runs again. c10_1 only
 * adds four timeslots and still expects a complete, valid plan. c10_2 first deletes ts2 to ts6,
 * then adds four timeslots, and expects a valid but incomplete plan.
 */
package de.welvelia.themis.algorithm.feasibility.tcatest;

import de.welvelia.themis.database.interfaces.ITeacher;

import java.util.HashSet;
import java.util.Set;

import org.junit.Assert;
import org.junit.Test;

public class TimetableCreationTestC10 extends AbstractTimetableCreationTest {
	@Test
	public final void c10_1() {
		// One set instance is passed to all six edits, and every other argument reuses the
		// activity's current value, so only the teacher set changes.
		Set<ITeacher> teachers = new HashSet<>();
		teachers.add(ins.te1);
		ins.m1LeAc1.edit(ins.m1LeAc1.getNumber(), ins.m1LeAc1.getFollowsTo(), ins.m1LeAc1.getResourcesNeeded(),
				ins.m1LeAc1.getResourcesForbidden(), ins.m1LeAc1.getRoomLocked(), ins.m1LeAc1.getRoomsDesired(),
				ins.m1LeAc1.getRoomsForbidden(), teachers);
		ins.m1ExAc1.edit(ins.m1ExAc1.getNumber(), ins.m1ExAc1.getFollowsTo(), ins.m1ExAc1.getResourcesNeeded(),
				ins.m1ExAc1.getResourcesForbidden(), ins.m1ExAc1.getRoomLocked(), ins.m1ExAc1.getRoomsDesired(),
				ins.m1ExAc1.getRoomsForbidden(), teachers);
		ins.m1TuAc1.edit(ins.m1TuAc1.getNumber(), ins.m1TuAc1.getFollowsTo(), ins.m1TuAc1.getResourcesNeeded(),
				ins.m1TuAc1.getResourcesForbidden(), ins.m1TuAc1.getRoomLocked(), ins.m1TuAc1.getRoomsDesired(),
				ins.m1TuAc1.getRoomsForbidden(), teachers);
		ins.m2LeAc1.edit(ins.m2LeAc1.getNumber(), ins.m2LeAc1.getFollowsTo(), ins.m2LeAc1.getResourcesNeeded(),
				ins.m2LeAc1.getResourcesForbidden(), ins.m2LeAc1.getRoomLocked(), ins.m2LeAc1.getRoomsDesired(),
				ins.m2LeAc1.getRoomsForbidden(), teachers);
		ins.m2ExAc1.edit(ins.m2ExAc1.getNumber(), ins.m2ExAc1.getFollowsTo(), ins.m2ExAc1.getResourcesNeeded(),
				ins.m2ExAc1.getResourcesForbidden(), ins.m2ExAc1.getRoomLocked(), ins.m2ExAc1.getRoomsDesired(),
				ins.m2ExAc1.getRoomsForbidden(), teachers);
		ins.m2TuAc1.edit(ins.m2TuAc1.getNumber(), ins.m2TuAc1.getFollowsTo(), ins.m2TuAc1.getResourcesNeeded(),
				ins.m2TuAc1.getResourcesForbidden(), ins.m2TuAc1.getRoomLocked(), ins.m2TuAc1.getRoomsDesired(),
				ins.m2TuAc1.getRoomsForbidden(), teachers);

		// A passing check deletes this plan, while a failing one stops the test at the assertion,
		// so the second run never picks up the first run's plan.
		startTimetableCreationAlgorithmAndWait();

		try {
			Assert.assertTrue(checkFeasibilityFunctionsAndDeleteTimetable(ins.timetable, new int[14], true, true));
		}
		catch (FeasibilityCheckException e) {
			Assert.fail();
		}

		// DITTO
		ins.te1.edit(ins.te1.getName(), 2, ins.te1.getMaxDaysPerWeek(), ins.te1.getDaysSequenced(),
				ins.te1.getTimeslotsUndesired(), ins.te1.getTimeslotsForbidden());
		// The new timeslots replace the ts7, ts8, ts13 and ts14 references in ins, and the project
		// has more timeslots in the second run than in the first.
		ins.ts7 = db.createTimeslot(ins.d2, 1);
		ins.ts8 = db.createTimeslot(ins.d2, 2);
		ins.ts13 = db.createTimeslot(ins.d3, 1);
		ins.ts14 = db.createTimeslot(ins.d4, 2);

		startTimetableCreationAlgorithmAndWait();

		try {
			Assert.assertTrue(checkFeasibilityFunctionsAndDeleteTimetable(ins.timetable, new int[14], true, true));
		}
		catch (FeasibilityCheckException e) {
			Assert.fail();
		}
	}

	@Test
	public final void c10_2() {
		Set<ITeacher> teachers = new HashSet<>();
		teachers.add(ins.te1);
		ins.m1LeAc1.edit(ins.m1LeAc1.getNumber(), ins.m1LeAc1.getFollowsTo(), ins.m1LeAc1.getResourcesNeeded(),
				ins.m1LeAc1.getResourcesForbidden(), ins.m1LeAc1.getRoomLocked(), ins.m1LeAc1.getRoomsDesired(),
				ins.m1LeAc1.getRoomsForbidden(), teachers);
		ins.m1ExAc1.edit(ins.m1ExAc1.getNumber(), ins.m1ExAc1.getFollowsTo(), ins.m1ExAc1.getResourcesNeeded(),
				ins.m1ExAc1.getResourcesForbidden(), ins.m1ExAc1.getRoomLocked(), ins.m1ExAc1.getRoomsDesired(),
				ins.m1ExAc1.getRoomsForbidden(), teachers);
		ins.m1TuAc1.edit(ins.m1TuAc1.getNumber(), ins.m1TuAc1.getFollowsTo(), ins.m1TuAc1.getResourcesNeeded(),
				ins.m1TuAc1.getResourcesForbidden(), ins.m1TuAc1.getRoomLocked(), ins.m1TuAc1.getRoomsDesired(),
				ins.m1TuAc1.getRoomsForbidden(), teachers);
		ins.m2LeAc1.edit(ins.m2LeAc1.getNumber(), ins.m2LeAc1.getFollowsTo(), ins.m2LeAc1.getResourcesNeeded(),
				ins.m2LeAc1.getResourcesForbidden(), ins.m2LeAc1.getRoomLocked(), ins.m2LeAc1.getRoomsDesired(),
				ins.m2LeAc1.getRoomsForbidden(), teachers);
		ins.m2ExAc1.edit(ins.m2ExAc1.getNumber(), ins.m2ExAc1.getFollowsTo(), ins.m2ExAc1.getResourcesNeeded(),
				ins.m2ExAc1.getResourcesForbidden(), ins.m2ExAc1.getRoomLocked(), ins.m2ExAc1.getRoomsDesired(),
				ins.m2ExAc1.getRoomsForbidden(), teachers);
		ins.m2TuAc1.edit(ins.m2TuAc1.getNumber(), ins.m2TuAc1.getFollowsTo(), ins.m2TuAc1.getResourcesNeeded(),
				ins.m2TuAc1.getResourcesForbidden(), ins.m2TuAc1.getRoomLocked(), ins.m2TuAc1.getRoomsDesired(),
				ins.m2TuAc1.getRoomsForbidden(), teachers);

		startTimetableCreationAlgorithmAndWait();

		try {
			Assert.assertTrue(checkFeasibilityFunctionsAndDeleteTimetable(ins.timetable, new int[14], true, true));
		}
		catch (FeasibilityCheckException e) {
			Assert.fail();
		}

		// DITTO
		ins.te1.edit(ins.te1.getName(), 2, ins.te1.getMaxDaysPerWeek(), ins.te1.getDaysSequenced(),
				ins.te1.getTimeslotsUndesired(), ins.te1.getTimeslotsForbidden());
		// Five timeslots are removed before four new ones are created on days d2 to d5, so the
		// second run has fewer timeslots than the first.
		ins.ts2.delete();
		ins.ts3.delete();
		ins.ts4.delete();
		ins.ts5.delete();
		ins.ts6.delete();
		ins.ts7 = db.createTimeslot(ins.d2, 1);
		ins.ts8 = db.createTimeslot(ins.d3, 2);
		ins.ts13 = db.createTimeslot(ins.d4, 1);
		ins.ts14 = db.createTimeslot(ins.d5, 2);

		startTimetableCreationAlgorithmAndWait();

		try {
			// Only counter 0 is expected nonzero, at 6, so the reported total must also be 6; the
			// plan must be valid but not complete.
			int[] expectedViolations = new int[14];
			expectedViolations[0] = 6;
			Assert.assertTrue(checkFeasibilityFunctionsAndDeleteTimetable(ins.timetable, expectedViolations, false, true));
		}
		catch (FeasibilityCheckException e) {
			Assert.fail();
		}
	}
}
