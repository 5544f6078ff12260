/*
 * Runs the timetable creation algorithm against block-related scenarios, and every test follows
 * the same two-phase pattern. A test first reshapes the shared fixture held in ins: student s1's
 * mandatory and optional CSC preferences, module settings, the block values of exercises and
 * tutorials, and in two tests an extra lecture activity. It then runs the algorithm and requires
 * the feasibility check to pass with a fresh fourteen-entry array and the flags true, true. Next
 * it locks two chosen activities to the same timeslot ins.ts1, runs the algorithm again and checks
 * once more. In most tests that second check sets slot 0 of the array to 6 or 7 and the first flag
 * to false; in c3_12, c3_30, c3_36 and c3_6 it repeats the baseline arguments.
 */
package de.welvelia.themis.algorithm.feasibility.tcatest;

import de.welvelia.themis.database.interfaces.IActivity;
import de.welvelia.themis.database.interfaces.IExercise;
import de.welvelia.themis.database.interfaces.IModule;
import de.welvelia.themis.database.interfaces.IOptionalCSCPreferences;
import de.welvelia.themis.database.interfaces.ITeacher;
import de.welvelia.themis.database.interfaces.ITutorial;

import java.util.HashSet;
import java.util.Set;

import org.junit.Assert;
import org.junit.Test;

/**
 * ins, db and both helper methods are used without being declared here, so they come from
 * AbstractTimetableCreationTest. The tests differ only in the edits made before the first run and
 * in which two activities are locked together before the second run.
 */
public class TimetableCreationTestC3 extends AbstractTimetableCreationTest {

	/**
	 * Locks two activities of m1's lecture into ts1 while m1 is s1's only mandatory module: the
	 * fixture's first one and a newly created one. After locking, the second check expects 7 in
	 * slot 0 and false as the first flag; c3_5 expects the same result with m1 given an optional
	 * block instead.
	 */
	@Test
	public final void c3_1() {
		// Concurrently scheduled events must not be in one block!
		Set<IModule> moduleSet = new HashSet<IModule>();
		// The mandatory preferences are rewritten with their current minimum and maximum block
		// sizes, so the only thing that changes is the module set, which becomes {m1}.
		moduleSet.add(ins.m1);
		ins.s1.getMandatoryCSCPreferences().edit(ins.s1.getMandatoryCSCPreferences().getBlockSizeMin(),
				ins.s1.getMandatoryCSCPreferences().getBlockSizeMax(), moduleSet);

		// m1's lecture gets a second activity with its own teacher
		IActivity im1LectureAc1 = ins.m1.getLectureActivities().toArray(new IActivity[0])[0];
		// createActivity with the value 2 adds a second activity to m1's lecture. It exists before
		// the first run, so the algorithm schedules it in both runs, and it is one of the two
		// activities locked later.
		IActivity im1LectureAc2 = ins.db.createActivity(ins.m1.getLecture(), 2);
		Set<ITeacher> im1LectureAc2Teachers = new HashSet<ITeacher>();
		// The new teacher set holds only te1; it is handed to edit below in place of the
		// activity's current teachers.
		im1LectureAc2Teachers.add(ins.te1);
		// Every other argument is read back from the activity itself, so this call changes only
		// the teacher set.
		im1LectureAc2.edit(im1LectureAc2.getNumber(), im1LectureAc2.getFollowsTo(), im1LectureAc2.getResourcesNeeded(),
				im1LectureAc2.getResourcesForbidden(), im1LectureAc2.getRoomLocked(), im1LectureAc2.getRoomsDesired(),
				im1LectureAc2.getRoomsForbidden(), im1LectureAc2Teachers);

		// The first run comes before any timeslot lock is created, so its result reflects only the
		// edits above.
		startTimetableCreationAlgorithmAndWait();
		try {
			// new int[14] starts with every entry zero by Java default; this array and the flags
			// true, true form the baseline used for the first check in every test.
			Assert.assertTrue(checkFeasibilityFunctionsAndDeleteTimetable(ins.timetable, new int[14], true, true));
		} catch (FeasibilityCheckException e) {
			// A caught FeasibilityCheckException is reported through Assert.fail() with no
			// message, so the test output does not show the exception's cause.
			Assert.fail();
		}

		// Both lecture activities are locked to the same timeslot ts1 before the algorithm is
		// started again on the changed data.
		db.createTimeslotLockedPreset(ins.ts1, im1LectureAc1);
		db.createTimeslotLockedPreset(ins.ts1, im1LectureAc2);

		startTimetableCreationAlgorithmAndWait();
		try {
			// A fresh fourteen-entry array again; only index 0 is set, so every other slot stays
			// zero as in the baseline.
			int[] expected = new int[14];
			expected[0] = 7;
			// Compared with the first check, the first flag is false and slot 0 holds the value
			// set just above.
			Assert.assertTrue(checkFeasibilityFunctionsAndDeleteTimetable(ins.timetable, expected, false, true));
		} catch (FeasibilityCheckException e) {
			Assert.fail();
		}

	}

