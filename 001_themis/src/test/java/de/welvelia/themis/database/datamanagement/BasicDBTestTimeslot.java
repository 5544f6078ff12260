/*
 * Tests creating, editing and deleting timeslots through the database layer, including the checks
 * the layer must reject. Before each test the database is cleaned and a ProjectTestInstance
 * fixture is built in a session of its own. That session is closed, and the project is then
 * reloaded in a second session. Tests that change data close and reopen the session and reload the
 * project. They then fetch entities that match the fixture objects through Utilities.getElement,
 * so each assertion reads reloaded state. The shared invariants helper checks value ranges,
 * per-day counts and timeslot order, and it also creates four more timeslots.
 */
package de.welvelia.themis.database.datamanagement;

import de.welvelia.themis.database.interfaces.IActivity;
import de.welvelia.themis.database.interfaces.IAppointment;
import de.welvelia.themis.database.interfaces.IDay;
import de.welvelia.themis.database.interfaces.IProject;
import de.welvelia.themis.database.interfaces.IRoom;
import de.welvelia.themis.database.interfaces.ITeacher;
import de.welvelia.themis.database.interfaces.ITimeslot;
import de.welvelia.themis.database.interfaces.ITimetable;

import java.util.Collection;
import java.util.HashSet;

import org.junit.After;
import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;

/**
 * Testcase for Timeslot
 */
public class BasicDBTestTimeslot extends AbstractDBTest {

    /**
     * The concrete Database type is kept so that openSessionOnly and closeSessionOnly can be
     * called without a cast.
     */
    private Database db;
    /**
     * Fixture entities made in setup; tests use them as lookup keys and as expected values in
     * equals checks.
     */
    private ProjectTestInstance ins;
    /**
     * Project loaded in the current session; it is reassigned after every session restart, so it
     * must not be reused across a restart.
     */
    private IProject p;

    /**
     * cleaning up the database
     */
    @After
    public final void afterTest() {
        // Closes whichever session is open last: the one from beforeTest or the one reopened
        // inside the test.
        this.db.closeSessionOnly();
    }

