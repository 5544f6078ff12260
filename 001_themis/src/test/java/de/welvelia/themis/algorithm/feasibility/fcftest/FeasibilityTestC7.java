/*
 * Checks the feasibility counter at constraint position 6 of the 14-entry violation array. Each
 * test gives one activity of module m1 teacher te1 and one of module m2 teacher te2, confirms the
 * timetable has no violations, then changes te1's timeslot set so that exactly one violation
 * appears at that position. Every test follows the same two-phase order, varying only which kind
 * of activity (lecture, exercise, tutorial) is taken from each module and which timeslot is handed
 * to te1. The fixture objects (ins, the timetable) and checkFeasibilityFunctions are inherited,
 * and the tests mutate those objects in place through edit.
 */
package de.welvelia.themis.algorithm.feasibility.fcftest;

import de.welvelia.themis.database.interfaces.IActivity;
import de.welvelia.themis.database.interfaces.ITeacher;
import de.welvelia.themis.database.interfaces.ITimeslot;

import java.util.HashSet;
import java.util.Set;

import org.junit.Assert;
import org.junit.Test;

/**
 * Six cases cover the pairs of activity kinds for m1/m2: lecture/lecture, lecture/exercise,
 * lecture/tutorial, exercise/exercise, tutorial/tutorial and exercise/tutorial.
 */
public class FeasibilityTestC7 extends AbstractFeasibilityTest {

	/**
	 * Lecture of m1 against lecture of m2; the violation is provoked with timeslot ts1.
	 */
	@Test
	public final void c7_1() {
		// Takes the first element of the array form of the lecture collection; if m1 had no
		// lecture activities, indexing [0] would throw ArrayIndexOutOfBoundsException and the test
		// would error rather than fail.
		IActivity activity_m1 = ((IActivity[]) ins.m1.getLectureActivities()
				.toArray(new IActivity[0]))[0];
		IActivity activity_m2 = ((IActivity[]) ins.m2.getLectureActivities()
				.toArray(new IActivity[0]))[0];

		// activity_m1.setTeachers:{te1}
		// activity_m2.setTeachers:{te2}
		Set<ITeacher> teachers_m1 = new HashSet<ITeacher>();
		// A one-element set, so after the edit te1 is the only teacher of this activity.
		teachers_m1.add(ins.te1);
		// edit takes the whole record, so every other field is passed back from its own getter to
		// leave it unchanged; only the teacher set differs.
		activity_m1.edit(activity_m1.getNumber(), activity_m1.getFollowsTo(),
				activity_m1.getResourcesNeeded(),
				activity_m1.getResourcesForbidden(),
				activity_m1.getRoomLocked(), activity_m1.getRoomsDesired(),
				activity_m1.getRoomsForbidden(), teachers_m1);

		Set<ITeacher> teachers_m2 = new HashSet<ITeacher>();
		teachers_m2.add(ins.te2);
		// Same edit for m2 with te2, so the two activities have different teachers before any
		// check runs.
		activity_m2.edit(activity_m2.getNumber(), activity_m2.getFollowsTo(),
				activity_m2.getResourcesNeeded(),
				activity_m2.getResourcesForbidden(),
				activity_m2.getRoomLocked(), activity_m2.getRoomsDesired(),
				activity_m2.getRoomsForbidden(), teachers_m2);

		// A fresh int[14] is all zeros, meaning no violation is expected at any of the 14
		// constraint positions.
		int[] expectedViolationsPerConstraint = new int[14];
		try {
			// Baseline check: it must pass before te1 is edited, otherwise a later count of 1
			// could not be attributed to that edit. Its trailing arguments (true, true, 0) differ
			// from those of the second check (true, false, 0).
			Assert.assertTrue(checkFeasibilityFunctions(ins.timetable,
					expectedViolationsPerConstraint, true, true, 0));
		} catch (FeasibilityCheckException e) {
			// Turns a FeasibilityCheckException into a plain test failure instead of letting it
			// propagate as an error.
			Assert.fail();
		}
		// create a constraint violation
		Set<ITimeslot> timeslot_te1 = new HashSet<ITimeslot>();
		// ts1 is the timeslot used when m1's activity is a lecture; the exercise cases use ts7 and
		// the tutorial case ts13.
		timeslot_te1.add(ins.ts1);
		// Keeps te1's name, daily and weekly limits, day sequencing and undesired timeslots, and
		// replaces only the final timeslot argument with the set {ts1}.
		ins.te1.edit(ins.te1.getName(), ins.te1.getMaxActivitiesPerDay(),
				ins.te1.getMaxDaysPerWeek(), ins.te1.getDaysSequenced(),
				ins.te1.getTimeslotsUndesired(), timeslot_te1);
		try {
			// Expects exactly one violation, at index 6, and zero everywhere else; since te2 and
			// the activities were not touched after the baseline, the single violation must come
			// from te1's new timeslot set.
			Assert.assertTrue(checkFeasibilityFunctions(ins.timetable,
					new int[] { 0, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0, 0, 0 },
					true, false, 0));
		} catch (FeasibilityCheckException e) {
			Assert.fail();
		}
	}

