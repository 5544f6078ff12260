package de.welvelia.themis.database.datamanagement;

import de.welvelia.themis.database.interfaces.IActivity;
import de.welvelia.themis.database.interfaces.IAppointment;
import de.welvelia.themis.database.interfaces.IDatabase;
import de.welvelia.themis.database.interfaces.IDatamanagementChangeListener;
import de.welvelia.themis.database.interfaces.IProject;
import de.welvelia.themis.database.interfaces.IResource;
import de.welvelia.themis.database.interfaces.IRoom;
import de.welvelia.themis.database.interfaces.ITimeslot;
import de.welvelia.themis.database.interfaces.ITimetable;

import java.util.Collection;
import java.util.HashSet;

import org.junit.After;
import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;

/*
 * In diesem Test wird die Funktionalitaet der Interfaces zur Verwaltung von Rooms getestet.
 * Invariante: 0<= capacity <= Integer.MAX_VALUE
 *             0<= penalty <= 10
 */
public class BasicDBTestRoom extends AbstractDBTest {

    /**
     * Declared as IDatabase, so every session call below needs a cast to Database.
     */
    private IDatabase db;
    private ProjectTestInstance ins;
    private IProject p;

    /**
     * Runs after every test, including those that end in an expected DatabaseException, so the
     * session is closed either way.
     */
    @After
    public final void afterTest() {
        // Session schliessen
        ((Database) db).closeSessionOnly();
    }

    @Before
    public final void beforeTest() {
        // saeubern (DB bzw. Datei)
        try {
            // Failures while cleaning are only printed. The test then runs against whatever data
            // is still stored.
            cleanDatabase();
        } catch (final Exception e) {
            // The exception is not rethrown, so setup goes on and a failing test may stem from
            // leftover data.
            e.printStackTrace();
        }

        // DB initialisieren und oeffnen
        db = Database.getConcreteInstance();
        ((Database) db).openSessionOnly();

        // DB mit Testdaten laden.
        ins = new ProjectTestInstance(db);
        // Session neu oeffnen
        ((Database) db).closeSessionOnly();
        ((Database) db).openSessionOnly();

        // Projekt einlesen
        p = db.loadProject(this.getID(ins.project));
    }

    /*
     * Ueberprueft die Korrektheit und Vollstaendigkeit von createRoom.
     */
    @Test
    public final void createRoomTest() {
        /* Erwartungen:
         * -der Room muss in das Projekt eingetragen sein
         * -der Room muss mit den Standardwerten initialisiert sein
         */

        /* 1) Test: Nicht alle Rooms in das Project uebernommen
         */
        Assert.assertTrue("Nicht alle Rooms in Project eingetragen",
                p.getRooms().contains(ins.r1) && p.getRooms().contains(ins.r2) && p.getRooms().contains(ins.r3));

        /* 2) Test: Standartwerte nicht korrekt
         */
        for (final IRoom r : p.getRooms()) {
            // createRoom starts a room at capacity 1, not 0.
            Assert.assertTrue("Standardwert capacity", r.getCapacity() == 1);
            Assert.assertTrue("Standardwert penalty", r.getPenalty() == 0);
            Assert.assertTrue("Standardwert RoomRes", r.getResources().size() == 0);
            // Compares counts only: every timeslot of the project is available by default, with no
            // check of which ones.
            Assert.assertTrue("Standardwert AvailableTs", r.getTimeslotsAvailable().size() == p.getTimeslots().size());
        }

        // Checks the value ranges on the rooms read back in setup.
        invariants(p);
    }

    /*
     * Ueberprueft das Nicht-Erzeugen eines Rooms mit name=null.
     */
    @Test(expected = DatabaseException.class)
    public final void createRoomWithNameNull() {
        // die naechste Anweisung soll eine Exception verursachen
        db.createRoom(p, null);

        // Assert.fail raises an AssertionError, not a DatabaseException, so a createRoom that
        // returns normally fails the test instead of satisfying expected.
        Assert.fail("name=null nicht abgefangen");
    }

