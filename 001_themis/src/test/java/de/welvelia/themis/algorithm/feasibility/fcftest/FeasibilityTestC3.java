package de.welvelia.themis.algorithm.feasibility.fcftest;

import de.welvelia.themis.database.interfaces.IActivity;
import de.welvelia.themis.database.interfaces.IExercise;
import de.welvelia.themis.database.interfaces.IModule;
import de.welvelia.themis.database.interfaces.IOptionalCSCPreferences;
import de.welvelia.themis.database.interfaces.ITutorial;

import java.util.HashSet;
import java.util.Set;

import org.junit.Assert;
import org.junit.Test;

/**
 * Each test sets up student s1's preferences, checks the unchanged timetable, swaps the timeslots
 * of two activities with changeOnlyTimeslot, then checks again. Only the timeslots move, so any
 * new result comes from the swap alone.
 */
public class FeasibilityTestC3 extends AbstractFeasibilityTest {

	// Change only timeslot

	/**
	 * If mandatory module preferences exist for module m1 that contain
	 * activities of m1: Violation of logic for mandatory module is detected.
	 */
	@Test
	public final void c3_1() {
		Set<IModule> modules = new HashSet<IModule>();
		modules.add(ins.m1);
		// This keeps the current minimum and maximum block sizes and replaces only the module set,
		// so m1 becomes the only mandatory module. Block-size limits stay out of the result.
		ins.s1.getMandatoryCSCPreferences().edit(
				ins.s1.getMandatoryCSCPreferences().getBlockSizeMin(),
				ins.s1.getMandatoryCSCPreferences().getBlockSizeMax(), modules);
		// Get IActivity
		IActivity m1LectureAc1 = ins.m1.getLectureActivities().toArray(
				new IActivity[0])[0];
		// Get IActivity
		IActivity m1LectureAc2 = ins.m1.getLectureActivities().toArray(
				new IActivity[0])[1];
		try {
			// The baseline check expects all fourteen counts to be zero on the untouched
			// timetable. This must pass first; otherwise a later mismatch could come from the
			// setup rather than from the swap. new int[14] is fourteen zeros.
			Assert.assertTrue(checkFeasibilityFunctions(ins.timetable,
					new int[14], true, true, 0));
		} catch (FeasibilityCheckException e) {
			// A FeasibilityCheckException fails the test outright instead of passing through as an
			// error. The baseline must evaluate without throwing.
			Assert.fail();
		}
		// Change timeslot
		changeOnlyTimeslot(m1LectureAc1, m1LectureAc2);
		try {
			// After the swap, the expected array has 1 at index 2 and 0 in the other thirteen
			// places. The test passes only if the checks report exactly that one count. A result
			// at any other index, or a count of 2 at index 2, fails it.
			Assert.assertTrue(checkFeasibilityFunctions(ins.timetable, new int[] { 0,
					0, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 }, true, false, 0));
		} catch (FeasibilityCheckException e) {
			Assert.fail();
		}
	}