	/**
	 * Locks m1's lecture activity together with m2's exercise activity. m1 is s1's only mandatory
	 * module and m2 carries an optional preference with a block of 1, and slot 0 is expected to be
	 * 6 after locking.
	 */
	@Test
	public final void c3_10() {
		// Concurrently scheduled events must not be in one block!
		Set<IModule> moduleSet = new HashSet<IModule>();
		// The mandatory module set for s1 becomes {m1}; m2 is configured through the optional
		// preference below instead.
		moduleSet.add(ins.m1);
		ins.s1.getMandatoryCSCPreferences().edit(ins.s1.getMandatoryCSCPreferences().getBlockSizeMin(),
				ins.s1.getMandatoryCSCPreferences().getBlockSizeMax(), moduleSet);

		// createOptionalCSCPreferences links s1 to m2, and createBlock attaches a block with the
		// value 1 to that preference object.
		IOptionalCSCPreferences s0OptPref = db.createOptionalCSCPreferences(ins.s1, ins.m2);
		db.createBlock(s0OptPref, 1);

		// toArray(new IActivity[0])[0] takes the first element in the collection's iteration
		// order; an empty collection would make it throw ArrayIndexOutOfBoundsException before the
		// algorithm runs.
		IActivity im1LectureAc1 = ins.m1.getLectureActivities().toArray(new IActivity[0])[0];
		IActivity im2ExerciseAc1 = ins.m2.getExerciseActivities().toArray(new IActivity[0])[0];
		// The exercise keeps its own number but receives m2's lecture getBlocks() value. It is
		// fetched twice through toArray, so the call relies on both fetches yielding the same
		// first exercise.
		ins.m2.getExercises().toArray(new IExercise[0])[0].edit(ins.m2.getExercises().toArray(new IExercise[0])[0]
				.getNumber(), ins.m2.getLecture().getBlocks());
		// Only the first argument of m2.edit changes, to 3; the name and the planning flag are
		// passed back unchanged.
		ins.m2.edit(3, ins.m2.getName(), ins.m2.isPlanningEnabled());
		startTimetableCreationAlgorithmAndWait();
		try {
			Assert.assertTrue(checkFeasibilityFunctionsAndDeleteTimetable(ins.timetable, new int[14], true, true));
		} catch (FeasibilityCheckException e) {
			Assert.fail();
		}

		// The locked pair comes from two different modules: a lecture activity of m1 and an
		// exercise activity of m2.
		db.createTimeslotLockedPreset(ins.ts1, im1LectureAc1);
		db.createTimeslotLockedPreset(ins.ts1, im2ExerciseAc1);

		startTimetableCreationAlgorithmAndWait();
		try {
			int[] expected = new int[14];
			// Slot 0 is expected to be 6 here, against 7 in c3_1, where both locked activities
			// belong to m1's lecture.
			expected[0] = 6;
			Assert.assertTrue(checkFeasibilityFunctionsAndDeleteTimetable(ins.timetable, expected, false, true));
		} catch (FeasibilityCheckException e) {
			Assert.fail();
		}
	}

	/**
	 * Gives m2 an optional block of 1 without touching s1's mandatory modules, then locks two
	 * activities of m2 into ts1: its lecture activity and its exercise activity.
	 */
	@Test
	public final void c3_11() {
		IOptionalCSCPreferences s0OptPref = db.createOptionalCSCPreferences(ins.s1, ins.m2);
		db.createBlock(s0OptPref, 1);

		// m2 is edited here before its activities are fetched, while c3_10 fetches first; neither
		// order changes which activities are locked.
		ins.m2.edit(3, ins.m2.getName(), ins.m2.isPlanningEnabled());

		IActivity im2LectureAc1 = ins.m2.getLectureActivities().toArray(new IActivity[0])[0];
		IActivity im2ExerciseAc1 = ins.m2.getExerciseActivities().toArray(new IActivity[0])[0];
		// m2's first exercise takes m2's lecture blocks value, so the lecture and the exercise
		// that are locked together share it.
		ins.m2.getExercises().toArray(new IExercise[0])[0].edit(ins.m2.getExercises().toArray(new IExercise[0])[0]
				.getNumber(), ins.m2.getLecture().getBlocks());
		startTimetableCreationAlgorithmAndWait();
		try {
			Assert.assertTrue(checkFeasibilityFunctionsAndDeleteTimetable(ins.timetable, new int[14], true, true));
		} catch (FeasibilityCheckException e) {
			Assert.fail();
		}

		// Both locks target m2, so this test differs from c3_10 only in the source of the lecture
		// activity and in the untouched mandatory set.
		db.createTimeslotLockedPreset(ins.ts1, im2LectureAc1);
		db.createTimeslotLockedPreset(ins.ts1, im2ExerciseAc1);

		startTimetableCreationAlgorithmAndWait();
		try {
			int[] expected = new int[14];
			// Same post-lock expectation as c3_10: 6 in slot 0 and false as the first flag.
			expected[0] = 6;
			Assert.assertTrue(checkFeasibilityFunctionsAndDeleteTimetable(ins.timetable, expected, false, true));
		} catch (FeasibilityCheckException e) {
			Assert.fail();
		}

	}