	/**
	 * Lecture of m1 against exercise of m2; otherwise identical to c7_1, still using ts1 because
	 * m1's activity is again a lecture.
	 */
	@Test
	public final void c7_2() {
		IActivity activity_m1 = ((IActivity[]) ins.m1.getLectureActivities()
				.toArray(new IActivity[0]))[0];
		IActivity activity_m2 = ((IActivity[]) ins.m2.getExerciseActivities()
				.toArray(new IActivity[0]))[0];

		// activity_m1.setTeachers:{te1}
		// activity_m2.setTeachers:{te2}
		Set<ITeacher> teachers_m1 = new HashSet<ITeacher>();
		teachers_m1.add(ins.te1);
		activity_m1.edit(activity_m1.getNumber(), activity_m1.getFollowsTo(),
				activity_m1.getResourcesNeeded(),
				activity_m1.getResourcesForbidden(),
				activity_m1.getRoomLocked(), activity_m1.getRoomsDesired(),
				activity_m1.getRoomsForbidden(), teachers_m1);

		Set<ITeacher> teachers_m2 = new HashSet<ITeacher>();
		teachers_m2.add(ins.te2);
		activity_m2.edit(activity_m2.getNumber(), activity_m2.getFollowsTo(),
				activity_m2.getResourcesNeeded(),
				activity_m2.getResourcesForbidden(),
				activity_m2.getRoomLocked(), activity_m2.getRoomsDesired(),
				activity_m2.getRoomsForbidden(), teachers_m2);

		int[] expectedViolationsPerConstraint = new int[14];
		try {
			Assert.assertTrue(checkFeasibilityFunctions(ins.timetable,
					expectedViolationsPerConstraint, true, true, 0));
		} catch (FeasibilityCheckException e) {
			Assert.fail();
		}
		// create a constraint violation
		Set<ITimeslot> timeslot_te1 = new HashSet<ITimeslot>();
		timeslot_te1.add(ins.ts1);
		ins.te1.edit(ins.te1.getName(), ins.te1.getMaxActivitiesPerDay(),
				ins.te1.getMaxDaysPerWeek(), ins.te1.getDaysSequenced(),
				ins.te1.getTimeslotsUndesired(), timeslot_te1);
		try {
			Assert.assertTrue(checkFeasibilityFunctions(ins.timetable,
					new int[] { 0, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0, 0, 0 },
					true, false, 0));
		} catch (FeasibilityCheckException e) {
			Assert.fail();
		}
	}