    /*
     * Ueberprueft das Nicht-Erzeugen eines Rooms mit project=null.
     */
    @Test(expected = DatabaseException.class)
    public final void createRoomWithProjectNull() {
        // die naechste Anweisung soll eine Exception verursachen
        db.createRoom(null, "newRoom");

        // Reached only if createRoom accepted a null project. The AssertionError then fails the
        // test.
        Assert.fail("project=null nicht abgefangen");
    }

    /*
     * Ueberprueft die Korrektheit und Vollstaendigkeit von deleteRoom.
     */
    @Test
    public final void deleteRoomTest() {
        /*Erwartungen:
         * -der Room muss aus allen betroffenen Appointments ausgetragen sein
         * -der Room muss aus den betreffenden Preplanning-Sets ausgetragen sein
         * -der Room darf nicht mehr im Project stehen
         */

        // Room-Referenzen bereitstellen
        IRoom r1 = Utilities.getElement(p.getRooms(), ins.r1);
        // References come from the project loaded in this session, so delete acts on objects bound
        // to the open session.
        IRoom r2 = Utilities.getElement(p.getRooms(), ins.r2);
        IRoom r3 = Utilities.getElement(p.getRooms(), ins.r3);

        // TestInstanz erweitern (Preplanningsets hinzufuegen)
        extendTestInstance();

        // Rooms löschen
        r1.delete();
        // All three rooms are deleted after extendTestInstance has stored room preferences in
        // preplanning set 1. Deletion therefore has to clean appointments and those preferences.
        r2.delete();
        r3.delete();

        // Datenbank schließen
        ((Database) db).closeSessionOnly();
        ((Database) db).openSessionOnly();

        // Projekt neu einlesen
        p = db.loadProject(this.getID(ins.project));
        // The reloaded project is switched to set 1 again, so the activity getters below read the
        // preferences written there rather than those of another set.
        p.setCurrentPreplanningSet(1);

        /*1) Test: Es wurde nicht aus allen Appointments ausgetragen
         */
        ITimetable timetableN = Utilities.getElement(p.getTimetables(), ins.timetable);
        // Looked up in the reloaded project, so the checks see stored state, not the objects
        // edited before the reload.
        IAppointment app1n = Utilities.getElement(timetableN.getAppointments(), ins.app1);
        IAppointment app2n = Utilities.getElement(timetableN.getAppointments(), ins.app2);
        IAppointment app3n = Utilities.getElement(timetableN.getAppointments(), ins.app3);
        IActivity ae1 = Utilities.getElement(p.getCourseActivities(), ins.ae1);
        IActivity ae2 = Utilities.getElement(p.getCourseActivities(), ins.ae2);
        IActivity at3 = Utilities.getElement(p.getCourseActivities(), ins.ae3);

        // Each appointment must keep existing with no room once its room is gone.
        Assert.assertTrue("Rooms wurden nicht aus Appointments ausgetragen",
                app1n.getRoom() == null && app2n.getRoom() == null && app3n.getRoom() == null);

        /*2) Test: Es wurde nicht aus den Planning Preference Sets ausgetragen
         */
        Assert.assertFalse("Rooms wurden nicht aus forbiddenRooms der betroffenen activities ausgetragen",
                ae1.getRoomsForbidden().contains(ins.r2));
        // Matches extendTestInstance: ae1 desired r1 and ins.ae3 desired r2.
        Assert.assertFalse("Rooms wurden nicht aus desiredRooms der betroffenen activities ausgetragen",
                ae1.getRoomsDesired().contains(ins.r1) || at3.getRoomsDesired().contains(ins.r2));
        // Matches extendTestInstance: ae2 had r3 locked.
        Assert.assertTrue("Rooms wurden nicht aus lockedRoom der betroffenen activities ausgetragen",
                ae2.getRoomLocked() == null);

        /*3) Test: Es wurde nicht aus dem Project ausgetragen
         */
        Assert.assertFalse("Room wurde nicht aus Project ausgetragen", p.getRooms().contains(ins.r1));
    }

