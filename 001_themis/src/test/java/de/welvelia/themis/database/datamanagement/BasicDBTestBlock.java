/*
 * Runs JUnit tests on blocks attached to the mandatory and optional CSC preferences of a fixture
 * project. Setup matches the appointment tests: the database is cleaned, the fixture is built in
 * one session, and the project is reloaded in a fresh one. afterTest closes whatever session is
 * open at the end. The tests check the block attributes the fixture sets up and the rules for
 * block numbers when blocks are created through Database.createBlock. They also check that
 * deleting blocks takes them out of exercises, tutorials, lectures and preferences, and that edit
 * rejects a block size of zero or below. Data-changing tests reopen the session and reload the
 * project before asserting.
 */
package de.welvelia.themis.database.datamanagement;

import de.welvelia.themis.database.interfaces.IBlock;
import de.welvelia.themis.database.interfaces.ICSC;
import de.welvelia.themis.database.interfaces.IExercise;
import de.welvelia.themis.database.interfaces.IMandatoryCSCPreferences;
import de.welvelia.themis.database.interfaces.IModule;
import de.welvelia.themis.database.interfaces.IOptionalCSCPreferences;
import de.welvelia.themis.database.interfaces.IProject;
import de.welvelia.themis.database.interfaces.ITutorial;

import java.util.Collection;
import java.util.HashSet;

import org.junit.After;
import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;

/**
 * Test of basic Database operations on Block
 */
public class BasicDBTestBlock extends AbstractDBTest {
    /**
     * Shared database handle; beforeTest leaves a session open on it, and afterTest closes the
     * last one.
     */
    private Database db;
    /**
     * Fixture whose blocks, preferences and modules are the references the tests compare against.
     */
    private ProjectTestInstance ins;
    /**
     * Project loaded in the current session; tests that reopen the session reassign it after
     * reloading.
     */
    private IProject p;

    /**
     * After every test, the open session is closed.
     */
    @After
    public final void afterTest() {
        db.closeSessionOnly();
    }

    /**
     * Before every test, the database is cleaned and a ProjectTestInstance is created.
     */
    @Before
    public final void beforeTest() {
        try {
            // An exception here is only printed, so setup continues on whatever data remains.
            cleanDatabase();
        } catch (Exception e) {
            e.printStackTrace();
        }

        db = Database.getConcreteInstance();
        db.openSessionOnly();

        ins = new ProjectTestInstance(db);

        // The fixture session is closed and a new one opened before loading, so the project is
        // read in a session of its own.
        db.closeSessionOnly();
        db.openSessionOnly();

        p = db.loadProject(getID(ins.project));
    }