	/**
	 * Empties s1's mandatory module set, gives m1 and m2 the first edit argument 5 and an optional
	 * block of 1 each, and locks m1's lecture with m2's exercise. Here the second check must pass
	 * with exactly the baseline arguments.
	 */
	@Test
	public final void c3_12() {
		// Passing an empty HashSet removes every module from the mandatory set while the block
		// size limits stay as they were.
		ins.s1.getMandatoryCSCPreferences().edit(ins.s1.getMandatoryCSCPreferences().getBlockSizeMin(),
				ins.s1.getMandatoryCSCPreferences().getBlockSizeMax(), new HashSet<IModule>());

		// Both modules get 5 as the first edit argument; the other tests that edit a module this
		// way use 3 and edit only m2.
		ins.m1.edit(5, ins.m1.getName(), ins.m1.isPlanningEnabled());
		ins.m2.edit(5, ins.m2.getName(), ins.m2.isPlanningEnabled());

		// Each module gets its own optional preference object, each with its own block of 1.
		IOptionalCSCPreferences s0OptPref1 = db.createOptionalCSCPreferences(ins.s1, ins.m1);
		db.createBlock(s0OptPref1, 1);
		IOptionalCSCPreferences s0OptPref2 = db.createOptionalCSCPreferences(ins.s1, ins.m2);
		db.createBlock(s0OptPref2, 1);

		IActivity im1LectureAc1 = ins.m1.getLectureActivities().toArray(new IActivity[0])[0];
		IActivity im2ExerciseAc1 = ins.m2.getExerciseActivities().toArray(new IActivity[0])[0];
		// Each module's first exercise is given its own module's lecture blocks value, keeping the
		// exercise number.
		ins.m1.getExercises().toArray(new IExercise[0])[0].edit(ins.m1.getExercises().toArray(new IExercise[0])[0].getNumber(),
				ins.m1.getLecture().getBlocks());
		ins.m2.getExercises().toArray(new IExercise[0])[0].edit(ins.m2.getExercises().toArray(new IExercise[0])[0].getNumber(),
				ins.m2.getLecture().getBlocks());
		startTimetableCreationAlgorithmAndWait();
		try {
			Assert.assertTrue(checkFeasibilityFunctionsAndDeleteTimetable(ins.timetable, new int[14], true, true));
		} catch (FeasibilityCheckException e) {
			Assert.fail();
		}

		// Same locked pair as c3_10 and c3_8, but under optional blocks for both modules and an
		// empty mandatory set.
		db.createTimeslotLockedPreset(ins.ts1, im1LectureAc1);
		db.createTimeslotLockedPreset(ins.ts1, im2ExerciseAc1);

		startTimetableCreationAlgorithmAndWait();
		try {
			// The arguments equal the first check's, so the expectation after locking is the same
			// as before it.
			Assert.assertTrue(checkFeasibilityFunctionsAndDeleteTimetable(ins.timetable, new int[14], true, true));
		} catch (FeasibilityCheckException e) {
			Assert.fail();
		}

	}

	/**
	 * Puts both modules in s1's mandatory set, gives m2 the first edit argument 3, and locks the
	 * lecture activities of m1 and m2 together. Slot 0 is expected to be 6 afterwards.
	 */
	@Test
	public final void c3_2() {
		// The set is named lectureSet but holds modules; it replaces the mandatory module set
		// below.
		Set<IModule> lectureSet = new HashSet<IModule>();
		lectureSet.add(ins.m1);
		lectureSet.add(ins.m2);

		ins.s1.getMandatoryCSCPreferences().edit(ins.s1.getMandatoryCSCPreferences().getBlockSizeMin(),
				ins.s1.getMandatoryCSCPreferences().getBlockSizeMax(), lectureSet);

		ins.m2.edit(3, ins.m2.getName(), ins.m2.isPlanningEnabled());

		// The exercise is fetched once into a local here instead of calling toArray twice as other
		// tests do; the edit is the same.
		IExercise im2Ex = ins.m2.getExercises().toArray(new IExercise[0])[0];
		im2Ex.edit(im2Ex.getNumber(), ins.m2.getLecture().getBlocks());

		startTimetableCreationAlgorithmAndWait();
		try {
			Assert.assertTrue(checkFeasibilityFunctionsAndDeleteTimetable(ins.timetable, new int[14], true, true));
		} catch (FeasibilityCheckException e) {
			Assert.fail();
		}

		// The activities are fetched only after the first run, since they are needed only to
		// create the locks below.
		IActivity im1LectureAc1 = ins.m1.getLectureActivities().toArray(new IActivity[0])[0];
		IActivity im2LectureAc1 = ins.m2.getLectureActivities().toArray(new IActivity[0])[0];

		// Both lecture activities are locked to ts1, so the second run must handle two lectures of
		// mandatory modules in one timeslot.
		db.createTimeslotLockedPreset(ins.ts1, im1LectureAc1);
		db.createTimeslotLockedPreset(ins.ts1, im2LectureAc1);

		startTimetableCreationAlgorithmAndWait();
		try {
			int[] expected = new int[14];
			expected[0] = 6;
			Assert.assertTrue(checkFeasibilityFunctionsAndDeleteTimetable(ins.timetable, expected, false, true));
		} catch (FeasibilityCheckException e) {
			Assert.fail();
		}

	}

	/**
	 * Same mandatory set {m1, m2} and m2 edit as c3_2, but both modules' exercises take their
	 * lecture's blocks value and the two exercise activities are locked together instead of the
	 * lectures.
	 */
	@Test
	public final void c3_26() {
		Set<IModule> moduleSet = new HashSet<IModule>();
		moduleSet.add(ins.m1);
		moduleSet.add(ins.m2);

		ins.s1.getMandatoryCSCPreferences().edit(ins.s1.getMandatoryCSCPreferences().getBlockSizeMin(),
				ins.s1.getMandatoryCSCPreferences().getBlockSizeMax(), moduleSet);

		ins.m2.edit(3, ins.m2.getName(), ins.m2.isPlanningEnabled());

		// The exercise activity is captured before its exercise is edited; the edit changes the
		// exercise's block value, not which activity this variable holds.
		IActivity im1ExerciseAc1 = ins.m1.getExerciseActivities().toArray(new IActivity[0])[0];
		ins.m1.getExercises().toArray(new IExercise[0])[0].edit(ins.m1.getExercises().toArray(new IExercise[0])[0].getNumber(),
				ins.m1.getLecture().getBlocks());

		IActivity im2ExerciseAc1 = ins.m2.getExerciseActivities().toArray(new IActivity[0])[0];
		ins.m2.getExercises().toArray(new IExercise[0])[0].edit(ins.m2.getExercises().toArray(new IExercise[0])[0].getNumber(),
				ins.m2.getLecture().getBlocks());

		startTimetableCreationAlgorithmAndWait();
		try {
			Assert.assertTrue(checkFeasibilityFunctionsAndDeleteTimetable(ins.timetable, new int[14], true, true));
		} catch (FeasibilityCheckException e) {
			Assert.fail();
		}

		// The locked pair is one exercise activity from each module.
		db.createTimeslotLockedPreset(ins.ts1, im1ExerciseAc1);
		db.createTimeslotLockedPreset(ins.ts1, im2ExerciseAc1);

		startTimetableCreationAlgorithmAndWait();
		try {
			int[] expected = new int[14];
			// The post-lock expectation matches c3_2's, 6 in slot 0, even though exercises rather
			// than lectures are locked.
			expected[0] = 6;
			Assert.assertTrue(checkFeasibilityFunctionsAndDeleteTimetable(ins.timetable, expected, false, true));
		} catch (FeasibilityCheckException e) {
			Assert.fail();
		}

	}