    /*
     * Ueberprueft die Korrektheit und Vollstaendigkeit von editRoom.
     */
    @Test
    public final void editRoomTest() {
        /*Erwartungen:
         * -die uebergebenen Werte werden eingetragen
         * -die Invarianten werden nicht verletzt
         */

        IRoom r1 = Utilities.getElement(p.getRooms(), ins.r1);
        // Taken from the loaded project, so the same objects are passed to edit and later
        // compared.
        ITimeslot ts1 = Utilities.getElement(p.getTimeslots(), ins.ts1);
        ITimeslot ts2 = Utilities.getElement(p.getTimeslots(), ins.ts2);
        IResource res1 = Utilities.getElement(p.getResources(), ins.res1);
        IResource res2 = Utilities.getElement(p.getResources(), ins.res2);

        // Daten definieren, die eingetragen werden sollen
        Collection<ITimeslot> timeslots = new HashSet<ITimeslot>();
        // HashSet collapses duplicates, so the expected set has exactly these distinct timeslots.
        timeslots.add(ts1);
        timeslots.add(ts2);
        Collection<IResource> resources = new HashSet<IResource>();
        resources.add(res1);
        resources.add(res2);

        // Room editieren
        r1.edit("R1_neu", 5, 30, timeslots, resources);

        // DB schließen
        ((Database) db).closeSessionOnly();
        ((Database) db).openSessionOnly();

        // Projekt neu einlesen
        p = db.loadProject(this.getID(ins.project));

        /*1) Test: Aenderungen wurden nicht korrekt uebernommen (Werte stimmen nicht mit den
         * uebergebenen Werten ueberein)
         */
        IRoom r1n = Utilities.getElement(p.getRooms(), ins.r1);
        // Values are read after closing and reopening the session, so they must have been
        // persisted, not just set in memory.
        Assert.assertEquals("Room-Name nicht geändert", "R1_neu", r1n.getName());
        // Penalty 5 lies inside the allowed 0..10.
        Assert.assertEquals("Room-Penalty nicht geändert", 5, r1n.getPenalty());
        Assert.assertEquals("Room-Capacity nicht geändert", 30, r1n.getCapacity());
        Assert.assertTrue("Available Timeslots nicht geändert",
                Utilities.equal(r1n.getTimeslotsAvailable(), timeslots));
        Assert.assertTrue("Available Resources nicht geändert", Utilities.equal(r1n.getResources(), resources));

        /*2) Test: Vorbedingungen wurden nicht korrekt abgefangen: Werte ausserhalb des Wertebereichs der
         * Invarianten
         */
        invariants(p);
    }

    /*
     * Ueberprueft das korrekte Nicht-Editieren eines Rooms mit availableTimeslots=null.
     */
    @Test(expected = DatabaseException.class)
    public final void editRoomWithAvailableTimeslotsNull() {
        // Room-Referenz bereitstellen
        IRoom r1 = Utilities.getElement(p.getRooms(), ins.r1);

        // Editieren mit availableTimeslots=null
        r1.edit("Room1", 5, 30, null, r1.getResources());

        // Reached only if edit accepted a null timeslot collection.
        Assert.fail("availableTimeslots=null nicht abgefangen");
    }

    /*
     * Ueberprueft das korrekte Nicht-Editieren eines Rooms mit name=null.
     */
    @Test(expected = DatabaseException.class)
    public final void editRoomWithNameNull() {
        // Room-Referenz bereitstellen
        IRoom r1 = Utilities.getElement(p.getRooms(), ins.r1);

        // Editieren mit name=null
        r1.edit(null, 5, 30, r1.getTimeslotsAvailable(), r1.getResources());

        // Reached only if edit accepted a null name.
        Assert.fail("name=null nicht abgefangen");
    }

    /*
     * Ueberprueft das korrekte Nicht-Editieren eines Rooms mit capacity=-1.
     */
    @Test(expected = DatabaseException.class)
    public final void editRoomWithNegativeCapacity() {
        // Room-Referenz bereitstellen
        IRoom r1 = Utilities.getElement(p.getRooms(), ins.r1);

        // Editieren mit capacity=-1
        r1.edit("Room1", 5, -1, r1.getTimeslotsAvailable(), r1.getResources());

        // Reached only if edit accepted capacity -1.
        Assert.fail("negative capacity nicht abgefangen");
    }

