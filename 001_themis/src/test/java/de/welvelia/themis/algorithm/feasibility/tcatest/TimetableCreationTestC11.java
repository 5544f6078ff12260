/*
 * Each test locks one activity of the minimal instance to ts1 through a timeslot preset and makes
 * it need resources rs1, rs2 and rs3. Room ro1 is given all three resources and every project
 * timeslot. The first run expects a complete, valid plan with all 14 counters at zero. ts1 is then
 * removed from ro1's timeslots and the run repeated, expecting a valid but incomplete plan with 6
 * in the first counter. The tests differ only in the activity used.
 */
package de.welvelia.themis.algorithm.feasibility.tcatest;

import de.welvelia.themis.database.interfaces.IActivity;
import de.welvelia.themis.database.interfaces.IResource;
import de.welvelia.themis.database.interfaces.ITimeslot;

import java.util.HashSet;
import java.util.Set;

import org.junit.Assert;
import org.junit.Test;

public class TimetableCreationTestC11 extends AbstractTimetableCreationTest {
	@Test
	public final void c11_1() {
		// INPUT
		IActivity m1Lecture = ((IActivity[]) ins.m1.getLectureActivities().toArray(new IActivity[0]))[0];
		// ro1 is edited to hold all three resources, keeping its name and penalty and passing 50
		// as its third value.
		Set<IResource> resources = new HashSet<>();
		resources.add(ins.rs1);
		resources.add(ins.rs2);
		resources.add(ins.rs3);
		Set<ITimeslot> timeslotsAvaliable = new HashSet<>();
		// Every project timeslot, including ts1, starts out in ro1's available set.
		timeslotsAvaliable.addAll(project.getTimeslots());
		ins.ro1.edit(ins.ro1.getName(), ins.ro1.getPenalty(), 50, timeslotsAvaliable, resources);
		// Aktivitaet fest auf Ts1
		db.createTimeslotLockedPreset(ins.ts1, m1Lecture);
		// Only the needed resources change, and all other arguments repeat the activity's current
		// values.
		m1Lecture.edit(m1Lecture.getNumber(), m1Lecture.getFollowsTo(), resources, m1Lecture.getResourcesForbidden(),
				m1Lecture.getRoomLocked(), m1Lecture.getRoomsDesired(), m1Lecture.getRoomsForbidden(),
				m1Lecture.getTeachers());

		// The activity is taken from the first element of the lecture collection's array, so which
		// lecture is used follows that collection's order.
		startTimetableCreationAlgorithmAndWait();

		// OUTPUT
		try {
			Assert.assertTrue(checkFeasibilityFunctionsAndDeleteTimetable(ins.timetable, new int[14], true, true));
		}
		catch (FeasibilityCheckException e) {
			Assert.fail();
		}

		// DITTO
		timeslotsAvaliable.remove(ins.ts1);
		// The same set, now without ts1, is passed to ro1 again, so ro1 is no longer listed for
		// the timeslot the activity is locked to.
		ins.ro1.edit(ins.ro1.getName(), ins.ro1.getPenalty(), 50, timeslotsAvaliable, resources);

		startTimetableCreationAlgorithmAndWait();

		try {
			int[] expectedViolations = new int[14];
			// Valid but incomplete: counter 0 is 6 and the rest are 0, so the total must be 6.
			expectedViolations[0] = 6;
			Assert.assertTrue(checkFeasibilityFunctionsAndDeleteTimetable(ins.timetable, expectedViolations, false, true));
		}
		catch (FeasibilityCheckException e) {
			Assert.fail();
		}
	}