	/**
	 * If mandatory module preferences exist for module m1 and optional module
	 * preferences exist for module m2: Violation of logic for mandatory module
	 * is detected.
	 */
	@Test
	public final void c3_10() {
		Set<IModule> modules = new HashSet<IModule>();
		modules.add(ins.m1);
		ins.s1.getMandatoryCSCPreferences().edit(
				ins.s1.getMandatoryCSCPreferences().getBlockSizeMin(),
				ins.s1.getMandatoryCSCPreferences().getBlockSizeMax(), modules);
		// This creates an optional preference of s1 for m2. The block added next, with size 1,
		// belongs to that preference. Unlike the mandatory set, this preference is a new object
		// stored through db rather than an edit of an existing one.
		IOptionalCSCPreferences s1optPrefM2 = db.createOptionalCSCPreferences(
				ins.s1, ins.m2);
		// This gives the optional preference one block of size 1. Every test that creates an
		// optional preference adds this block before the baseline check.
		db.createBlock(s1optPrefM2, 1);
		// Get IActivity
		IActivity m1LectureAc = ins.m1.getLectureActivities().toArray(
				new IActivity[0])[0];
		IActivity m2ExerciseAc = ins.m2.getExerciseActivities().toArray(
				new IActivity[0])[0];
		// This gives the first exercise of m2 the same blocks as m2's lecture and keeps its
		// number. It runs before both checks, so the baseline already includes this change. The
		// edited exercise is taken from getExercises, while the activity swapped below comes from
		// getExerciseActivities, and the two are indexed separately.
		ins.m2.getExercises().toArray(new IExercise[0])[0].edit(ins.m2
				.getExercises().toArray(new IExercise[0])[0].getNumber(),
				ins.m2.getLecture().getBlocks());
		try {
			Assert.assertTrue(checkFeasibilityFunctions(ins.timetable,
					new int[14], true, true, 0));
		} catch (FeasibilityCheckException e) {
			Assert.fail();
		}
		// Change timeslot
		changeOnlyTimeslot(m1LectureAc, m2ExerciseAc);
		try {
			Assert.assertTrue(checkFeasibilityFunctions(ins.timetable, new int[] { 0,
					0, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 }, true, false, 0));
		} catch (FeasibilityCheckException e) {
			Assert.fail();
		}
	}

	/**
	 * If optional module preferences exist for module m1 that contain
	 * activities of m1 only: Violation of logic for mandatory module is
	 * detected.
	 */
	@Test
	public final void c3_11() {
		// Only an optional preference is created for m1 here; the mandatory module set is left as
		// the fixture provides it. A nonzero result after the swap must therefore come from the
		// fixture's state together with this preference.
		IOptionalCSCPreferences s1optPref = db.createOptionalCSCPreferences(
				ins.s1, ins.m1);
		db.createBlock(s1optPref, 1);
		// Get IActivity
		IActivity m1LectureAc1 = ins.m1.getLectureActivities().toArray(
				new IActivity[0])[0];
		IActivity m1ExerciseAc2 = ins.m1.getExerciseActivities().toArray(
				new IActivity[0])[1];
		ins.m1.getExercises().toArray(new IExercise[0])[0].edit(ins.m1
				.getExercises().toArray(new IExercise[0])[0].getNumber(),
				ins.m1.getLecture().getBlocks());
		try {
			Assert.assertTrue(checkFeasibilityFunctions(ins.timetable,
					new int[14], true, true, 0));
		} catch (FeasibilityCheckException e) {
			Assert.fail();
		}
		// Change timeslot
		changeOnlyTimeslot(m1LectureAc1, m1ExerciseAc2);
		try {
			Assert.assertTrue(checkFeasibilityFunctions(ins.timetable, new int[] { 0,
					0, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 }, true, false, 0));
		} catch (FeasibilityCheckException e) {
			Assert.fail();
		}
	}

	/**
	 * If optional module preferences exist for module m1 and m2 that contain
	 * activities of m1 and m2: No violation is detected.
	 */
	@Test
	public final void c3_12() {
		// Optional preferences exist for both m1 and m2, and the mandatory set is untouched. The
		// swap across the two modules is expected to report nothing.
		IOptionalCSCPreferences s1optPrefM1 = db.createOptionalCSCPreferences(
				ins.s1, ins.m1);
		db.createBlock(s1optPrefM1, 1);
		IOptionalCSCPreferences s1optPrefM2 = db.createOptionalCSCPreferences(
				ins.s1, ins.m2);
		db.createBlock(s1optPrefM2, 1);
		// Get IActivity
		IActivity m1LectureAc = ins.m1.getLectureActivities().toArray(
				new IActivity[0])[0];
		IActivity m2ExerciseAc = ins.m2.getExerciseActivities().toArray(
				new IActivity[0])[0];
		ins.m2.getExercises().toArray(new IExercise[0])[0].edit(ins.m2
				.getExercises().toArray(new IExercise[0])[0].getNumber(),
				ins.m2.getLecture().getBlocks());
		try {
			Assert.assertTrue(checkFeasibilityFunctions(ins.timetable,
					new int[14], true, true, 0));
		} catch (FeasibilityCheckException e) {
			Assert.fail();
		}
		// Change timeslot
		changeOnlyTimeslot(m1LectureAc, m2ExerciseAc);
		try {
			// Both modules are optional here, so the swap must leave all fourteen counts at zero,
			// the same as the baseline call.
			Assert.assertTrue(checkFeasibilityFunctions(ins.timetable,
					new int[14], true, true, 0));
		} catch (FeasibilityCheckException e) {
			Assert.fail();
		}
	}

