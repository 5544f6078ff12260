/*
 * Checks the feasibility counter at constraint position 7 of the 14-entry violation array. Each
 * test prepares one activity from module m1 and one from m2 with the inherited helper
 * changeOnlyRoom, confirms the timetable has no violations, then narrows one room's timeslot set
 * so exactly one violation appears there. The room edit always starts from every timeslot of the
 * project and removes a single one, so the room loses only that slot. The six cases vary the kinds
 * of activity taken from each module and which room/timeslot pair is changed.
 */
package de.welvelia.themis.algorithm.feasibility.fcftest;

import de.welvelia.themis.database.interfaces.IActivity;
import de.welvelia.themis.database.interfaces.ITimeslot;

import java.util.HashSet;
import java.util.Set;

import org.junit.Assert;
import org.junit.Test;

/**
 * Cases for m1/m2: lecture/lecture, lecture/exercise, lecture/tutorial, exercise/exercise,
 * tutorial/tutorial and exercise/tutorial; ro1/ts1 serve the cases where m1 has a lecture, ro8/ts8
 * those where m1 has an exercise, ro13/ts13 the tutorial case.
 */
public class FeasibilityTestC8 extends AbstractFeasibilityTest {

	@Test
	public final void c8_1() {
		IActivity activity_m1 = ((IActivity[]) ins.m1.getLectureActivities()
				.toArray(new IActivity[0]))[0];
		IActivity activity_m2 = ((IActivity[]) ins.m2.getLectureActivities()
				.toArray(new IActivity[0]))[0];
		
		// Must run before the baseline check, because the zero-violation expectation applies to
		// the activities as this helper leaves them.
		changeOnlyRoom(activity_m1,activity_m2);
		
		// All zeros: no violation expected at any position before the room is changed.
		int[] expectedViolationsPerConstraint = new int[14];
		try {
			Assert.assertTrue(checkFeasibilityFunctions(ins.timetable,
					expectedViolationsPerConstraint, true, true, 0));
		} catch (FeasibilityCheckException e) {
			Assert.fail();
		}
		// create a constraint violation
		Set<ITimeslot> timeslot_ro1 = new HashSet<ITimeslot>();
		// Starts from all project timeslots so that removing one leaves every other slot in the
		// room's set.
		timeslot_ro1.addAll(project.getTimeslots());
		timeslot_ro1.remove(ins.ts1);
		// Passes back name, penalty, capacity and resources unchanged; only the timeslot set is
		// replaced.
		ins.ro1.edit(ins.ro1.getName(), ins.ro1.getPenalty(),
				ins.ro1.getCapacity(), timeslot_ro1, ins.ro1.getResources());
		try {
			// One violation expected at index 7, the position this class targets, and none
			// elsewhere; the second check uses (true, false, 0) where the baseline used (true,
			// true, 0).
			Assert.assertTrue(checkFeasibilityFunctions(ins.timetable,
					new int[] { 0, 0, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0, 0 },
					true, false, 0));
		} catch (FeasibilityCheckException e) {
			Assert.fail();
		}
	}

	/**
	 * Lecture of m1 against exercise of m2; still removes ts1 from ro1 because m1's activity is a
	 * lecture.
	 */
	@Test
	public final void c8_2() {
		IActivity activity_m1 = ((IActivity[]) ins.m1.getLectureActivities()
				.toArray(new IActivity[0]))[0];
		IActivity activity_m2 = ((IActivity[]) ins.m2.getExerciseActivities()
				.toArray(new IActivity[0]))[0];
		
		changeOnlyRoom(activity_m1,activity_m2);
		
		int[] expectedViolationsPerConstraint = new int[14];
		try {
			Assert.assertTrue(checkFeasibilityFunctions(ins.timetable,
					expectedViolationsPerConstraint, true, true, 0));
		} catch (FeasibilityCheckException e) {
			Assert.fail();
		}
		// create a constraint violation
		Set<ITimeslot> timeslot_ro1 = new HashSet<ITimeslot>();
		timeslot_ro1.addAll(project.getTimeslots());
		timeslot_ro1.remove(ins.ts1);
		ins.ro1.edit(ins.ro1.getName(), ins.ro1.getPenalty(),
				ins.ro1.getCapacity(), timeslot_ro1, ins.ro1.getResources());
		try {
			Assert.assertTrue(checkFeasibilityFunctions(ins.timetable,
					new int[] { 0, 0, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0, 0 },
					true, false, 0));
		} catch (FeasibilityCheckException e) {
			Assert.fail();
		}
	}

