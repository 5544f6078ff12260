package de.welvelia.themis.database.datamanagement;

import de.welvelia.themis.database.interfaces.IActivity;
import de.welvelia.themis.database.interfaces.IBlock;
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
 * BasicDBTestTutorial.java
 * 
 * Test für die Tutorial-Klasse.
 * 
 */
public class BasicDBTestTutorial extends AbstractDBTest
{
    // TestInstanz
    private ProjectTestInstance ins;

    // Schnittstelle zur Persistenzverwaltung
    private Database db;

    // IProject auf den alle Befehle ausgeführt werden
    private IProject p;

    /**
     * Schließt nach jedem Test die Session.
     * 
     */
    @After
    public final void afterTest()
    {
        // Closes the session that beforeTest opened, including the one reopened after a reload in
        // a test.
        db.closeSessionOnly();
    }

    /**
     * Befüllt die DB. Bildet Projekt anhand des jeweiligen Tests in der
     * Datenbank ab und weist sie db zu. Es wird immer der aktuelle Zustand
     * (entweder durch getElement oder erneutes getProject) benutzt.
     * 
     */
    @Before
    public final void beforeTest()
    {
        try
        {
            AbstractDBTest.cleanDatabase();
        }
        catch (Exception e1)
        {
            e1.printStackTrace();
        }

        db = Database.getConcreteInstance();

        db.openSessionOnly();
        // Erzeugt Testinstanz
        ins = new ProjectTestInstance(db);
        // The test data is committed in its own session, so later loads read it from the database.
        db.closeSessionOnly();

        // Nach dem Einfügen wird aus der Datenbank das Projekt bzw. die
        // entsprechenden Module abgefragt.
        db.openSessionOnly();
        p = db.loadProject(getID(ins.project));

    }

    /**
     * Testet, ob ein neu erstelltes Tutorial richtig eingetragen wird.
     *
     */
    @Test
    public final void createTutorialTest()
    {
        IModule m1 = Utilities.getElement(p.getModules(), ins.m1);

        Assert.assertTrue("Tutorial nicht in Modul eingetragen", m1.getTutorials().contains(ins.t1));
        Assert.assertTrue("Tutorial nicht in Modul eingetragen", m1.getTutorials().contains(ins.t3));
        Assert.assertEquals("Unstimmige Anzahl Tutorials", 2, m1.getTutorials().size());
        for (ITutorial t : m1.getTutorials())
        {
            // Each tutorial is expected to create exactly two tutorial activities when it is
            // created.
            Assert.assertEquals("Anzahl generierter TutorialActivities stimmt nicht überein", 2, t.getActivities().size());
        }
    }

    /**
     * Testet, ob nichtgesetzte Parameter in createTutorial abgefangen werden.
     *
     * module = null
     */
    @Test(expected = DatabaseException.class)
    public final void createTutorialWithModuleNull()
    {

        // The number 10 is valid, so only the null module can cause the exception.
        db.createTutorial(10, null);

        Assert.fail("module=null nicht abgefangen");
    }
    /**
     * Testet, ob ungültige Parameter in createTutorial abgefangen werden.
     *
     * number < 0
     */
    @Test(expected = DatabaseException.class)
    public final void createTutorialWithNegativeNumber()
    {
        // Any module will do; only the negative number is being tested.
        IModule m = (IModule)p.getModules().toArray()[0];
        db.createTutorial(-1, m);

        Assert.fail("negative number nicht abgefangen");
    }



