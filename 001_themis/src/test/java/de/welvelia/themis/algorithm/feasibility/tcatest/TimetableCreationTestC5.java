package de.welvelia.themis.algorithm.feasibility.tcatest;

import de.welvelia.themis.database.interfaces.IBlock;
import de.welvelia.themis.database.interfaces.IExercise;
import de.welvelia.themis.database.interfaces.IModule;
import de.welvelia.themis.database.interfaces.ITutorial;

import java.util.HashSet;
import java.util.Set;

import org.junit.Assert;
import org.junit.Test;

/**
 * Each test asserts a feasible run first and only then narrows one constraint, so a later failure
 * can be traced to that single change.
 */
public class TimetableCreationTestC5 extends AbstractTimetableCreationTest {
	/**
	 * C5.1 Kapazität TimeSlot - kein Erzeugen eines Stundenplan möglich wenn
	 * Aktivitätsgröße größer als Kapazität eines allein in einem RaumSlot.
	 * 
	 * <pre>
	 * Gegeben sei ein Fachbereich;
	 * Im Fachbereich existieren zwei Studiengänge;
	 * Jeder Studiengang besteht aus 3 Modulen;
	 * Jedes Modul besteht aus 2 Lehrveranstaltungen;
	 * Jede Lehrveranstaltung besteht aus einer Aktivität in einem RaumSlot;
	 * Die Räume des Fachbereichs bestehen aus vier Zeit Slots, drei Tage die Woche;
	 * Die Teilnehmerzahl einer Aktivität (50 Teilnehmer) ist größer als die Kapazität eines Raumes (49 Teilnehmer);
	 * </pre>
	 */
	@Test
	public final void c5_1() {
		// Arrange
		Set<IModule> modulesPflichtCSC = new HashSet<IModule>();
		modulesPflichtCSC.add(ins.m1);
		ins.s1.getMandatoryCSCPreferences().edit(
				ins.s1.getMandatoryCSCPreferences().getBlockSizeMin(),
				ins.s1.getMandatoryCSCPreferences().getBlockSizeMax(),
				modulesPflichtCSC);

		// Act
		// bring people of all activities in line:
		ins.s1.edit(ins.s1.getName(),
				ins.s1.getDesiredMinimalCollisionFreeOptionalModules(), 50);
		// The block, module and study course sizes are all set to 50, so every activity has the
		// same number of participants.
		ins.b1s1Man.edit(50);
		ins.m1.edit(50, ins.m1.getName(), ins.m1.isPlanningEnabled());

		// Room are big enough for all of the activities
		ins.ro1.edit(ins.ro1.getName(), ins.ro1.getPenalty(), 50, ins.ro1
				.getTimeslotsAvailable(), ins.ro1.getResources());

		// start algorithm
		startTimetableCreationAlgorithmAndWait();

		// Assert
		try {
			// An all-zero counter array means no feasibility check may report a violation.
			Assert.assertTrue(checkFeasibilityFunctionsAndDeleteTimetable(ins.timetable,
					new int[14], true, true));
		} catch (FeasibilityCheckException e) {
			Assert.fail();
		}

		// Arrange
		ins.ro1.edit(ins.ro1.getName(), ins.ro1.getPenalty(), 49, ins.ro1
				.getTimeslotsAvailable(), ins.ro1.getResources());

		// Assert
		startTimetableCreationAlgorithmAndWait();
		try {
			// After shrinking the room from 50 to 49 seats, a 50-person activity no longer fits,
			// so the run must be infeasible with the first check counter at 6.
			Assert.assertTrue(checkFeasibilityFunctionsAndDeleteTimetable(ins.timetable,
					new int[] { 6, 0,0,0,0,0,0,0,0,0,0,0,0,0}, false, true));
		} catch (FeasibilityCheckException e) {
			Assert.fail();
		}

		// Re-Assert
		startTimetableCreationAlgorithmAndWait();
		// Running the same setup a second time must give the same verdict, so the result does not
		// depend on state left by the earlier run.
		try {
			Assert.assertTrue(checkFeasibilityFunctionsAndDeleteTimetable(ins.timetable,
					new int[] { 6, 0,0,0,0,0,0,0,0,0,0,0,0,0}, false, true));
		} catch (FeasibilityCheckException e) {
			Assert.fail();
		}
	}