	/**
	 * If mandatory module preferences exist for module m1 and m2 that contain
	 * activities of m1 and m2: Violation of logic for mandatory module is
	 * detected.
	 */
	@Test
	public final void c3_2() {
		Set<IModule> modules = new HashSet<IModule>();
		// Both modules are put in the mandatory set, so a swap between m1 and m2 involves two
		// mandatory modules.
		modules.add(ins.m1);
		modules.add(ins.m2);
		ins.s1.getMandatoryCSCPreferences().edit(
				ins.s1.getMandatoryCSCPreferences().getBlockSizeMin(),
				ins.s1.getMandatoryCSCPreferences().getBlockSizeMax(), modules);
		// Get IActivity
		IActivity m1LectureAc1 = ins.m1.getLectureActivities().toArray(
				new IActivity[0])[0];
		// Despite its name, this takes the second lecture activity of m2, at index 1.
		IActivity m2LectureAc1 = ins.m2.getLectureActivities().toArray(
				new IActivity[0])[1];
		try {
			Assert.assertTrue(checkFeasibilityFunctions(ins.timetable,
					new int[14], true, true, 0));
		} catch (FeasibilityCheckException e) {
			Assert.fail();
		}
		// Change timeslot
		changeOnlyTimeslot(m1LectureAc1, m2LectureAc1);
		try {
			Assert.assertTrue(checkFeasibilityFunctions(ins.timetable, new int[] { 0,
					0, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 }, true, false, 0));
		} catch (FeasibilityCheckException e) {
			Assert.fail();

		}
	}

	/**
	 * If mandatory module preferences exist for module m1 and m2 that contain
	 * activities of m1 and m2: Violation of logic for mandatory module is
	 * detected.
	 */
	@Test
	public final void c3_26() {
		Set<IModule> modules = new HashSet<IModule>();
		modules.add(ins.m1);
		modules.add(ins.m2);
		ins.s1.getMandatoryCSCPreferences().edit(
				ins.s1.getMandatoryCSCPreferences().getBlockSizeMin(),
				ins.s1.getMandatoryCSCPreferences().getBlockSizeMax(), modules);
		IActivity m1ExerciseAc1 = ins.m1.getExerciseActivities().toArray(
				new IActivity[0])[0];
		ins.m1.getExercises().toArray(new IExercise[0])[0].edit(ins.m1
				.getExercises().toArray(new IExercise[0])[0].getNumber(),
				ins.m1.getLecture().getBlocks());
		// The second exercise activity of m2 is swapped, but the exercise that is edited is the
		// first one.
		IActivity m2ExerciseAc1 = ins.m2.getExerciseActivities().toArray(
				new IActivity[0])[1];
		ins.m2.getExercises().toArray(new IExercise[0])[0].edit(ins.m2
				.getExercises().toArray(new IExercise[0])[0].getNumber(),
				ins.m2.getLecture().getBlocks());
		try {
			Assert.assertTrue(checkFeasibilityFunctions(ins.timetable,
					new int[14], true, true, 0));
		} catch (FeasibilityCheckException e) {
			Assert.fail();
		}
		// Change timeslot
		changeOnlyTimeslot(m1ExerciseAc1, m2ExerciseAc1);
		try {
			Assert.assertTrue(checkFeasibilityFunctions(ins.timetable, new int[] { 0,
					0, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 }, true, false, 0));
		} catch (FeasibilityCheckException e) {
			Assert.fail();
		}
	}

