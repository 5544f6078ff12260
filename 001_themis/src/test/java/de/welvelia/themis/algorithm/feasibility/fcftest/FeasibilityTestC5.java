/*
 * Tests the C5 checks on the mandatory blocks of a curriculum by editing the shared fixture `ins`
 * from the base class and calling checkFeasibilityFunctions on its timetable with an expected
 * array of 14 counts. Each test first raises room capacities so the timetable passes with all
 * counts zero and the second flag true. It then shrinks rooms step by step and expects index 4 to
 * grow, the second flag to turn false and, on the second violation, the last argument to be 1.
 * Each step builds on the state left by the one before, so the order of edits matters.
 */
package de.welvelia.themis.algorithm.feasibility.fcftest;

import de.welvelia.themis.database.interfaces.IBlock;
import de.welvelia.themis.database.interfaces.IExercise;
import de.welvelia.themis.database.interfaces.IModule;
import de.welvelia.themis.database.interfaces.ITutorial;

import java.util.HashSet;
import java.util.Set;

import org.junit.Assert;
import org.junit.Test;

public class FeasibilityTestC5 extends AbstractFeasibilityTest {

	/*---------- C5, Constraint 1: Mandatory Blocks of own Modules ----------*/
	
	@Test
	public final void c5_1() {
		// Erstelle initiale Zuordnung von Modulen zu Curricula
		Set<IModule> modules = new HashSet<IModule>(); 
		// The set holds only m1 and becomes the module set of s1's mandatory preferences.
		modules.add(ins.m1);
		
		// The block size min and max are read and passed back unchanged, so only the module set
		// changes.
		ins.s1.getMandatoryCSCPreferences().edit(
				ins.s1.getMandatoryCSCPreferences().getBlockSizeMin(),
				ins.s1.getMandatoryCSCPreferences().getBlockSizeMax(),
				modules);
		// Only the last value of s1 changes, to 50; the checks below show that a room of 49 is too
		// small, so 50 is the threshold here.
		ins.s1.edit(ins.s1.getName(), ins.s1.getDesiredMinimalCollisionFreeOptionalModules(), 50);
		
		// Setze die Raumkapazitäten hoch genug, sodass es mindestens eine 
		// Zuordnung ohne diesbezügliche Constraint-Verletzung gibt
		ins.ro1.edit(ins.ro1.getName(), ins.ro1.getPenalty(), 50, ins.ro1.getTimeslotsAvailable(), ins.ro1.getResources());
		ins.ro2.edit(ins.ro2.getName(), ins.ro2.getPenalty(), 50, ins.ro2.getTimeslotsAvailable(), ins.ro2.getResources());
		
		try {
			// new int[14] is all zeros, so no violation of any kind is expected, and the second
			// flag is true.
			Assert.assertTrue(checkFeasibilityFunctions(ins.timetable, new int[14], true, true, 0));
		} catch (FeasibilityCheckException e) {
			Assert.fail();
		}
		
		// Setze Kapazität von RO1 auf zu kleinen Wert, (Constraint-Verletzung tritt auf)
		ins.ro1.edit(ins.ro1.getName(), ins.ro1.getPenalty(), 49, ins.ro1.getTimeslotsAvailable(), ins.ro1.getResources());
		try {
			// ro1 at 49 is one below the 50 set for s1, so index 4 of the expected counts becomes
			// 1 and the second flag becomes false.
			Assert.assertTrue(checkFeasibilityFunctions(ins.timetable, new int[]{0, 0, 0, 0, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0}, true, false, 0));
		} catch (FeasibilityCheckException e) {
			Assert.fail();
		}
		
		// Setze Kapazität von RO2 auf zu kleinen Wert (zweite Constraint-Verletzung)
		ins.ro2.edit(ins.ro2.getName(), ins.ro2.getPenalty(), 11, ins.ro2.getTimeslotsAvailable(), ins.ro2.getResources());
		try {
			// ro2 at 11 adds a second violation, so index 4 becomes 2, and the last argument is 1
			// instead of 0.
			Assert.assertTrue(checkFeasibilityFunctions(ins.timetable, new int[]{0, 0, 0, 0, 2, 0, 0, 0, 0, 0, 0, 0, 0, 0}, true, false, 1));
		} catch (FeasibilityCheckException e) {
			Assert.fail();
		}
	}
	
	
	/*---------- C5, Constraint 2: Mandatory Blocks of Module with Exercise ----------*/
	
