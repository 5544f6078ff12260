/*
 * JUnit tests for creating, editing and deleting optional CSC preferences through the database
 * layer. Before each test, the database is cleaned and a fixture project is built by
 * ProjectTestInstance in its own session, which is then closed. A new session is opened and the
 * project is reloaded, so the tests work on freshly loaded objects. Tests for rejected input
 * expect a DatabaseException; their trailing fail call throws an AssertionError only if no
 * exception came first. Tests that check what was stored close and reopen the session and reload
 * the project before asserting, and afterTest closes the session left open.
 */
package de.welvelia.themis.database.datamanagement;

import static de.welvelia.themis.database.datamanagement.Utilities.getElement;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import de.welvelia.themis.database.interfaces.ICSC;
import de.welvelia.themis.database.interfaces.IDatabase;
import de.welvelia.themis.database.interfaces.IModule;
import de.welvelia.themis.database.interfaces.IOptionalCSCPreferences;
import de.welvelia.themis.database.interfaces.IProject;

import java.util.Collection;
import java.util.HashSet;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class BasicDBTestOptionalCSCPreferences extends AbstractDBTest {
	/**
	 * Obtained from Database.getConcreteInstance and cast to Database wherever sessions must be
	 * opened or closed.
	 */
	private IDatabase db;
	/**
	 * Fixture objects from the setup session, used as keys that getElement matches against
	 * collections of the reloaded project.
	 */
	private ProjectTestInstance ins;
	/**
	 * The fixture project as loaded in the current session; tests that check stored state reassign
	 * it after reopening the session.
	 */
	private IProject p;

	@After
	public final void afterTest() {
		((Database) db).closeSessionOnly();
	}

	@Before
	public final void beforeTest() {
		try {
			// Exceptions from cleanDatabase are printed and swallowed, so setup goes on against
			// whatever state the database is in.
			cleanDatabase();
		} catch (Exception e) {
			e.printStackTrace();
		}
		db = Database.getConcreteInstance();
		((Database) db).openSessionOnly();
		// The fixture is created in a session that is closed before the project is loaded again in
		// a fresh one.
		ins = new ProjectTestInstance(db);
		((Database) db).closeSessionOnly();

		((Database) db).openSessionOnly();
		p = db.loadProject(getID(ins.project));
	}

	@Test(expected = DatabaseException.class)
	public final void createOcscpsCSCNull() {
		// A null CSC must be rejected with a DatabaseException.
		db.createOptionalCSCPreferences(null, ins.m1);
		fail("csc=null nicht abgefangen");
	}

	@Test(expected = DatabaseException.class)
	public final void createOcscpsModuleAlreadyAsMandatroy() {
		// The module is first made mandatory for csc1 so that adding it as optional to the same
		// CSC conflicts.
		final ICSC csc1 = getElement(p.getCSC(), ins.csc1);

		final IModule m3 = getElement(p.getModules(), ins.m3);
		final Collection<IModule> modules = new HashSet<IModule>();
		modules.add(m3);
		// The arguments 8 and 9 only need to be accepted by edit; the point of this call is the
		// module set holding m3.
		csc1.getMandatoryCSCPreferences().edit(8, 9, modules);

		db.createOptionalCSCPreferences(csc1, ins.m3);
		fail("module bereits als mandatory eingetragen nicht abgefangen");
	}

	@Test(expected = DatabaseException.class)
	public final void createOcscpsModuleAlreadyIncluded() {
		final ICSC csc1 = getElement(p.getCSC(), ins.csc1);
		// The fixture already links m1 to csc1 through ocscp11, so creating it again is a
		// duplicate.
		db.createOptionalCSCPreferences(csc1, ins.m1);
		fail("Nicht abgefangen falls Modul bereits als optional eingetragen ist");
	}

	@Test(expected = DatabaseException.class)
	public final void createOcscpsModuleNull() {
		final ICSC csc1 = getElement(p.getCSC(), ins.csc1);
		db.createOptionalCSCPreferences(csc1, null);
		fail("module=null nicht abgefangen");
	}

	@Test
	public final void createOptionalCSCPreferencesTest() {
		final ICSC csc1 = getElement(p.getCSC(), ins.csc1);

		final IModule m1 = getElement(p.getModules(), ins.m1);
		final IModule m2 = getElement(p.getModules(), ins.m2);
		final IModule m4 = getElement(p.getModules(), ins.m4);

		// Checks the links set up by the fixture from both sides: csc1 holds ocscp11 and ocscp12,
		// and m1, m2 and m4 each hold their own entry.
		assertTrue("OptionalCSCPreferences nicht in CSC eingetragen",
				csc1.getOptionalCSCPreferences().contains(ins.ocscp11)
						&& csc1.getOptionalCSCPreferences().contains(ins.ocscp12));
		assertTrue("getOptionalModules nicht korrekt", csc1.getOptionalModules().contains(ins.m1)
				&& csc1.getOptionalModules().contains(ins.m2));
		assertTrue("OptionalCSCPreferences nicht in Modul eingetragen",
				m1.getOptionalCSCPreferences().contains(ins.ocscp11)
						&& m2.getOptionalCSCPreferences().contains(ins.ocscp12)
						&& m4.getOptionalCSCPreferences().contains(ins.ocscp22));
		// The fixture's ocscp11 is expected to have capacity, minimum and maximum block size all
		// equal to 1.
		final IOptionalCSCPreferences ocscp11 = getElement(csc1.getOptionalCSCPreferences(), ins.ocscp11);
		assertEquals("b_min = 1 gilt nicht", 1L, ocscp11.getBlockSizeMin());
		assertEquals("b_max = 1 gilt nicht", 1L, ocscp11.getBlockSizeMax());
		assertEquals("memberRestriction = 1 gilt nicht.", 1L, ocscp11.getCapacity());
	}

	@Test
	public final void deleteOptionalCSCPreferencesTest() {
		final ICSC csc1 = getElement(p.getCSC(), ins.csc1);

		final IOptionalCSCPreferences ocscp11 = getElement(csc1.getOptionalCSCPreferences(), ins.ocscp11);
		ocscp11.delete();
		((Database) db).closeSessionOnly();
		((Database) db).openSessionOnly();
		// The project is reloaded after the session change so the assertions see stored state
		// rather than objects cached in memory.
		p = db.loadProject(getID(ins.project));
		final ICSC csc1n = getElement(p.getCSC(), ins.csc1);
		final IModule m1n = getElement(p.getModules(), ins.m1);
		try {
			// Exceptions from isInDatabase are printed instead of failing the test.
			assertFalse("Blöcke nicht gelöscht", isInDatabase(ins.b3) || isInDatabase(ins.b3));
		} catch (Exception e) {
			e.printStackTrace();
		}
		assertFalse("OptionalCSCPreferences nicht aus CSC ausgetragen",
				csc1n.getOptionalCSCPreferences().contains(ins.ocscp11));
		assertFalse("OptionalCSCPreferences nicht aus Module ausgetragen",
				m1n.getOptionalCSCPreferences().contains(ins.ocscp11));
	}

	/**
	 * The edit arguments are capacity, minimum and maximum block size, in that order, as the round
	 * trip in editOptionalCSCPreferencesTest shows.
	 */
	@Test(expected = DatabaseException.class)
	public final void editOcscpsBlockSizeMaxEqualsZero() {
		final ICSC csc1 = getElement(p.getCSC(), ins.csc1);
		final IOptionalCSCPreferences ocscp11 = getElement(csc1.getOptionalCSCPreferences(), ins.ocscp11);
		ocscp11.edit(1, 0, 0);
		fail("blockSizeMax = 0 nicht abgefangen");
	}

	@Test(expected = DatabaseException.class)
	public final void editOcscpsBlockSizeMinEqualsZero() {
		final ICSC csc1 = getElement(p.getCSC(), ins.csc1);
		final IOptionalCSCPreferences ocscp11 = getElement(csc1.getOptionalCSCPreferences(), ins.ocscp11);
		// A valid maximum of 3 makes the zero minimum the only invalid value.
		ocscp11.edit(1, 0, 3);
		fail("blockSizeMin = 0 nicht abgefangen");
	}

	@Test(expected = DatabaseException.class)
	public final void editOcscpsBlockSizeMinLargerBlockSizeMax() {
		final ICSC csc1 = getElement(p.getCSC(), ins.csc1);
		final IOptionalCSCPreferences ocscp11 = getElement(csc1.getOptionalCSCPreferences(), ins.ocscp11);
		// Both sizes are positive, but the minimum of 2 exceeds the maximum of 1.
		ocscp11.edit(1, 2, 1);
		fail("blockSizeMax < blockSizeMin nicht abgefangen");
	}

	@Test(expected = DatabaseException.class)
	public final void editOcscpsMemberRestrictionEqualsZero() {
		final ICSC csc1 = getElement(p.getCSC(), ins.csc1);
		final IOptionalCSCPreferences ocscp11 = getElement(csc1.getOptionalCSCPreferences(), ins.ocscp11);
		// The block sizes 2 and 3 are valid, so only the zero capacity is invalid.
		ocscp11.edit(0, 2, 3);
		fail("memberRestriction = 0 nicht abgefangen");
	}

	@Test(expected = DatabaseException.class)
	public final void editOcscpsNegativeBlockSizeMax() {
		final ICSC csc1 = getElement(p.getCSC(), ins.csc1);
		final IOptionalCSCPreferences ocscp11 = getElement(csc1.getOptionalCSCPreferences(), ins.ocscp11);
		// A maximum of -1 must be rejected, even though it is also smaller than the minimum of 2.
		ocscp11.edit(1, 2, -1);
		fail("blockSizeMax < 0 nicht abgefangen");
	}

	@Test(expected = DatabaseException.class)
	public final void editOcscpsNegativeBlockSizeMin() {
		final ICSC csc1 = getElement(p.getCSC(), ins.csc1);
		final IOptionalCSCPreferences ocscp11 = getElement(csc1.getOptionalCSCPreferences(), ins.ocscp11);
		// Each of these negative-value tests changes one argument from the valid triple 1, 2, 3.
		ocscp11.edit(1, -1, 3);
		fail("blockSizeMin < 0 nicht abgefangen");
	}

	@Test(expected = DatabaseException.class)
	public final void editOcscpsNegativeMemberRestriction() {
		final ICSC csc1 = getElement(p.getCSC(), ins.csc1);
		final IOptionalCSCPreferences ocscp11 = getElement(csc1.getOptionalCSCPreferences(), ins.ocscp11);
		ocscp11.edit(-1, 2, 3);
		fail("memberRestriction < 0 nicht abgefangen");
	}

	@Test
	public final void editOptionalCSCPreferencesTest() {
		final ICSC csc1 = getElement(p.getCSC(), ins.csc1);
		final IOptionalCSCPreferences ocscp11 = getElement(csc1.getOptionalCSCPreferences(), ins.ocscp11);
		// This sets capacity 1, minimum 2 and maximum 3, which are read back after the reload.
		ocscp11.edit(1, 2, 3);
		((Database) db).closeSessionOnly();

		((Database) db).openSessionOnly();
		p = db.loadProject(getID(ins.project));
		final ICSC csc1n = getElement(p.getCSC(), ins.csc1);
		// The edited object from the closed session serves as the lookup key in the reloaded CSC's
		// collection.
		final IOptionalCSCPreferences ocscp11n = getElement(csc1n.getOptionalCSCPreferences(), ocscp11);
		assertEquals(1L, ocscp11n.getCapacity());
		assertEquals(2L, ocscp11n.getBlockSizeMin());
		assertEquals(3L, ocscp11n.getBlockSizeMax());
	}
}