	/**
	 * If mandatory module preferences exist for module m1 that contain
	 * activities of m1 and optional module preferences exist for module m2 that
	 * contain activities of m2: Violation of logic for mandatory module is
	 * detected.
	 */
	@Test
	public final void c3_28() {
		Set<IModule> modules = new HashSet<IModule>();
		modules.add(ins.m1);
		ins.s1.getMandatoryCSCPreferences().edit(
				ins.s1.getMandatoryCSCPreferences().getBlockSizeMin(),
				ins.s1.getMandatoryCSCPreferences().getBlockSizeMax(), modules);
		IOptionalCSCPreferences s1optPrefM2 = db.createOptionalCSCPreferences(
				ins.s1, ins.m2);
		db.createBlock(s1optPrefM2, 1);
		IActivity m1ExerciseAc = ins.m1.getExerciseActivities().toArray(
				new IActivity[0])[0];
		ins.m1.getExercises().toArray(new IExercise[0])[0].edit(ins.m1
				.getExercises().toArray(new IExercise[0])[0].getNumber(),
				ins.m1.getLecture().getBlocks());
		IActivity m2ExerciseAc = ins.m2.getExerciseActivities().toArray(
				new IActivity[0])[0];
		ins.m2.getExercises().toArray(new IExercise[0])[0].edit(ins.m2
				.getExercises().toArray(new IExercise[0])[0].getNumber(),
				ins.m2.getLecture().getBlocks());
		try {
			Assert.assertTrue(checkFeasibilityFunctions(ins.timetable,
					new int[14], true, true, 0));
		} catch (FeasibilityCheckException e) {
			Assert.fail();
		}
		// Change timeslot
		changeOnlyTimeslot(m1ExerciseAc, m2ExerciseAc);
		try {
			Assert.assertTrue(checkFeasibilityFunctions(ins.timetable, new int[] { 0,
					0, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 }, true, false, 0));
		} catch (FeasibilityCheckException e) {
			Assert.fail();
		}
	}

	/**
	 * If optional module preferences exist for module m1 and m2 that contain
	 * activities of m1 and m2: No violation is detected.
	 */
	@Test
	public final void c3_30() {
		IOptionalCSCPreferences s1optPrefM1 = db.createOptionalCSCPreferences(
				ins.s1, ins.m1);
		db.createBlock(s1optPrefM1, 1);
		IOptionalCSCPreferences s1optPrefM2 = db.createOptionalCSCPreferences(
				ins.s1, ins.m2);
		db.createBlock(s1optPrefM2, 1);
		// The same setup as c3_28, except that m1's preference is optional. The expected result
		// changes from one count at index 2 to none.
		IActivity m1ExerciseAc = ins.m1.getExerciseActivities().toArray(
				new IActivity[0])[0];
		ins.m1.getExercises().toArray(new IExercise[0])[0].edit(ins.m1
				.getExercises().toArray(new IExercise[0])[0].getNumber(),
				ins.m1.getLecture().getBlocks());
		IActivity m2ExerciseAc = ins.m2.getExerciseActivities().toArray(
				new IActivity[0])[0];
		ins.m2.getExercises().toArray(new IExercise[0])[0].edit(ins.m2
				.getExercises().toArray(new IExercise[0])[0].getNumber(),
				ins.m2.getLecture().getBlocks());
		try {
			Assert.assertTrue(checkFeasibilityFunctions(ins.timetable,
					new int[14], true, true, 0));
		} catch (FeasibilityCheckException e) {
			Assert.fail();
		}
		// Change timeslot
		changeOnlyTimeslot(m1ExerciseAc, m2ExerciseAc);
		try {
			Assert.assertTrue(checkFeasibilityFunctions(ins.timetable,
					new int[14], true, true, 0));
		} catch (FeasibilityCheckException e) {
			Assert.fail();
		}

	}

