/*
 * Tests the exercise operations of the database layer: creation in the fixture, deletion together
 * with its activities, and editing of number and block assignment, including the rules that edit
 * and createExercise must enforce. Setup empties the database, writes the ProjectTestInstance
 * fixture in one session and reloads the project in another, and afterTest closes that session.
 * Positive tests close and reopen the session and reload the project before asserting, so they
 * check stored data. Negative tests expect a DatabaseException, and the trailing Assert.fail is
 * reached only when the call returns normally.
 */
package de.welvelia.themis.database.datamanagement;

import de.welvelia.themis.database.interfaces.IActivity;
import de.welvelia.themis.database.interfaces.IBlock;
import de.welvelia.themis.database.interfaces.IExercise;
import de.welvelia.themis.database.interfaces.IModule;
import de.welvelia.themis.database.interfaces.IOptionalCSCPreferences;
import de.welvelia.themis.database.interfaces.IProject;

import java.util.Collection;
import java.util.HashSet;

import org.junit.After;
import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;

public class BasicDBTestExercise extends AbstractDBTest {

	/**
	 * Held as Database rather than IDatabase, so the session methods can be called without casts.
	 */
	private Database db;
	private ProjectTestInstance ins;
	private IProject p;

	@After
	public final void afterTest() {
		db.closeSessionOnly();
	}

	@Before
	public final void beforeTest() {

		try {
			cleanDatabase();
		} catch (Exception e) {
			e.printStackTrace();
		}

		this.db = Database.getConcreteInstance();
		this.db.openSessionOnly();

		this.ins = new ProjectTestInstance(this.db);

		this.db.closeSessionOnly();

		this.db.openSessionOnly();
		this.p = this.db.loadProject(getID(this.ins.project));

	}

	@Test
	public final void createExerciseTest() {
		// In the fixture, m1 owns e1 and e2 and m2 owns e3 and e4, each exercise with two
		// activities; every other module must have no exercises.
		for (final IModule m : this.p.getModules()) {
			if (m.equals(this.ins.m1)) {
				Assert.assertTrue("Exercise nicht in Modul eingetragen",
						m.getExercises().contains(this.ins.e1)
								&& m.getExercises().contains(this.ins.e2));
				Assert.assertEquals("Unstimmige Anzahl Exercises in DB", 2,
						m.getExercises().size());
				for (final IExercise e : m.getExercises()) {
					Assert.assertEquals(2, e.getActivities().size());
				}
			} else if (m.equals(this.ins.m2)) {
				Assert.assertTrue("Exercise nicht in Modul eingetragen",
						m.getExercises().contains(this.ins.e3)
								&& m.getExercises().contains(this.ins.e4));
				Assert.assertEquals("Unstimmige Anzahl Exercises in DB", 2,
						m.getExercises().size());
				for (final IExercise e : m.getExercises()) {
					Assert.assertEquals(2, e.getActivities().size());
				}
			} else {
				Assert.assertEquals("Unstimmige Anzahl Exercises in DB", 0, m
						.getExercises().size());
			}

		}
	}

	@Test(expected = DatabaseException.class)
	public final void createExerciseWithAlreadyExistingNumber() {
		// Takes the first module in the project's iteration order and reuses the number of its
		// first exercise, so the new exercise would duplicate an existing number in that module.
		final IModule m = (p.getModules().toArray(new IModule[] {}))[0];
		db.createExercise(
				(m.getExercises().toArray(new IExercise[] {}))[0].getNumber(),
				m);
		Assert.fail("CreateExercise mit schon vorkommende Nummer nicht abgefangen");
	}

	@Test(expected = DatabaseException.class)
	public final void createExerciseWithModuleNull() {
		db.createExercise(10, null);
		Assert.fail("module=null nicht abgefangen");
	}

	@Test(expected = DatabaseException.class)
	public final void createExerciseWithNegativeNumber() {
		final IModule m = (p.getModules().toArray(new IModule[] {}))[0];
		db.createExercise(-1, m);
		Assert.fail("negative number nicht abgefangen");
	}

	@Test
	public final void deleteExerciseTest() {
		final IModule m1 = Utilities.getElement(this.p.getModules(), this.ins.m1);
		final IExercise e1 = Utilities.getElement(m1.getExercises(), this.ins.e1);

		// The activities are copied into a HashSet before delete, so each of them can still be
		// checked against the database afterwards.
		final Collection<IActivity> ca = new HashSet<IActivity>(
				e1.getActivities());

		e1.delete();

		this.db.closeSessionOnly();

		this.db.openSessionOnly();
		this.p = this.db.loadProject(getID(this.ins.project));
		final IModule m1n = Utilities.getElement(this.p.getModules(), this.ins.m1);

		try {
			Assert.assertFalse("Exercise noch immer in DB",
					isInDatabase(this.ins.e1));

			for (final IActivity a : ca) {
				Assert.assertFalse("ExerciseActivity noch immer in DB",
						isInDatabase(a));
			}

		} catch (final Exception e) {
			// Here, unlike in the CSC tests, an exception from isInDatabase fails the test with
			// its message.
			Assert.fail(e.getMessage());
		}

		// Uses e1 from the closed session as the reference to search for among the exercises of
		// the reloaded m1.
		Assert.assertFalse("Exercise nicht aus Modul ausgetragen",
				m1n.getExercises().contains(e1));
	}