    /**
     * Testet, ob ein ausgewähltes Tutorial richtig ausgetragen wird bzw.
     * gelöscht wird.
     *
     */
    @Test
    public final void deleteTutorialTest()
    {
        IModule m1 = Utilities.getElement(p.getModules(), ins.m1);

        ITutorial t1 = Utilities.getElement(m1.getTutorials(), ins.t1);

        // The activities are copied before delete, so they can still be checked after the tutorial
        // is gone.
        Collection<IActivity> ca = new HashSet<IActivity>(t1.getActivities());

        t1.delete();

        // p aktualisieren bzw. erneut laden, damit veränderungen der DB
        // vorliegen.
        db.closeSessionOnly();
        db.openSessionOnly();
        p = db.loadProject(getID(ins.project));

        // m1 neu laden
        IModule m1n = Utilities.getElement(p.getModules(), ins.m1);

        try
        {
            Assert.assertFalse("Tutorial noch immer in DB", AbstractDBTest.isInDatabase(ins.t1));
            for(IActivity a: ca){
                // Deleting a tutorial must also delete every activity it created.
                Assert.assertFalse("TutorialActivity noch immer in DB", AbstractDBTest.isInDatabase(a));
            }

        }
        catch (Exception e)
        {
            // Unlike the timetable tests, an exception while checking the database fails this
            // test.
            Assert.fail(e.getMessage());
        }

        // t1 comes from the closed session; the contains check depends on how the entities define
        // equality.
        Assert.assertFalse("Tutorial nicht aus Modul ausgetragen", m1n.getTutorials().contains(t1));
    }

    /**
     * Testet, ob nichtgesetzte Parameter in edit abgefangen werden.
     *
     * blocks = null
     *
     */
    @Test(expected = DatabaseException.class)
    public final void editTutorialWithBlocksNull()
    {
        IModule m1 = Utilities.getElement(p.getModules(), ins.m1);

        ITutorial t1 = Utilities.getElement(m1.getTutorials(), ins.t1);

        // Number and maxSize are valid, so only the null blocks can cause the exception.
        t1.edit(5, null, 20);
        Assert.fail("Edit mit blocks=null nicht abgefangen");
    }

    /**
     * Testet, ob ungültige Parameter in edit abgefangen werden.
     *
     * number < 0
     */
    @Test(expected = DatabaseException.class)
    public final void editTutorialWithNegativeNumber()
    {
        IModule m1 = Utilities.getElement(p.getModules(), ins.m1);

        ITutorial t1 = Utilities.getElement(m1.getTutorials(), ins.t1);

        t1.edit(-1, t1.getBlocks(), 20);

        Assert.fail("Negative number nicht abgefangen");
    }

    /**
     * Testet, ob ungültige Parameter in edit abgefangen werden.
     *
     * maxSize < 0
     */
    @Test(expected = DatabaseException.class)
    public final void editTutorialWithNegativeMaxSize()
    {
        IModule m1 = Utilities.getElement(p.getModules(), ins.m1);

        ITutorial t1 = Utilities.getElement(m1.getTutorials(), ins.t1);

        t1.edit(5, t1.getBlocks(), -1);

        Assert.fail("Negative maxSize nicht abgefangen");
    }

    /**
     * Testet, ob number, maxSize und blocks durch edit richtig gesetzt werden.
     *
     */
    @Test
    public final void editTutorialTest()
    {
        Collection<IBlock> newBlocks = null;
        IModule m1 = Utilities.getElement(p.getModules(), ins.m1);

        ITutorial t1 = Utilities.getElement(m1.getTutorials(), ins.t1);

        IOptionalCSCPreferences ocscp11 = Utilities.getElement(m1.getOptionalCSCPreferences(), ins.ocscp11);
        // b3 belongs to an optional CSC preference of m1, so adding it is a legal change.
        IBlock b3 = Utilities.getElement(ocscp11.getBlocks(), ins.b3);

        newBlocks = new HashSet<IBlock>(t1.getBlocks());
        newBlocks.add(b3);
        t1.edit(5, newBlocks, 20);

        // p aktualisieren bzw. erneut laden, damit veränderungen der DB
        // vorliegen.
        db.closeSessionOnly();
        db.openSessionOnly();
        p = db.loadProject(getID(ins.project));

        // m1 neu laden
        IModule m1n = Utilities.getElement(p.getModules(), ins.m1);

        ITutorial t1n = Utilities.getElement(m1n.getTutorials(), ins.t1);

        Assert.assertEquals("TutorialNumber nicht geändert worden.", 5, t1n.getNumber());
        Assert.assertEquals("maxSize nicht geändert worden.", 20, t1n.getMaxSize());
        // Blocks are compared as collections, because the loaded set is a different instance from
        // newBlocks.
        Assert.assertTrue("Blockzuweisung wurde nicht richtig vorgenommen.", Utilities.equal(t1n.getBlocks(), newBlocks));
    }

