package de.welvelia.themis.database.datamanagement;

import de.welvelia.themis.database.interfaces.IActivity;
import de.welvelia.themis.database.interfaces.IProject;
import de.welvelia.themis.database.interfaces.ITeacher;
import de.welvelia.themis.database.interfaces.ITimeslot;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import org.junit.After;
import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;

/*
 * In diesem Test wird die Funktionalitaet der Interfaces zur Verwaltung von Teachern getestet.
 * Invariante: 0<= activities <= Integer.MAX_VALUE
 *             0<= maxActivitiesPerDay <= Integer.MAX_VALUE
 *             0<= maxDays <= 7
 *             tsUndesired disjunkt zu tsForbidden
 */
public class BasicDBTestTeacher extends AbstractDBTest {

    /**
     * Declared as Database, so session calls need no cast, unlike the room test.
     */
    private Database db;
    private ProjectTestInstance ins;
    private IProject p;

    @After
    public final void afterTest() {
        // Session schliessen
        db.closeSessionOnly();
    }

    @Before
    public final void beforeTest() {
        // saeubern (DB bzw. Datei)
        try {
            cleanDatabase();
        } catch (final Exception e) {
            e.printStackTrace();
        }

        // DB initialisieren und oeffnen
        db = Database.getConcreteInstance();
        // The test data is created inside this session. It is then closed and reopened so that p
        // is read back from the database.
        db.openSessionOnly();

        // DB mit Testdaten laden.
        ins = new ProjectTestInstance(db);
        // Session neu oeffnen
        db.closeSessionOnly();
        db.openSessionOnly();

        // Projekt einlesen
        p = db.loadProject(this.getID(ins.project));
    }

    /*
     * Ueberprueft die Korrektheit der Berechnung von <code>activities</code>.
     */
    @Test
    public final void calculateActivitiesTest() {
        /* Erwartungen:
         * -die Methode zum Zaehlen der Aktivitaeten berechnet die richtige Anzahl
         */

        //die Teacher zu den Activities (mit non-managerialTeacher)
        final Set<ITeacher> s = new HashSet<ITeacher>();
        // All three test teachers. They replace the teacher set of every activity below.
        s.add(ins.teach1);
        s.add(ins.teach2);
        s.add(ins.teach3);

        //die Activities holen
        final Collection<IActivity> act = new HashSet<IActivity>(p.getCourseActivities());

        //Teacher den Activities hinzufuegen (welche schon in der TestDB enthalten sind)
        for (final IActivity a : act) {
            // The loop runs over a copy of the activities, so changes to the project's collection
            // during the edits don't affect the iteration.
            a.edit(a.getNumber(),
                    a.getFollowsTo(),
                    a.getResourcesNeeded(),
                    a.getResourcesForbidden(),
                    a.getRoomLocked(), a.getRoomsDesired(), a.getRoomsForbidden(), s);
        }

        /* 1) Test: falsche Anzahl berechnet
         */
        for (final ITeacher t : p.getTeachers()) {
            // Every teacher is on every activity, so each count equals the number of activities:
            // with 3 course activities, each teacher reports 3. The counts are read in the same
            // session, without a reload.
            Assert.assertTrue("activities-Berechnung fehlgeschlagen", t.getNumberOfActivities() == act.size());
        }

        // Runs the range checks and the disjointness probe on the edited teachers.
        invariants(p);
    }

    /*
     * Ueberprueft die Korrektheit und Vollstaendigkeit von createTeacher.
     */
    @Test
    public final void createTeacherTest() {
        /* Erwartungen:
         * -der Teacher muss im Projekt eingetragen sein
         * -der Teacher muss mit den Standardwerten initialisiert sein, d. h.
         *  - activities = 0
         *  - maxActivitiesPerDay = 0
         *  - maxDays = 0
         *  - daysSequenced = false (unsequenced)
         *  - tsUndesired = Set()
         *  - tsForbidden = Set()
         */

        /* 1) Test: Nicht alle Teachers in das Project uebernommen
         */
        Assert.assertTrue("Nicht alle Teachers in Project eingetragen",
                p.getTeachers().contains(ins.teach1)
                && p.getTeachers().contains(ins.teach2)
                && p.getTeachers().contains(ins.teach3));

        /* 2) Test: Standartwerte nicht korrekt
         */
        for (final ITeacher t : p.getTeachers()) {
            // A new teacher has empty timeslot sets, zero limits and daysSequenced false.
            Assert.assertTrue("Standardwert von UndesiredTs", t.getTimeslotsUndesired().size() == 0);
            Assert.assertTrue("Standardwert von ForbiddenTs", t.getTimeslotsForbidden().size() == 0);
            Assert.assertTrue("Standardwert von activities", t.getNumberOfActivities() == 0);
            Assert.assertTrue("Standardwert von maxActivitiesPerDay", t.getMaxActivitiesPerDay() == 0);
            Assert.assertTrue("Standardwert von maxDays", t.getMaxDaysPerWeek() == 0);
            Assert.assertFalse("Standardwert von sequenced", t.getDaysSequenced());
        }

        invariants(p);
    }

