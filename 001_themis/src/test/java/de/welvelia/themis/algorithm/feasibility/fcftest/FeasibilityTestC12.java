/*
 * Checks feasibility after timeslot-forbidden presets are created for lectures, exercises and
 * tutorials of ins.m1 and ins.m2. Each test adds two presets and asserts that
 * checkFeasibilityFunctions returns true for an all-zero 14-entry array with true, true and 0. It
 * then adds two more presets without deleting the first pair and asserts again with entry 11 set
 * to 2, and with true, false and 1. A FeasibilityCheckException in either check is caught and
 * turned into a test failure by Assert.fail.
 */
package de.welvelia.themis.algorithm.feasibility.fcftest;

import de.welvelia.themis.database.interfaces.IActivity;

import org.junit.Assert;
import org.junit.Test;

public class FeasibilityTestC12 extends AbstractFeasibilityTest {

	/**
	 * Use case: timeslot forbidden lecture
	 * 
	 * Special case: 
	 * Lecture forbidden in two timeslots, then further timeslots forbidden
	 * for both lectures.
	 * 
	 */
	@Test
	public final void c12_1() {
		// toArray followed by [0] takes whichever activity comes first in the returned array, and
		// an empty lecture collection would throw ArrayIndexOutOfBoundsException here.
		IActivity mi1Lecture = ins.m1.getLectureActivities().toArray(new IActivity[] {})[0];
		IActivity mi2Lecture = ins.m2.getLectureActivities().toArray(new IActivity[] {})[0];
		
		db.createTimeslotForbiddenPreset(ins.ts19, mi1Lecture);
		db.createTimeslotForbiddenPreset(ins.ts20, mi1Lecture);

		try {
			Assert.assertTrue(checkFeasibilityFunctions(ins.timetable, new int[14], true, true, 0));
		} catch (FeasibilityCheckException e) {
			Assert.fail();
		}
		
		// These presets are added on top of the ts19 and ts20 presets. After this step mi1Lecture
		// has three forbidden timeslots and mi2Lecture has one.
		db.createTimeslotForbiddenPreset(ins.ts1, mi1Lecture);
		db.createTimeslotForbiddenPreset(ins.ts3, mi2Lecture);
		
		int[] expectedChanges = new int[14];
		expectedChanges[11] = 2;
		try {
			Assert.assertTrue(checkFeasibilityFunctions(ins.timetable, expectedChanges, true, false, 1));
		} catch (FeasibilityCheckException e) {
			Assert.fail();
		}
	}
	
	/**
	 * Use case: timeslot forbidden exercise
	 * 
	 * Special case: 
	 * Exercise forbidden in two timeslots, then further timeslots forbidden
	 * for both exercises.
	 * 
	 */
	@Test
	public final void c12_2() {
		IActivity m1Exercise = ins.m1.getExerciseActivities().toArray(new IActivity[] {})[0];
		IActivity m2Exercise = ins.m2.getExerciseActivities().toArray(new IActivity[] {})[0];
		
		// Unlike c12_1, the first pair goes on the second module's exercise. After the next step
		// m2Exercise has three forbidden timeslots and m1Exercise has one.
		db.createTimeslotForbiddenPreset(ins.ts19, m2Exercise);
		db.createTimeslotForbiddenPreset(ins.ts20, m2Exercise);

		try {
			Assert.assertTrue(checkFeasibilityFunctions(ins.timetable, new int[14], true, true, 0));
		} catch (FeasibilityCheckException e) {
			Assert.fail();
		}
		
		db.createTimeslotForbiddenPreset(ins.ts7, m1Exercise);
		db.createTimeslotForbiddenPreset(ins.ts9, m2Exercise);
		
		int[] expectedChanges = new int[14];
		expectedChanges[11] = 2;
		try {
			Assert.assertTrue(checkFeasibilityFunctions(ins.timetable, expectedChanges, true, false, 1));
		} catch (FeasibilityCheckException e) {
			Assert.fail();
		}
	}
	
	/**
	 * Use case: timeslot forbidden tutorial
	 * 
	 * Special case: 
	 * Each tutorial forbidden in one timeslot, then in a further timeslot.
	 * 
	 */
	@Test
	public final void c12_3() {
		IActivity m1Tutorial = ins.m1.getTutorialActivities().toArray(new IActivity[] {})[0];
		IActivity m2Tutorial = ins.m2.getTutorialActivities().toArray(new IActivity[] {})[0];
		
		// Here the first pair is split, with one timeslot per tutorial, so after the second pair
		// each tutorial has two forbidden timeslots.
		db.createTimeslotForbiddenPreset(ins.ts19, m1Tutorial);
		db.createTimeslotForbiddenPreset(ins.ts20, m2Tutorial);

		try {
			Assert.assertTrue(checkFeasibilityFunctions(ins.timetable, new int[14], true, true, 0));
		} catch (FeasibilityCheckException e) {
			Assert.fail();
		}
		
		db.createTimeslotForbiddenPreset(ins.ts13, m1Tutorial);
		db.createTimeslotForbiddenPreset(ins.ts15, m2Tutorial);
		
		int[] expectedChanges = new int[14];
		expectedChanges[11] = 2;
		try {
			Assert.assertTrue(checkFeasibilityFunctions(ins.timetable, expectedChanges, true, false, 1));
		} catch (FeasibilityCheckException e) {
			Assert.fail();
		}
	}
}