    /**
     * Testet, ob sich blocks nur an CSCP aus dem selben Modul richten dürfen.
     *
     */
    @Test(expected = DatabaseException.class)
    public final void editTutorialBlocksDifferentCSC()
    {
        Collection<IBlock> newBlocks1 = null;


        // Looked up through the project rather than a module, so that b5 can come from outside
        // t1's module.
        ITutorial t1 = Utilities.getElement(p.getTutorials(), ins.t1);


        IBlock b3 = Utilities.getElement(p.getBlocks(), ins.b3);

        IBlock b5 = Utilities.getElement(p.getBlocks(), ins.b5);

        newBlocks1 = new HashSet<IBlock>(t1.getBlocks());
        newBlocks1.add(b3);
        // b3 belongs to m1; b5 is expected to belong to a CSC preference outside m1, and that
        // alone should cause the exception.
        newBlocks1.add(b5);
        t1.edit(5, newBlocks1, 20);

        Assert.fail("Es dürfen nur Blöcke zugewiesen werden, die einer SSK des Modul angehören.");
    }

    /**
     * Testet, ob Tutoriumsgruppe numberwerte innerhalb eines Moduls eindeutig
     * sind.
     *
     */
    @Test(expected = DatabaseException.class)
    public final void editTutorialNumberAlreadyExists()
    {

        IModule m1 = Utilities.getElement(p.getModules(), ins.m1);

        ITutorial t1 = Utilities.getElement(m1.getTutorials(), ins.t1);
        ITutorial t3 = Utilities.getElement(m1.getTutorials(), ins.t3);
        // The first edit is valid; the second must fail because t1 now already has number 5 in the
        // same module.
        t1.edit(5, t1.getBlocks(), 20);

        t3.edit(5, t3.getBlocks(), 20);

        Assert.fail("Tutoriumsgruppennummer bereits vorhanden. Es wurde keine Exception geworfen.");
    }

    /**
     * Testet, ob die Blöcke zweier Tutoriumsgruppen eines Moduls disjunkt
     * bleiben müssen.
     *
     */
    @Test(expected = DatabaseException.class)
    public final void editTutorialBlocksDisjoint()
    {
        Collection<IBlock> newBlocks1 = null;
        Collection<IBlock> newBlocks2 = null;


        IModule m1 = Utilities.getElement(p.getModules(), ins.m1);
        ITutorial t1 = Utilities.getElement(m1.getTutorials(), ins.t1);
        ITutorial t3 = Utilities.getElement(m1.getTutorials(), ins.t3);

        IOptionalCSCPreferences ocscp11 = Utilities.getElement(m1.getOptionalCSCPreferences(), ins.ocscp11);

        IBlock b3 = Utilities.getElement(ocscp11.getBlocks(), ins.b3);
        IBlock b4 = Utilities.getElement(ocscp11.getBlocks(), ins.b4);

        newBlocks1 = new HashSet<IBlock>(t1.getBlocks());
        newBlocks1.add(b3);
        newBlocks1.add(b4);
        // t1 now holds b3. Giving t3 b3 as well breaks the rule that tutorials of one module share
        // no blocks, while t3 keeps its own number.
        t1.edit(5, newBlocks1, 20);

        newBlocks2 = new HashSet<IBlock>(t3.getBlocks());
        newBlocks2.add(b3);
        t3.edit(t3.getNumber(), newBlocks2, 20);

        Assert.fail("Disjunktheit zweier Tutoriumsgruppen verletzt und nicht abgefangen. (I6)");
    }
}