    /*
     * Ueberprueft das korrekte Nicht-Editieren eines Rooms mit penalty=-1.
     */
    @Test(expected = DatabaseException.class)
    public final void editRoomWithNegativePenalty() {
        // Room-Referenz bereitstellen
        IRoom r1 = Utilities.getElement(p.getRooms(), ins.r1);

        // Editieren mit penalty=-1
        r1.edit("Room1", -1, 20, r1.getTimeslotsAvailable(), r1.getResources());

        // Reached only if edit accepted penalty -1, below the lower bound 0.
        Assert.fail("Negative penalty nicht abgefangen");
    }

    /*
     * Ueberprueft das korrekte Nicht-Editieren eines Rooms mit penalty=11.
     */
    @Test(expected = DatabaseException.class)
    public final void editRoomWithPenaltyLargerTen() {
        // Room-Referenz bereitstellen
        IRoom r1 = Utilities.getElement(p.getRooms(), ins.r1);

        // Editieren mit penalty=11
        r1.edit("Room1", 11, 20, r1.getTimeslotsAvailable(), r1.getResources());

        // Reached only if edit accepted penalty 11, one above the upper bound 10.
        Assert.fail("penalty > 10 nicht abgefangen");
    }

    /*
     * Ueberprueft das korrekte Nicht-Editieren eines Rooms mit resources=null.
     */
    @Test(expected = DatabaseException.class)
    public final void editRoomWithResourcesNull() {
        // Room-Referenz bereitstellen
        IRoom r1 = Utilities.getElement(p.getRooms(), ins.r1);

        // Editieren mit resources=null
        r1.edit("Room1", 5, 30, r1.getTimeslotsAvailable(), null);

        // Reached only if edit accepted a null resource collection.
        Assert.fail("resources=null nicht abgefangen");
    }

    /*
     * Ueberprueft das korrekte Nicht-Editieren eines Rooms mit capacity=0.
     */
    @Test(expected = DatabaseException.class)
    public final void editRoomWithZeroCapacity() {
        // Room-Referenz bereitstellen
        IRoom r1 = Utilities.getElement(p.getRooms(), ins.r1);

        // Editieren mit capacity==0
        r1.edit("Room1", 5, 0, r1.getTimeslotsAvailable(), r1.getResources());

        // Reached only if edit accepted capacity 0. Through the expected DatabaseException, this
        // test requires edit to take a capacity of at least 1.
        Assert.fail("capacity=0 nicht abgefangen");
    }

    // -------------------------------------------------------------------------
    // nicht oeffentliche Methoden / Hilfsmethoden
    // -------------------------------------------------------------------------

