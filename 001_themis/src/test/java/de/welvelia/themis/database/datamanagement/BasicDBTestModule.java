/*
 * Tests module operations in the database: creation and its generated lectures, exercises and
 * tutorials, rejection of null or invalid arguments, cascading deletion, editing, the count
 * invariants between courses and activities, and next-number generation. Setup matches the other
 * database tests: the database is cleaned, the ProjectTestInstance fixture is built in one
 * session, and the project is reloaded into p in a new session, which is closed after each test.
 * The expected counts come from the fixture: m1 has 2 exercises and 2 tutorials, m2 has 2
 * exercises and 1 tutorial, m3 and m4 have neither, and only m3 sits in one mandatory CSC
 * preference.
 */
package de.welvelia.themis.database.datamanagement;

import de.welvelia.themis.database.interfaces.IActivity;
import de.welvelia.themis.database.interfaces.ICSC;
import de.welvelia.themis.database.interfaces.IExercise;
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
 * Diese Klasse testet, ob Modul-Operationen in der DB laufen.
 * 
 */
public class BasicDBTestModule extends AbstractDBTest {

    /**
     * Held as the concrete Database, so the session methods need no cast here.
     */
    private Database db;

    private ProjectTestInstance ins;

    private IProject p;

    @After
    public final void afterTest() {
        this.db.closeSessionOnly();
    }

    @Before
    public final void beforeTest() {
        try {
            // Cleanup errors are printed rather than rethrown, so a dirty database shows up as
            // assertion failures later.
            AbstractDBTest.cleanDatabase();
        } catch (final Exception e) {
            e.printStackTrace();
        }
        this.db = Database.getConcreteInstance();
        this.db.openSessionOnly();
        this.ins = new ProjectTestInstance(this.db);
        this.db.closeSessionOnly();
        // Reopening before loadProject gives the test a project read from the database, not the
        // objects cached by the fixture's session.
        this.db.openSessionOnly();
        this.p = this.db.loadProject(getID(this.ins.project));
    }

    @Test
    public final void createModuleTest() {
        final IModule m1 = Utilities.getElement(this.p.getModules(),
                this.ins.m1);
        final IModule m2 = Utilities.getElement(this.p.getModules(),
                this.ins.m2);
        final IModule m3 = Utilities.getElement(this.p.getModules(),
                this.ins.m3);
        final IModule m4 = Utilities.getElement(this.p.getModules(),
                this.ins.m4);
        // The fixture modules are found in this copied set through equals, so a missing or
        // duplicated module changes either the size or the contains result.
        final Collection<IModule> mc1 = new HashSet<IModule>(
                this.p.getModules());
        Assert.assertEquals("Module nicht in DB eingetragen", 4, mc1.size());
        Assert.assertTrue("Nicht alle Module in Projekt eingetragen",
                mc1.contains(this.ins.m1) && mc1.contains(this.ins.m2)
                        && mc1.contains(this.ins.m3) && mc1.contains(this.ins.m4));
        // Every module must get a lecture created automatically, including m3 and m4, which have
        // no exercises or tutorials.
        for (final IModule m : this.p.getModules()) {
            Assert.assertNotNull("Lecture nicht automatisch generiert",
                    m.getLecture());
        }
        Assert.assertTrue(
                "Exercises falsch angelegt",
                (m1.getExercises().size() == 2)
                        && (m2.getExercises().size() == 2)
                        && (m3.getExercises().size() == 0)
                        && (m4.getExercises().size() == 0));
        Assert.assertTrue(
                "Tutorials falsch angelegt",
                (m1.getTutorials().size() == 2)
                        && (m2.getTutorials().size() == 1)
                        && (m3.getTutorials().size() == 0)
                        && (m4.getTutorials().size() == 0));
        // Only m3 is listed in a mandatory CSC preference, so it alone reports size 1.
        Assert.assertTrue("MandatoryCSCPreferences falsch gesetzt",
                (m1.getMandatoryCSCPreferences().size() == 0)
                        && (m2.getMandatoryCSCPreferences().size() == 0)
                        && (m3.getMandatoryCSCPreferences().size() == 1)
                        && (m4.getMandatoryCSCPreferences().size() == 0));
    }

    @Test(expected = DatabaseException.class)
    public final void createModuleWithNameNull() {
        this.db.createModule(this.p, null);
        Assert.fail("moduleName=null nicht abgefangen.");
    }

    @Test(expected = DatabaseException.class)
    public final void createModuleWithProjectNull() {
        this.db.createModule(null, "M1");
        Assert.fail("project=null nicht abgefangen");
    }