    /**
     * tests the creation of Blocks
     */
    @Test
    public final void createBlockTest() {
        // csc1 holds mandatory preferences with b1 and b2, and optional preferences ocscp11 (b3,
        // b4) and ocscp12 (b5, b6), as the assertions below require.
        ICSC csc1 = Utilities.getElement(p.getCSC(), ins.csc1);
        IOptionalCSCPreferences ocscp11 = Utilities.getElement(csc1.getOptionalCSCPreferences(), ins.ocscp11);
        IOptionalCSCPreferences ocscp12 = Utilities.getElement(csc1.getOptionalCSCPreferences(), ins.ocscp12);

        Assert.assertTrue("Blocks nicht in MandatoryCSCPreferences eingetragen",
                csc1.getMandatoryCSCPreferences().getBlocks().contains(ins.b1)
                        && csc1.getMandatoryCSCPreferences().getBlocks().contains(ins.b2));
        Assert.assertTrue("Blocks nicht in OptionalCSCPreferences eingetragen",
                ocscp11.getBlocks().contains(ins.b3) && ocscp11.getBlocks().contains(ins.b4)
                        && ocscp12.getBlocks().contains(ins.b5) && ocscp12.getBlocks().contains(ins.b6));
        // These checks read the fixture objects directly: blocks in mandatory preferences must
        // report nature 2, and blocks in optional preferences nature 1.
        Assert.assertTrue("nature falsch gesetzt", ins.b1.getNature() == 2
                && ins.b2.getNature() == 2);
        Assert.assertTrue("nature falsch gesetzt", ins.b3.getNature() == 1
                && ins.b4.getNature() == 1 && ins.b5.getNature() == 1
                && ins.b6.getNature() == 1);
        // Mandatory blocks carry no module, while optional ones carry their preferences' module:
        // b3 and b4 carry m1, b5 and b6 carry m2.
        Assert.assertTrue("module falsch gesetzt", ins.b1.getModule() == null && ins.b2.getModule() == null);
        Assert.assertTrue("module falsch gesetzt", ins.b3.getModule().equals(ins.m1) && ins.b4.getModule().equals(ins.m1)
                && ins.b5.getModule().equals(ins.m2) && ins.b6.getModule().equals(ins.m2));
        // Each block must point back to the preferences object that lists it, checked per block so
        // a failure names the block.
        Assert.assertTrue("Block b1 hat sich falsche CSC gemerkt",
                csc1.getMandatoryCSCPreferences().equals(ins.b1.getCSCPreferences()));
        Assert.assertTrue("Block b2 hat sich falsche CSC gemerkt",
                csc1.getMandatoryCSCPreferences().equals(ins.b2.getCSCPreferences()));
        Assert.assertTrue("Block b3 hat sich falsche CSC gemerkt",
                ocscp11.equals(ins.b3.getCSCPreferences()));
        Assert.assertTrue("Block b4 hat sich falsche CSC gemerkt",
                ocscp11.equals(ins.b4.getCSCPreferences()));
        Assert.assertTrue("Block b5 hat sich falsche CSC gemerkt",
                ocscp12.equals(ins.b5.getCSCPreferences()));
        Assert.assertTrue("Block b6 hat sich falsche CSC gemerkt",
                ocscp12.equals(ins.b6.getCSCPreferences()));

        IModule m3 = Utilities.getElement(p.getModules(), ins.m3);
        Collection<IModule> modules = new HashSet<>();
        modules.add(m3);

        // Argument order matches the call further down: block size minimum 7, maximum 9, and
        // modules {m3}. The checks after the reload expect b1 and b2 to keep nature 2, no module
        // and numbers 1 and 2 despite this edit.
        csc1.getMandatoryCSCPreferences().edit(7, 9, modules);

        // Reopening and reloading makes the block checks below run on values read back after the
        // edit.
        db.closeSessionOnly();
        db.openSessionOnly();
        p = db.loadProject(getID(ins.project));

        IBlock b1n = Utilities.getElement(csc1.getMandatoryCSCPreferences().getBlocks(), ins.b1);
        IBlock b2n = Utilities.getElement(csc1.getMandatoryCSCPreferences().getBlocks(), ins.b2);

        Assert.assertTrue("nature falsch gesetzt", b1n.getNature() == 2
                && b2n.getNature() == 2);
        Assert.assertTrue("module falsch gesetzt", b1n.getModule() == null && b2n.getModule() == null);
        Assert.assertTrue("number falsch gesetzt", b1n.getNumber() == 1 && b2n.getNumber() == 2);
    }

    /**
     * tests the creation of a mandatory block with a MandatoryCSCPreferences = null
     */
    @Test(expected = DatabaseException.class)
    public final void createBlockWithMandatoryCSCPreferencesNull() {
        // The cast picks the mandatory-preferences overload of createBlock for the null argument.
        db.createBlock((IMandatoryCSCPreferences) null, 23);

        Assert.fail("MandatoryCSCPreferences=null nicht abgefangen");
    }

    /**
     * tests the creation of an optional block with a OptionalCSCPreferences = null
     */
    @Test(expected = DatabaseException.class)
    public final void createBlockWithOptionalCSCPreferencesNull() {
        // The cast picks the optional-preferences overload.
        db.createBlock((IOptionalCSCPreferences) null, 23);

        Assert.fail("OptionalCSCPreferences=null nicht abgefangen");
    }

    /**
     * tests the creation of a block with the same block number as another one (mandatory)
     */
    @Test(expected = DatabaseException.class)
    public final void createMandatoryBlockNumberAlreadyExists() {
        ICSC csc1 = Utilities.getElement(p.getCSC(), ins.csc1);

        // Two calls with number 23 in the same mandatory preferences; the duplicate must raise
        // DatabaseException.
        db.createBlock(csc1.getMandatoryCSCPreferences(), 23);
        db.createBlock(csc1.getMandatoryCSCPreferences(), 23);

        Assert.fail("Erzeugen eines PF-Blocks mit einer schon existierenden Nummer nicht abgefangen.");
    }

    /**
     * tests the creation of a mandatory block with the same block number as another one in another CSC
     */
    public final void createMandatoryBlockNumberAlreadyExistsInOtherCSC() {
        ICSC csc1 = Utilities.getElement(p.getCSC(), ins.csc1);
        ICSC csc2 = Utilities.getElement(p.getCSC(), ins.csc2);

        // Number 23 is used once in csc1's and once in csc2's mandatory preferences; no exception
        // is declared as expected.
        db.createBlock(csc1.getMandatoryCSCPreferences(), 23);
        db.createBlock(csc2.getMandatoryCSCPreferences(), 23);
    }