	/**
	 * Mirrors c3_26 without editing s1's mandatory preferences: m2 instead gets an optional block
	 * of 1. Locking the two exercise activities still yields 6 in slot 0.
	 */
	@Test
	public final void c3_28() {
		// Only m2 receives an optional preference here; m1 keeps whatever the fixture gave it.
		IOptionalCSCPreferences s0OptPref = db.createOptionalCSCPreferences(ins.s1, ins.m2);
		db.createBlock(s0OptPref, 1);

		ins.m2.edit(3, ins.m2.getName(), ins.m2.isPlanningEnabled());

		// m1's first exercise activity and its exercise edit follow the same steps as in c3_26.
		IActivity im1ExerciseAc1 = ins.m1.getExerciseActivities().toArray(new IActivity[0])[0];
		ins.m1.getExercises().toArray(new IExercise[0])[0].edit(ins.m1.getExercises().toArray(new IExercise[0])[0].getNumber(),
				ins.m1.getLecture().getBlocks());

		IActivity im2ExerciseAc1 = ins.m2.getExerciseActivities().toArray(new IActivity[0])[0];
		ins.m2.getExercises().toArray(new IExercise[0])[0].edit(ins.m2.getExercises().toArray(new IExercise[0])[0].getNumber(),
				ins.m2.getLecture().getBlocks());

		startTimetableCreationAlgorithmAndWait();
		try {
			Assert.assertTrue(checkFeasibilityFunctionsAndDeleteTimetable(ins.timetable, new int[14], true, true));
		} catch (FeasibilityCheckException e) {
			Assert.fail();
		}

		// Same locked pair as c3_26 and c3_30; the three tests differ only in the module
		// preferences set above.
		db.createTimeslotLockedPreset(ins.ts1, im1ExerciseAc1);
		db.createTimeslotLockedPreset(ins.ts1, im2ExerciseAc1);

		startTimetableCreationAlgorithmAndWait();
		try {
			int[] expected = new int[14];
			expected[0] = 6;
			Assert.assertTrue(checkFeasibilityFunctionsAndDeleteTimetable(ins.timetable, expected, false, true));
		} catch (FeasibilityCheckException e) {
			Assert.fail();
		}

	}

	/**
	 * Both modules get optional blocks of 1 and the mandatory set is emptied, then their exercise
	 * activities are locked together. Unlike c3_28, where only m2 has an optional block, the
	 * second check must still pass with the baseline arguments.
	 */
	@Test
	public final void c3_30() {
		// same (Short) block requirement for both modules -> need to be in
		// extra block

		ins.s1.getMandatoryCSCPreferences().edit(ins.s1.getMandatoryCSCPreferences().getBlockSizeMin(),
				ins.s1.getMandatoryCSCPreferences().getBlockSizeMax(), new HashSet<IModule>());

		// Separate preference objects and blocks for m1 and m2, created in the same way as in c3_6
		// and c3_12.
		IOptionalCSCPreferences s0OptPref1 = db.createOptionalCSCPreferences(ins.s1, ins.m1);
		db.createBlock(s0OptPref1, 1);
		IOptionalCSCPreferences s0OptPref2 = db.createOptionalCSCPreferences(ins.s1, ins.m2);
		db.createBlock(s0OptPref2, 1);

		// m2 gets 3 as its first edit argument, as in most tests here; m1 is left as the fixture
		// built it.
		ins.m2.edit(3, ins.m2.getName(), ins.m2.isPlanningEnabled());

		IActivity im1ExerciseAc1 = ins.m1.getExerciseActivities().toArray(new IActivity[0])[0];
		ins.m1.getExercises().toArray(new IExercise[0])[0].edit(ins.m1.getExercises().toArray(new IExercise[0])[0].getNumber(),
				ins.m1.getLecture().getBlocks());

		IActivity im2ExerciseAc1 = ins.m2.getExerciseActivities().toArray(new IActivity[0])[0];
		ins.m2.getExercises().toArray(new IExercise[0])[0].edit(ins.m2.getExercises().toArray(new IExercise[0])[0].getNumber(),
				ins.m2.getLecture().getBlocks());

		startTimetableCreationAlgorithmAndWait();
		try {
			Assert.assertTrue(checkFeasibilityFunctionsAndDeleteTimetable(ins.timetable, new int[14], true, true));
		} catch (FeasibilityCheckException e) {
			Assert.fail();
		}

		// The locks are the same as in c3_28; only the preference setup differs.
		db.createTimeslotLockedPreset(ins.ts1, im1ExerciseAc1);
		db.createTimeslotLockedPreset(ins.ts1, im2ExerciseAc1);

		startTimetableCreationAlgorithmAndWait();
		try {
			// Baseline arguments again, so locking the two exercises together must not change the
			// result of the check.
			Assert.assertTrue(checkFeasibilityFunctionsAndDeleteTimetable(ins.timetable, new int[14], true, true));
		} catch (FeasibilityCheckException e) {
			Assert.fail();
		}

	}