    @Test
    public final void deleteModuleTest() {
        // The lecture activities and optional preferences are copied before the delete so they can
        // still be checked for removal once the module is gone.
        Collection<IActivity> lActivities = null;
        Collection<IOptionalCSCPreferences> oCscPs = null;
        for (final IModule m : this.p.getModules()) {
            if (m.equals(this.ins.m1)) {
                lActivities = new HashSet<IActivity>(m.getLectureActivities());
                oCscPs = new HashSet<IOptionalCSCPreferences>(
                        m.getOptionalCSCPreferences());
                m.delete();
                break;
            }
        }
        // Resetting the session and reloading makes the following checks see what was committed,
        // not in-memory state.
        this.db.closeSessionOnly();
        this.db.openSessionOnly();
        this.p = this.db.loadProject(getID(this.ins.project));
        try {
            // isInDatabase can throw; any exception is turned into a test failure with its
            // message.
            Assert.assertFalse("gelöschtes Modul noch in Datenbank",
                    AbstractDBTest.isInDatabase(this.ins.m1));
        } catch (final Exception e) {
            Assert.fail(e.getMessage());
        }
        // The fixture's 4 modules minus the deleted m1 leave 3.
        Assert.assertEquals(
                "Anzahl Module nach dem Löschen stimmt nicht überein.", 3,
                this.p.getModules().size());

        try {
            // The lecture and each of its activities must be deleted along with the module.
            Assert.assertFalse("Zugehörige Lecture noch in Datenbank",
                    AbstractDBTest.isInDatabase(this.ins.l1));
            for (final IActivity a : lActivities) {
                Assert.assertFalse("Zugehörige LectureActivity noch in Datenbank",
                        AbstractDBTest.isInDatabase(a));
            }
        } catch (final Exception e) {
            e.printStackTrace();
            Assert.fail(e.getMessage());
        }

        try {
            Assert.assertFalse("Zugehörige Exercise noch in Datenbank",
                    AbstractDBTest.isInDatabase(this.ins.e1)
                            && AbstractDBTest.isInDatabase(this.ins.e2));
        } catch (final Exception e) {
            Assert.fail(e.getMessage());
        }

        try {
            Assert.assertFalse("Zugehörige Tutorials noch in Datenbank",
                    AbstractDBTest.isInDatabase(this.ins.t1));
        } catch (final Exception e) {
            Assert.fail(e.getMessage());
        }
        // Deleting a module must also remove it from each CSC's mandatory module collection.
        for (final ICSC csc : this.p.getCSC()) {
            Assert.assertFalse("Modul nicht aus MandatoryCSCModules ausgetragen.",
                    csc.getMandatoryModules().contains(this.ins.m1));
        }

        // This loop variable p shadows the project field inside the loop.
        for (final IOptionalCSCPreferences p : oCscPs) {
            try {
                Assert.assertFalse("Zugehörige OptionalCSCPreference nicht gelöscht.",
                        AbstractDBTest.isInDatabase(p));
            } catch (final Exception e) {
                Assert.fail(e.getMessage());
            }
        }
    }

    @Test
    public final void editModuleTest() {
        for (final IModule m : this.p.getModules()) {
            if (m.equals(this.ins.m1)) {
                // edit takes (maxExerciseSize, name, planningEnabled), as the assertions after the
                // reload show.
                m.edit(5, "M1_neu", false);
            }
        }
        this.db.closeSessionOnly();
        this.db.openSessionOnly();
        this.p = this.db.loadProject(getID(this.ins.project));
        for (final IModule m : this.p.getModules()) {
            if (m.equals(this.ins.m1)) {
                Assert.assertEquals(
                        "MaxExerciseSize nicht geändert worden.", 5,
                        m.getMaxExerciseSize());
                Assert.assertEquals("Name nicht geändert worden.",
                        "M1_neu", m.getName());
                Assert.assertEquals("isPlanningEnabled wurde nicht geändert.",
                        false, m.isPlanningEnabled());
            }
        }
    }

    @Test(expected = DatabaseException.class)
    public final void editModuleWithMaxExerciseSizeZero() {
        // The first array element is any module; validation must reject the arguments whichever
        // module it is.
        final IModule m = (IModule) this.p.getModules().toArray()[0];
        // A maxExerciseSize of 0 must be rejected, as must negative sizes and a null name in the
        // tests below.
        m.edit(0, "newName", true);
        Assert.fail("Edit von Module mit maxExerciseSize=0");
    }

    @Test(expected = DatabaseException.class)
    public final void editModuleWithModuleNameNull() {
        final IModule m = (IModule) this.p.getModules().toArray()[0];
        m.edit(1, null, true);
        Assert.fail("Edit von Module mit moduleName=null");
    }

    @Test(expected = DatabaseException.class)
    public final void editModuleWithNegativeMaxExerciseSize() {
        final IModule m = (IModule) this.p.getModules().toArray()[0];
        m.edit(-1, "newName", true);
        Assert.fail("Edit von Module mit negativer maxExerciseSize");
    }

