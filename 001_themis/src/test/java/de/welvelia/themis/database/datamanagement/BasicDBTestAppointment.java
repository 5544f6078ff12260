/*
 * Runs JUnit tests on how appointments are created, deleted and edited through the database layer.
 * Before each test the database is cleaned and a session is opened to build a ProjectTestInstance
 * fixture. That session is then closed and reopened, so the project is loaded in a session
 * separate from the one that created the fixture, and afterTest closes whatever session is open at
 * the end. Tests fetch loaded counterparts of fixture objects with Utilities.getElement and
 * compare them with the fixture references. Tests that change data reopen the session and reload
 * the project before asserting, so the assertions see what was read back.
 */
package de.welvelia.themis.database.datamanagement;

import de.welvelia.themis.database.interfaces.IActivity;
import de.welvelia.themis.database.interfaces.IAppointment;
import de.welvelia.themis.database.interfaces.IProject;
import de.welvelia.themis.database.interfaces.IRoom;
import de.welvelia.themis.database.interfaces.ITimeslot;
import de.welvelia.themis.database.interfaces.ITimetable;

import org.junit.After;
import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;

/**
 * Test of basic Database operations on Appointment
 */
public class BasicDBTestAppointment extends AbstractDBTest {
    /**
     * Shared database handle set in beforeTest; each test starts with one open session on it, and
     * afterTest closes it.
     */
    private Database db;
    /**
     * Fixture whose objects serve as lookup keys and as expected values in the assertions.
     */
    private ProjectTestInstance ins;
    /**
     * Project loaded in the test's current session; tests that reopen the session reassign it so
     * later lookups use the new session.
     */
    private IProject p;

    /**
     * After every test, the open session is closed.
     */
    @After
    public final void afterTest() {
        // Closes the session from beforeTest, or the one a test reopened, so no session carries
        // over into the next test.
        db.closeSessionOnly();
    }

    /**
     * Before every test, the database is cleaned and a ProjectTestInstance is created.
     */
    @Before
    public final void beforeTest() {
        try {
            // An exception here is only printed, so setup goes on with whatever data remains in
            // the database.
            cleanDatabase();
        } catch (Exception e) {
            e.printStackTrace();
        }

        db = Database.getConcreteInstance();
        // The fixture below is built while this session is open.
        db.openSessionOnly();

        ins = new ProjectTestInstance(db);

        // Reopening the session before loading makes the project come from a session other than
        // the one that created the fixture.
        db.closeSessionOnly();
        db.openSessionOnly();

        p = db.loadProject(getID(ins.project));
    }

    /**
     * tests the creation of an appointment
     */
    @Test
    public final void createAppointmentTest() {
        // Takes the loaded timetable matching ins.timetable out of the project's collection; the
        // other lookups in these tests follow the same pattern.
        ITimetable timetable = Utilities.getElement(p.getTimetables(), ins.timetable);

        IAppointment app1 = Utilities.getElement(timetable.getAppointments(), ins.app1);
        IAppointment app2 = Utilities.getElement(timetable.getAppointments(), ins.app2);
        IAppointment app3 = Utilities.getElement(timetable.getAppointments(), ins.app3);

        // contains tests the loaded collection against fixture instances, so it relies on equals
        // matching objects from different sessions.
        Assert.assertTrue("Appointment nicht in Timetable eingetragen", timetable.getAppointments().contains(ins.app1));
        Assert.assertTrue("Appointment nicht in Timeslot eingetragen", p.getTimeslots().contains(ins.ts1));
        // Expected pairings are app1 with ae1, app2 with ae2 and app3 with at3; all three must
        // hold within one assertion, so a failure does not say which appointment is wrong.
        Assert.assertTrue("IAppointment.getActivity() liefert falsche Activity.",
                app1.getActivity().equals(ins.ae1) && app2.getActivity().equals(ins.ae2)
                        && app3.getActivity().equals(ins.at3));
        Assert.assertTrue("IAppointment.getRoom() liefert falschn Raum.",
                app1.getRoom().equals(ins.r1) && app2.getRoom().equals(ins.r2)
                        && app3.getRoom().equals(ins.r3));
        Assert.assertTrue("IAppointment.getTimeslot() liefert falsches Zeitfenster.",
                app1.getTimeslot().equals(ins.ts1) && app2.getTimeslot().equals(ins.ts2)
                        && app3.getTimeslot().equals(ins.ts3));
    }

    /**
     * tests the creation of an appointment with activity = null
     */
    @Test(expected = DatabaseException.class)
    public final void createAppointmentWithActivityNull() {
        ITimetable timetable = Utilities.getElement(p.getTimetables(), ins.timetable);
        ITimeslot ts1 = Utilities.getElement(p.getTimeslots(), ins.ts1);
        IRoom r2 = Utilities.getElement(p.getRooms(), ins.r2);

        // Timetable, room and timeslot are valid, so only the null activity can cause the expected
        // DatabaseException.
        db.createAppointment(timetable, null, r2, ts1);

        // Reached only if createAppointment returns normally, which turns a missing check into a
        // test failure.
        Assert.fail("Activity=null nicht abgefangen");
    }

