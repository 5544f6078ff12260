package de.welvelia.themis.algorithm.feasibility.tcatest;

import de.welvelia.themis.database.interfaces.IActivity;
import de.welvelia.themis.database.interfaces.ITeacher;
import de.welvelia.themis.database.interfaces.ITimeslot;

import java.util.HashSet;
import java.util.Set;

import org.junit.Assert;
import org.junit.Test;

/**
 * Each test runs the creation algorithm twice: first on the fixture as given, where no feasibility
 * check may report a violation, then again after a teacher lock and a timeslot preset have been
 * added, where exactly six violations of the first check are expected.
 */
public class TimetableCreationTestC7 extends AbstractTimetableCreationTest {
	/*
	 * Prüft die Nebenbedingung, dass zwei Lectures verschiedener Module
	 * parallel plaziert werden dürfen, falls diese von 2 verschiedenen
	 * Teachern abgehalten werden.
	 */
	@Test
	public final void c7_1() {
		// Umbenennen der Lectures
		IActivity m1Lecture = ins.m1.getLectureActivities().toArray(new IActivity[0])[0];
		// Only the first element of each set is used, so the module needs at least one lecture, or
		// the index throws ArrayIndexOutOfBoundsException.
		IActivity m2Lecture = ins.m2.getLectureActivities().toArray(new IActivity[0])[0];
				
		// die Teacher der verschiedenen Lectures umsetzen
		Set<ITeacher> te1Zz = new HashSet<ITeacher>();
		te1Zz.add(ins.te1);
		// All other fields are passed back unchanged, so only the teacher set is replaced and the
		// lecture is held by te1 alone.
		m1Lecture.edit(m1Lecture.getNumber(), m1Lecture.getFollowsTo(),
				m1Lecture.getResourcesNeeded(), m1Lecture
						.getResourcesForbidden(), m1Lecture
						.getRoomLocked(), m1Lecture
						.getRoomsDesired(), m1Lecture
						.getRoomsForbidden(), te1Zz);
		Set<ITeacher> te2Zz = new HashSet<ITeacher>();
		te2Zz.add(ins.te2);
		// With te2 as sole teacher of the second lecture, the two activities share no teacher and
		// may overlap in time.
		m2Lecture.edit(m2Lecture.getNumber(), m2Lecture.getFollowsTo(),
				m2Lecture.getResourcesNeeded(), m2Lecture
						.getResourcesForbidden(), m2Lecture.getRoomLocked(),
				m2Lecture.getRoomsDesired(), m2Lecture.getRoomsForbidden(),
				te2Zz);		
		
		// Timetable generieren und prüfen
		startTimetableCreationAlgorithmAndWait();
		try {
			// An all-zero array of fourteen counters means no check may report a violation; the
			// two flags differ from the second run only in the first one, which is true here.
			Assert.assertTrue(checkFeasibilityFunctionsAndDeleteTimetable(ins.timetable, new int[14], true, true));
		} catch (FeasibilityCheckException e) {
			// A FeasibilityCheckException fails the test outright instead of counting as a result.
			Assert.fail();
		}

		// Sperren des Timeslots 
		Set<ITimeslot> te1TsU = new HashSet<ITimeslot>();
		// The first argument keeps the undesired timeslots as they are, so ts1 is put into the
		// last set only.
		te1TsU.add(ins.ts1);
		// This runs after the first check, so that check saw te1 without the blocked slot.
		ins.te1.edit(ins.te1.getName(), 
				ins.te1.getMaxActivitiesPerDay(), ins.te1.getMaxDaysPerWeek(), 
				ins.te1.getDaysSequenced(), ins.te1.getTimeslotsUndesired(), 
				te1TsU);
		// Activity von te1 auf den gesperrten Timeslot festlegen
		db.createTimeslotLockedPreset(ins.ts1, m1Lecture);		
		
		// Timetable erneut generieren und prüfen
		startTimetableCreationAlgorithmAndWait();
		try {
			int[] expected = new int[14];
			// Only index 0 is nonzero: six violations in the first check, zero in the other
			// thirteen, while the first flag changes to false.
			expected[0] = 6;
			Assert.assertTrue(checkFeasibilityFunctionsAndDeleteTimetable(ins.timetable, expected, false, true));
		} catch (FeasibilityCheckException e) {
			Assert.fail();
		}
	}

	
	