    @Test
    public final void invariantsTest() {
        final IModule m1 = Utilities.getElement(this.p.getModules(),
                this.ins.m1);
        final IModule m2 = Utilities.getElement(this.p.getModules(),
                this.ins.m2);
        final IModule m3 = Utilities.getElement(this.p.getModules(),
                this.ins.m3);
        final IModule m4 = Utilities.getElement(this.p.getModules(),
                this.ins.m4);

        // Each module has exactly one lecture, so courses = exercises + 1 + tutorials; for m1 that
        // is 2 + 1 + 2 = 5, and for m3 it is 0 + 1 + 0 = 1.
        Assert.assertTrue("SizeOf(Courses) != SizeOf(Ex + Le + Tu)",
                (m1.getCourses().size() == m1.getExercises().size() + 1
                        + m1.getTutorials().size())
                        && (m2.getCourses().size() == m2.getExercises().size()
                                + 1 + m2.getTutorials().size())
                        && (m3.getCourses().size() == m3.getExercises().size()
                                + 1 + m3.getTutorials().size())
                        && (m4.getCourses().size() == m4.getExercises().size()
                                + 1 + m4.getTutorials().size()));

        // Course activities are the sum of exercise, lecture and tutorial activities; for m1 that
        // is 4 + 1 + 4 = 9, and for m2 it is 4 + 1 + 2 = 7.
        Assert.assertTrue("SizeOf(CourseActivites) != SizeOf(ExAc + LeAc + TuAc)",
                (m1.getCourseActivities().size() == (m1.getExerciseActivities()
                        .size()
                        + m1.getLectureActivities().size() + m1
                        .getTutorialActivities().size()))
                        && m2.getCourseActivities().size() == (m2
                                .getExerciseActivities().size()
                                + m2.getLectureActivities().size() + m2
                                .getTutorialActivities().size())
                        && m3.getCourseActivities().size() == (m3
                                .getExerciseActivities().size()
                                + m3.getLectureActivities().size() + m3
                                .getTutorialActivities().size())
                        && m4.getCourseActivities().size() == (m4
                                .getExerciseActivities().size()
                                + m4.getLectureActivities().size() + m4
                                .getTutorialActivities().size()));

        Assert.assertTrue("Mengen von m1 stimmen nicht mit der Realität überein",
                (m1.getCourseActivities().size() == 9)
                        && (m1.getExerciseActivities().size() == 4)
                        && (m1.getTutorialActivities().size() == 4)
                        && (m1.getLectureActivities().size() == 1));

        Assert.assertTrue("Mengen von m2 stimmen nicht mit der Realität überein", 
                (m2.getCourseActivities().size() == 7)
                        && (m2.getExerciseActivities().size() == 4)
                        && (m2.getTutorialActivities().size() == 2)
                        && (m2.getLectureActivities().size() == 1));

        // m3 and m4 hold only their lecture's single activity, so every count except lecture and
        // course activities is 0.
        Assert.assertTrue("Mengen von m3 stimmen nicht mit der Realität überein",
                (m3.getCourseActivities().size() == 1)
                        && (m3.getExerciseActivities().size() == 0)
                        && (m3.getTutorialActivities().size() == 0)
                        && (m3.getLectureActivities().size() == 1));

        Assert.assertTrue("Mengen von m4 stimmen nicht mit der Realität überein",
                (m4.getCourseActivities().size() == 1)
                        && (m4.getExerciseActivities().size() == 0)
                        && (m4.getTutorialActivities().size() == 0)
                        && (m4.getLectureActivities().size() == 1));

    }

    @Test
    public final void numberGeneratorTest() {
        final IModule m1 = Utilities.getElement(this.p.getModules(),
                this.ins.m1);
        final IModule m2 = Utilities.getElement(this.p.getModules(),
                this.ins.m2);
        // The expected next number is the highest existing exercise number plus one; the scan
        // starts at 0, so a module without exercises would expect 1.
        final int nen1 = m1.getNextExerciseNumber();
        int expectedNEN1 = 0;
        for (final IExercise e : m1.getExercises()) {
            expectedNEN1 = Math.max(e.getNumber(), expectedNEN1);
        }

        // The pre-increment adds one to the scanned maximum before the comparison; m1's two
        // exercises give 2 + 1 = 3.
        Assert.assertTrue("Falsche nächste Ex-Nummer generiert",
                (++expectedNEN1 == nen1) && (nen1 == 3));
        final int ntn1 = m1.getNextTutorialNumber();
        int expectedNTN1 = 0;
        for (final ITutorial e : m1.getTutorials()) {
            expectedNTN1 = Math.max(e.getNumber(), expectedNTN1);
        }

        Assert.assertTrue("Falsche nächste Tu-Nummer generiert",
                (++expectedNTN1 == ntn1) && (ntn1 == 3));

        final int nen2 = m2.getNextExerciseNumber();
        int expectedNEN2 = 0;
        for (final IExercise e : m2.getExercises()) {
            expectedNEN2 = Math.max(e.getNumber(), expectedNEN2);
        }

        Assert.assertTrue("Falsche nächste Ex-Nummer generiert",
                (++expectedNEN2 == nen2) && (nen2 == 3));
        // m2 has a single tutorial, so its highest number plus one gives the expected 2.
        final int ntn2 = m2.getNextTutorialNumber();
        int expectedNTN2 = 0;
        for (final ITutorial e : m2.getTutorials()) {
            expectedNTN2 = Math.max(e.getNumber(), expectedNTN2);
        }

        Assert.assertTrue("Falsche nächste Tu-Nummer generiert",
                (++expectedNTN2 == ntn2) && (ntn2 == 2));

    }
}