	/**
	 * Lecture of m1 against tutorial of m2, again with ts1.
	 */
	@Test
	public final void c7_3() {
		IActivity activity_m1 = ((IActivity[]) ins.m1.getLectureActivities()
				.toArray(new IActivity[0]))[0];
		IActivity activity_m2 = ((IActivity[]) ins.m2.getTutorialActivities()
				.toArray(new IActivity[0]))[0];

		// activity_m1.setTeachers:{te1}
		// activity_m2.setTeachers:{te2}
		Set<ITeacher> teachers_m1 = new HashSet<ITeacher>();
		teachers_m1.add(ins.te1);
		activity_m1.edit(activity_m1.getNumber(), activity_m1.getFollowsTo(),
				activity_m1.getResourcesNeeded(),
				activity_m1.getResourcesForbidden(),
				activity_m1.getRoomLocked(), activity_m1.getRoomsDesired(),
				activity_m1.getRoomsForbidden(), teachers_m1);

		Set<ITeacher> teachers_m2 = new HashSet<ITeacher>();
		teachers_m2.add(ins.te2);
		activity_m2.edit(activity_m2.getNumber(), activity_m2.getFollowsTo(),
				activity_m2.getResourcesNeeded(),
				activity_m2.getResourcesForbidden(),
				activity_m2.getRoomLocked(), activity_m2.getRoomsDesired(),
				activity_m2.getRoomsForbidden(), teachers_m2);

		int[] expectedViolationsPerConstraint = new int[14];
		try {
			Assert.assertTrue(checkFeasibilityFunctions(ins.timetable,
					expectedViolationsPerConstraint, true, true, 0));
		} catch (FeasibilityCheckException e) {
			Assert.fail();
		}
		// create a constraint violation
		Set<ITimeslot> timeslot_te1 = new HashSet<ITimeslot>();
		timeslot_te1.add(ins.ts1);
		ins.te1.edit(ins.te1.getName(), ins.te1.getMaxActivitiesPerDay(),
				ins.te1.getMaxDaysPerWeek(), ins.te1.getDaysSequenced(),
				ins.te1.getTimeslotsUndesired(), timeslot_te1);
		try {
			Assert.assertTrue(checkFeasibilityFunctions(ins.timetable,
					new int[] { 0, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0, 0, 0 },
					true, false, 0));
		} catch (FeasibilityCheckException e) {
			Assert.fail();
		}
	}

	/**
	 * Exercise against exercise; the timeslot given to te1 switches to ts7.
	 */
	@Test
	public final void c7_4() {
		IActivity activity_m1 = ((IActivity[]) ins.m1.getExerciseActivities()
				.toArray(new IActivity[0]))[0];
		IActivity activity_m2 = ((IActivity[]) ins.m2.getExerciseActivities()
				.toArray(new IActivity[0]))[0];

		// activity_m1.setTeachers:{te1}
		// activity_m2.setTeachers:{te2}
		Set<ITeacher> teachers_m1 = new HashSet<ITeacher>();
		teachers_m1.add(ins.te1);
		activity_m1.edit(activity_m1.getNumber(), activity_m1.getFollowsTo(),
				activity_m1.getResourcesNeeded(),
				activity_m1.getResourcesForbidden(),
				activity_m1.getRoomLocked(), activity_m1.getRoomsDesired(),
				activity_m1.getRoomsForbidden(), teachers_m1);

		Set<ITeacher> teachers_m2 = new HashSet<ITeacher>();
		teachers_m2.add(ins.te2);
		activity_m2.edit(activity_m2.getNumber(), activity_m2.getFollowsTo(),
				activity_m2.getResourcesNeeded(),
				activity_m2.getResourcesForbidden(),
				activity_m2.getRoomLocked(), activity_m2.getRoomsDesired(),
				activity_m2.getRoomsForbidden(), teachers_m2);

		int[] expectedViolationsPerConstraint = new int[14];
		try {
			Assert.assertTrue(checkFeasibilityFunctions(ins.timetable,
					expectedViolationsPerConstraint, true, true, 0));
		} catch (FeasibilityCheckException e) {
			Assert.fail();
		}
		// create a constraint violation
		Set<ITimeslot> timeslot_te1 = new HashSet<ITimeslot>();
		// ts7 instead of ts1 because m1's activity here is an exercise, as in c7_6.
		timeslot_te1.add(ins.ts7);
		ins.te1.edit(ins.te1.getName(), ins.te1.getMaxActivitiesPerDay(),
				ins.te1.getMaxDaysPerWeek(), ins.te1.getDaysSequenced(),
				ins.te1.getTimeslotsUndesired(), timeslot_te1);
		try {
			Assert.assertTrue(checkFeasibilityFunctions(ins.timetable,
					new int[] { 0, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0, 0, 0 },
					true, false, 0));
		} catch (FeasibilityCheckException e) {
			Assert.fail();
		}
	}