	/**
	 * Works within m1 only, with no preference edits. Its first tutorial and first exercise take
	 * the lecture's blocks value, and their activities are locked together; slot 0 is expected to
	 * be 6 afterwards.
	 */
	@Test
	public final void c3_31() {
		IActivity im1TutorialAc1 = ins.m1.getTutorialActivities().toArray(new IActivity[0])[0];
		// The tutorial edit passes back its number and current max size, so only the block value
		// changes, to m1's lecture getBlocks().
		ins.m1.getTutorials().toArray(new ITutorial[0])[0].edit(ins.m1.getTutorials().toArray(new ITutorial[0])[0].getNumber(),
				ins.m1.getLecture().getBlocks(), ins.m1.getTutorials().toArray(new ITutorial[0])[0].getMaxSize());

		IActivity im1ExerciseAc2 = ins.m1.getExerciseActivities().toArray(new IActivity[0])[0];
		// The exercise edit follows the same pattern: same number, lecture blocks value.
		ins.m1.getExercises().toArray(new IExercise[0])[0].edit(ins.m1.getExercises().toArray(new IExercise[0])[0].getNumber(),
				ins.m1.getLecture().getBlocks());

		startTimetableCreationAlgorithmAndWait();
		try {
			Assert.assertTrue(checkFeasibilityFunctionsAndDeleteTimetable(ins.timetable, new int[14], true, true));
		} catch (FeasibilityCheckException e) {
			Assert.fail();
		}

		// Both locked activities belong to m1: one from its tutorial and one from its exercise.
		db.createTimeslotLockedPreset(ins.ts1, im1TutorialAc1);
		db.createTimeslotLockedPreset(ins.ts1, im1ExerciseAc2);

		startTimetableCreationAlgorithmAndWait();
		try {
			int[] expected = new int[14];
			expected[0] = 6;
			Assert.assertTrue(checkFeasibilityFunctionsAndDeleteTimetable(ins.timetable, expected, false, true));
		} catch (FeasibilityCheckException e) {
			Assert.fail();
		}

	}

	/**
	 * Both modules are mandatory for s1 and m2 gets the first edit argument 3. m1's tutorial
	 * activity is then locked with m2's exercise activity, and slot 0 is expected to be 6
	 * afterwards.
	 */
	@Test
	public final void c3_32() {
		// same lecture should be in one block
		Set<IModule> moduleSet = new HashSet<IModule>();
		moduleSet.add(ins.m1);
		moduleSet.add(ins.m2);
		ins.s1.getMandatoryCSCPreferences().edit(ins.s1.getMandatoryCSCPreferences().getBlockSizeMin(),
				ins.s1.getMandatoryCSCPreferences().getBlockSizeMax(), moduleSet);
		
		ins.m2.edit(3, ins.m2.getName(), ins.m2.isPlanningEnabled());

		// m1's tutorial keeps its number and max size; only its block value is set to m1's lecture
		// blocks.
		IActivity im1TutorialAc1 = ins.m1.getTutorialActivities().toArray(new IActivity[0])[0];
		ins.m1.getTutorials().toArray(new ITutorial[0])[0].edit(ins.m1.getTutorials().toArray(new ITutorial[0])[0].getNumber(),
				ins.m1.getLecture().getBlocks(), ins.m1.getTutorials().toArray(new ITutorial[0])[0].getMaxSize());

		// m2's exercise takes m2's lecture blocks value, so each locked activity carries its own
		// module's lecture block value.
		IActivity im2ExerciseAc1 = ins.m2.getExerciseActivities().toArray(new IActivity[0])[0];
		ins.m2.getExercises().toArray(new IExercise[0])[0].edit(ins.m2.getExercises().toArray(new IExercise[0])[0].getNumber(),
				ins.m2.getLecture().getBlocks());

		startTimetableCreationAlgorithmAndWait();
		try {
			Assert.assertTrue(checkFeasibilityFunctionsAndDeleteTimetable(ins.timetable, new int[14], true, true));
		} catch (FeasibilityCheckException e) {
			Assert.fail();
		}

		// The locked pair crosses modules and kinds: a tutorial activity of m1 with an exercise
		// activity of m2.
		db.createTimeslotLockedPreset(ins.ts1, im1TutorialAc1);
		db.createTimeslotLockedPreset(ins.ts1, im2ExerciseAc1);

		startTimetableCreationAlgorithmAndWait();
		try {
			int[] expected = new int[14];
			expected[0] = 6;
			Assert.assertTrue(checkFeasibilityFunctionsAndDeleteTimetable(ins.timetable, expected, false, true));
		} catch (FeasibilityCheckException e) {
			Assert.fail();
		}

	}

	/**
	 * Gives m2 an optional block of 1 and locks m1's exercise activity with m2's tutorial
	 * activity. Slot 0 is expected to be 6 afterwards.
	 */
	@Test
	public final void c3_34() {
		// same tutorial should be in one block
		IOptionalCSCPreferences s0OptPref = db.createOptionalCSCPreferences(ins.s1, ins.m2);
		db.createBlock(s0OptPref, 1);
		
		ins.m2.edit(3, ins.m2.getName(), ins.m2.isPlanningEnabled());

		IActivity im1ExerciseAc1 = ins.m1.getExerciseActivities().toArray(new IActivity[0])[0];
		ins.m1.getExercises().toArray(new IExercise[0])[0].edit(ins.m1.getExercises().toArray(new IExercise[0])[0].getNumber(),
				ins.m1.getLecture().getBlocks());

		// m2's exercise also gets its lecture's blocks value, although its activity is not one of
		// the locked pair.
		ins.m2.getExercises().toArray(new IExercise[0])[0].edit(ins.m2.getExercises().toArray(new IExercise[0])[0].getNumber(),
				ins.m2.getLecture().getBlocks());

		IActivity im2TutorialAc1 = ins.m2.getTutorialActivities().toArray(new IActivity[0])[0];
		// Unlike the other tutorial edits, this one sets the max size to 3 instead of passing the
		// current value back.
		ins.m2.getTutorials().toArray(new ITutorial[0])[0].edit(ins.m2.getTutorials().toArray(new ITutorial[0])[0].getNumber(),
				ins.m2.getLecture().getBlocks(), 3);

		startTimetableCreationAlgorithmAndWait();
		try {
			Assert.assertTrue(checkFeasibilityFunctionsAndDeleteTimetable(ins.timetable, new int[14], true, true));
		} catch (FeasibilityCheckException e) {
			Assert.fail();
		}

		// m1's exercise and m2's tutorial are the activities placed in ts1.
		db.createTimeslotLockedPreset(ins.ts1, im1ExerciseAc1);
		db.createTimeslotLockedPreset(ins.ts1, im2TutorialAc1);

		startTimetableCreationAlgorithmAndWait();
		try {
			int[] expected = new int[14];
			expected[0] = 6;
			Assert.assertTrue(checkFeasibilityFunctionsAndDeleteTimetable(ins.timetable, expected, false, true));
		} catch (FeasibilityCheckException e) {
			Assert.fail();
		}

	}