    /**
     * tests the creation of a block with a negative number
     */
    @Test(expected = DatabaseException.class)
    public final void createMandatoryBlockWithNegativeNumber() {
        ICSC csc1 = Utilities.getElement(p.getCSC(), ins.csc1);
        // -1 is the only invalid input, since the preferences come from the loaded project.
        db.createBlock(csc1.getMandatoryCSCPreferences(), -1);

        Assert.fail("Negative Nummer nicht abgefangen");
    }

    /**
     * tests the creation of a block with the same block number as another one (optional)
     */
    @Test(expected = DatabaseException.class)
    public final void createOptionalBlockNumberAlreadyExists() {
        ICSC csc1 = Utilities.getElement(p.getCSC(), ins.csc1);
        IOptionalCSCPreferences ocscp11 = Utilities.getElement(csc1.getOptionalCSCPreferences(), ins.ocscp11);

        // Repeats number 23 within a single optional preferences object, which must be rejected.
        db.createBlock(ocscp11, 23);
        db.createBlock(ocscp11, 23);

        Assert.fail("Erzeugen eines WPF-Blocks mit einer schon existierenden Nummer nicht abgefangen.");
    }

    /**
     * tests the creation of an optional block with the same block number as another one in another optional module
     * within the same CSC
     */
    public final void createOptionalBlockNumberAlreadyExistsInOtherOptionalModuleOfCSC() {
        ICSC csc1 = Utilities.getElement(p.getCSC(), ins.csc1);
        IOptionalCSCPreferences ocscp11 = Utilities.getElement(csc1.getOptionalCSCPreferences(), ins.ocscp11);
        IOptionalCSCPreferences ocscp12 = Utilities.getElement(csc1.getOptionalCSCPreferences(), ins.ocscp12);

        // Same number in two optional preferences of one CSC; no exception is declared as
        // expected.
        db.createBlock(ocscp11, 23);
        db.createBlock(ocscp12, 23);
    }

    /**
     * tests the creation of an optional block with the same block number as another one in another optional module of
     * a different CSC
     */
    public final void createOptionalBlockNumberAlreadyExistsInOtherOptionalModuleOfDifferentCSC() {
        ICSC csc1 = Utilities.getElement(p.getCSC(), ins.csc1);
        ICSC csc2 = Utilities.getElement(p.getCSC(), ins.csc2);

        IOptionalCSCPreferences ocscp11 = Utilities.getElement(csc1.getOptionalCSCPreferences(), ins.ocscp11);
        IOptionalCSCPreferences ocscp21 = Utilities.getElement(csc2.getOptionalCSCPreferences(), ins.ocscp21);

        // Same number in optional preferences of two different CSCs; no exception is declared as
        // expected.
        db.createBlock(ocscp11, 23);
        db.createBlock(ocscp21, 23);
    }

    /**
     * tests the creation of a block with a negative number
     */
    @Test(expected = DatabaseException.class)
    public final void createOptionalBlockWithNegativeNumber() {
        // Valid optional preferences together with the negative number.
        ICSC csc1 = Utilities.getElement(p.getCSC(), ins.csc1);
        IOptionalCSCPreferences ocscp11 = Utilities.getElement(csc1.getOptionalCSCPreferences(), ins.ocscp11);
        // Only the number is invalid, so the DatabaseException must come from the sign check.
        db.createBlock(ocscp11, -1);

        Assert.fail("Negative Nummer nicht abgefangen");
    }