	/*
	 * Prüft die Nebenbedingung, dass eine Lectures parallel zu einem Excercise 
	 * eines anderen Moduls plaziert werden kann, wobei diese von unterschiedlichen 
	 * Teacher abgehalten werden.
	 */
	@Test
	public final void c7_2() {
		// Umbenennen von Activities
		IActivity m1Lecture = ins.m1.getLectureActivities().toArray(new IActivity[0])[0];
		// The set order is not fixed, so with several exercises the one chosen may differ between
		// runs.
		IActivity m2Excersize = ins.m2.getExerciseActivities().toArray(new IActivity[0])[0];
		
		// die Teacher der verschiedenen Activities umsetzen
		Set<ITeacher> te1Zz = new HashSet<ITeacher>();
		te1Zz.add(ins.te1);
		m1Lecture.edit(m1Lecture.getNumber(), m1Lecture.getFollowsTo(),
				m1Lecture.getResourcesNeeded(), m1Lecture
						.getResourcesForbidden(), m1Lecture
						.getRoomLocked(), m1Lecture
						.getRoomsDesired(), m1Lecture
						.getRoomsForbidden(), te1Zz);
		Set<ITeacher> te2Zz = new HashSet<ITeacher>();
		te2Zz.add(ins.te2);
		// Only the teacher set changes here, so the exercise keeps its number, successor and room
		// settings.
		m2Excersize.edit(m2Excersize.getNumber(), m2Excersize.getFollowsTo(),
				m2Excersize.getResourcesNeeded(), m2Excersize
						.getResourcesForbidden(), m2Excersize.getRoomLocked(),
						m2Excersize.getRoomsDesired(), m2Excersize.getRoomsForbidden(),
				te2Zz);		
		
		// Timetable generieren und prüfen
		startTimetableCreationAlgorithmAndWait();
		try {
			Assert.assertTrue(checkFeasibilityFunctionsAndDeleteTimetable(ins.timetable, new int[14], true, true));
		} catch (FeasibilityCheckException e) {
			Assert.fail();
		}

		// Sperren des Timeslots 
		Set<ITimeslot> te1TsU = new HashSet<ITimeslot>();
		// ts1 is also the slot that the preset below puts the lecture into, so the preset and the
		// teacher lock refer to the same slot.
		te1TsU.add(ins.ts1);
		ins.te1.edit(ins.te1.getName(), 
				ins.te1.getMaxActivitiesPerDay(), ins.te1.getMaxDaysPerWeek(), 
				ins.te1.getDaysSequenced(), ins.te1.getTimeslotsUndesired(), 
				te1TsU);
		// Activity von te1 auf den gesperrten Timeslot festlegen
		db.createTimeslotLockedPreset(ins.ts1, m1Lecture);		
		
		// Timetable erneut generieren und prüfen
		startTimetableCreationAlgorithmAndWait();
		try {
			int[] expected = new int[14];
			// The same six first-check violations are expected as for two lectures, so the kind of
			// activity does not change the result.
			expected[0] = 6;
			Assert.assertTrue(checkFeasibilityFunctionsAndDeleteTimetable(ins.timetable, expected, false, true));
		} catch (FeasibilityCheckException e) {
			Assert.fail();
		}
	}