    /**
     * setup new tests
     */
    @Before
    public final void beforeTest() {
        try {
            // A failure while cleaning is only printed, so setup goes on and builds the fixture
            // anyway.
            cleanDatabase();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The fixture is built and its session closed before the project is loaded, so tests read
        // the project through loadProject rather than through the objects the fixture created.
        this.db = Database.getConcreteInstance();
        this.db.openSessionOnly();
        this.ins = new ProjectTestInstance(this.db);
        this.db.closeSessionOnly();
        // Reset p
        this.db.openSessionOnly();
        // getID of the fixture project gives the key loadProject needs; this session stays open
        // until afterTest.
        this.p = this.db.loadProject(AbstractDBTest.getID(this.ins.project));
    }

    @Test
    public final void createTimeslotTest() {
        // Picks from the reloaded project's days the entry matching fixture day d1.
        IDay d1 = Utilities.getElement(this.p.getDays(), this.ins.d1);
        // Timeslots nach erstellen bei p sichtbar?
        // Timeslots in Rooms als available eingetragen?
        for (ITimeslot ts : this.p.getTimeslots()) {
            // Every room must list every project timeslot as available, so creating a timeslot has
            // to register it with all rooms.
            for (IRoom r : this.p.getRooms()) {
                Assert
                        .assertTrue(
                                "Timeslot nicht als available in Rooms eingetragen",
                                r.getTimeslotsAvailable().contains(ts));
            }
        }

        // Timeslots nach erstellen bei d1 sichtbar?
        // Timeslots in d1 eingetragen?
        Assert.assertTrue("Timeslots nicht in Day eingetragen", d1
                .getTimeslots().contains(this.ins.ts1)
                && d1.getTimeslots().contains(this.ins.ts2)
                && d1.getTimeslots().contains(this.ins.ts3));

        // Penalty standardmaessig 0?
        for (ITimeslot t : this.p.getTimeslots()) {
            // A newly created timeslot must start with penalty 0, the lower end of the 0..10 range
            // checked in invariants.
            Assert.assertTrue("Standardwert von penalty", t.getPenalty() == 0);
        }

        // Ueberpruefen, ob Invarianten stimmen
        invariants(this.p);
    }

    @Test(expected = DatabaseException.class)
    public final void createTimeslotWithNegativeHour() {
        // An hour of -1 must make createTimeslot throw DatabaseException, which is what the test
        // expects.
        IDay d1 = Utilities.getElement(this.p.getDays(), this.ins.d1);
        // negative hour
        this.db.createTimeslot(d1, -1);
        // Reached only if createTimeslot returns normally, which turns a missing check into a test
        // failure.
        Assert.fail("Negative Hour nicht abgefangen");

    }

    @Test(expected = DatabaseException.class)
    public final void createTimeslotWithTimetableNull() {
        // null day
        this.db.createTimeslot(null, 1);
        // Reached only if a null day is accepted.
        Assert.fail("Day=null nicht abgefangen");
    }

    /**
     * deleteTimeslot
     */
    @Test
    public final void deleteTimeslotTest() {
        // ITimeslots aus p holen
        ITimeslot ts1 = Utilities.getElement(this.p.getTimeslots(), this.ins.ts1);
        // ts1 becomes undesired and ts2 forbidden for teach1 before deletion, so the test can
        // check that deleting them clears both teacher sets.
        ITimeslot ts2 = Utilities.getElement(this.p.getTimeslots(), this.ins.ts2);

        // ITeacher aus p holen
        ITeacher teach1 = Utilities.getElement(this.p.getTeachers(), this.ins.teach1);

        // Timeslots vormerken
        final Collection<ITimeslot> tsUndesired = new HashSet<ITimeslot>();
        tsUndesired.add(ts1);
        final Collection<ITimeslot> tsForbidden = new HashSet<ITimeslot>();
        tsForbidden.add(ts2);

        // Name and the three limits are passed back unchanged, so this edit only replaces the
        // undesired and forbidden timeslot sets.
        teach1.edit(teach1.getName(), teach1.getMaxActivitiesPerDay(), teach1
                .getMaxDaysPerWeek(), teach1.getDaysSequenced(), tsUndesired,
                tsForbidden);

        // Timeslots loeschen
        ts1.delete();
        // Restarting the session and reloading the project makes the checks below read stored
        // state, not the objects just changed.
        ts2.delete();
        this.db.closeSessionOnly();
        this.db.openSessionOnly();
        this.p = this.db.loadProject(AbstractDBTest.getID(this.ins.project));

        // zu pruefende Entitaeten laden
        ITimetable timetableN = Utilities.getElement(this.p.getTimetables(),
                this.ins.timetable);
        IDay d1n = Utilities.getElement(this.p.getDays(), this.ins.d1);
        ITeacher teach1n = Utilities.getElement(this.p.getTeachers(),
                this.ins.teach1);
        IActivity ae1 = Utilities.getElement(this.p.getCourseActivities(),
                this.ins.ae1);
        IActivity at3 = Utilities.getElement(this.p.getCourseActivities(),
                this.ins.at3);

        // appointments geloescht?
        for (IAppointment app : timetableN.getAppointments()) {
            // Reloaded appointments are compared with the fixture timeslots; none may still point
            // at a deleted one.
            Assert.assertFalse(
                    "Nicht alle betroffenen Appointments gelöscht", app
                            .getTimeslot().equals(this.ins.ts1)
                            || app.getTimeslot().equals(this.ins.ts2));
        }

        // Timeslots aus Days ausgetragen?
        Assert
                .assertFalse("Timeslots nicht aus Day ausgetragen", d1n
                        .getTimeslots().contains(this.ins.ts1)
                        || d1n.getTimeslots().contains(this.ins.ts2));

        // Timeslots aus tsUndesired/tsForbidden von Teacher ausgetragen?
        Assert
                .assertFalse(
                        "Timeslots nicht aus tsUndesired und tsForbidden von Teacher ausgetragen",
                        teach1n.getTimeslotsForbidden()
                                .contains(this.ins.ts2)
                                || teach1n.getTimeslotsUndesired().contains(
                                        this.ins.ts1));

        // Timslots aus Collectionen aus Rooms ausgetragen?
        for (IRoom r : this.p.getRooms()) {
            // Each room's available set must no longer hold either deleted timeslot.
            Assert.assertFalse(
                    "Timeslots nicht aus allen Rooms ausgetragen", r
                            .getTimeslotsAvailable().contains(this.ins.ts1)
                            || r.getTimeslotsAvailable().contains(this.ins.ts2));
        }

        // TimeslotPresets aus Activities geloescht?

        Assert.assertTrue(
                "Entsprechende TimeslotPresets nicht gelöscht", ae1
                        .getTimeslotLocked() == null
                        && at3.getTimeslotsDesired().size() == 0
                        && at3.getTimeslotsForbidden().size() == 1);

        // Presets aus DB entfernt?
        try {
            // isInDatabase looks for the fixture's desired preset tsdp1 and locked preset tslp1;
            // if the lookup throws, the exception is only printed.
            Assert.assertFalse("TimeslotPresets nicht aus DB entfernt",
                    AbstractDBTest.isInDatabase(this.ins.tsdp1)
                            || AbstractDBTest.isInDatabase(this.ins.tslp1));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * editTimeslotTest
     */
    @Test
    public final void editTimeslotTest() {
        // Entitaeten auslesen
        ITimeslot ts1 = Utilities.getElement(this.p.getTimeslots(), this.ins.ts1);
        // editieren
        ts1.edit(5);
        // The session restart checks that penalty 5 was stored, not only set on the loaded object.
        this.db.closeSessionOnly();
        this.db.openSessionOnly();
        this.p = this.db.loadProject(AbstractDBTest.getID(this.ins.project));
        // entspr. Entitaeten laden
        ITimeslot ts1_n = Utilities.getElement(this.p.getTimeslots(), this.ins.ts1);

        // pruefen, ob editiert und, ob alles stimmt
        Assert.assertEquals("Penalty nicht geändert worden.", 5, ts1_n
                .getPenalty());

        // Run after the reload so the invariants are checked against stored data.
        invariants(this.p);
    }

    /**
     * editTimeslotTest
     */
    @Test(expected = DatabaseException.class)
    public final void editTimeslotWithNegativePenalty() {
        // Var. deklarieren
        ITimeslot ts1 = Utilities.getElement(this.p.getTimeslots(), this.ins.ts1);
        // editieren mit neg Penalty
        ts1.edit(-1);
        // -1 is one below the lower penalty bound 0 used in invariants.
        Assert.fail("Negative Penalty nicht abgefangen");
    }

    /**
     * editTimeslotTest
     */
    @Test(expected = DatabaseException.class)
    public final void editTimeslotWithPenaltyLargerThanTen() {
        // var. deklarieren
        ITimeslot ts1 = Utilities.getElement(this.p.getTimeslots(), this.ins.ts1);
        // editieren mit Penalty > 10
        ts1.edit(11);
        // 11 is one above the upper penalty bound 10.
        Assert.fail("Penalty > 10 nicht abgefangen");
    }

    /**
     * Checks project-wide rules and reassigns ins.ts1, ins.d2 and ins.d3 to their instances in p.
     * Because it also creates four timeslots, each test calls it last.
     */
    private void invariants(IProject p) {
        // Invarianten
        // 1.1
        this.ins.ts1 = Utilities.getElement(p.getTimeslots(), this.ins.ts1);
        this.ins.d2 = Utilities.getElement(p.getDays(), this.ins.d2);
        this.ins.d3 = Utilities.getElement(p.getDays(), this.ins.d3);
        // ts1's last hour of day serves as the upper hour bound for every timeslot in the project.
        int lastHourOfDay = this.ins.ts1.getLastHourOfDay();
        for (ITimeslot t : p.getTimeslots()) {
            Assert.assertTrue(
                    "Wert von day nicht im vorgeschriebenen Intervall",
                    isInInterval(1, 7, t.getDay()));
            Assert.assertTrue(
                    "Wert von hour nicht im vorgeschriebenen Intervall",
                    isInInterval(1, lastHourOfDay, t.getHour()));
            Assert.assertTrue(
                    "Wert von penalty nicht im vorgeschriebenen Intervall",
                    isInInterval(0, 10, t.getPenalty()));
        }
        // 1.2
        int tpd = 0;
        for (IDay d : p.getDays()) {
            Assert.assertTrue(
                    "Wert von day nicht im vorgeschriebenen Intervall",
                    isInInterval(1, 7, d.getDay()));
            // Timeslots are summed over all days; for example, d1 with ts1..ts3 and no other day
            // timeslots gives tpd 3, which must equal the project's timeslot count.
            tpd += d.getTimeslots().size();
        }
        Assert
                .assertTrue(
                        "Summe ueber alle timeslotsPerDay != Anzahl timeslots",
                        p.getTimeslots().size() == tpd);

        // Timeslots are added on d2 at hours 1, 2 and 5 and on d3 at hour 4, not grouped by day,
        // before the 1.3 and ordering checks run over p.getTimeslots().
        this.db.createTimeslot(this.ins.d2, 1);
        this.db.createTimeslot(this.ins.d2, 2);
        this.db.createTimeslot(this.ins.d3, 4);
        this.db.createTimeslot(this.ins.d2, 5);

        // 1.3
        for (ITimeslot t : p.getTimeslots()) {
            // Together with the check below, this asserts that timeslotsPerDay is 0 exactly when
            // lastHourOfDay is 0.
            if (t.getTimeslotsPerDay() == 0) {
                Assert
                        .assertTrue(
                                "timeslotsPerDay_i = 0 gdw. lastHourOfDay_i = 0 verletzt",
                                t.getLastHourOfDay() == 0);
            }
            // Reverse direction of the previous check.
            if (t.getLastHourOfDay() == 0) {
                Assert
                        .assertTrue(
                                "timeslotsPerDay_i = 0 gdw. lastHourOfDay_i = 0 verletzt",
                                t.getTimeslotsPerDay() == 0);
            }
        }
        // Sortierung 1.1 bis 1.3
        ITimeslot[] ta = p.getTimeslots().toArray(
                new ITimeslot[p.getTimeslots().size()]);
        // Compares each adjacent pair; it fails when the day decreases, or when the hour decreases
        // on the same day. For example, (day 2, hour 5) then (3, 4) passes, while (2, 5) then (2,
        // 2) fails; equal day and hour are allowed.
        for (int i = 0; i < ta.length - 1; i++) {
            if ((ta[i].getDay() > ta[i + 1].getDay())
                    || (ta[i].getDay() == ta[i + 1].getDay() && ta[i].getHour() > ta[i + 1]
                            .getHour())) {
                Assert.fail("Keine Sortierung auf den Zeitfenstern");
            }
        }
    }
}