	/**
	 * Tutorial against tutorial; te1 receives ts13.
	 */
	@Test
	public final void c7_5() {
		IActivity activity_m1 = ((IActivity[]) ins.m1.getTutorialActivities()
				.toArray(new IActivity[0]))[0];
		IActivity activity_m2 = ((IActivity[]) ins.m2.getTutorialActivities()
				.toArray(new IActivity[0]))[0];

		// activity_m1.setTeachers:{te1}
		// activity_m2.setTeachers:{te2}
		Set<ITeacher> teachers_m1 = new HashSet<ITeacher>();
		teachers_m1.add(ins.te1);
		activity_m1.edit(activity_m1.getNumber(), activity_m1.getFollowsTo(),
				activity_m1.getResourcesNeeded(),
				activity_m1.getResourcesForbidden(),
				activity_m1.getRoomLocked(), activity_m1.getRoomsDesired(),
				activity_m1.getRoomsForbidden(), teachers_m1);

		Set<ITeacher> teachers_m2 = new HashSet<ITeacher>();
		teachers_m2.add(ins.te2);
		activity_m2.edit(activity_m2.getNumber(), activity_m2.getFollowsTo(),
				activity_m2.getResourcesNeeded(),
				activity_m2.getResourcesForbidden(),
				activity_m2.getRoomLocked(), activity_m2.getRoomsDesired(),
				activity_m2.getRoomsForbidden(), teachers_m2);

		int[] expectedViolationsPerConstraint = new int[14];
		try {
			Assert.assertTrue(checkFeasibilityFunctions(ins.timetable,
					expectedViolationsPerConstraint, true, true, 0));
		} catch (FeasibilityCheckException e) {
			Assert.fail();
		}
		// create a constraint violation
		Set<ITimeslot> timeslot_te1 = new HashSet<ITimeslot>();
		// ts13 is used only in this case, where m1's activity is a tutorial.
		timeslot_te1.add(ins.ts13);
		ins.te1.edit(ins.te1.getName(), ins.te1.getMaxActivitiesPerDay(),
				ins.te1.getMaxDaysPerWeek(), ins.te1.getDaysSequenced(),
				ins.te1.getTimeslotsUndesired(), timeslot_te1);
		try {
			Assert.assertTrue(checkFeasibilityFunctions(ins.timetable,
					new int[] { 0, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0, 0, 0 },
					true, false, 0));
		} catch (FeasibilityCheckException e) {
			Assert.fail();
		}
	}

	/**
	 * Exercise of m1 against tutorial of m2, reusing ts7 as in c7_4.
	 */
	@Test
	public final void c7_6() {
		IActivity activity_m1 = ((IActivity[]) ins.m1.getExerciseActivities()
				.toArray(new IActivity[0]))[0];
		IActivity activity_m2 = ((IActivity[]) ins.m2.getTutorialActivities()
				.toArray(new IActivity[0]))[0];

		// activity_m1.setTeachers:{te1}
		// activity_m2.setTeachers:{te2}
		Set<ITeacher> teachers_m1 = new HashSet<ITeacher>();
		teachers_m1.add(ins.te1);
		activity_m1.edit(activity_m1.getNumber(), activity_m1.getFollowsTo(),
				activity_m1.getResourcesNeeded(),
				activity_m1.getResourcesForbidden(),
				activity_m1.getRoomLocked(), activity_m1.getRoomsDesired(),
				activity_m1.getRoomsForbidden(), teachers_m1);

		Set<ITeacher> teachers_m2 = new HashSet<ITeacher>();
		teachers_m2.add(ins.te2);
		activity_m2.edit(activity_m2.getNumber(), activity_m2.getFollowsTo(),
				activity_m2.getResourcesNeeded(),
				activity_m2.getResourcesForbidden(),
				activity_m2.getRoomLocked(), activity_m2.getRoomsDesired(),
				activity_m2.getRoomsForbidden(), teachers_m2);

		int[] expectedViolationsPerConstraint = new int[14];
		try {
			Assert.assertTrue(checkFeasibilityFunctions(ins.timetable,
					expectedViolationsPerConstraint, true, true, 0));
		} catch (FeasibilityCheckException e) {
			Assert.fail();
		}
		// create a constraint violation
		Set<ITimeslot> timeslot_te1 = new HashSet<ITimeslot>();
		timeslot_te1.add(ins.ts7);
		ins.te1.edit(ins.te1.getName(), ins.te1.getMaxActivitiesPerDay(),
				ins.te1.getMaxDaysPerWeek(), ins.te1.getDaysSequenced(),
				ins.te1.getTimeslotsUndesired(), timeslot_te1);
		try {
			// Same expected array as every other case in this class: one violation at position 6.
			Assert.assertTrue(checkFeasibilityFunctions(ins.timetable,
					new int[] { 0, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0, 0, 0 },
					true, false, 0));
		} catch (FeasibilityCheckException e) {
			Assert.fail();
		}
	}

}