	/**
	 * C5.2 geblocktes Modul mit grossen Uebungen und vorgegebenen Raeumen.
	 * 
	 * <pre>
	 * Gegeben sei ein Fachbereich;
	 * Im Fachbereich existieren ein Studiengang;
	 * Der Studiengang besteht aus einem Modul;
	 * Das Modul besteht aus einer Vorlesung, einer durch 5 geteilten Uebung und einer Uebungseinheit;
	 * Die Vorlesung und die Uebungen teilen sich drei Aktivitäten in einem RaumSlot;
	 * Die Räume des Fachbereichs bestehen aus vier Zeit Slots, drei Tage die Woche;
	 * Die Teilnehmerzahl einer Aktivität (50 Teilnehmer) ist gleich der Kapazität eines Raumes (50 Teilnehmer);
	 * Jeder Raum ist für eine Aktivität im Vorraus ServiceRaum;
	 * </pre>
	 */
	@Test
	public final void c5_2() {
		// Arrange
		Set<IModule> modulesPflichtCSC = new HashSet<IModule>();
		modulesPflichtCSC.add(ins.m1);
		// Block sizes are fixed at 10 so that the five blocks created below add up to the 50
		// participants.
		ins.s1.getMandatoryCSCPreferences().edit(10, 10, modulesPflichtCSC);
		// The preference's existing block is removed so that only the five blocks created below
		// remain.
		ins.s1.getMandatoryCSCPreferences().getBlocks().toArray(new IBlock[0])[0]
				.delete();

		// Act
		// bring people of all activities in line:
		ins.s1.edit(ins.s1.getName(),
				ins.s1.getDesiredMinimalCollisionFreeOptionalModules(), 50);
		ins.m1.edit(50, ins.m1.getName(), ins.m1.isPlanningEnabled());

		// split the exercise into five blocks of size 10
		Set<IBlock> blocksS1M1 = new HashSet<IBlock>();
		// Block numbers run from 1 to 5, one block per exercise group of 10.
		for (int i = 1; i <= 5; i++) {
			IBlock block = db.createBlock(ins.s1.getMandatoryCSCPreferences(),
					i);
			block.edit(10);
			blocksS1M1.add(block);
		}
		// Only the module's first exercise is regrouped, which assumes the module has at least one
		// exercise.
		IExercise exMo1 = ins.m1.getExercises().toArray(new IExercise[0])[0];
		exMo1.edit(exMo1.getNumber(), blocksS1M1);

		// Room are big enough for all of the activities
		ins.ro1.edit(ins.ro1.getName(), ins.ro1.getPenalty(), 50, ins.ro1
				.getTimeslotsAvailable(), ins.ro1.getResources());
		ins.ro2.edit(ins.ro2.getName(), ins.ro2.getPenalty(), 50, ins.ro2
				.getTimeslotsAvailable(), ins.ro2.getResources());

		// start algorithm
		startTimetableCreationAlgorithmAndWait();

		// Assert
		try {
			Assert.assertTrue(checkFeasibilityFunctionsAndDeleteTimetable(ins.timetable,
					new int[14], true, true));
		} catch (FeasibilityCheckException e) {
			Assert.fail();
		}

		// Arrange
		makeRoomLocked(ins.m1ExAc1, ins.ro1);
		// Locking both the exercise and the lecture activity to the same room makes that room's
		// capacity binding, so dropping it to 49 must make planning fail.
		makeRoomLocked(ins.m1LeAc1, ins.ro1);
		ins.ro1.edit(ins.ro1.getName(), ins.ro1.getPenalty(), 49, ins.ro1
				.getTimeslotsAvailable(), ins.ro1.getResources());

		// Assert
		startTimetableCreationAlgorithmAndWait();
		try {
			Assert.assertTrue(checkFeasibilityFunctionsAndDeleteTimetable(ins.timetable,
					new int[] { 6, 0,0,0,0,0,0,0,0,0,0,0,0,0}, false, true));
		} catch (FeasibilityCheckException e) {
			Assert.fail();
		}

		// Re-Arrange
		ins.ro2.edit(ins.ro2.getName(), ins.ro2.getPenalty(), 49, ins.ro2
				.getTimeslotsAvailable(), ins.ro2.getResources());
		// The locks are removed only after ro2 is also cut to 49, so no unlocked room with 50
		// seats remains and planning must still fail.
		deleteRoomLocked(ins.m1ExAc1);
		deleteRoomLocked(ins.m1LeAc1);

		// Re-Assert
		startTimetableCreationAlgorithmAndWait();
		try {
			Assert.assertTrue(checkFeasibilityFunctionsAndDeleteTimetable(ins.timetable,
					new int[] { 6, 0,0,0,0,0,0,0,0,0,0,0,0,0}, false, true));
		} catch (FeasibilityCheckException e) {
			Assert.fail();
		}
	}