	/**
	 * Same steps as c11_1, using the first exercise activity of m2 in place of a lecture.
	 */
	@Test
	public final void c11_2() {
		// INPUT
		IActivity m2Exercise = ((IActivity[]) ins.m2.getExerciseActivities().toArray(new IActivity[0]))[0];
		Set<IResource> resources = new HashSet<>();
		resources.add(ins.rs1);
		resources.add(ins.rs2);
		resources.add(ins.rs3);
		Set<ITimeslot> timeslotsAvaliable = new HashSet<>();
		timeslotsAvaliable.addAll(project.getTimeslots());
		ins.ro1.edit(ins.ro1.getName(), ins.ro1.getPenalty(), 50, timeslotsAvaliable, resources);
		// Aktivitaet fest auf Ts1
		db.createTimeslotLockedPreset(ins.ts1, m2Exercise);
		m2Exercise.edit(m2Exercise.getNumber(), m2Exercise.getFollowsTo(), resources, m2Exercise.getResourcesForbidden(),
				m2Exercise.getRoomLocked(), m2Exercise.getRoomsDesired(), m2Exercise.getRoomsForbidden(),
				m2Exercise.getTeachers());

		startTimetableCreationAlgorithmAndWait();

		// OUTPUT
		try {
			Assert.assertTrue(checkFeasibilityFunctionsAndDeleteTimetable(ins.timetable, new int[14], true, true));
		}
		catch (FeasibilityCheckException e) {
			Assert.fail();
		}

		// DITTO
		timeslotsAvaliable.remove(ins.ts1);
		ins.ro1.edit(ins.ro1.getName(), ins.ro1.getPenalty(), 50, timeslotsAvaliable, resources);

		startTimetableCreationAlgorithmAndWait();

		try {
			int[] expectedViolations = new int[14];
			expectedViolations[0] = 6;
			// The same expectation as in c11_1 is used: valid, incomplete, and 6 in the first
			// counter only.
			Assert.assertTrue(checkFeasibilityFunctionsAndDeleteTimetable(ins.timetable, expectedViolations, false, true));
		}
		catch (FeasibilityCheckException e) {
			Assert.fail();
		}
	}

	/**
	 * Same steps as c11_1, using the first tutorial activity of m2.
	 */
	@Test
	public final void c11_3() {
		// INPUT
		IActivity m2Tutorial = ((IActivity[]) ins.m2.getTutorialActivities().toArray(new IActivity[0]))[0];
		Set<IResource> resources = new HashSet<>();
		resources.add(ins.rs1);
		resources.add(ins.rs2);
		resources.add(ins.rs3);
		Set<ITimeslot> timeslotsAvaliable = new HashSet<>();
		timeslotsAvaliable.addAll(project.getTimeslots());
		ins.ro1.edit(ins.ro1.getName(), ins.ro1.getPenalty(), 50, timeslotsAvaliable, resources);
		// Aktivitaet fest auf Ts1
		db.createTimeslotLockedPreset(ins.ts1, m2Tutorial);
		m2Tutorial.edit(m2Tutorial.getNumber(), m2Tutorial.getFollowsTo(), resources, m2Tutorial.getResourcesForbidden(),
				m2Tutorial.getRoomLocked(), m2Tutorial.getRoomsDesired(), m2Tutorial.getRoomsForbidden(),
				m2Tutorial.getTeachers());

		startTimetableCreationAlgorithmAndWait();

		// OUTPUT
		try {
			Assert.assertTrue(checkFeasibilityFunctionsAndDeleteTimetable(ins.timetable, new int[14], true, true));
		}
		catch (FeasibilityCheckException e) {
			Assert.fail();
		}

		// DITTO
		timeslotsAvaliable.remove(ins.ts1);
		ins.ro1.edit(ins.ro1.getName(), ins.ro1.getPenalty(), 50, timeslotsAvaliable, resources);

		startTimetableCreationAlgorithmAndWait();

		try {
			int[] expectedViolations = new int[14];
			expectedViolations[0] = 6;
			// The check again expects a valid, incomplete plan whose only nonzero counter is the
			// first, at 6.
			Assert.assertTrue(checkFeasibilityFunctionsAndDeleteTimetable(ins.timetable, expectedViolations, false, true));
		}
		catch (FeasibilityCheckException e) {
			Assert.fail();
		}
	}
}