	/*
	 * Prüft die Nebenbedingung, dass eine Lectures parallel zu einem Tutorial 
	 * eines anderen Moduls plaziert werden kann, wobei diese von unterschiedlichen 
	 * Teacher abgehalten werden.
	 */
	@Test
	public final void c7_3() {
		// Umbenennen von Activities
		IActivity m1Lecture = ins.m1.getLectureActivities().toArray(new IActivity[0])[0];
		// The lecture and the tutorial belong to different modules, so the constraint checked is
		// between modules, not within one.
		IActivity m2Tutorial = ins.m2.getTutorialActivities().toArray(new IActivity[0])[0];
		
		// die Teacher der verschiedenen Activities umsetzen
		Set<ITeacher> te1Zz = new HashSet<ITeacher>();
		te1Zz.add(ins.te1);
		m1Lecture.edit(m1Lecture.getNumber(), m1Lecture.getFollowsTo(),
				m1Lecture.getResourcesNeeded(), m1Lecture
						.getResourcesForbidden(), m1Lecture
						.getRoomLocked(), m1Lecture
						.getRoomsDesired(), m1Lecture
						.getRoomsForbidden(), te1Zz);
		Set<ITeacher> te2Zz = new HashSet<ITeacher>();
		te2Zz.add(ins.te2);
		m2Tutorial.edit(m2Tutorial.getNumber(), m2Tutorial.getFollowsTo(),
				m2Tutorial.getResourcesNeeded(), m2Tutorial
						.getResourcesForbidden(), m2Tutorial.getRoomLocked(),
				m2Tutorial.getRoomsDesired(), m2Tutorial.getRoomsForbidden(),
				te2Zz);		
		
		// Timetable generieren und prüfen
		startTimetableCreationAlgorithmAndWait();
		try {
			Assert.assertTrue(checkFeasibilityFunctionsAndDeleteTimetable(ins.timetable, new int[14], true, true));
		} catch (FeasibilityCheckException e) {
			Assert.fail();
		}

		// Sperren des Timeslots 
		Set<ITimeslot> te1TsU = new HashSet<ITimeslot>();
		// ts1 is also used for the preset below, so lock and preset meet on the same slot.
		te1TsU.add(ins.ts1);
		ins.te1.edit(ins.te1.getName(), 
				ins.te1.getMaxActivitiesPerDay(), ins.te1.getMaxDaysPerWeek(), 
				ins.te1.getDaysSequenced(), ins.te1.getTimeslotsUndesired(), 
				te1TsU);
		// Activity von te1 auf den gesperrten Timeslot festlegen
		db.createTimeslotLockedPreset(ins.ts1, m1Lecture);		
		
		// Timetable erneut generieren und prüfen
		startTimetableCreationAlgorithmAndWait();
		try {
			int[] expected = new int[14];
			expected[0] = 6;
			Assert.assertTrue(checkFeasibilityFunctionsAndDeleteTimetable(ins.timetable, expected, false, true));
		} catch (FeasibilityCheckException e) {
			Assert.fail();
		}
	}