	/**
	 * If mandatory module preferences exist for module m1 that contain
	 * activities of m1: Violation of logic for mandatory module is detected.
	 */
	@Test
	public final void c3_31() {
		Set<IModule> modules = new HashSet<IModule>();
		modules.add(ins.m1);
		ins.s1.getMandatoryCSCPreferences().edit(
				ins.s1.getMandatoryCSCPreferences().getBlockSizeMin(),
				ins.s1.getMandatoryCSCPreferences().getBlockSizeMax(), modules);
		// Get IActivity
		IActivity m1TutorialAc1 = ins.m1.getTutorialActivities().toArray(
				new IActivity[0])[0];
		// This gives the first tutorial of m1 the lecture's blocks and keeps its number and
		// maximum size, so only the block assignment differs from the fixture.
		ins.m1.getTutorials().toArray(new ITutorial[0])[0].edit(ins.m1
				.getTutorials().toArray(new ITutorial[0])[0].getNumber(),
				ins.m1.getLecture().getBlocks(), ins.m1.getTutorials()
						.toArray(new ITutorial[0])[0].getMaxSize());
		IActivity m1ExerciseAc2 = ins.m1.getExerciseActivities().toArray(
				new IActivity[0])[1];
		ins.m1.getExercises().toArray(new IExercise[0])[0].edit(ins.m1
				.getExercises().toArray(new IExercise[0])[0].getNumber(),
				ins.m1.getLecture().getBlocks());
		try {
			Assert.assertTrue(checkFeasibilityFunctions(ins.timetable,
					new int[14], true, true, 0));
		} catch (FeasibilityCheckException e) {
			Assert.fail();
		}
		// Change timeslot
		changeOnlyTimeslot(m1TutorialAc1, m1ExerciseAc2);
		try {
			Assert.assertTrue(checkFeasibilityFunctions(ins.timetable, new int[] { 0,
					0, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 }, true, false, 0));
		} catch (FeasibilityCheckException e) {
			Assert.fail();
		}
	}

	/**
	 * If mandatory module preferences exist for module m1 and m2 that contain
	 * activities of m1 and m2: Violation of logic for mandatory module is
	 * detected.
	 */
	@Test
	public final void c3_32() {
		Set<IModule> modules = new HashSet<IModule>();
		modules.add(ins.m1);
		modules.add(ins.m2);
		ins.s1.getMandatoryCSCPreferences().edit(
				ins.s1.getMandatoryCSCPreferences().getBlockSizeMin(),
				ins.s1.getMandatoryCSCPreferences().getBlockSizeMax(), modules);
		// Get IActivity
		IActivity m1TutorialAc1 = ins.m1.getTutorialActivities().toArray(
				new IActivity[0])[0];
		ins.m1.getTutorials().toArray(new ITutorial[0])[0].edit(ins.m1
				.getTutorials().toArray(new ITutorial[0])[0].getNumber(),
				ins.m1.getLecture().getBlocks(), ins.m1.getTutorials()
						.toArray(new ITutorial[0])[0].getMaxSize());
		IActivity m2ExerciseAc1 = ins.m2.getExerciseActivities().toArray(
				new IActivity[0])[1];
		ins.m2.getExercises().toArray(new IExercise[0])[0].edit(ins.m2
				.getExercises().toArray(new IExercise[0])[0].getNumber(),
				ins.m2.getLecture().getBlocks());
		try {
			Assert.assertTrue(checkFeasibilityFunctions(ins.timetable,
					new int[14], true, true, 0));
		} catch (FeasibilityCheckException e) {
			Assert.fail();
		}
		// Change timeslot
		changeOnlyTimeslot(m1TutorialAc1, m2ExerciseAc1);
		try {
			Assert.assertTrue(checkFeasibilityFunctions(ins.timetable, new int[] { 0,
					0, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 }, true, false, 0));
		} catch (FeasibilityCheckException e) {
			Assert.fail();
		}
	}

