package de.welvelia.themis.algorithm.feasibility.tcatest;

import de.welvelia.themis.database.interfaces.IActivity;

import org.junit.Assert;
import org.junit.Test;

/**
 * Both tests make m1ExAc1 follow the first m1 lecture, check a fresh timetable, then add timeslot
 * presets and expect six first-check violations.
 */
public class TimetableCreationTestC9 extends AbstractTimetableCreationTest {
	/*
	 * Die Nebenbedingung C9 prüft die Platzierung einer Activity,
	 * die einer anderen Activity folgt.
	 */
	@Test
	public final void c9_1() {
		// Umbenennen der Lectures
		IActivity m1Lecture1 = ins.m1.getLectureActivities().toArray(new IActivity[0])[0];
		
		
		// m1ExAc1 folgt auf m1Lecture1
		ins.m1ExAc1.edit(ins.m1ExAc1.getNumber(), m1Lecture1,
				ins.m1ExAc1.getResourcesNeeded(), ins.m1ExAc1.getResourcesForbidden(),
				ins.m1ExAc1.getRoomLocked(), ins.m1ExAc1.getRoomsDesired(), 
				ins.m1ExAc1.getRoomsForbidden(), ins.m1ExAc1.getTeachers());
		// Erstellen des Timetables
		startTimetableCreationAlgorithmAndWait();
		// Timetable prüfen
		try {
			Assert.assertTrue(checkFeasibilityFunctionsAndDeleteTimetable(ins.timetable, new int[14], true, true));
		} catch (FeasibilityCheckException e) {
			Assert.fail();
		}
		// Presets für m1Lecture1 auf ts1 und m1ExAc1 auf ts3 setzen
		db.createTimeslotLockedPreset(ins.ts1, m1Lecture1);
		// ts1 and ts3 are both presets; this run expects six first-check violations.
		db.createTimeslotLockedPreset(ins.ts3, ins.m1ExAc1);
		// Erstellen des Timetables
		startTimetableCreationAlgorithmAndWait();
		// Timetable prüfen
		try {
			int[] expected = new int[14];
			expected[0] = 6;
			Assert.assertTrue(checkFeasibilityFunctionsAndDeleteTimetable(ins.timetable, expected, false, true));
		} catch (FeasibilityCheckException e) {
			Assert.fail();
		}
	}

	/*
	 * Die Nebenbedingung C9 prüft die Platzierung einer Activity,
	 * die einer anderen Activity folgt.
	 */
	@Test
	public final void c9_2() {
		// Umbenennen der Lectures
		IActivity m1Lecture1 = ins.m1.getLectureActivities().toArray(new IActivity[0])[0];
		
		
		// Follows to other Activity
		ins.m1ExAc1.edit(ins.m1ExAc1.getNumber(), m1Lecture1,
				ins.m1ExAc1.getResourcesNeeded(), ins.m1ExAc1.getResourcesForbidden(),
				ins.m1ExAc1.getRoomLocked(), ins.m1ExAc1.getRoomsDesired(), 
				ins.m1ExAc1.getRoomsForbidden(), ins.m1ExAc1.getTeachers());
		// Create Timetable
		startTimetableCreationAlgorithmAndWait();
		// Check if m1Lecture1 is directly in front of m1ExAc1
		Assert.assertTrue(ins.timetable.getAppointment(m1Lecture1).getTimeslot().getHour() + 1 == 
			ins.timetable.getAppointment(ins.m1ExAc1).getTimeslot().getHour());
		// Check Timetable
		try {
			Assert.assertTrue(checkFeasibilityFunctionsAndDeleteTimetable(ins.timetable, new int[14], true, true));
		} catch (FeasibilityCheckException e) {
			Assert.fail();
		}

		// Add two additional Timeslots on day d2
		ins.ts7 = db.createTimeslot(ins.d2, 1);		
		// The new slots are stored in ts7 and ts8 of the fixture so they can be used by the
		// presets below.
		ins.ts8 = db.createTimeslot(ins.d2, 2);		
		// Lock Presets Lecture to ts1 and m1ExAc1 to ts8
		db.createTimeslotLockedPreset(ins.ts1, m1Lecture1);
		// The lecture is locked to ts1 and the exercise to ts8 on day d2.
		db.createTimeslotLockedPreset(ins.ts8, ins.m1ExAc1);
		
		// Create Timetable
		startTimetableCreationAlgorithmAndWait();
		// Check Timetable
		try {
			int[] expected = new int[14];
			expected[0] = 6;
			Assert.assertTrue(checkFeasibilityFunctionsAndDeleteTimetable(ins.timetable, expected, false, true));
		} catch (FeasibilityCheckException e) {
			Assert.fail();
		}		
	}
}