    /**
     * Ergaenzt ein Project um ein Preset. Die Informationen werden uebernommen und abgespeichert
     */
    private void extendTestInstance() {
        // Daten bestimmen
        ITimeslot ts1 = Utilities.getElement(p.getTimeslots(), ins.ts1);
        // All references come from p in the current session, so the edits below apply to the
        // loaded objects.
        ITimeslot ts2 = Utilities.getElement(p.getTimeslots(), ins.ts2);
        ITimeslot ts3 = Utilities.getElement(p.getTimeslots(), ins.ts3);
        IRoom r1 = Utilities.getElement(p.getRooms(), ins.r1);
        IRoom r2 = Utilities.getElement(p.getRooms(), ins.r2);
        IRoom r3 = Utilities.getElement(p.getRooms(), ins.r3);
        IActivity ae1 = Utilities.getElement(p.getCourseActivities(), ins.ae1);
        IActivity ae2 = Utilities.getElement(p.getCourseActivities(), ins.ae2);
        IActivity at3 = Utilities.getElement(p.getCourseActivities(), ins.ae3);

        // New Preset anlegen und ganz normal bearbeiten
        p.addPreplanningSet("Preset1");
        // The activity edits and the timeslot presets below go to whichever preplanning set is
        // current. deleteRoomTest selects the same index 1 after reloading.
        p.setCurrentPreplanningSet(1);

        // ae1: r1 desired, r2 forbidden. Its needed and forbidden resources are replaced with
        // empty sets, and its locked room is kept.
        Collection<IRoom> desiredRooms1 = new HashSet<IRoom>();
        desiredRooms1.add(r1);
        Collection<IRoom> forbiddenRooms1 = new HashSet<IRoom>();
        forbiddenRooms1.add(r2);
        ae1.edit(ae1.getNumber(), ae1.getFollowsTo(), new HashSet<IResource>(), new HashSet<IResource>(),
                ae1.getRoomLocked(), desiredRooms1, forbiddenRooms1, ae1.getTeachers());
        // locked timeslot
        db.createTimeslotLockedPreset(ts1, ae1);

        // ae2 gets r3 as its locked room. All other values are passed back unchanged.
        ae2.edit(ae2.getNumber(), ae2.getFollowsTo(), ae2.getResourcesNeeded(), ae2.getResourcesForbidden(), r3,
                ae2.getRoomsDesired(), ae2.getRoomsForbidden(), ae2.getTeachers());
        // forbidden timeslot
        db.createTimeslotForbiddenPreset(ts3, ae2);

        // The activity held in at3 gets r2 as its only desired room.
        Collection<IRoom> desiredRooms2 = new HashSet<IRoom>();
        desiredRooms2.add(r2);
        at3.edit(at3.getNumber(), at3.getFollowsTo(), at3.getResourcesNeeded(), at3.getResourcesForbidden(),
                at3.getRoomLocked(), desiredRooms2, at3.getRoomsForbidden(), at3.getTeachers());
        // desired timeslot
        db.createTimeslotDesiredPreset(ts2, at3);
    }

    /**
     * Ueberprueft, ob im uebergebenen project die Invarianten verletzt sind oder nicht.
     *
     * @param project Das Projekt, dessen Invarianten ueberprueft werden sollen.
     */
    private void invariants(final IProject project) {
        for (final IRoom r : project.getRooms()) {
            // Both bounds are inclusive in the class rule: 0 <= capacity <= Integer.MAX_VALUE.
            Assert.assertTrue("Wertebereich von capacity verletzt", isInInterval(0, Integer.MAX_VALUE, r.getCapacity()));
            // Penalty must stay within 0..10.
            Assert.assertTrue("Wertebereich von penalty verletzt", isInInterval(0, 10, r.getPenalty()));
        }
    }

    @Test
    public final void deleteRoomKeepsOtherAppointmentsRoom() {
        IRoom r1 = Utilities.getElement(p.getRooms(), ins.r1);
        r1.delete();
        ((Database) db).closeSessionOnly();
        ((Database) db).openSessionOnly();
        p = db.loadProject(this.getID(ins.project));
        ITimetable tt = Utilities.getElement(p.getTimetables(), ins.timetable);
        Assert.assertNull(Utilities.getElement(tt.getAppointments(), ins.app1).getRoom());
        Assert.assertEquals(ins.r2, Utilities.getElement(tt.getAppointments(), ins.app2).getRoom());
        Assert.assertEquals(ins.r3, Utilities.getElement(tt.getAppointments(), ins.app3).getRoom());
    }

    @Test(timeout = 20000)
    public final void failingListenerDoesNotFreezeDatabase() {
        IRoom r1 = Utilities.getElement(p.getRooms(), ins.r1);
        IDatamanagementChangeListener l = o -> { throw new RuntimeException("listener"); };
        r1.addChangeListener(l);
        try {
            r1.edit("X", r1.getPenalty(), r1.getCapacity(), r1.getTimeslotsAvailable(), r1.getResources());
            Assert.fail("listener exception expected");
        } catch (DatabaseException e) {
            // expected
        } finally {
            r1.removeChangeListener(l);
        }
        // the mutex is free again: this does not block
        db.beginTransaction();
        db.endTransaction();
    }
}