	/**
	 * Removes m1 from the mandatory set, gives it an optional block of 1, and locks its exercise
	 * and tutorial activities together. The second check expects 6 in slot 0, as in c3_31, where
	 * the same pair is locked without any preference edits.
	 */
	@Test
	public final void c3_35() {
		// same lecture should be in one block for students
		ins.s1.getMandatoryCSCPreferences().edit(ins.s1.getMandatoryCSCPreferences().getBlockSizeMin(),
				ins.s1.getMandatoryCSCPreferences().getBlockSizeMax(), new HashSet<IModule>());
		// Only m1 gets an optional preference; m2 is neither mandatory nor given an optional block
		// in this test.
		IOptionalCSCPreferences s0OptPref = db.createOptionalCSCPreferences(ins.s1, ins.m1);
		db.createBlock(s0OptPref, 1);

		IActivity im1ExerciseAc1 = ins.m1.getExerciseActivities().toArray(new IActivity[0])[0];
		ins.m1.getExercises().toArray(new IExercise[0])[0].edit(ins.m1.getExercises().toArray(new IExercise[0])[0].getNumber(),
				ins.m1.getLecture().getBlocks());

		IActivity im1TutorialAc2 = ins.m1.getTutorialActivities().toArray(new IActivity[0])[0];
		// The tutorial keeps its number and max size and takes m1's lecture blocks value, like its
		// exercise above.
		ins.m1.getTutorials().toArray(new ITutorial[0])[0].edit(ins.m1.getTutorials().toArray(new ITutorial[0])[0].getNumber(),
				ins.m1.getLecture().getBlocks(), ins.m1.getTutorials().toArray(new ITutorial[0])[0].getMaxSize());

		startTimetableCreationAlgorithmAndWait();
		try {
			Assert.assertTrue(checkFeasibilityFunctionsAndDeleteTimetable(ins.timetable, new int[14], true, true));
		} catch (FeasibilityCheckException e) {
			Assert.fail();
		}

		// Both locked activities belong to m1, the same pairing of kinds as in c3_31.
		db.createTimeslotLockedPreset(ins.ts1, im1ExerciseAc1);
		db.createTimeslotLockedPreset(ins.ts1, im1TutorialAc2);

		startTimetableCreationAlgorithmAndWait();
		try {
			int[] expected = new int[14];
			expected[0] = 6;
			Assert.assertTrue(checkFeasibilityFunctionsAndDeleteTimetable(ins.timetable, expected, false, true));
		} catch (FeasibilityCheckException e) {
			Assert.fail();
		}
	}

	/**
	 * Like c3_34, but both modules have optional blocks, none is mandatory and the tutorial keeps
	 * its max size. Locking m1's exercise with m2's tutorial must then leave the baseline check
	 * passing.
	 */
	@Test
	public final void c3_36() {
		// same tutorial should be in one block for students
		ins.s1.getMandatoryCSCPreferences().edit(ins.s1.getMandatoryCSCPreferences().getBlockSizeMin(),
				ins.s1.getMandatoryCSCPreferences().getBlockSizeMax(), new HashSet<IModule>());
		
		// m2 is edited before its preference is created, the reverse of the order used in c3_30.
		ins.m2.edit(3, ins.m2.getName(), ins.m2.isPlanningEnabled());

		IOptionalCSCPreferences s0OptPref1 = db.createOptionalCSCPreferences(ins.s1, ins.m1);
		db.createBlock(s0OptPref1, 1);
		IOptionalCSCPreferences s0OptPref2 = db.createOptionalCSCPreferences(ins.s1, ins.m2);
		db.createBlock(s0OptPref2, 1);

		// m2's exercise takes its lecture's blocks value even though only m2's tutorial activity
		// is locked.
		ins.m2.getExercises().toArray(new IExercise[0])[0].edit(ins.m2.getExercises().toArray(new IExercise[0])[0].getNumber(),
				ins.m2.getLecture().getBlocks());

		IActivity im1ExerciseAc1 = ins.m1.getExerciseActivities().toArray(new IActivity[0])[0];
		ins.m1.getExercises().toArray(new IExercise[0])[0].edit(ins.m1.getExercises().toArray(new IExercise[0])[0].getNumber(),
				ins.m1.getLecture().getBlocks());

		IActivity im2TutorialAc1 = ins.m2.getTutorialActivities().toArray(new IActivity[0])[0];
		// The current max size is passed back, so only the tutorial's block value changes.
		ins.m2.getTutorials().toArray(new ITutorial[0])[0].edit(ins.m2.getTutorials().toArray(new ITutorial[0])[0].getNumber(),
				ins.m2.getLecture().getBlocks(), ins.m2.getTutorials().toArray(new ITutorial[0])[0].getMaxSize());

		startTimetableCreationAlgorithmAndWait();
		try {
			Assert.assertTrue(checkFeasibilityFunctionsAndDeleteTimetable(ins.timetable, new int[14], true, true));
		} catch (FeasibilityCheckException e) {
			Assert.fail();
		}

		db.createTimeslotLockedPreset(ins.ts1, im1ExerciseAc1);
		db.createTimeslotLockedPreset(ins.ts1, im2TutorialAc1);

		startTimetableCreationAlgorithmAndWait();
		try {
			// The baseline arguments are repeated, so the locked pair must not change the check's
			// outcome.
			Assert.assertTrue(checkFeasibilityFunctionsAndDeleteTimetable(ins.timetable, new int[14], true, true));
		} catch (FeasibilityCheckException e) {
			Assert.fail();
		}

	}