    /*
     * Ueberprueft das korrekte Nicht-Erzeugen eines Teachers mit name=null.
     */
    @Test(expected = DatabaseException.class)
    public final void createTeacherWithNameNull() {
        // die naechste Anweisung soll eine Exception verursachen
        db.createTeacher(p, null);

        // Reached only if createTeacher accepted a null name.
        Assert.fail("name=null nicht abgefangen");
    }

    /*
     * Ueberprueft das korrekte Nicht-Erzeugen eines Teachers mit project=null.
     */
    @Test(expected = DatabaseException.class)
    public final void createTeacherWithProjectNull() {
        // die naechste Anweisung soll eine Exception verursachen
        db.createTeacher(null, "newTeacher");

        // Reached only if createTeacher accepted a null project.
        Assert.fail("project=null nicht abgefangen");
    }

    /*
     * Ueberprueft die Korrektheit und Vollstaendigkeit von deleteTeacher.
     */
    @Test
    public final void deleteTeacherTest() {
        /*Erwartungen:
         * -der Teacher muss aus allen betroffenen Activities ausgetragen sein
         * -der Teacher darf nicht mehr im Project stehen
         */

        // Teacher loeschen
        ITeacher teach1 = Utilities.getElement(p.getTeachers(), ins.teach1);
        // Only teach1 is deleted, so the other teachers must remain on their activities.
        teach1.delete();

        // Datenbank schließen
        db.closeSessionOnly();
        db.openSessionOnly();

        // Projekt neu einlesen
        p = db.loadProject(this.getID(ins.project));

        /*1) Test: Es wurde nicht aus allen Activities ausgetragen
         */
        IActivity ae1 = Utilities.getElement(p.getCourseActivities(), ins.ae1);
        // ins.teach1 comes from the setup session, so contains depends on how that object compares
        // with the reloaded ones.
        Assert.assertFalse("Teacher wurde nicht aus Activities ausgetragen", ae1.getTeachers().contains(ins.teach1));

        /*2) Test: Es wurde nicht aus dem Project ausgetragen
         */
        Assert.assertFalse("Teacher wurde nicht aus Project ausgetragen", p.getTeachers().contains(ins.teach1));
    }

    /*
     * Ueberprueft, ob tsUndesired immer disjunkt zu tsForbidden bleibt.
     */
    @Test(expected = DatabaseException.class)
    public final void editTeacherDisjointTsUndesiredTsForbidden() {
        // Teacher-Referenz bereitstellen
        ITeacher teach1 = Utilities.getElement(p.getTeachers(), ins.teach1);

        // Daten definieren, die eingetragen werden sollen
        ITimeslot ts1 = Utilities.getElement(p.getTimeslots(), ins.ts1);
        // The same set is passed as undesired and forbidden, so ts1 lies in both and edit must
        // reject it.
        Collection<ITimeslot> timeslots = new HashSet<ITimeslot>();
        timeslots.add(ts1);

        // Editiere Teacher
        teach1.edit("Teacher", 3, 4, true, timeslots, timeslots);

        // Reached only if an overlapping pair of timeslot sets was accepted.
        Assert.fail("Verletzung der Disjunktheit von tsUndesired und tsForbidden nicht abgefangen");
    }

