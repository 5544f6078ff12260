/*
 * Checks feasibility after the first lecture, exercise or tutorial of a module is locked to a room
 * through IActivity.edit. Each edit passes the activity's current values back, except the fifth
 * argument, which is set to a room from ins. That is the position that receives getRoomLocked() in
 * FeasibilityTestC14. The first check expects an all-zero 14-entry array with true, true and 0.
 * The activity is then locked to a different room, and the second check expects entry 12 set to 1
 * with true, false and 0.
 */
package de.welvelia.themis.algorithm.feasibility.fcftest;

import de.welvelia.themis.database.interfaces.IActivity;

import org.junit.Assert;
import org.junit.Test;

public class FeasibilityTestC13 extends AbstractFeasibilityTest {

	/**
	 * Use case: locked lecture
	 * 
	 * Special case: 
	 * Lecture locked to a room which collides with existing lock.
	 * 
	 */
	@Test
	public final void c13_1() {
		IActivity m1Lecture = ins.m1.getLectureActivities().toArray(new IActivity[] {})[0];
		// Every other argument is read back from the activity itself, so all values except the
		// fifth stay as they were.
		m1Lecture.edit(m1Lecture.getNumber(), m1Lecture.getFollowsTo(), m1Lecture.getResourcesNeeded(),
						m1Lecture.getResourcesForbidden(), ins.ro1, m1Lecture.getRoomsDesired(), 
						m1Lecture.getRoomsForbidden(), m1Lecture.getTeachers());

		try {
			Assert.assertTrue(checkFeasibilityFunctions(ins.timetable, new int[14], true, true, 0));
		} catch (FeasibilityCheckException e) {
			Assert.fail();
		}
		
		// The getters now return what the previous edit wrote, so this call only swaps the fifth
		// argument from ins.ro1 to ins.ro2.
		m1Lecture.edit(m1Lecture.getNumber(), m1Lecture.getFollowsTo(), m1Lecture.getResourcesNeeded(),
						m1Lecture.getResourcesForbidden(), ins.ro2, m1Lecture.getRoomsDesired(), 
						m1Lecture.getRoomsForbidden(), m1Lecture.getTeachers());
		
		int[] expectedChanges = new int[14];
		expectedChanges[12] = 1;
		
		try {
			// A FeasibilityCheckException is caught here and becomes an assertion failure instead
			// of a test error.
			Assert.assertTrue(checkFeasibilityFunctions(ins.timetable, expectedChanges, true, false, 0));
		} catch (FeasibilityCheckException e) {
			Assert.fail();
		}
	}
	
	
	/**
	 * Use case: locked exercise
	 * 
	 * Special case: 
	 * Exercise locked to a room which collides with existing lock.
	 * 
	 */
	@Test
	public final void c13_2() {
		IActivity m2Exercise = ins.m2.getExerciseActivities().toArray(new IActivity[] {})[0];
		m2Exercise.edit(m2Exercise.getNumber(), m2Exercise.getFollowsTo(), m2Exercise.getResourcesNeeded(),
						m2Exercise.getResourcesForbidden(), ins.ro9, m2Exercise.getRoomsDesired(), 
						m2Exercise.getRoomsForbidden(), m2Exercise.getTeachers());

		try {
			Assert.assertTrue(checkFeasibilityFunctions(ins.timetable, new int[14], true, true, 0));
		} catch (FeasibilityCheckException e) {
			Assert.fail();
		}
		
		// The exercise gets the same swap, from ins.ro9 to ins.ro13, and entry 12 is again
		// expected to be 1.
		m2Exercise.edit(m2Exercise.getNumber(), m2Exercise.getFollowsTo(), m2Exercise.getResourcesNeeded(),
						m2Exercise.getResourcesForbidden(), ins.ro13, m2Exercise.getRoomsDesired(), 
						m2Exercise.getRoomsForbidden(), m2Exercise.getTeachers());
		
		int[] expectedChanges = new int[14];
		expectedChanges[12] = 1;
		
		try {
			Assert.assertTrue(checkFeasibilityFunctions(ins.timetable, expectedChanges, true, false, 0));
		} catch (FeasibilityCheckException e) {
			Assert.fail();
		}
	}
	
	
	/**
	 * Use case: locked tutorial
	 * 
	 * Special case: 
	 * Tutorial locked to a room which collides with existing lock.
	 * 
	 */
	@Test
	public final void c13_3() {
		IActivity m2Tutorial = ins.m2.getTutorialActivities().toArray(new IActivity[] {})[0];
		m2Tutorial.edit(m2Tutorial.getNumber(), m2Tutorial.getFollowsTo(), m2Tutorial.getResourcesNeeded(),
						m2Tutorial.getResourcesForbidden(), ins.ro15, m2Tutorial.getRoomsDesired(), 
						m2Tutorial.getRoomsForbidden(), m2Tutorial.getTeachers());

		try {
			Assert.assertTrue(checkFeasibilityFunctions(ins.timetable, new int[14], true, true, 0));
		} catch (FeasibilityCheckException e) {
			Assert.fail();
		}
		
		m2Tutorial.edit(m2Tutorial.getNumber(), m2Tutorial.getFollowsTo(), m2Tutorial.getResourcesNeeded(),
						m2Tutorial.getResourcesForbidden(), ins.ro18, m2Tutorial.getRoomsDesired(), 
						m2Tutorial.getRoomsForbidden(), m2Tutorial.getTeachers());
		
		// The tutorial moves from ins.ro15 to ins.ro18 before this array is built. The expected
		// entry stays at index 12 for all three activity kinds.
		int[] expectedChanges = new int[14];
		expectedChanges[12] = 1;
		
		try {
			Assert.assertTrue(checkFeasibilityFunctions(ins.timetable, expectedChanges, true, false, 0));
		} catch (FeasibilityCheckException e) {
			Assert.fail();
		}
	}

}