	/**
	 * If mandatory module preferences exist for module m1 that contain
	 * activities of m1 and optional module preferences exist for module m2 that
	 * contain activities of m2: Violation of logic for mandatory module is
	 * detected.
	 */
	@Test
	public final void c3_34() {
		Set<IModule> modules = new HashSet<IModule>();
		modules.add(ins.m1);
		ins.s1.getMandatoryCSCPreferences().edit(
				ins.s1.getMandatoryCSCPreferences().getBlockSizeMin(),
				ins.s1.getMandatoryCSCPreferences().getBlockSizeMax(), modules);
		IOptionalCSCPreferences s1optPrefM2 = db.createOptionalCSCPreferences(
				ins.s1, ins.m2);
		db.createBlock(s1optPrefM2, 1);
		// Get IActivity
		IActivity m1ExerciseAc = ins.m1.getExerciseActivities().toArray(
				new IActivity[0])[0];
		ins.m1.getExercises().toArray(new IExercise[0])[0].edit(ins.m1
				.getExercises().toArray(new IExercise[0])[0].getNumber(),
				ins.m1.getLecture().getBlocks());
		IActivity m2TutorialAc = ins.m2.getTutorialActivities().toArray(
				new IActivity[0])[0];
		ins.m2.getTutorials().toArray(new ITutorial[0])[0].edit(ins.m2
				.getTutorials().toArray(new ITutorial[0])[0].getNumber(),
				ins.m2.getLecture().getBlocks(), ins.m2.getTutorials()
						.toArray(new ITutorial[0])[0].getMaxSize());
		try {
			Assert.assertTrue(checkFeasibilityFunctions(ins.timetable,
					new int[14], true, true, 0));
		} catch (FeasibilityCheckException e) {
			Assert.fail();
		}
		// Change timeslot
		changeOnlyTimeslot(m1ExerciseAc, m2TutorialAc);
		try {
			Assert.assertTrue(checkFeasibilityFunctions(ins.timetable, new int[] { 0,
					0, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 }, true, false, 0));
		} catch (FeasibilityCheckException e) {
			Assert.fail();
		}

	}

	/**
	 * If optional module preferences exist for module m1 that contain
	 * activities of m1 only: Violation of logic for mandatory module is
	 * detected.
	 */
	@Test
	public final void c3_35() {
		IOptionalCSCPreferences s1optPref = db.createOptionalCSCPreferences(
				ins.s1, ins.m1);
		db.createBlock(s1optPref, 1);
		// Get IActivity
		IActivity m1ExerciseAc1 = ins.m1.getExerciseActivities().toArray(
				new IActivity[0])[0];
		ins.m1.getExercises().toArray(new IExercise[0])[0].edit(ins.m1
				.getExercises().toArray(new IExercise[0])[0].getNumber(),
				ins.m1.getLecture().getBlocks());
		// This takes the second tutorial activity of m1, while the tutorial edited below is the
		// first one.
		IActivity m1TutorialAc2 = ins.m1.getTutorialActivities().toArray(
				new IActivity[0])[1];
		ins.m1.getTutorials().toArray(new ITutorial[0])[0].edit(ins.m1
				.getTutorials().toArray(new ITutorial[0])[0].getNumber(),
				ins.m1.getLecture().getBlocks(), ins.m1.getTutorials()
						.toArray(new ITutorial[0])[0].getMaxSize());
		try {
			Assert.assertTrue(checkFeasibilityFunctions(ins.timetable,
					new int[14], true, true, 0));
		} catch (FeasibilityCheckException e) {
			Assert.fail();
		}
		// Change timeslot
		changeOnlyTimeslot(m1ExerciseAc1, m1TutorialAc2);
		try {
			Assert.assertTrue(checkFeasibilityFunctions(ins.timetable, new int[] { 0,
					0, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 }, true, false, 0));
		} catch (FeasibilityCheckException e) {
			Assert.fail();
		}
	}