    /*
     * Ueberprueft die Korrektheit und Vollstaendigkeit von editTeacher.
     */
    @Test
    public final void editTeacherTest() {
        /*Erwartungen:
         * -die uebergebenen Werte werden eingetragen
         * -die Invarianten werden nicht verletzt
         */

        // Teacher-Referenz bereitstellen
        ITeacher teach1 = Utilities.getElement(p.getTeachers(), ins.teach1);

        // Daten definieren, die eingetragen werden sollen
        ITimeslot ts1 = Utilities.getElement(p.getTimeslots(), ins.ts1);
        // ts1 undesired, ts2 forbidden: the sets are disjoint, so the edit must succeed.
        ITimeslot ts2 = Utilities.getElement(p.getTimeslots(), ins.ts2);
        Collection<ITimeslot> timeslotsUD = new HashSet<ITimeslot>();
        timeslotsUD.add(ts1);
        Collection<ITimeslot> timeslotsFor = new HashSet<ITimeslot>();
        timeslotsFor.add(ts2);

        // Editiere Teacher
        teach1.edit("Teacher_neu", 3, 4, true, timeslotsUD, timeslotsFor);

        // DB schließen
        db.closeSessionOnly();
        db.openSessionOnly();

        // Projekt neu einlesen
        p = db.loadProject(this.getID(ins.project));

        /* 1) Test: Aenderungen wurden nicht korrekt uebernommen
         */
        ITeacher teach1n = Utilities.getElement(p.getTeachers(), ins.teach1);
        // Read after a reload, so all values must have been persisted.
        Assert.assertEquals("Teacher-Name nicht geändert", "Teacher_neu", teach1n.getName());
        Assert.assertEquals("maxActivitiesPerDay nicht geändert", 3, teach1n.getMaxActivitiesPerDay());
        // 4 lies within the allowed 0..7 days.
        Assert.assertEquals("maxDaysPerWeek nicht geändert", 4, teach1n.getMaxDaysPerWeek());
        Assert.assertEquals("daysSequenced nicht geändert", true, teach1n.getDaysSequenced());
        Assert.assertTrue("timeslotsUndesired nicht geändert",
                Utilities.equal(teach1n.getTimeslotsUndesired(), timeslotsUD));
        Assert.assertTrue("timeslotsForbidden nicht geändert",
                Utilities.equal(teach1n.getTimeslotsForbidden(), timeslotsFor));

        /*2) Test: Vorbedingungen wurden nicht korrekt abgefangen: Werte ausserhalb des Wertebereichs der
         * Invarianten
         */
        invariants(p);
    }

    /*
     * Ueberprueft das korrekte Nicht-Editieren eines Teachers mit maxDays=8.
     */
    @Test(expected = DatabaseException.class)
    public final void editTeacherWithIllegalMaxDaysPerWeek() {
        // Teacher-Referenz bereitstellen
        ITeacher teach1 = Utilities.getElement(p.getTeachers(), ins.teach1);

        // Editiere Teacher
        teach1.edit("Teacher_neu", 3, 8, true, teach1.getTimeslotsUndesired(), teach1.getTimeslotsForbidden());

        // 8 exceeds the 7 days of a week.
        Assert.fail("maxDaysPerWeek > 7 nicht abgefangen");
    }

    /*
     * Ueberprueft das korrekte Editieren eines Teachers mit maxActivitiesPerDay=0.
     */
    @Test
    public final void editTeacherWithMaxActivitiesPerDayZero() {
        // Teacher-Referenz bereitstellen
        ITeacher teach1 = Utilities.getElement(p.getTeachers(), ins.teach1);

        // Editiere Teacher
        teach1.edit("Teacher_neu", 0, 4, true, teach1.getTimeslotsUndesired(), teach1.getTimeslotsForbidden());
    }

    /*
     * Ueberprueft das korrekte Nicht-Editieren eines Teachers mit maxActivitiesPerDay=-1.
     */
    @Test(expected = DatabaseException.class)
    public final void editTeacherWithNegativeMaxActivitiesPerDay() {
        // Teacher-Referenz bereitstellen
        ITeacher teach1 = Utilities.getElement(p.getTeachers(), ins.teach1);

        // Editiere Teacher
        teach1.edit("Teacher_neu", -1, 4, true, teach1.getTimeslotsUndesired(), teach1.getTimeslotsForbidden());

        // Reached only if maxActivitiesPerDay -1 was accepted. 0 is allowed, as
        // editTeacherWithMaxActivitiesPerDayZero shows.
        Assert.fail("negative maxActivitiesPerDay nicht abgefangen");
    }

    /*
     * Ueberprueft das korrekte Nicht-Editieren eines Teachers mit maxDays=-1.
     */
    @Test(expected = DatabaseException.class)
    public final void editTeacherWithNegativeMaxDaysPerWeek() {
        // Teacher-Referenz bereitstellen
        ITeacher teach1 = Utilities.getElement(p.getTeachers(), ins.teach1);

        // Editiere Teacher
        teach1.edit("Teacher_neu", 3, -1, true, teach1.getTimeslotsUndesired(), teach1.getTimeslotsForbidden());

        // Reached only if maxDaysPerWeek -1 was accepted. 0 is allowed, as
        // editTeacherWithMaxDaysPerWeekZero shows.
        Assert.fail("negative maxDaysPerWeek  nicht abgefangen");
    }