	/*
	 * Prüft die Nebenbedingung, dass 2 Exercises verschiedener Module parallel plaziert 
	 * werden dürfen, falls diese von 2 verschiedenen Teachern abgehalten werden.
	 */
	@Test
	public final void c7_4() {
		// Umbenennen der Activities
		IActivity m1Excersize = ins.m1.getExerciseActivities().toArray(new IActivity[0])[0];
		// Both exercises come from different modules; a module without exercises makes the index
		// throw.
		IActivity m2Excersize = ins.m2.getExerciseActivities().toArray(new IActivity[0])[0];
		
		// die Teacher der verschiedenen Activities umsetzen
		Set<ITeacher> te1Zz = new HashSet<ITeacher>();
		te1Zz.add(ins.te1);
		m1Excersize.edit(m1Excersize.getNumber(), m1Excersize.getFollowsTo(),
				m1Excersize.getResourcesNeeded(), m1Excersize
						.getResourcesForbidden(), m1Excersize
						.getRoomLocked(), m1Excersize
						.getRoomsDesired(), m1Excersize
						.getRoomsForbidden(), te1Zz);
		Set<ITeacher> te2Zz = new HashSet<ITeacher>();
		te2Zz.add(ins.te2);
		m2Excersize.edit(m2Excersize.getNumber(), m2Excersize.getFollowsTo(),
				m2Excersize.getResourcesNeeded(), m2Excersize
						.getResourcesForbidden(), m2Excersize.getRoomLocked(),
						m2Excersize.getRoomsDesired(), m2Excersize.getRoomsForbidden(),
				te2Zz);		
		
		// Timetable generieren und prüfen
		startTimetableCreationAlgorithmAndWait();
		try {
			Assert.assertTrue(checkFeasibilityFunctionsAndDeleteTimetable(ins.timetable, new int[14], true, true));
		} catch (FeasibilityCheckException e) {
			Assert.fail();
		}

		// Sperren des Timeslots 
		Set<ITimeslot> te1TsU = new HashSet<ITimeslot>();
		// Unlike the lecture cases, the slot ts6 is used here for both the teacher lock and the
		// preset.
		te1TsU.add(ins.ts6);
		ins.te1.edit(ins.te1.getName(), 
				ins.te1.getMaxActivitiesPerDay(), ins.te1.getMaxDaysPerWeek(), 
				ins.te1.getDaysSequenced(), ins.te1.getTimeslotsUndesired(), 
				te1TsU);
		// Activity von te1 auf den gesperrten Timeslot festlegen
		db.createTimeslotLockedPreset(ins.ts6, m1Excersize);		
		
		// Timetable erneut generieren und prüfen
		startTimetableCreationAlgorithmAndWait();
		try {
			int[] expected = new int[14];
			expected[0] = 6;
			Assert.assertTrue(checkFeasibilityFunctionsAndDeleteTimetable(ins.timetable, expected, false, true));
		} catch (FeasibilityCheckException e) {
			Assert.fail();
		}
	}

	/* Prüft die Nebenbedingung, welche besagt, dass 2 Tutorials verschiedener 
	 * Module parallel plaziert werden dürfen, falls diese von 2 
	 * verschiedenen Teachern abgehalten werden. 
	 */
	@Test
	public final void c7_5() {
		// Umbenennen der Activities
		IActivity m1Tutorial = ins.m1.getTutorialActivities().toArray(new IActivity[0])[0];
		// Both tutorials come from different modules; a module without tutorials makes the index
		// throw.
		IActivity m2Tutorial = ins.m2.getTutorialActivities().toArray(new IActivity[0])[0];
		
		// die Teacher der verschiedenen Activities umsetzen
		Set<ITeacher> te1Zz = new HashSet<ITeacher>();
		te1Zz.add(ins.te1);
		m1Tutorial.edit(m1Tutorial.getNumber(), m1Tutorial.getFollowsTo(),
				m1Tutorial.getResourcesNeeded(), m1Tutorial
						.getResourcesForbidden(), m1Tutorial
						.getRoomLocked(), m1Tutorial
						.getRoomsDesired(), m1Tutorial
						.getRoomsForbidden(), te1Zz);
		Set<ITeacher> te2Zz = new HashSet<ITeacher>();
		te2Zz.add(ins.te2);
		m2Tutorial.edit(m2Tutorial.getNumber(), m2Tutorial.getFollowsTo(),
				m2Tutorial.getResourcesNeeded(), m2Tutorial
						.getResourcesForbidden(), m2Tutorial.getRoomLocked(),
						m2Tutorial.getRoomsDesired(), m2Tutorial.getRoomsForbidden(),
				te2Zz);		
		
		// Timetable generieren und prüfen
		startTimetableCreationAlgorithmAndWait();
		try {
			Assert.assertTrue(checkFeasibilityFunctionsAndDeleteTimetable(ins.timetable, new int[14], true, true));
		} catch (FeasibilityCheckException e) {
			Assert.fail();
		}

		// Sperren des Timeslots 
		Set<ITimeslot> te1TsU = new HashSet<ITimeslot>();
		// ts6 must match the slot given to the preset below.
		te1TsU.add(ins.ts6);
		ins.te1.edit(ins.te1.getName(), 
				ins.te1.getMaxActivitiesPerDay(), ins.te1.getMaxDaysPerWeek(), 
				ins.te1.getDaysSequenced(), ins.te1.getTimeslotsUndesired(), 
				te1TsU);
		// Activity von te1 auf den gesperrten Timeslot festlegen
		db.createTimeslotLockedPreset(ins.ts6, m1Tutorial);		
		
		// Timetable erneut generieren und prüfen
		startTimetableCreationAlgorithmAndWait();
		try {
			int[] expected = new int[14];
			expected[0] = 6;
			Assert.assertTrue(checkFeasibilityFunctionsAndDeleteTimetable(ins.timetable, expected, false, true));
		} catch (FeasibilityCheckException e) {
			Assert.fail();
		}
	}

