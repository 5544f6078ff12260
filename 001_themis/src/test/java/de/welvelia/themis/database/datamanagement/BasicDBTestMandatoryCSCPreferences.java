/*
 * Tests for the mandatory CSC preferences: they check that invalid block sizes and module sets
 * passed to edit are rejected with a DatabaseException, and that valid edits are stored and
 * survive a reload. Before each test, the database is cleaned and a ProjectTestInstance fixture is
 * built in one session. That session is then closed and a new one opened, and the fixture's
 * project is loaded into field p. Each test looks up its CSCs and modules in the loaded project by
 * passing the fixture objects to Utilities.getElement. The session is closed after every test.
 */
package de.welvelia.themis.database.datamanagement;

import de.welvelia.themis.database.interfaces.ICSC;
import de.welvelia.themis.database.interfaces.IDatabase;
import de.welvelia.themis.database.interfaces.IModule;
import de.welvelia.themis.database.interfaces.IProject;

import java.util.Collection;
import java.util.HashSet;

import org.junit.After;
import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;

public class BasicDBTestMandatoryCSCPreferences extends AbstractDBTest {

    /**
     * Typed as the interface, so each session call needs a cast to Database.
     */
    private IDatabase db;

    /**
     * Fixture objects; tests use them only as lookup keys into the project loaded in the current
     * session.
     */
    private ProjectTestInstance ins;

    private IProject p;

    @After
    public final void afterTest() {
        ((Database) this.db).closeSessionOnly();
    }

    @Before
    public final void beforeTest() {

        try {
            // A failed cleanup is only printed, so the test still runs on whatever data is left.
            AbstractDBTest.cleanDatabase();
        } catch (final Exception e) {
            e.printStackTrace();
        }

        this.db = Database.getConcreteInstance();

        ((Database) this.db).openSessionOnly();
        // The fixture is built in its own session, and the close/open pair makes loadProject below
        // read from a session that did not create it.
        this.ins = new ProjectTestInstance(this.db);
        ((Database) this.db).closeSessionOnly();
        ((Database) this.db).openSessionOnly();

        this.p = this.db.loadProject(getID(this.ins.project));
    }

    @Test(expected = DatabaseException.class)
    public final void createMandatoryCSCPreferencesBmaxEqualsZero() {
        final ICSC csc1 = Utilities.getElement(this.p.getCSC(), this.ins.csc1);

        // edit takes (b_min, b_max, modules), as the failure messages show; (0, 0) is rejected for
        // b_max being zero.
        csc1.getMandatoryCSCPreferences().edit(0, 0,
                csc1.getMandatoryModules());

        // Reached only if edit returns normally; the AssertionError is not a DatabaseException, so
        // the test then fails.
        Assert.fail("b_max = 0 nicht abgefangen");
    }

    @Test(expected = DatabaseException.class)
    public final void createMandatoryCSCPreferencesBmaxSmallerOne() {
        final ICSC csc1 = Utilities.getElement(this.p.getCSC(), this.ins.csc1);

        // Both values are negative but b_min <= b_max, so only the sign check can reject this
        // call.
        csc1.getMandatoryCSCPreferences().edit(-4, -2,
                csc1.getMandatoryModules());

        Assert.fail("b_max < 0 nicht abgefangen");
    }

    @Test(expected = DatabaseException.class)
    public final void createMandatoryCSCPreferencesBminEqualsZero() {
        final ICSC csc1 = Utilities.getElement(this.p.getCSC(), this.ins.csc1);

        csc1.getMandatoryCSCPreferences().edit(0, 9,
                csc1.getMandatoryModules());

        Assert.fail("b_min = 0 nicht abgefangen");
    }

    @Test(expected = DatabaseException.class)
    public final void createMandatoryCSCPreferencesBminLargerBmax() {
        final ICSC csc1 = Utilities.getElement(this.p.getCSC(), this.ins.csc1);

        // b_min 9 exceeds b_max 7, while both are positive.
        csc1.getMandatoryCSCPreferences().edit(9, 7,
                csc1.getMandatoryModules());

        Assert.fail("b_min > b_max nicht abgefangen");
    }

    @Test(expected = DatabaseException.class)
    public final void createMandatoryCSCPreferencesBminSmallerZero() {
        final ICSC csc1 = Utilities.getElement(this.p.getCSC(), this.ins.csc1);

        // b_max 9 is valid, so only the negative b_min can trigger the exception.
        csc1.getMandatoryCSCPreferences().edit(-1, 9,
                csc1.getMandatoryModules());

        Assert.fail("b_min < 0 nicht abgefangen");
    }

    @Test(expected = DatabaseException.class)
    public final void createMandatoryCSCPreferencesModuleAlreadyOptional() {
        final ICSC csc1 = Utilities.getElement(this.p.getCSC(), this.ins.csc1);

        // Passing the CSC's optional modules as mandatory must fail, because a module may not be
        // both for one CSC.
        csc1.getMandatoryCSCPreferences().edit(8, 9,
                csc1.getOptionalModules());

        Assert.fail("Module bereits als Optional vermerkt - nicht abgefangen");
    }

