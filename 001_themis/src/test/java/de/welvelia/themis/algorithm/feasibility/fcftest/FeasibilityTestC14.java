/*
 * Checks feasibility when an activity's forbidden-room set covers every project room but one, and
 * then every project room. The set is the seventh argument of IActivity.edit. Each test copies
 * project.getRooms() into a new HashSet, removes one room, and stores the set through edit. It
 * then asserts that checkFeasibilityFunctions returns true for an all-zero 14-entry array with
 * true, true and 0. It adds the removed room back, calls edit again with the same set object, and
 * expects entry 13 set to 1 with true, false and 0. A FeasibilityCheckException fails the test
 * through Assert.fail.
 */
package de.welvelia.themis.algorithm.feasibility.fcftest;

import de.welvelia.themis.database.interfaces.IActivity;
import de.welvelia.themis.database.interfaces.IRoom;

import java.util.HashSet;
import java.util.Set;

import org.junit.Assert;
import org.junit.Test;

public class FeasibilityTestC14 extends AbstractFeasibilityTest {
	
	/**
	 * Use case: forbidden lecture
	 * 
	 * Special case: 
	 * Lecture forbidden in every room except one, then in all rooms.
	 * 
	 */
	@Test
	public final void c14_1() {
		IActivity m1Lecture = ins.m1.getLectureActivities().toArray(new IActivity[] {})[0];
		// Copying into a new HashSet lets the remove and add below change this set without
		// changing the collection returned by project.getRooms().
		Set<IRoom> rooms = new HashSet<IRoom>();
		rooms.addAll(project.getRooms());
		// If ins.ro1 is not among the project rooms, remove does nothing, and the set already
		// forbids every room before the first check.
		rooms.remove(ins.ro1);
		
		// All other arguments are read back from the activity, including getRoomLocked(), so only
		// the forbidden-room set changes.
		m1Lecture.edit(m1Lecture.getNumber(), m1Lecture.getFollowsTo(), m1Lecture.getResourcesNeeded(),	
				m1Lecture.getResourcesForbidden(), m1Lecture.getRoomLocked(), m1Lecture.getRoomsDesired(), rooms, m1Lecture.getTeachers());

		try {
			Assert.assertTrue(checkFeasibilityFunctions(ins.timetable, new int[14], true, true, 0));
		} catch (FeasibilityCheckException e) {
			Assert.fail();
		}
		
		// The same set object is changed and passed again, so it now holds every room from
		// project.getRooms() as well as ins.ro1.
		rooms.add(ins.ro1);
		m1Lecture.edit(m1Lecture.getNumber(), m1Lecture.getFollowsTo(), m1Lecture.getResourcesNeeded(),
				m1Lecture.getResourcesForbidden(), m1Lecture.getRoomLocked(), m1Lecture.getRoomsDesired(), rooms, m1Lecture.getTeachers());
		
		int[] expectedChanges = new int[14];
		expectedChanges[13] = 1;
		
		try {
			Assert.assertTrue(checkFeasibilityFunctions(ins.timetable, expectedChanges, true, false, 0));
		} catch (FeasibilityCheckException e) {
			Assert.fail();
		}
	}

	
	/**
	 * Use case: forbidden exercise
	 * 
	 * Special case: 
	 * Exercise forbidden in every room except one, then in all rooms.
	 * 
	 */
	@Test
	public final void c14_2() {
		IActivity m2Exercise = ins.m2.getExerciseActivities().toArray(new IActivity[] {})[0];
		Set<IRoom> rooms = new HashSet<IRoom>();
		rooms.addAll(project.getRooms());
		rooms.remove(ins.ro9);
		
		m2Exercise.edit(m2Exercise.getNumber(), m2Exercise.getFollowsTo(), m2Exercise.getResourcesNeeded(),	
				m2Exercise.getResourcesForbidden(), m2Exercise.getRoomLocked(), m2Exercise.getRoomsDesired(), rooms, m2Exercise.getTeachers());

		try {
			Assert.assertTrue(checkFeasibilityFunctions(ins.timetable, new int[14], true, true, 0));
		} catch (FeasibilityCheckException e) {
			Assert.fail();
		}
		
		rooms.add(ins.ro9);
		m2Exercise.edit(m2Exercise.getNumber(), m2Exercise.getFollowsTo(), m2Exercise.getResourcesNeeded(),
				m2Exercise.getResourcesForbidden(), m2Exercise.getRoomLocked(), m2Exercise.getRoomsDesired(), rooms, m2Exercise.getTeachers());
		
		int[] expectedChanges = new int[14];
		// For the exercise the excluded room is ins.ro9, and the second check again expects entry
		// 13 set to 1.
		expectedChanges[13] = 1;
		
		try {
			Assert.assertTrue(checkFeasibilityFunctions(ins.timetable, expectedChanges, true, false, 0));
		} catch (FeasibilityCheckException e) {
			Assert.fail();
		}
	}
	
	
	/**
	 * Use case: forbidden tutorial
	 * 
	 * Special case: 
	 * Tutorial forbidden in every room except one, then in all rooms.
	 * 
	 */
	@Test
	public final void c14_3() {
		IActivity m2Tutorial = ins.m2.getTutorialActivities().toArray(new IActivity[] {})[0]; 
		Set<IRoom> rooms = new HashSet<IRoom>();
		rooms.addAll(project.getRooms());
		rooms.remove(ins.ro15);
		
		m2Tutorial.edit(m2Tutorial.getNumber(), m2Tutorial.getFollowsTo(), m2Tutorial.getResourcesNeeded(),	
				m2Tutorial.getResourcesForbidden(), m2Tutorial.getRoomLocked(), m2Tutorial.getRoomsDesired(), rooms, m2Tutorial.getTeachers());

		try {
			Assert.assertTrue(checkFeasibilityFunctions(ins.timetable, new int[14], true, true, 0));
		} catch (FeasibilityCheckException e) {
			Assert.fail();
		}
		
		// For the tutorial the excluded room is ins.ro15, and adding it back leaves no project
		// room outside the forbidden set.
		rooms.add(ins.ro15);
		m2Tutorial.edit(m2Tutorial.getNumber(), m2Tutorial.getFollowsTo(), m2Tutorial.getResourcesNeeded(),
				m2Tutorial.getResourcesForbidden(), m2Tutorial.getRoomLocked(), m2Tutorial.getRoomsDesired(), rooms, m2Tutorial.getTeachers());
		
		int[] expectedChanges = new int[14];
		expectedChanges[13] = 1;
		
		try {
			Assert.assertTrue(checkFeasibilityFunctions(ins.timetable, expectedChanges, true, false, 0));
		} catch (FeasibilityCheckException e) {
			Assert.fail();
		}
	}
}