	/**
	 * C5.3 TimeSlot splitting / Anbinden
	 * 
	 * <pre>
	 * Gegeben sei ein Fachbereich;
	 * Im Fachbereich existieren ein Studiengang;
	 * Der Studiengang besteht aus einem Modul;
	 * Das Modul besteht aus einer Vorlesung, einer durch 5 geteilten Uebung und einer Uebungseinheit;
	 * Die Vorlesung und die Uebungen teilen sich drei Aktivitäten in einem RaumSlot;
	 * Die Räume des Fachbereichs bestehen aus vier Zeit Slots, drei Tage die Woche;
	 * Die Teilnehmerzahl einer Aktivität (50 Teilnehmer) ist gleich der Kapazität eines Raumes (50 Teilnehmer);
	 * Jeder Raum ist für eine Aktivität im Vorraus ServiceRaum;
	 * </pre>
	 */
	@Test
	public final void c5_3() {
		// Arrange
		Set<IModule> modulesPflichtCSC = new HashSet<IModule>();
		modulesPflichtCSC.add(ins.m1);
		ins.s1.getMandatoryCSCPreferences().edit(10, 10, modulesPflichtCSC);
		ins.s1.getMandatoryCSCPreferences().getBlocks().toArray(new IBlock[0])[0]
				.delete();

		// Act
		// bring people of all activities in line:
		ins.s1.edit(ins.s1.getName(),
				ins.s1.getDesiredMinimalCollisionFreeOptionalModules(), 50);
		ins.m1.edit(50, ins.m1.getName(), ins.m1.isPlanningEnabled());

		// split the exercise into five blocks of size 10
		Set<IBlock> blocksS1M1 = new HashSet<IBlock>();
		for (int i = 1; i <= 5; i++) {
			IBlock block = db.createBlock(ins.s1.getMandatoryCSCPreferences(),
					i);
			block.edit(10);
			blocksS1M1.add(block);
		}
		IExercise exMo1 = ins.m1.getExercises().toArray(new IExercise[0])[0];
		exMo1.edit(exMo1.getNumber(), blocksS1M1);

		// bind the tutorial to the same blocks
		ITutorial tuMo1 = ins.m1.getTutorials().toArray(new ITutorial[0])[0];
		// Binding the tutorial to the same blocks as the exercise ties the two activities to the
		// same groups.
		tuMo1.edit(tuMo1.getNumber(), blocksS1M1, tuMo1.getMaxSize());

		// Rooms are big enough for all of the activities
		ins.ro1.edit(ins.ro1.getName(), ins.ro1.getPenalty(), 50, ins.ro1
				.getTimeslotsAvailable(), ins.ro1.getResources());
		ins.ro2.edit(ins.ro2.getName(), ins.ro2.getPenalty(), 50, ins.ro2
				.getTimeslotsAvailable(), ins.ro2.getResources());
		ins.ro3.edit(ins.ro3.getName(), ins.ro3.getPenalty(), 50, ins.ro3
				.getTimeslotsAvailable(), ins.ro3.getResources());

		// start algorithm
		startTimetableCreationAlgorithmAndWait();

		// Assert
		try {
			Assert.assertTrue(checkFeasibilityFunctionsAndDeleteTimetable(ins.timetable,
					new int[14], true, true));
		} catch (FeasibilityCheckException e) {
			Assert.fail();
		}

		// Arrange
		ins.ro1.edit(ins.ro1.getName(), ins.ro1.getPenalty(), 1, ins.ro1
				.getTimeslotsAvailable(), ins.ro1.getResources());

		// Assert
		startTimetableCreationAlgorithmAndWait();
		try {
			Assert.assertTrue(checkFeasibilityFunctionsAndDeleteTimetable(ins.timetable,
					new int[14], true, true));
		} catch (FeasibilityCheckException e) {
			Assert.fail();
		}

		// Re-Arrange
		ins.ro2.edit(ins.ro2.getName(), ins.ro2.getPenalty(), 11, ins.ro2
				.getTimeslotsAvailable(), ins.ro2.getResources());
		ins.ro3.edit(ins.ro3.getName(), ins.ro3.getPenalty(), 11, ins.ro3
				.getTimeslotsAvailable(), ins.ro3.getResources());
		// The tutorial is first given an empty block set and then the original blocks, which
		// re-assigns the groups together with the new maximum size of 12.
		tuMo1.edit(tuMo1.getNumber(), new HashSet<IBlock>(), 12);
		tuMo1.edit(tuMo1.getNumber(), blocksS1M1, 12);

		// Re-Assert
		startTimetableCreationAlgorithmAndWait();
		try {
			Assert.assertTrue(checkFeasibilityFunctionsAndDeleteTimetable(ins.timetable,
					new int[] { 6, 0,0,0,0,0,0,0,0,0,0,0,0,0}, false, true));
		} catch (FeasibilityCheckException e) {
			Assert.fail();
		}
	}

}