    @Test(expected = DatabaseException.class)
    public final void createMandatoryCSCPreferencesModulesNull() {
        final ICSC csc1 = Utilities.getElement(this.p.getCSC(), this.ins.csc1);

        csc1.getMandatoryCSCPreferences().edit(3, 4, null);

        Assert.fail("modules=null nicht abgefangen");
    }

    @Test
    public final void createMandatoryCSCPreferencesTest() {
        final ICSC csc1 = Utilities.getElement(this.p.getCSC(), this.ins.csc1);
        final ICSC csc2 = Utilities.getElement(this.p.getCSC(), this.ins.csc2);

        // The fixture gives csc1 block sizes 1..1, a capacity of 1 and two blocks.
        Assert.assertEquals("b_min = 1 gilt nicht", 1, csc1
                .getMandatoryCSCPreferences().getBlockSizeMin());
        Assert.assertEquals("b_max = 1 gilt nicht", 1, csc1
                .getMandatoryCSCPreferences().getBlockSizeMax());
        Assert.assertEquals("members = 1 gilt nicht.", 1, csc1
                .getMandatoryCSCPreferences().getCapacity());
        Assert.assertTrue("block = {b1, b2} gilt nicht", csc1
                .getMandatoryCSCPreferences().getBlocks().size() == 2);

        // A newly created CSC starts with an empty block collection.
        final ICSC csc3 = this.db.createCSC(this.p, "CSC3");

        Assert.assertTrue("block = {} gilt nicht", csc3
                .getMandatoryCSCPreferences().getBlocks().size() == 0);

        final Collection<IModule> modules = new HashSet<IModule>();
        modules.add(this.ins.m3);
        modules.add(this.ins.m2);

        // Keeps the current block sizes and replaces only the modules with {m3, m2};
        // Utilities.equal then compares the stored modules with that set.
        csc2.getMandatoryCSCPreferences().edit(
                csc2.getMandatoryCSCPreferences().getBlockSizeMin(),
                csc2.getMandatoryCSCPreferences().getBlockSizeMax(), modules);

        Assert.assertTrue(
                "IMandatoryCSCPreferences.getModules() liefert falsche Module zurück.",
                Utilities.equal(csc2.getMandatoryCSCPreferences().getModules(),
                        modules));
    }

    @Test
    public final void editMandatoryCSCPreferencesTest() {
        final ICSC csc1 = Utilities.getElement(this.p.getCSC(), this.ins.csc1);
        final IModule m3 = Utilities.getElement(this.p.getModules(),
                this.ins.m3);
        final Collection<IModule> modules = new HashSet<IModule>();
        modules.add(m3);

        // The new values are written, then the session is reset and the project reloaded, so that
        // the checks read persisted state.
        csc1.getMandatoryCSCPreferences().edit(7, 9, modules);
        ((Database) this.db).closeSessionOnly();
        ((Database) this.db).openSessionOnly();

        this.p = this.db.loadProject(getID(this.ins.project));

        final ICSC csc1n = Utilities.getElement(this.p.getCSC(), this.ins.csc1);
        final IModule m3n = Utilities.getElement(this.p.getModules(),
                this.ins.m3);

        Assert.assertEquals("b_min nicht geändert", 7, csc1
                .getMandatoryCSCPreferences().getBlockSizeMin());
        Assert.assertEquals("b_max nicht geändert", 9, csc1
                .getMandatoryCSCPreferences().getBlockSizeMax());

        Assert.assertTrue("modules nicht geändert",
                Utilities.equal(modules, csc1.getMandatoryModules()));
        // m3 already had one mandatory preference in the fixture, and adding it to csc1 makes 1 +
        // 1 = 2, one of them csc1's.
        Assert.assertTrue(
                "MandatoryCSCPreferences nicht in Module umgetragen",
                (m3n.getMandatoryCSCPreferences().size() == (2))
                        && (m3n.getMandatoryCSCPreferences().contains(
                                csc1n.getMandatoryCSCPreferences())));
    }

    @Test
    public final void editMandatoryCSCPreferencesTest1() {
        final ICSC csc1 = Utilities.getElement(this.p.getCSC(), this.ins.csc1);
        final IModule m3 = Utilities.getElement(this.p.getModules(),
                this.ins.m3);
        final Collection<IModule> modules = new HashSet<IModule>();
        modules.add(m3);

        csc1.getMandatoryCSCPreferences().edit(
                csc1.getMandatoryCSCPreferences().getBlockSizeMin(),
                csc1.getMandatoryCSCPreferences().getBlockSizeMax(), modules);
        // Capacity has to equal the CSC's member count after a module-only edit.
        Assert.assertTrue("getCapacity != getMembers", csc1.getMembers() == csc1
                .getMandatoryCSCPreferences().getCapacity());
        // Keeps name and desired value and passes 33 as the third argument; after the reload,
        // capacity must still match members.
        csc1.edit(csc1.getName(), csc1.getDesiredMinimalCollisionFreeOptionalModules(), 33);
        ((Database) this.db).closeSessionOnly();
        ((Database) this.db).openSessionOnly();

        this.p = this.db.loadProject(getID(this.ins.project));
        final ICSC csc1n = Utilities.getElement(this.p.getCSC(), this.ins.csc1);

        Assert.assertTrue("getCapacity != getMembers",
                csc1n.getMembers() == csc1n.getMandatoryCSCPreferences()
                        .getCapacity());

    }
}