    /**
     * test the deletion of blocks
     */
    @Test
    public final void deleteBlockTest() {
        // The four blocks to delete: b1 and b2 from csc1's mandatory preferences, b3 and b4 from
        // ocscp11.
        IBlock b1 = Utilities.getElement(p.getBlocks(), ins.b1);
        IBlock b2 = Utilities.getElement(p.getBlocks(), ins.b2);
        IBlock b3 = Utilities.getElement(p.getBlocks(), ins.b3);
        IBlock b4 = Utilities.getElement(p.getBlocks(), ins.b4);

        IExercise e1 = Utilities.getElement(p.getExercises(), ins.e1);
        ITutorial t3 = Utilities.getElement(p.getTutorials(), ins.t3);
        IModule m3 = Utilities.getElement(p.getModules(), ins.m3);
        ICSC csc1 = Utilities.getElement(p.getCSC(), ins.csc1);

        Collection<IBlock> blocks1 = new HashSet<>();
        blocks1.add(b3);
        // Links e1 to b3 only while keeping its number, so deleting b3 must empty e1's block set.
        e1.edit(e1.getNumber(), blocks1);

        Collection<IBlock> blocks2 = new HashSet<>();
        blocks2.add(b4);
        // Links t3 to b4 only, keeping its number and max size, so deleting b4 must empty t3's
        // block set.
        t3.edit(t3.getNumber(), blocks2, t3.getMaxSize());

        Collection<IModule> modules1 = new HashSet<>();
        modules1.add(m3);
        // Adds m3 to csc1's mandatory preferences while keeping the current block size bounds,
        // which ties the mandatory blocks to m3's lecture before they are deleted.
        csc1.getMandatoryCSCPreferences()
                .edit(csc1.getMandatoryCSCPreferences().getBlockSizeMin(), csc1.getMandatoryCSCPreferences().getBlockSizeMax(),
                        modules1);

        // All deletions happen in one session before the reload, and the assertions check the
        // combined result.
        b1.delete();
        b2.delete();
        b3.delete();
        b4.delete();

        // Reopening and reloading makes the assertions see the stored state after the deletions.
        db.closeSessionOnly();
        db.openSessionOnly();

        p = db.loadProject(getID(ins.project));

        IExercise e1n = Utilities.getElement(p.getExercises(), ins.e1);
        ITutorial t3n = Utilities.getElement(p.getTutorials(), ins.t3);
        IModule m1n = Utilities.getElement(p.getModules(), ins.m1);
        IModule m3n = Utilities.getElement(p.getModules(), ins.m3);
        ICSC csc1n = Utilities.getElement(p.getCSC(), ins.csc1);
        IOptionalCSCPreferences ocscp11n = Utilities.getElement(csc1n.getOptionalCSCPreferences(),
                ins.ocscp11);

        // e1 and t3 each referenced only one deleted block, so both must end up with zero blocks.
        Assert.assertTrue("Blöcke nicht aus Exercise ausgetragen", e1n.getBlocks().size() == 0);
        Assert.assertTrue("Blöcke nicht aus Tutorials ausgetragen", t3n.getBlocks().size() == 0);
        // The expected lecture counts are what must remain after the four deletions: 1 block for
        // m1's lecture and 2 for m3's.
        Assert.assertTrue("Blöcke nicht aus Lectures ausgetragen", m1n.getLecture().getBlocks().size() == 1
                && m3n.getLecture().getBlocks().size() == 2);
        // csc1's mandatory preferences and ocscp11 held exactly the deleted blocks, so both must
        // be empty.
        Assert.assertTrue("Blöcke nicht aus MandatoryCSCPreferences ausgetragen",
                csc1n.getMandatoryCSCPreferences().getBlocks().size() == 0);
        Assert.assertTrue("Blöcke nicht aus OptionalCSCPreferences ausgetragen",
                ocscp11n.getBlocks().size() == 0);
    }

    /**
     * tests the editing of a block's size (legal size)
     */
    @Test
    public final void editBlockTest() {
        IBlock b1 = Utilities.getElement(p.getBlocks(), ins.b1);

        // 7 is a legal size, positive and nonzero.
        b1.edit(7);

        db.closeSessionOnly();
        db.openSessionOnly();

        p = db.loadProject(getID(ins.project));

        IBlock b1n = Utilities.getElement(p.getBlocks(), ins.b1);

        // 7L makes assertEquals use its long overload to compare against getSize.
        Assert.assertEquals("Blockgröße ist nicht geändert worden.", 7L, b1n.getSize());
    }

    /**
     * tests the editing of a block's size (size = 0)
     */
    @Test(expected = DatabaseException.class)
    public final void editBlockWithBlockSizeEqualsZeroTest() {
        IBlock b1 = Utilities.getElement(p.getBlocks(), ins.b1);

        // A size of zero must be rejected; the Assert.fail below runs only if edit returns.
        b1.edit(0);

        Assert.fail("Editieren von Blöcken - Blockgröße = 0 nicht abgefangen.");
    }

    /**
     * tests the editing of a block's size (size < 0)
     */
    @Test(expected = DatabaseException.class)
    public final void editBlockWithNegativeBlockSizeTest() {
        IBlock b1 = Utilities.getElement(p.getBlocks(), ins.b1);

        // Negative sizes must be rejected just like zero.
        b1.edit(-1);

        Assert.fail("Editieren von Blöcken - negative Blockgröße nicht abgefangen.");
    }
}