	/*
	 * Prüft die Nebenbedingung, dass eine Exercise parallel zu einem Tutorial 
	 * eines anderen Moduls plaziert werden kann, wobei diese von unterschiedlichen 
	 * Teacher abgehalten werden.
	 */
	 @Test
	 public final void c7_6() {
		// Umbenennen von Activities
		IActivity m1Excersize = ins.m1.getExerciseActivities().toArray(new IActivity[0])[0];
		// The exercise of m1 gets te1, the tutorial of m2 gets te2, so no teacher is shared.
		IActivity m2Tutorial = ins.m2.getTutorialActivities().toArray(new IActivity[0])[0];
		
		// die Teacher der verschiedenen Activities umsetzen
		Set<ITeacher> te1Zz = new HashSet<ITeacher>();
		te1Zz.add(ins.te1);
		m1Excersize.edit(m1Excersize.getNumber(), m1Excersize.getFollowsTo(),
				m1Excersize.getResourcesNeeded(), m1Excersize
						.getResourcesForbidden(), m1Excersize.getRoomLocked(),
						m1Excersize.getRoomsDesired(), m1Excersize.getRoomsForbidden(),
				te1Zz);
		Set<ITeacher> te2Zz = new HashSet<ITeacher>();
		te2Zz.add(ins.te2);
		m2Tutorial.edit(m2Tutorial.getNumber(), m2Tutorial.getFollowsTo(),
				m2Tutorial.getResourcesNeeded(), m2Tutorial
						.getResourcesForbidden(), m2Tutorial.getRoomLocked(),
				m2Tutorial.getRoomsDesired(), m2Tutorial.getRoomsForbidden(),
				te2Zz);		
		
		// Timetable generieren und prüfen
		startTimetableCreationAlgorithmAndWait();
		try {
			Assert.assertTrue(checkFeasibilityFunctionsAndDeleteTimetable(ins.timetable, new int[14], true, true));
		} catch (FeasibilityCheckException e) {
			Assert.fail();
		}

		// Sperren des Timeslots 
		Set<ITimeslot> te1TsU = new HashSet<ITimeslot>();
		// ts6 is put into the last set of te1 only; any slots already in that set are dropped.
		te1TsU.add(ins.ts6);
		ins.te1.edit(ins.te1.getName(), 
				ins.te1.getMaxActivitiesPerDay(), ins.te1.getMaxDaysPerWeek(), 
				ins.te1.getDaysSequenced(), ins.te1.getTimeslotsUndesired(), 
				te1TsU);
		// Activity von te1 auf den gesperrten Timeslot festlegen
		db.createTimeslotLockedPreset(ins.ts6, m1Excersize);		
		
		// Timetable erneut generieren und prüfen
		startTimetableCreationAlgorithmAndWait();
		try {
			int[] expected = new int[14];
			expected[0] = 6;
			Assert.assertTrue(checkFeasibilityFunctionsAndDeleteTimetable(ins.timetable, expected, false, true));
		} catch (FeasibilityCheckException e) {
			Assert.fail();
		}
	}
}