	/**
	 * Gives only m2 an optional block of 1 and edits m2's exercise, then locks the lecture
	 * activities of m1 and m2 together. m1's exercise is left as the fixture built it, and slot 0
	 * is expected to be 6 afterwards.
	 */
	@Test
	public final void c3_4() {
		IOptionalCSCPreferences s0OptPref = db.createOptionalCSCPreferences(ins.s1, ins.m2);
		db.createBlock(s0OptPref, 1);

		ins.m2.edit(3, ins.m2.getName(), ins.m2.isPlanningEnabled());

		ins.m2.getExercises().toArray(new IExercise[0])[0].edit(ins.m2.getExercises().toArray(new IExercise[0])[0].getNumber(),
				ins.m2.getLecture().getBlocks());

		// Both lecture activities are read before the first run and used only for the locks below.
		IActivity im1LectureAc = ins.m1.getLectureActivities().toArray(new IActivity[0])[0];
		IActivity im2LectureAc = ins.m2.getLectureActivities().toArray(new IActivity[0])[0];

		startTimetableCreationAlgorithmAndWait();
		try {
			Assert.assertTrue(checkFeasibilityFunctionsAndDeleteTimetable(ins.timetable, new int[14], true, true));
		} catch (FeasibilityCheckException e) {
			Assert.fail();
		}

		// Same locked pair as c3_2 and c3_6; c3_2 makes both modules mandatory and c3_6 gives both
		// optional blocks.
		db.createTimeslotLockedPreset(ins.ts1, im1LectureAc);
		db.createTimeslotLockedPreset(ins.ts1, im2LectureAc);

		startTimetableCreationAlgorithmAndWait();
		try {
			int[] expected = new int[14];
			expected[0] = 6;
			Assert.assertTrue(checkFeasibilityFunctionsAndDeleteTimetable(ins.timetable, expected, false, true));
		} catch (FeasibilityCheckException e) {
			Assert.fail();
		}

	}

	/**
	 * Variant of c3_1 in which m1 leaves the mandatory set, gets an optional block of 1, and its
	 * exercise takes the lecture's blocks value. The same two lecture activities are locked and
	 * the second check still expects 7 in slot 0.
	 */
	@Test
	public final void c3_5() {
		ins.s1.getMandatoryCSCPreferences().edit(ins.s1.getMandatoryCSCPreferences().getBlockSizeMin(),
				ins.s1.getMandatoryCSCPreferences().getBlockSizeMax(), new HashSet<IModule>());
		IOptionalCSCPreferences s0OptPref = db.createOptionalCSCPreferences(ins.s1, ins.m1);
		db.createBlock(s0OptPref, 1);

		// m1's exercise keeps its number and takes m1's lecture blocks value.
		ins.m1.getExercises().toArray(new IExercise[0])[0].edit(ins.m1.getExercises().toArray(new IExercise[0])[0].getNumber(),
				ins.m1.getLecture().getBlocks());

		IActivity im1LectureAc1 = ins.m1.getLectureActivities().toArray(new IActivity[0])[0];

		// The second lecture activity is created through ins.db, while the preference, block and
		// locks in this test are created through db.
		IActivity im1LectureAc2 = ins.db.createActivity(ins.m1.getLecture(), 2);
		Set<ITeacher> im1lectureAc2NewTeachers = new HashSet<ITeacher>();
		im1lectureAc2NewTeachers.add(ins.te1);
		// As in c3_1, every argument except the teacher set, {te1}, is read back from the
		// activity, so only the teachers change.
		im1LectureAc2.edit(im1LectureAc2.getNumber(), im1LectureAc2.getFollowsTo(), im1LectureAc2.getResourcesNeeded(),
				im1LectureAc2.getResourcesForbidden(), im1LectureAc2.getRoomLocked(), im1LectureAc2.getRoomsDesired(),
				im1LectureAc2.getRoomsForbidden(), im1lectureAc2NewTeachers);

		startTimetableCreationAlgorithmAndWait();
		try {
			Assert.assertTrue(checkFeasibilityFunctionsAndDeleteTimetable(ins.timetable, new int[14], true, true));
		} catch (FeasibilityCheckException e) {
			Assert.fail();
		}

		// Both activities of m1's lecture are placed in ts1, the same locked pair as in c3_1.
		db.createTimeslotLockedPreset(ins.ts1, im1LectureAc1);
		db.createTimeslotLockedPreset(ins.ts1, im1LectureAc2);

		startTimetableCreationAlgorithmAndWait();
		try {
			int[] expected = new int[14];
			expected[0] = 7;
			Assert.assertTrue(checkFeasibilityFunctionsAndDeleteTimetable(ins.timetable, expected, false, true));
		} catch (FeasibilityCheckException e) {
			Assert.fail();
		}

	}

