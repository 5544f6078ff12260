/*
 * Checks creating, editing and deleting a CSC through the database layer, using the fixture
 * project that ProjectTestInstance builds. Before each test the database is emptied and the
 * fixture is written in one session. The project is then loaded again in a second session, which
 * stays open until afterTest closes it. Tests that change data close and reopen that session and
 * reload the project, so their assertions read the stored state. Tests that expect a
 * DatabaseException end in Assert.fail, which runs only if the call under test returned normally.
 */
package de.welvelia.themis.database.datamanagement;

import de.welvelia.themis.database.interfaces.ICSC;
import de.welvelia.themis.database.interfaces.IDatabase;
import de.welvelia.themis.database.interfaces.IModule;
import de.welvelia.themis.database.interfaces.IProject;

import java.util.ArrayList;
import java.util.Collection;

import org.junit.After;
import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;

public class BasicDBTestCSC extends AbstractDBTest {

	private IDatabase db;
	/**
	 * The fixture's fields (project, csc1, m3, mcscp1, ocscp11, ocscp12, b1, b2) serve as
	 * reference entities, matched against reloaded objects through Utilities.getElement and
	 * contains.
	 */
	private ProjectTestInstance ins;
	private IProject p;

	@After
	public final void afterTest() {
		((Database) db).closeSessionOnly();
	}

	@Before
	public final void beforeTest() {

		// A failure while emptying the database is only printed, so setup still goes on to build
		// the fixture.
		try {
			cleanDatabase();
		} catch (Exception e) {
			e.printStackTrace();
		}

		db = Database.getConcreteInstance();
		((Database) db).openSessionOnly();

		ins = new ProjectTestInstance(db);

		((Database) db).closeSessionOnly();

		((Database) db).openSessionOnly();
		p = db.loadProject(getID(ins.project));
	}

	@Test
	public final void createCSCTest() {

		ICSC csc1 = Utilities.getElement(p.getCSC(), ins.csc1);
		Assert.assertNotNull("CSC nicht in Projekt eingetragen", csc1);
		Assert.assertNotNull("MandatoryCSCPReferences nicht erstellt",
				csc1.getMandatoryCSCPreferences());
		Assert.assertEquals("DesiredMinimalCollisionFreeOptionalModules != 0", 0L,
				csc1.getDesiredMinimalCollisionFreeOptionalModules());
		Assert.assertEquals("Members != 1", 1L, csc1.getMembers());
		Assert.assertEquals("OptionalModules != 2", 2L, csc1.getOptionalModules()
				.size());
	}

	@Test(expected = DatabaseException.class)
	public final void createCSCwithNameNull() {
		db.createCSC(p, null);
		Assert.fail("name=null nicht abgefangen");
	}

	@Test(expected = DatabaseException.class)
	public final void createCSCwithProjectNull() {
		db.createCSC(null, "newCSC");
		Assert.fail("Project=null nicht abgefangen");
	}

	@Test
	public final void deleteCSCTest() {

		ICSC csc1 = Utilities.getElement(p.getCSC(), ins.csc1);
		IModule m3 = Utilities.getElement(p.getModules(), ins.m3);
		Collection<IModule> modules = new ArrayList<IModule>();
		modules.add(m3);

		// Puts m3 into csc1's mandatory preferences and keeps the block sizes unchanged, so the
		// delete must also remove that preference from m3, as the last assertion checks.
		csc1.getMandatoryCSCPreferences().edit(
				csc1.getMandatoryCSCPreferences().getBlockSizeMin(),
				csc1.getMandatoryCSCPreferences().getBlockSizeMax(), modules);
		csc1.delete();
		((Database) db).closeSessionOnly();
		((Database) db).openSessionOnly();
		p = db.loadProject(getID(ins.project));
		IModule m3n = Utilities.getElement(p.getModules(), ins.m3);
		Assert.assertFalse("CSC nicht gelöscht", p.getCSC().contains(ins.csc1));
		// An exception from isInDatabase is printed and not rethrown; assertion errors are not
		// Exceptions, so they still fail the test.
		try {
			Assert.assertFalse("MandatoryCSCPreferences nicht gelöscht",
					isInDatabase(ins.mcscp1));
			Assert.assertFalse(
					"OptionalCSCPreferences nicht gelöscht",
					isInDatabase(ins.ocscp11) || isInDatabase(ins.ocscp12));
			Assert.assertFalse("Blöcke aus MandatoryCSCPreferences nicht gelöscht",
					isInDatabase(ins.b1) || isInDatabase(ins.b2));
			Assert.assertFalse(
					"MandatoryCSCPreferences nicht aus Modulen ausgetragen",
					m3n.getMandatoryCSCPreferences().contains(ins.mcscp1));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Test
	public final void editCSCTest() {

		ICSC csc1 = Utilities.getElement(p.getCSC(), ins.csc1);
		// The arguments are the new name, the desired minimal collision-free optional modules (31)
		// and the members (11), which is how the assertions below read them back.
		csc1.edit("CSC1_neu", 31, 11);

		((Database) db).closeSessionOnly();
		((Database) db).openSessionOnly();
		p = db.loadProject(getID(ins.project));
		ICSC csc1n = Utilities.getElement(p.getCSC(), ins.csc1);

		Assert.assertEquals("Name nicht geändert", "CSC1_neu", csc1n.getName());
		Assert.assertEquals("DesiredMinimalCollisionFreeOptionalModules nicht geändert",
				31L, csc1n.getDesiredMinimalCollisionFreeOptionalModules());
		Assert.assertEquals("Members nicht geändert", 11L, csc1n.getMembers());
	}

	@Test(expected = DatabaseException.class)
	public final void editCSCwithInvalidDmcfom() {
		ICSC csc1 = Utilities.getElement(p.getCSC(), ins.csc1);
		csc1.edit("CSC1_neu", -1, 1);
		Assert.fail("Negativer desiredMinimalCollisionFreeOptionalModules nicht abgefangen");
	}

	/**
	 * Members of 0 and of -1 must both be rejected, while createCSCTest shows that a desired
	 * minimum of 0 is a stored value.
	 */
	@Test(expected = DatabaseException.class)
	public final void editCSCwithInvalidMembers1() {
		ICSC csc1 = Utilities.getElement(p.getCSC(), ins.csc1);
		csc1.edit("CSC1_neu", 1, 0);
		Assert.fail("members = 0 nicht abgefangen");
	}

	@Test(expected = DatabaseException.class)
	public final void editCSCwithInvalidMembers2() {
		ICSC csc1 = Utilities.getElement(p.getCSC(), ins.csc1);
		csc1.edit("CSC1_neu", 1, -1);
		Assert.fail("Members < 0 nicht abgefangen");
	}

}