	/**
	 * If optional module preferences exist for module m1 and m2 that contain
	 * activities of m1 and m2: No violation is detected.
	 */
	@Test
	public final void c3_36() {
		IOptionalCSCPreferences s1optPrefM1 = db.createOptionalCSCPreferences(
				ins.s1, ins.m1);
		db.createBlock(s1optPrefM1, 1);
		IOptionalCSCPreferences s1optPrefM2 = db.createOptionalCSCPreferences(
				ins.s1, ins.m2);
		db.createBlock(s1optPrefM2, 1);
		// Get IActivity
		IActivity m1ExerciseAc1 = ins.m1.getExerciseActivities().toArray(
				new IActivity[0])[0];
		ins.m1.getExercises().toArray(new IExercise[0])[0].edit(ins.m1
				.getExercises().toArray(new IExercise[0])[0].getNumber(),
				ins.m1.getLecture().getBlocks());
		// This takes the second tutorial activity of m2, at index 1, even though the variable name
		// ends in 1.
		IActivity m2TutorialAc1 = ins.m2.getTutorialActivities().toArray(
				new IActivity[0])[1];
		ins.m2.getTutorials().toArray(new ITutorial[0])[0].edit(ins.m2
				.getTutorials().toArray(new ITutorial[0])[0].getNumber(),
				ins.m2.getLecture().getBlocks(), ins.m2.getTutorials()
						.toArray(new ITutorial[0])[0].getMaxSize());
		try {
			Assert.assertTrue(checkFeasibilityFunctions(ins.timetable,
					new int[14], true, true, 0));
		} catch (FeasibilityCheckException e) {
			Assert.fail();
		}
		// Change timeslot
		changeOnlyTimeslot(m1ExerciseAc1, m2TutorialAc1);
		try {
			Assert.assertTrue(checkFeasibilityFunctions(ins.timetable,
					new int[14], true, true, 0));
		} catch (FeasibilityCheckException e) {
			Assert.fail();
		}
	}

	/**
	 * If mandatory module preferences exist for module m1 and optional module
	 * preferences exist for module m2: Violation of logic for mandatory module
	 * is detected.
	 */
	@Test
	public final void c3_4() {
		Set<IModule> modules = new HashSet<IModule>();
		modules.add(ins.m1);
		ins.s1.getMandatoryCSCPreferences().edit(
				ins.s1.getMandatoryCSCPreferences().getBlockSizeMin(),
				ins.s1.getMandatoryCSCPreferences().getBlockSizeMax(), modules);
		IOptionalCSCPreferences s1optPrefM2 = db.createOptionalCSCPreferences(
				ins.s1, ins.m2);
		db.createBlock(s1optPrefM2, 1);
		// Get IActivity
		IActivity m1LectureAc = ins.m1.getLectureActivities().toArray(
				new IActivity[0])[0];
		IActivity m2LectureAc = ins.m2.getLectureActivities().toArray(
				new IActivity[0])[0];
		try {
			Assert.assertTrue(checkFeasibilityFunctions(ins.timetable,
					new int[14], true, true, 0));
		} catch (FeasibilityCheckException e) {
			Assert.fail();
		}
		// Change timeslot
		changeOnlyTimeslot(m1LectureAc, m2LectureAc);
		try {
			Assert.assertTrue(checkFeasibilityFunctions(ins.timetable, new int[] { 0,
					0, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 }, true, false, 0));
		} catch (FeasibilityCheckException e) {
			Assert.fail();

		}
	}

	/**
	 * If optional module preferences exist for module m1 that contain
	 * activities of m1 only: Violation of logic for mandatory module is
	 * detected.
	 */
	@Test
	public final void c3_5() {
		IOptionalCSCPreferences s1optPref = db.createOptionalCSCPreferences(
				ins.s1, ins.m1);
		db.createBlock(s1optPref, 1);
		// Get IActivity
		IActivity m1LectureAc1 = ins.m1.getLectureActivities().toArray(
				new IActivity[0])[0];
		IActivity m1LectureAc2 = ins.m1.getLectureActivities().toArray(
				new IActivity[0])[1];
		try {
			Assert.assertTrue(checkFeasibilityFunctions(ins.timetable,
					new int[14], true, true, 0));
		} catch (FeasibilityCheckException e) {
			Assert.fail();
		}
		// Change timeslot
		changeOnlyTimeslot(m1LectureAc1, m1LectureAc2);
		try {
			Assert.assertTrue(checkFeasibilityFunctions(ins.timetable, new int[] { 0,
					0, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 }, true, false, 0));
		} catch (FeasibilityCheckException e) {
			Assert.fail();
		}
	}

