package de.welvelia.themis.algorithm.feasibility.fcftest;

import de.welvelia.themis.database.interfaces.IActivity;
import de.welvelia.themis.database.interfaces.ITimeslotLockedPreset;

import org.junit.Assert;
import org.junit.Test;

/**
 * Each test first builds a preset that should pass every check, then changes it so that exactly
 * one check reports a conflict.
 */
public class FeasibilityTestC11 extends AbstractFeasibilityTest {

	/**
	 * Use case: timeslot locked lecture
	 * 
	 * Special case: 
	 * Lecture locked to an timeslot which collides with existing lock.
	 * 
	 */
	@Test
	public final void c11_1() {
		// Only the first lecture of m1 is used; toArray fails with an index error if m1 has none.
		IActivity activity = ins.m1.getLectureActivities().toArray(new IActivity[] {})[0];
		
		ITimeslotLockedPreset preset = db.createTimeslotLockedPreset(ins.ts1, activity);
		
		try {
			// An all-zero array of 14 entries means no check may report a change; the last
			// argument is passed as 0 here.
			Assert.assertTrue(checkFeasibilityFunctions(ins.timetable, new int[14], true, true, 0));
		} catch (FeasibilityCheckException e) {
			Assert.fail();
		}
		
		// The first preset is deleted before the second is created, so only the colliding lock is
		// present in the second run.
		preset.delete();
		db.createTimeslotLockedPreset(ins.ts23, activity);
		
		int[] expectedChanges = new int[14];
		// Index 10 is the counter this test expects to rise by one for a timeslot lock that
		// collides with an existing lock.
		expectedChanges[10] = 1;
		try {
			// The fourth argument differs from the first run (false instead of true), so the
			// expected array must match the changed preset.
			Assert.assertTrue(checkFeasibilityFunctions(ins.timetable, expectedChanges, true, false, 0));
		} catch (FeasibilityCheckException e) {
			Assert.fail();
		}
	}
	
	/**
	 * Use case: timeslot locked exercise
	 * 
	 * Special case: 
	 * Exercise locked to an timeslot which collides with existing lock.
	 * 
	 */
	@Test
	public final void c11_2() {
		IActivity activity = ins.m2.getExerciseActivities().toArray(new IActivity[] {})[0];
		
		// Same pattern as c11_1, using the first exercise of m2.
		ITimeslotLockedPreset preset = db.createTimeslotLockedPreset(ins.ts9, activity);
		
		try {
			Assert.assertTrue(checkFeasibilityFunctions(ins.timetable, new int[14], true, true, 0));
		} catch (FeasibilityCheckException e) {
			Assert.fail();
		}
		
		preset.delete();
		db.createTimeslotLockedPreset(ins.ts1, activity);
		
		int[] expectedChanges = new int[14];
		expectedChanges[10] = 1;
		try {
			Assert.assertTrue(checkFeasibilityFunctions(ins.timetable, expectedChanges, true, false, 0));
		} catch (FeasibilityCheckException e) {
			Assert.fail();
		}
	}

	/**
	 * Use case: timeslot locked tutorial
	 * 
	 * Special case: 
	 * Tutorial locked to an timeslot which collides with existing lock.
	 * 
	 */
	@Test
	public final void c11_3() {
		IActivity activity = ins.m2.getTutorialActivities().toArray(new IActivity[] {})[0];
		// Same pattern as c11_1, using the first tutorial of m2.
		ITimeslotLockedPreset preset = db.createTimeslotLockedPreset(ins.ts15, activity);
		
		try {
			Assert.assertTrue(checkFeasibilityFunctions(ins.timetable, new int[14], true, true, 0));
		} catch (FeasibilityCheckException e) {
			Assert.fail();
		}
		
		preset.delete();
		db.createTimeslotLockedPreset(ins.ts30, activity);
		
		int[] expectedChanges = new int[14];
		expectedChanges[10] = 1;
		try {
			Assert.assertTrue(checkFeasibilityFunctions(ins.timetable, expectedChanges, true, false, 0));
		} catch (FeasibilityCheckException e) {
			Assert.fail();
		}
	}
}