	@Test(expected = DatabaseException.class)
	public final void editExerciseBlocksDifferentCSC() {
		Collection<IBlock> newBlocks1 = null;

		final IExercise e1 = Utilities.getElement(this.p.getExercises(), this.ins.e1);

		// b3 and b5 are looked up across the whole project rather than from m1's preferences, and
		// the edit is expected to throw because blocks may only come from a CSC the module belongs
		// to.
		final IBlock b3 = Utilities.getElement(this.p.getBlocks(), this.ins.b3);
		final IBlock b5 = Utilities.getElement(this.p.getBlocks(), this.ins.b5);

		newBlocks1 = new HashSet<IBlock>(e1.getBlocks());
		newBlocks1.add(b3);
		newBlocks1.add(b5);

		e1.edit(5, newBlocks1);
		Assert.fail("Es dürfen nur Blöcke zugewiesen werden, die einer SSK des Modul angehören.");
	}

	@Test(expected = DatabaseException.class)
	public final void editExerciseBlocksDisjoint() {
		Collection<IBlock> newBlocks1 = null;
		Collection<IBlock> newBlocks2 = null;

		final IModule m1 = Utilities.getElement(this.p.getModules(), this.ins.m1);
		final IExercise e1 = Utilities.getElement(m1.getExercises(), this.ins.e1);
		final IExercise e2 = Utilities.getElement(m1.getExercises(), this.ins.e2);
		final IOptionalCSCPreferences ocscp11 = Utilities.getElement(
				m1.getOptionalCSCPreferences(), this.ins.ocscp11);

		final IBlock b3 = Utilities.getElement(ocscp11.getBlocks(), this.ins.b3);
		final IBlock b4 = Utilities.getElement(ocscp11.getBlocks(), this.ins.b4);

		newBlocks1 = new HashSet<IBlock>(e1.getBlocks());
		newBlocks1.add(b3);
		newBlocks1.add(b4);

		// e1 now holds b3 and b4, so giving b3 to e2 as well would make the block sets of two
		// exercise groups overlap, which the second edit must reject (rule I6 in the message).
		e1.edit(5, newBlocks1);

		newBlocks2 = new HashSet<IBlock>(e2.getBlocks());
		newBlocks2.add(b3);
		e2.edit(5, newBlocks2);

		Assert.fail("Disjunktheit zweier Übungsgruppen verletzt und nicht abgefangen. (I6)");
	}

	@Test(expected = DatabaseException.class)
	public final void editExerciseNumberAlreadyExists() {
		final IModule m1 = Utilities.getElement(p.getModules(), ins.m1);
		final IExercise e1 = Utilities.getElement(m1.getExercises(), ins.e1);
		final IExercise e2 = Utilities.getElement(m1.getExercises(), ins.e2);

		// Number 5 goes to e1 first, so giving the same number to e2 in the same module must fail.
		e1.edit(5, e1.getBlocks());
		e2.edit(5, e2.getBlocks());

		Assert.fail("Übungsgruppennummer bereits vorhanden. Wurde keine Exception geworfen.");
	}

	@Test
	public final void editExerciseTest() {
		Collection<IBlock> newBlocks = null;

		final IModule m1 = Utilities.getElement(this.p.getModules(), this.ins.m1);
		final IExercise e1 = Utilities.getElement(m1.getExercises(), this.ins.e1);

		final IOptionalCSCPreferences ocscp11 = Utilities.getElement(
				m1.getOptionalCSCPreferences(), this.ins.ocscp11);
		final IBlock b3 = Utilities.getElement(ocscp11.getBlocks(), this.ins.b3);

		// Adds b3 from ocscp11 to e1's current blocks and sets number 5; after the reload,
		// Utilities.equal must find exactly this block set.
		newBlocks = new HashSet<IBlock>(e1.getBlocks());
		newBlocks.add(b3);

		e1.edit(5, newBlocks);

		this.db.closeSessionOnly();

		this.db.openSessionOnly();
		this.p = this.db.loadProject(getID(this.ins.project));
		final IModule m1n = Utilities.getElement(this.p.getModules(), this.ins.m1);
		final IExercise e1n = Utilities.getElement(m1n.getExercises(), this.ins.e1);

		Assert.assertEquals("ExerciseNumber nicht geändert worden.",
				5, e1n.getNumber());
		Assert.assertTrue("Blockzuweisung wurde nicht richtig vorgenommen.",
				Utilities.equal(e1n.getBlocks(), newBlocks));

	}

	@Test(expected = DatabaseException.class)
	public final void editExerciseWithBlocksNull() {
		final IModule m1 = Utilities.getElement(p.getModules(), ins.m1);
		final IExercise e1 = Utilities.getElement(m1.getExercises(), ins.e1);

		// A null block collection must be rejected with a DatabaseException rather than being
		// treated as empty.
		e1.edit(5, null);
		Assert.fail("Edit mit blocks=null nicht abgefangen");
	}

	@Test(expected = DatabaseException.class)
	public final void editExerciseWithNegativeNumber() {
		final IModule m1 = Utilities.getElement(p.getModules(), ins.m1);
		final IExercise e1 = Utilities.getElement(m1.getExercises(), ins.e1);

		// Passing -1 with the unchanged blocks tests the number check on its own.
		e1.edit(-1, e1.getBlocks());
		Assert.fail("negative number nicht abgefangen");
	}

}