	/**
	 * Lecture against tutorial, with the same ro1/ts1 change.
	 */
	@Test
	public final void c8_3() {
		IActivity activity_m1 = ((IActivity[]) ins.m1.getLectureActivities()
				.toArray(new IActivity[0]))[0];
		IActivity activity_m2 = ((IActivity[]) ins.m2.getTutorialActivities()
				.toArray(new IActivity[0]))[0];
		
		changeOnlyRoom(activity_m1,activity_m2);
		
		int[] expectedViolationsPerConstraint = new int[14];
		try {
			Assert.assertTrue(checkFeasibilityFunctions(ins.timetable,
					expectedViolationsPerConstraint, true, true, 0));
		} catch (FeasibilityCheckException e) {
			Assert.fail();
		}
		// create a constraint violation
		Set<ITimeslot> timeslot_ro1 = new HashSet<ITimeslot>();
		timeslot_ro1.addAll(project.getTimeslots());
		timeslot_ro1.remove(ins.ts1);
		ins.ro1.edit(ins.ro1.getName(), ins.ro1.getPenalty(),
				ins.ro1.getCapacity(), timeslot_ro1, ins.ro1.getResources());
		try {
			Assert.assertTrue(checkFeasibilityFunctions(ins.timetable,
					new int[] { 0, 0, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0, 0 },
					true, false, 0));
		} catch (FeasibilityCheckException e) {
			Assert.fail();
		}
	}

	/**
	 * Exercise against exercise; the room and slot switch to ro8 and ts8.
	 */
	@Test
	public final void c8_4() {
		IActivity activity_m1 = ((IActivity[]) ins.m1.getExerciseActivities()
				.toArray(new IActivity[0]))[0];
		IActivity activity_m2 = ((IActivity[]) ins.m2.getExerciseActivities()
				.toArray(new IActivity[0]))[0];
		
		changeOnlyRoom(activity_m1,activity_m2);
		
		int[] expectedViolationsPerConstraint = new int[14];
		try {
			Assert.assertTrue(checkFeasibilityFunctions(ins.timetable,
					expectedViolationsPerConstraint, true, true, 0));
		} catch (FeasibilityCheckException e) {
			Assert.fail();
		}
		// create a constraint violation
		Set<ITimeslot> timeslot_ro8 = new HashSet<ITimeslot>();
		timeslot_ro8.addAll(project.getTimeslots());
		timeslot_ro8.remove(ins.ts8);
		ins.ro8.edit(ins.ro8.getName(), ins.ro8.getPenalty(),
				ins.ro8.getCapacity(), timeslot_ro8, ins.ro8.getResources());
		try {
			Assert.assertTrue(checkFeasibilityFunctions(ins.timetable,
					new int[] { 0, 0, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0, 0 },
					true, false, 0));
		} catch (FeasibilityCheckException e) {
			Assert.fail();
		}
	}

	/**
	 * Tutorial against tutorial, using ro13 with ts13 removed.
	 */
	@Test
	public final void c8_5() {
		IActivity activity_m1 = ((IActivity[]) ins.m1.getTutorialActivities()
				.toArray(new IActivity[0]))[0];
		IActivity activity_m2 = ((IActivity[]) ins.m2.getTutorialActivities()
				.toArray(new IActivity[0]))[0];
		
		changeOnlyRoom(activity_m1,activity_m2);
		
		int[] expectedViolationsPerConstraint = new int[14];
		try {
			Assert.assertTrue(checkFeasibilityFunctions(ins.timetable,
					expectedViolationsPerConstraint, true, true, 0));
		} catch (FeasibilityCheckException e) {
			Assert.fail();
		}
		// create a constraint violation
		Set<ITimeslot> timeslot_ro13 = new HashSet<ITimeslot>();
		timeslot_ro13.addAll(project.getTimeslots());
		timeslot_ro13.remove(ins.ts13);
		ins.ro13.edit(ins.ro13.getName(), ins.ro13.getPenalty(),
				ins.ro13.getCapacity(), timeslot_ro13, ins.ro13.getResources());
		try {
			Assert.assertTrue(checkFeasibilityFunctions(ins.timetable,
					new int[] { 0, 0, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0, 0 },
					true, false, 0));
		} catch (FeasibilityCheckException e) {
			Assert.fail();
		}
	}

	/**
	 * Exercise of m1 against tutorial of m2; reuses the ro8/ts8 change from c8_4.
	 */
	@Test
	public final void c8_6() {
		IActivity activity_m1 = ((IActivity[]) ins.m1.getExerciseActivities()
				.toArray(new IActivity[0]))[0];
		IActivity activity_m2 = ((IActivity[]) ins.m2.getTutorialActivities()
				.toArray(new IActivity[0]))[0];
		
		changeOnlyRoom(activity_m1,activity_m2);
		
		int[] expectedViolationsPerConstraint = new int[14];
		try {
			Assert.assertTrue(checkFeasibilityFunctions(ins.timetable,
					expectedViolationsPerConstraint, true, true, 0));
		} catch (FeasibilityCheckException e) {
			Assert.fail();
		}
		// create a constraint violation
		Set<ITimeslot> timeslot_ro8 = new HashSet<ITimeslot>();
		timeslot_ro8.addAll(project.getTimeslots());
		timeslot_ro8.remove(ins.ts8);
		ins.ro8.edit(ins.ro8.getName(), ins.ro8.getPenalty(),
				ins.ro8.getCapacity(), timeslot_ro8, ins.ro8.getResources());
		try {
			Assert.assertTrue(checkFeasibilityFunctions(ins.timetable,
					new int[] { 0, 0, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0, 0 },
					true, false, 0));
		} catch (FeasibilityCheckException e) {
			Assert.fail();
		}
	}

}