    /**
     * tests the creation of an appointment with room = null
     */
    public final void createAppointmentWithRoomNull() {
        ITimetable timetable = Utilities.getElement(p.getTimetables(), ins.timetable);
        IActivity at2 = Utilities.getElement(p.getCourseActivities(), ins.at2);
        ITimeslot ts1 = Utilities.getElement(p.getTimeslots(), ins.ts1);

        // Room is the only null argument here; no exception is declared as expected for this call.
        db.createAppointment(timetable, at2, null, ts1);
    }

    /**
     * tests the creation of an appointment with timeslot = null
     */
    @Test(expected = DatabaseException.class)
    public final void createAppointmentWithTimeslotNull() {
        ITimetable timetable = Utilities.getElement(p.getTimetables(), ins.timetable);
        IActivity at2 = Utilities.getElement(p.getCourseActivities(), ins.at2);
        IRoom r2 = Utilities.getElement(p.getRooms(), ins.r2);

        // Timeslot is the only null argument, so the expected exception must come from that check.
        db.createAppointment(timetable, at2, r2, null);

        Assert.fail("Timeslot=null nicht abgefangen");
    }

    /**
     * tests the creation of an appointment with timetable = null
     */
    @Test(expected = DatabaseException.class)
    public final void createAppointmentWithTimetableNull() {
        IActivity at2 = Utilities.getElement(p.getCourseActivities(), ins.at2);
        ITimeslot ts1 = Utilities.getElement(p.getTimeslots(), ins.ts1);
        IRoom r2 = Utilities.getElement(p.getRooms(), ins.r2);

        // Null timetable with otherwise valid arguments.
        db.createAppointment(null, at2, r2, ts1);

        Assert.fail("Timetable=null nicht abgefangen");
    }

    /**
     * tests the deletion of an appointment
     */
    @Test
    public final void deleteAppointmentTest() {
        ITimetable timetable = Utilities.getElement(p.getTimetables(), ins.timetable);
        IAppointment app1 = Utilities.getElement(timetable.getAppointments(), ins.app1);

        // The deletion has to be visible after reopening the session and reloading, not just in
        // the objects held in memory.
        app1.delete();

        db.closeSessionOnly();
        db.openSessionOnly();

        p = db.loadProject(getID(ins.project));

        // app1 sat in ts1 in the fixture, so removal is checked from both the timetable side and
        // the timeslot side.
        ITimeslot ts1n = Utilities.getElement(p.getTimeslots(), ins.ts1);
        ITimetable timetableN = Utilities.getElement(p.getTimetables(), ins.timetable);

        Assert.assertFalse("Appointment nicht aus Timetable ausgetragen",
                timetableN.getAppointments().contains(ins.app1));
        Assert.assertFalse("Appointment nicht aus Timeslot ausgetragen",
                ts1n.getAppointments().contains(ins.app1));
    }

    /**
     * tests the editing of an appointment
     */
    @Test
    public final void editAppointmentTest() {
        ITimetable timetable = Utilities.getElement(p.getTimetables(), ins.timetable);
        IAppointment app1 = Utilities.getElement(timetable.getAppointments(), ins.app1);

        ITimeslot ts3 = Utilities.getElement(p.getTimeslots(), ins.ts3);
        IRoom r2 = Utilities.getElement(p.getRooms(), ins.r2);

        // Moves app1 from its fixture room and timeslot (r1, ts1) to r2 and ts3.
        app1.edit(r2, ts3);

        db.closeSessionOnly();
        db.openSessionOnly();

        p = db.loadProject(getID(ins.project));

        ITimetable timetableN = Utilities.getElement(p.getTimetables(), ins.timetable);
        IAppointment app1n = Utilities.getElement(timetableN.getAppointments(), ins.app1);
        ITimeslot ts3n = Utilities.getElement(p.getTimeslots(), ins.ts3);
        ITimeslot ts1n = Utilities.getElement(p.getTimeslots(), ins.ts1);
        IRoom r2n = Utilities.getElement(p.getRooms(), ins.r2);

        // Both sides of the comparison come from the reloaded project, so they belong to the same
        // session.
        Assert.assertEquals("Timeslot nicht geändert worden.", ts3n, app1n.getTimeslot());
        Assert.assertEquals("Room nicht geändert worden.", r2n, app1n.getRoom());

        Assert.assertTrue("Appointment nicht in neuen Timeslot eingetragen worden.",
                ts3n.getAppointments().contains(ins.app1));
        // The edit must also remove the appointment from the timeslot it left, not just add it to
        // the new one.
        Assert.assertFalse("Appointment nicht aus altem Timeslot ausgetragen worden.",
                ts1n.getAppointments().contains(ins.app1));
    }

    /**
     * tests the editing of an appointment with room = null
     */
    public final void editAppointmentWithRoomNull() {
        ITimetable timetable = Utilities.getElement(p.getTimetables(), ins.timetable);
        IAppointment app1 = Utilities.getElement(timetable.getAppointments(), ins.app1);

        // Keeps the current timeslot, so null room is the only change.
        app1.edit(null, app1.getTimeslot());
    }

    /**
     * tests the editing of an appointment with timeslot = null
     */
    @Test(expected = DatabaseException.class)
    public final void editAppointmentWithTimeslotNull() {
        ITimetable timetable = Utilities.getElement(p.getTimetables(), ins.timetable);
        IAppointment app1 = Utilities.getElement(timetable.getAppointments(), ins.app1);

        // Keeps the current room, so null timeslot is the only invalid input.
        app1.edit(app1.getRoom(), null);

        Assert.fail("Timeslot=null nicht abgefangen");
    }
}