    /*
     * Ueberprueft das korrekte Editieren eines Teachers mit maxDaysPerWeek=0.
     */
    @Test
    public final void editTeacherWithMaxDaysPerWeekZero() {
        // Teacher-Referenz bereitstellen
        ITeacher teach1 = Utilities.getElement(p.getTeachers(), ins.teach1);

        // Editiere Teacher
        teach1.edit("Teacher_neu", 3, 0, true, teach1.getTimeslotsUndesired(), teach1.getTimeslotsForbidden());
    }

    /*
     * Ueberprueft das korrekte Nicht-Editieren eines Teachers mit name=null.
     */
    @Test(expected = DatabaseException.class)
    public final void editTeacherWithNameNull() {
        // Teacher-Referenz bereitstellen
        ITeacher teach1 = Utilities.getElement(p.getTeachers(), ins.teach1);

        // Editiere Teacher
        teach1.edit(null, 3, 4, true, teach1.getTimeslotsUndesired(), teach1.getTimeslotsForbidden());

        Assert.fail("name=null nicht abgefangen");
    }

    /*
     * Ueberprueft das korrekte Nicht-Editieren eines Teachers mit timeslotsForbidden=null.
     */
    @Test(expected = DatabaseException.class)
    public final void editTeacherWithTimeslotsForbiddenNull() {
        // Teacher-Referenz bereitstellen
        ITeacher teach1 = Utilities.getElement(p.getTeachers(), ins.teach1);

        // Editiere Teacher
        teach1.edit("Teacher_neu", 3, 4, true, teach1.getTimeslotsUndesired(), null);

        Assert.fail("timeslotsForbidden=null nicht abgefangen");
    }

    /*
     * Ueberprueft das korrekte Nicht-Editieren eines Teachers mit timeslotsUndesired=null.
     */
    @Test(expected = DatabaseException.class)
    public final void editTeacherWithTimeslotsUndesiredNull() {
        // Teacher-Referenz bereitstellen
        ITeacher teach1 = Utilities.getElement(p.getTeachers(), ins.teach1);

        // Editiere Teacher
        teach1.edit("Teacher_neu", 3, 4, true, null, teach1.getTimeslotsForbidden());

        Assert.fail("timeslotsUndesired=null nicht abgefangen");
    }

    // -------------------------------------------------------------------------
    // nicht oeffentliche Methoden / Hilfsmethoden
    // -------------------------------------------------------------------------

    /**
     * Ueberprueft, ob im uebergebenen project die Invarianten verletzt sind oder nicht.
     *
     * @param project Das Projekt, dessen Invarianten ueberprueft werden sollen.
     */
    private void invariants(final IProject project) {
        // uSet and fSet both hold ins.ts1, so the pair always overlaps and is meant to be
        // rejected.
        final Set<ITimeslot> uSet = new HashSet<ITimeslot>();
        uSet.add(ins.ts1);
        final Set<ITimeslot> fSet = new HashSet<ITimeslot>();
        fSet.add(ins.ts1);

        for (final ITeacher t : project.getTeachers()) {
            // The range checks run before the probe below, so they see the teachers as they are
            // before any edit attempt.
            Assert.assertTrue("Wertebereich activities", isInInterval(0, Integer.MAX_VALUE, t.getNumberOfActivities()));
            Assert.assertTrue("Wertebereich maxActivitiesPerDay",
                    isInInterval(0, Integer.MAX_VALUE, t.getMaxActivitiesPerDay()));
            Assert.assertTrue("Wertebereich maxDays", isInInterval(0, 7, t.getMaxDaysPerWeek()));
        }

        // Each teacher is edited with the overlapping sets. The first rejection ends the loop, so
        // in effect only the first teacher is probed.
        try {
            for (final ITeacher t : project.getTeachers()) {
                t.edit(t.getName(), t.getMaxActivitiesPerDay(), t.getMaxDaysPerWeek(), t.getDaysSequenced(), uSet, fSet);
            }
            // Reached only if every edit succeeded, or if the project has no teachers. The
            // AssertionError it raises is an Error, not a RuntimeException, so the catch below
            // does not swallow it.
            Assert.fail("Undesired und Forbidden sind nicht disjunkt");
        } catch (final RuntimeException e) {
            // Any RuntimeException counts as the expected rejection. This line checks nothing by
            // itself.
            Assert.assertTrue(true);
        }
    }
}