	/**
	 * If optional module preferences exist for module m1 and m2: No violation
	 * is detected.
	 */
	@Test
	public final void c3_6() {
		IOptionalCSCPreferences s1optPrefM1 = db.createOptionalCSCPreferences(
				ins.s1, ins.m1);
		db.createBlock(s1optPrefM1, 1);
		IOptionalCSCPreferences s1optPrefM2 = db.createOptionalCSCPreferences(
				ins.s1, ins.m2);
		db.createBlock(s1optPrefM2, 1);
		// Get IActivity
		IActivity m1LectureAc = ins.m1.getLectureActivities().toArray(
				new IActivity[0])[0];
		IActivity m2LectureAc = ins.m2.getLectureActivities().toArray(
				new IActivity[0])[0];
		try {
			Assert.assertTrue(checkFeasibilityFunctions(ins.timetable,
					new int[14], true, true, 0));
		} catch (FeasibilityCheckException e) {
			Assert.fail();
		}
		// Change timeslot
		changeOnlyTimeslot(m1LectureAc, m2LectureAc);
		try {
			Assert.assertTrue(checkFeasibilityFunctions(ins.timetable,
					new int[14], true, true, 0));
		} catch (FeasibilityCheckException e) {
			Assert.fail();
		}
	}

	/**
	 * If mandatory module preferences exist for module m1 that contain
	 * activities of m1: Violation of logic for mandatory module is detected.
	 */
	@Test
	public final void c3_7() {
		Set<IModule> modules = new HashSet<IModule>();
		modules.add(ins.m1);
		ins.s1.getMandatoryCSCPreferences().edit(
				ins.s1.getMandatoryCSCPreferences().getBlockSizeMin(),
				ins.s1.getMandatoryCSCPreferences().getBlockSizeMax(), modules);
		// Get IActivity
		IActivity m1LectureAc1 = ins.m1.getLectureActivities().toArray(
				new IActivity[0])[0];
		IActivity m1ExerciseAc2 = ins.m1.getExerciseActivities().toArray(
				new IActivity[0])[1];
		ins.m1.getExercises().toArray(new IExercise[0])[0].edit(ins.m1
				.getExercises().toArray(new IExercise[0])[0].getNumber(),
				ins.m1.getLecture().getBlocks());
		try {
			Assert.assertTrue(checkFeasibilityFunctions(ins.timetable,
					new int[14], true, true, 0));
		} catch (FeasibilityCheckException e) {
			Assert.fail();
		}
		// Change timeslot
		changeOnlyTimeslot(m1LectureAc1, m1ExerciseAc2);
		try {
			Assert.assertTrue(checkFeasibilityFunctions(ins.timetable, new int[] { 0,
					0, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 }, true, false, 0));
		} catch (FeasibilityCheckException e) {
			Assert.fail();
		}
	}

	/**
	 * If mandatory module preferences exist for module m1 and m2 that contain
	 * activities of m1 and m2: Violation of logic for mandatory module is
	 * detected.
	 */
	@Test
	public final void c3_8() {
		Set<IModule> modules = new HashSet<IModule>();
		modules.add(ins.m1);
		modules.add(ins.m2);
		ins.s1.getMandatoryCSCPreferences().edit(
				ins.s1.getMandatoryCSCPreferences().getBlockSizeMin(),
				ins.s1.getMandatoryCSCPreferences().getBlockSizeMax(), modules);
		// Get IActivity
		IActivity m1LectureAc1 = ins.m1.getLectureActivities().toArray(
				new IActivity[0])[0];
		IActivity m2ExerciseAc1 = ins.m2.getExerciseActivities().toArray(
				new IActivity[0])[1];
		ins.m2.getExercises().toArray(new IExercise[0])[0].edit(ins.m2
				.getExercises().toArray(new IExercise[0])[0].getNumber(),
				ins.m2.getLecture().getBlocks());
		try {
			Assert.assertTrue(checkFeasibilityFunctions(ins.timetable,
					new int[14], true, true, 0));
		} catch (FeasibilityCheckException e) {
			Assert.fail();
		}
		// Change timeslot
		changeOnlyTimeslot(m1LectureAc1, m2ExerciseAc1);
		try {
			Assert.assertTrue(checkFeasibilityFunctions(ins.timetable, new int[] { 0,
					0, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 }, true, false, 0));
		} catch (FeasibilityCheckException e) {
			Assert.fail();
		}
	}
}