	/**
	 * Same locked pair as c3_4, m1's and m2's lecture activities, but both modules have optional
	 * blocks of 1 and the mandatory set is empty. The second check must then pass with the
	 * baseline arguments.
	 */
	@Test
	public final void c3_6() {
		ins.s1.getMandatoryCSCPreferences().edit(ins.s1.getMandatoryCSCPreferences().getBlockSizeMin(),
				ins.s1.getMandatoryCSCPreferences().getBlockSizeMax(), new HashSet<IModule>());
		
		ins.m2.edit(3, ins.m2.getName(), ins.m2.isPlanningEnabled());

		IOptionalCSCPreferences s0OptPref1 = db.createOptionalCSCPreferences(ins.s1, ins.m1);
		db.createBlock(s0OptPref1, 1);
		IOptionalCSCPreferences s0OptPref2 = db.createOptionalCSCPreferences(ins.s1, ins.m2);
		db.createBlock(s0OptPref2, 1);

		// Both modules' exercises take their own lecture's blocks value, keeping their numbers.
		ins.m1.getExercises().toArray(new IExercise[0])[0].edit(ins.m1.getExercises().toArray(new IExercise[0])[0].getNumber(),
				ins.m1.getLecture().getBlocks());
		ins.m2.getExercises().toArray(new IExercise[0])[0].edit(ins.m2.getExercises().toArray(new IExercise[0])[0].getNumber(),
				ins.m2.getLecture().getBlocks());

		IActivity im1LectureAc = ins.m1.getLectureActivities().toArray(new IActivity[0])[0];
		IActivity im2LectureAc = ins.m2.getLectureActivities().toArray(new IActivity[0])[0];

		startTimetableCreationAlgorithmAndWait();
		try {
			Assert.assertTrue(checkFeasibilityFunctionsAndDeleteTimetable(ins.timetable, new int[14], true, true));
		} catch (FeasibilityCheckException e) {
			Assert.fail();
		}

		// The lecture activities were read after the exercise edits; these edits target exercises,
		// not the lecture activities locked here.
		db.createTimeslotLockedPreset(ins.ts1, im1LectureAc);
		db.createTimeslotLockedPreset(ins.ts1, im2LectureAc);

		startTimetableCreationAlgorithmAndWait();
		try {
			// Unlike c3_4, where only m2 has an optional block, the expectation after locking
			// matches the first check.
			Assert.assertTrue(checkFeasibilityFunctionsAndDeleteTimetable(ins.timetable, new int[14], true, true));
		} catch (FeasibilityCheckException e) {
			Assert.fail();
		}
	}

	/**
	 * Uses the fixture's preferences and module settings unchanged, sets m1's exercise block value
	 * to its lecture's, and locks m1's lecture activity with m1's exercise activity. Slot 0 is
	 * expected to be 6 afterwards.
	 */
	@Test
	public final void c3_7() {
		IActivity im1LectureAc1 = ins.m1.getLectureActivities().toArray(new IActivity[0])[0];
		IActivity im1ExerciseAc2 = ins.m1.getExerciseActivities().toArray(new IActivity[0])[0];

		// The exercise is edited after its activity is captured; the variable still refers to the
		// activity that is locked below.
		ins.m1.getExercises().toArray(new IExercise[0])[0].edit(ins.m1.getExercises().toArray(new IExercise[0])[0].getNumber(),
				ins.m1.getLecture().getBlocks());

		startTimetableCreationAlgorithmAndWait();
		try {
			Assert.assertTrue(checkFeasibilityFunctionsAndDeleteTimetable(ins.timetable, new int[14], true, true));
		} catch (FeasibilityCheckException e) {
			Assert.fail();
		}

		// Both locked activities belong to m1: its lecture activity and its exercise activity.
		db.createTimeslotLockedPreset(ins.ts1, im1LectureAc1);
		db.createTimeslotLockedPreset(ins.ts1, im1ExerciseAc2);

		startTimetableCreationAlgorithmAndWait();
		try {
			int[] expected = new int[14];
			expected[0] = 6;
			Assert.assertTrue(checkFeasibilityFunctionsAndDeleteTimetable(ins.timetable, expected, false, true));
		} catch (FeasibilityCheckException e) {
			Assert.fail();
		}

	}

	/**
	 * Mirrors c3_10, with m2 added to s1's mandatory set instead of being given an optional block.
	 * The same pair is locked, m1's lecture and m2's exercise, and slot 0 is expected to be 6
	 * afterwards.
	 */
	@Test
	public final void c3_8() {
		ins.s1.getMandatoryCSCPreferences().edit(ins.s1.getMandatoryCSCPreferences().getBlockSizeMin(),
				ins.s1.getMandatoryCSCPreferences().getBlockSizeMax(), new HashSet<IModule>());

		Set<IModule> moduleSet = new HashSet<IModule>();
		moduleSet.add(ins.m1);
		moduleSet.add(ins.m2);
		// This edit sets the mandatory module set to {m1, m2} for both runs; the limits are again
		// passed through unchanged.
		ins.s1.getMandatoryCSCPreferences().edit(ins.s1.getMandatoryCSCPreferences().getBlockSizeMin(),
				ins.s1.getMandatoryCSCPreferences().getBlockSizeMax(), moduleSet);

		// m2 gets the first edit argument 3, as in c3_10, so the two tests differ only in how m2
		// relates to s1.
		ins.m2.edit(3, ins.m2.getName(), ins.m2.isPlanningEnabled());

		IActivity im1LectureAc1 = ins.m1.getLectureActivities().toArray(new IActivity[0])[0];
		IActivity im2ExerciseAc1 = ins.m2.getExerciseActivities().toArray(new IActivity[0])[0];
		ins.m2.getExercises().toArray(new IExercise[0])[0].edit(ins.m2.getExercises().toArray(new IExercise[0])[0].getNumber(),
				ins.m2.getLecture().getBlocks());

		startTimetableCreationAlgorithmAndWait();
		try {
			Assert.assertTrue(checkFeasibilityFunctionsAndDeleteTimetable(ins.timetable, new int[14], true, true));
		} catch (FeasibilityCheckException e) {
			Assert.fail();
		}

		// The locks match c3_10 and c3_12, so these three tests compare mandatory, optional and
		// mixed preferences for the same pair.
		db.createTimeslotLockedPreset(ins.ts1, im1LectureAc1);
		db.createTimeslotLockedPreset(ins.ts1, im2ExerciseAc1);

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