	@Test
	public final void c5_2() {
		// Erstelle initiale Zuordnung von Modulen zu Curricula
		Set<IModule> modules = new HashSet<IModule>(); 
		modules.add(ins.m1);
		
		// Both block size limits are fixed at 10 here instead of being read back.
		ins.s1.getMandatoryCSCPreferences().edit(10, 10, modules);
		// Deletes the first block in the array built from the preferences' block set; with several
		// blocks, the set's iteration order decides which one.
		ins.s1.getMandatoryCSCPreferences().getBlocks().toArray(new IBlock[0])[0].delete();
		ins.s1.edit(ins.s1.getName(), ins.s1.getDesiredMinimalCollisionFreeOptionalModules(), 50);
		
		Set<IBlock> blocks = new HashSet<IBlock>();
		// Five new blocks, numbered 1 to 5 and each edited to 10, form the set later given to m1's
		// exercise.
		for (int i = 1; i <= 5; i++) {
			IBlock block = db.createBlock(ins.s1.getMandatoryCSCPreferences(), i);
			block.edit(10);
			blocks.add(block);
		}
		
		ins.ro1.edit(ins.ro1.getName(), ins.ro1.getPenalty(), 50, ins.ro1.getTimeslotsAvailable(), ins.ro1.getResources());
		ins.ro2.edit(ins.ro2.getName(), ins.ro2.getPenalty(), 50, ins.ro2.getTimeslotsAvailable(), ins.ro2.getResources());
		// ro7 and ro8 are raised as well; the violation steps below shrink these two rather than
		// ro1 and ro2.
		ins.ro7.edit(ins.ro7.getName(), ins.ro7.getPenalty(), 50, ins.ro7.getTimeslotsAvailable(), ins.ro7.getResources());
		ins.ro8.edit(ins.ro8.getName(), ins.ro8.getPenalty(), 50, ins.ro8.getTimeslotsAvailable(), ins.ro8.getResources());
		
		IExercise exMo1 = ins.m1.getExercises().toArray(new IExercise[0])[0];
		// The exercise keeps its number and gets the five new blocks.
		exMo1.edit(exMo1.getNumber(), blocks);
		
		try {
			Assert.assertTrue(checkFeasibilityFunctions(ins.timetable, new int[14], true, true, 0));
		} catch (FeasibilityCheckException e) {
			Assert.fail();
		}
		
		// Setze Kapazität von RO7 auf zu kleinen Wert, (Constraint-Verletzung tritt auf)
		ins.ro7.edit(ins.ro7.getName(), ins.ro7.getPenalty(), 49, ins.ro7.getTimeslotsAvailable(), ins.ro7.getResources());
		try {
			// Same pattern as in c5_1: ro7 at 49 gives one violation at index 4.
			Assert.assertTrue(checkFeasibilityFunctions(ins.timetable, new int[]{0, 0, 0, 0, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0}, true, false, 0));
		} catch (FeasibilityCheckException e) {
			Assert.fail();
		}
		
		// Setze Kapazität von RO8 auf zu kleinen Wert (zweite Constraint-Verletzung)
		ins.ro8.edit(ins.ro8.getName(), ins.ro8.getPenalty(), 49, ins.ro8.getTimeslotsAvailable(), ins.ro8.getResources());
		try {
			// ro8 at 49 makes two violations at index 4, with the last argument 1.
			Assert.assertTrue(checkFeasibilityFunctions(ins.timetable, new int[]{0, 0, 0, 0, 2, 0, 0, 0, 0, 0, 0, 0, 0, 0}, true, false, 1));
		} catch (FeasibilityCheckException e) {
			Assert.fail();
		}
	}
	
	
	/*---------- C5, Constraint 3: Mandatory Blocks of Module with Exercise & Tutorial  ----------*/
	
