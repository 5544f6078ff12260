package de.welvelia.themis.algorithm.feasibility.tcatest;

import de.welvelia.themis.database.interfaces.IActivity;
import de.welvelia.themis.database.interfaces.ITimeslot;

import java.util.HashSet;
import java.util.Set;

import org.junit.Assert;
import org.junit.Test;

/**
 * Each test first expects a violation-free timetable, then restricts ro1 to one slot, locks one
 * activity into that room and slot, and expects six first-check violations.
 */
public class TimetableCreationTestC8 extends AbstractTimetableCreationTest {
	/*
	 * Die Nebenbedingung C8 sagt aus, dass verschiedene Activities eines Moduls, 
	 * welche parallel plaziert werden können, in verschiedenen Rooms abgehalten 
	 * werden dürfen.
	 */
	@Test
	public final void c8_1() {
		// Umbenennen der Lectures
		IActivity m1Lecture = ins.m1.getLectureActivities().toArray(new IActivity[0])[0];
				
		/* Erstellen des Timetables
		 */
		startTimetableCreationAlgorithmAndWait();
		// Timetable überprüfen
		try {
			Assert.assertTrue(checkFeasibilityFunctionsAndDeleteTimetable(ins.timetable, new int[14], true, true));
		} catch (FeasibilityCheckException e) {
			Assert.fail();
		}

		/* Sperren des Timeslots ts1 für 'ro1'.
		 * Preset für m1Lecture erstellen.
		 */
		Set<ITimeslot> r1TsU = new HashSet<ITimeslot>();
		// Starting from every project timeslot and removing ts1 leaves every slot but ts1 in the
		// set passed to the room.
		r1TsU.addAll(project.getTimeslots());
		r1TsU.remove(ins.ts1);
		// Penalty, capacity and resources are passed back unchanged, so only the room's timeslot
		// set is altered.
		ins.ro1.edit(ins.ro1.getName(), ins.ro1.getPenalty(), ins.ro1.getCapacity(), 
				r1TsU, ins.ro1.getResources());
		// Room 'ro1' für die Activity festlegen
		makeRoomLocked(m1Lecture, ins.ro1);
		// Preset für m1Lecture setzen
		db.createTimeslotLockedPreset(ins.ts1, m1Lecture);		

		/* Erstellen des Timetables
		 */
		startTimetableCreationAlgorithmAndWait();
		// Timetable überprüfen		
		try {
			int[] expected = new int[14];
			expected[0] = 6;
			Assert.assertTrue(checkFeasibilityFunctionsAndDeleteTimetable(ins.timetable, expected, false, true));
		} catch (FeasibilityCheckException e) {
			Assert.fail();
		}
	}
	
	/*
	 * Die Nebenbedingung C8 sagt aus, dass verschiedene Activities eines Moduls, 
	 * welche parallel plaziert werden können, in verschiedenen Rooms abgehalten 
	 * werden dürfen.
	 */
	@Test
	public final void c8_2() {
		// Umbenennen der Excersize
		IActivity m2Exercise = ins.m2.getExerciseActivities().toArray(new IActivity[0])[0];

		/* Erstellen des Timetables
		 */
		startTimetableCreationAlgorithmAndWait();
		// Timetable überprüfen
		try {
			Assert.assertTrue(checkFeasibilityFunctionsAndDeleteTimetable(ins.timetable, new int[14], true, true));
		} catch (FeasibilityCheckException e) {
			Assert.fail();
		}
		
		/* Sperren des Timeslots ts1 für 'ro1'.
		 * Preset für m2Exercise erstellen.
		 */
		Set<ITimeslot> r1TsU = new HashSet<ITimeslot>();
		r1TsU.addAll(project.getTimeslots());
		r1TsU.remove(ins.ts1);
		// Same room edit as in the lecture case, now applied before an exercise is locked to ro1.
		ins.ro1.edit(ins.ro1.getName(), ins.ro1.getPenalty(), ins.ro1.getCapacity(), 
				r1TsU, ins.ro1.getResources());
		// Room 'ro1' für die Activity festlegen
		makeRoomLocked(m2Exercise, ins.ro1);
		// Erstellung des Presets nur für m2Exercise
		db.createTimeslotLockedPreset(ins.ts1, m2Exercise);		

		/* Erstellen des Timetables
		 */
		startTimetableCreationAlgorithmAndWait();
		// Timetable überprüfen		
		try {
			int[] expected = new int[14];
			expected[0] = 6;
			Assert.assertTrue(checkFeasibilityFunctionsAndDeleteTimetable(ins.timetable, expected, false, true));
		} catch (FeasibilityCheckException e) {
			Assert.fail();
		}
	}

	/*
	 * Die Nebenbedingung C8 sagt aus, dass verschiedene Activities eines Moduls, 
	 * welche parallel plaziert werden können, in verschiedenen Rooms abgehalten 
	 * werden dürfen.
	 */
	@Test
	public final void c8_3() {
		// Umbenennen des Tutorials
		IActivity m2Tutorial = ins.m2.getTutorialActivities().toArray(new IActivity[0])[0];
			
		/* Erstellen des Timetables
		 */
		startTimetableCreationAlgorithmAndWait();
		// Timetable überprüfen
		try {
			Assert.assertTrue(checkFeasibilityFunctionsAndDeleteTimetable(ins.timetable, new int[14], true, true));
		} catch (FeasibilityCheckException e) {
			Assert.fail();
		}
		
		/* Sperren des Timeslots ts1 für 'ro1'.
		 * Preset für m2Tutorial erstellen.
		 */
		Set<ITimeslot> r1TsU = new HashSet<ITimeslot>();
		r1TsU.addAll(project.getTimeslots());
		r1TsU.remove(ins.ts1);
		// Same room edit as before, applied before a tutorial is locked to ro1.
		ins.ro1.edit(ins.ro1.getName(), ins.ro1.getPenalty(), ins.ro1.getCapacity(), 
				r1TsU, ins.ro1.getResources());
		// Room 'ro1' für die Activity festlegen
		makeRoomLocked(m2Tutorial, ins.ro1);
		// Erstellung des Presets nur für m2Tutorial
		db.createTimeslotLockedPreset(ins.ts1, m2Tutorial);		

		/* Erstellen des Timetables
		 */
		startTimetableCreationAlgorithmAndWait();
		// Timetable überprüfen		
		try {
			int[] expected = new int[14];
			expected[0] = 6;
			Assert.assertTrue(checkFeasibilityFunctionsAndDeleteTimetable(ins.timetable, expected, false, true));
		} catch (FeasibilityCheckException e) {
			Assert.fail();
		}
	}
}