	@Test
	public final void c5_3() {
		// Erstelle initiale Zuordnung von Modulen zu Curricula
		Set<IModule> modules = new HashSet<IModule>(); 
		modules.add(ins.m1);
		
		ins.s1.getMandatoryCSCPreferences().edit(10, 10, modules);
		ins.s1.getMandatoryCSCPreferences().getBlocks().toArray(new IBlock[0])[0].delete();
		ins.s1.edit(ins.s1.getName(), ins.s1.getDesiredMinimalCollisionFreeOptionalModules(), 50);
		
		Set<IBlock> blocks = new HashSet<IBlock>();
		for (int i = 1; i <= 5; i++) {
			IBlock block = db.createBlock(ins.s1.getMandatoryCSCPreferences(), i);
			block.edit(10);
			blocks.add(block);
		}
		
		ins.ro1.edit(ins.ro1.getName(), ins.ro1.getPenalty(), 50, ins.ro1.getTimeslotsAvailable(), ins.ro1.getResources());
		ins.ro2.edit(ins.ro2.getName(), ins.ro2.getPenalty(), 50, ins.ro2.getTimeslotsAvailable(), ins.ro2.getResources());
		ins.ro7.edit(ins.ro7.getName(), ins.ro7.getPenalty(), 50, ins.ro7.getTimeslotsAvailable(), ins.ro7.getResources());
		ins.ro8.edit(ins.ro8.getName(), ins.ro8.getPenalty(), 50, ins.ro8.getTimeslotsAvailable(), ins.ro8.getResources());
		// ro13 and ro14 are raised too; the tutorial steps below shrink these two.
		ins.ro13.edit(ins.ro13.getName(), ins.ro13.getPenalty(), 50, ins.ro13.getTimeslotsAvailable(), ins.ro13.getResources());
		ins.ro14.edit(ins.ro14.getName(), ins.ro14.getPenalty(), 50, ins.ro14.getTimeslotsAvailable(), ins.ro14.getResources());
		
		IExercise exMo1 = ins.m1.getExercises().toArray(new IExercise[0])[0];
		exMo1.edit(exMo1.getNumber(), blocks);
		ITutorial tuMo1 = ins.m1.getTutorials().toArray(new ITutorial[0])[0];
		// The tutorial gets the same five blocks and keeps its current max size.
		tuMo1.edit(tuMo1.getNumber(), blocks, tuMo1.getMaxSize());
		
		try {
			Assert.assertTrue(checkFeasibilityFunctions(ins.timetable, new int[14], true, true, 0));
		} catch (FeasibilityCheckException e) {
			Assert.fail();
		}
		
		// Setze Kapazität von RO13 auf zu kleinen Wert, Constraint-Verletzung tritt nicht auf
		// da RO14 noch groß genug
		ins.ro13.edit(ins.ro13.getName(), ins.ro13.getPenalty(), 1, ins.ro13.getTimeslotsAvailable(), ins.ro13.getResources());
		try {
			Assert.assertTrue(checkFeasibilityFunctions(ins.timetable, new int[14], true, true, 0));
		} catch (FeasibilityCheckException e) {
			Assert.fail();
		}
		
		// Setze Kapazität von RO14 auch zu kleinem Wert
		ins.ro14.edit(ins.ro14.getName(), ins.ro14.getPenalty(), 11, ins.ro14.getTimeslotsAvailable(), ins.ro14.getResources());
		try {
			// Even with ro13 at 1 and ro14 at 11, all counts stay zero at the tutorial's current
			// max size.
			Assert.assertTrue(checkFeasibilityFunctions(ins.timetable, new int[14], true, true, 0));
		} catch (FeasibilityCheckException e) {
			Assert.fail();
		}
		
		// Setze Kapazitäten von RO13 und RO14 sowie die Tutorial-Größe neu
		// - hierbei tritt Verletzung auf
		ins.ro13.edit(ins.ro13.getName(), ins.ro13.getPenalty(), 11, ins.ro13.getTimeslotsAvailable(), ins.ro13.getResources());
		ins.ro14.edit(ins.ro14.getName(), ins.ro14.getPenalty(), 12, ins.ro14.getTimeslotsAvailable(), ins.ro14.getResources());
		// The max size 12 is first stored with an empty block set, and then the five blocks are
		// assigned again with that size.
		tuMo1.edit(tuMo1.getNumber(), new HashSet<IBlock>(), 12);
		tuMo1.edit(tuMo1.getNumber(), blocks, 12);
		try {
			// A max size of 12 against ro13 at 11 and ro14 at 12 gives exactly one violation at
			// index 4.
			Assert.assertTrue(checkFeasibilityFunctions(ins.timetable, new int[]{0, 0, 0, 0, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0}, true, false, 0));
		} catch (FeasibilityCheckException e) {
			Assert.fail();
		}
		
		// Setze Raum für Übung auf großen Wert
		ins.ro14.edit(ins.ro14.getName(), ins.ro14.getPenalty(), 25, ins.ro14.getTimeslotsAvailable(), ins.ro14.getResources());
		// The same two-step edit, now with max size 26, one above ro14's new 25.
		tuMo1.edit(tuMo1.getNumber(), new HashSet<IBlock>(), 26);
		tuMo1.edit(tuMo1.getNumber(), blocks, 26);
		try {
			// Two violations at index 4, and the last argument is 1.
			Assert.assertTrue(checkFeasibilityFunctions(ins.timetable, new int[]{0, 0, 0, 0, 2, 0, 0, 0, 0, 0, 0, 0, 0, 0}, true, false, 1));
		} catch (FeasibilityCheckException e) {
			Assert.fail();
		}
	}
}
