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
 * BasicDBTestTimetable.java
 * 
 * Test für die Timetable-Klasse.
 * 
 */
public class BasicDBTestTimetable extends AbstractDBTest
{
    // TestInstanz
    private ProjectTestInstance ins;

    // Schnittstelle zur Persistenzverwaltung
    private Database db;

    // IProject auf den alle Befehle ausgeführt werden
    private IProject p;

    /**
     * Set only by extendTestInstance, and only the tests that call it read this and the app
     * fields.
     */
    private ITimetable timetable1;

    private ITimetable timetable2;

    private IAppointment app11;

    private IAppointment app12;

    private IAppointment app13;

    private IAppointment app21;

    private IAppointment app22;

    private IAppointment app23;

    /**
     * Schließt nach jedem Test die Session.
     * 
     */
    @After
    public final void afterTest()
    {
        // Pairs with the session that beforeTest leaves open; the tests that reload p close and
        // reopen it themselves, so one session is always open here.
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
            // Cleaning failures are only printed, so a test may run against leftover rows and fail
            // for that reason instead.
            AbstractDBTest.cleanDatabase();
        }
        catch (Exception e1)
        {
            e1.printStackTrace();
        }

        db = Database.getConcreteInstance();

        // The instance is built in its own session and then closed, so the project loaded next
        // comes from the database and not from that session's cache.
        db.openSessionOnly();
        // Erzeugt Testinstanz
        ins = new ProjectTestInstance(db);
        db.closeSessionOnly();

        // Nach dem Einfügen wird aus der Datenbank das Projekt bzw. die
        // entsprechenden Module abgefragt.
        db.openSessionOnly();
        // Stays open for the test body; every object the tests use is looked up through p, not
        // taken from ins directly.
        p = db.loadProject(getID(ins.project));

    }

    /**
     * Testet ob die vom Projekt vergebene nächste Stundenplan-Nummer
     * beibehalten wird.
     * 
     */
    public final void createTimetableNextTimetableNumberUsed()
    {
        // No @Test annotation, so JUnit does not run this. The expected 2, 3, 4 assume the test
        // instance already holds timetable number 1.
        int nn1 = p.getNextTimetableNumber();
        ITimetable tt1 = db.createTimetable(p, "TT1");

        int nn2 = p.getNextTimetableNumber();
        ITimetable tt2 = db.createTimetable(p, "TT2");

        int nn3 = p.getNextTimetableNumber();
        ITimetable tt3 = db.createTimetable(p, "TT3");

        // Each number read before a create must be the one that create gets, and the next one read
        // must be one higher.
        Assert.assertTrue("NextTimetableNumber() gibt nicht die tatsächlich verwendete Nummer zurück.",
                tt1.getNumber() == nn1 && nn1 == 2 && tt2.getNumber() == nn2 && nn2 == 3 && tt3.getNumber() == nn3
                        && nn3 == 4);
    }

    /**
     * Testet, ob die automatische Zuweisung der Stundenplan-Nummern in allen
     * Fällen eindeutig ist.
     * 
     */
    public final void createTimetableNumberIsUnique()
    {
        // Also lacks @Test; it checks only that three numbers differ in pairs, not that they are
        // consecutive.
        ITimetable tt1 = db.createTimetable(p, "TT1");

        ITimetable tt2 = db.createTimetable(p, "TT2");

        ITimetable tt3 = db.createTimetable(p, "TT3");

        Assert.assertTrue("Vergabe von Stundenplan-Nummern nicht eindeutig", tt1.getNumber() != tt2.getNumber()
                && tt1.getNumber() != tt3.getNumber() && tt2.getNumber() != tt3.getNumber());
    }

    /**
     * Testet, ob das Timetable der Testinstanz richtig eingetragen ist und
     * seine Appointments richtig zurückgibt.
     * 
     */
    @Test
    public final void createTimetableTest()
    {

        // The test instance holds exactly one timetable, so size 1 here means nothing else was
        // added.
        Assert.assertTrue("Timetable nicht in Project eingetragen", p.getTimetables().size() == 1);
        ITimetable timetable = Utilities.getElement(p.getTimetables(), ins.timetable);
        Assert.assertEquals("Name falsch eingetragen", "Timetable1", timetable.getName());
        // ae1 and ae2 are course activities and at3 is a tutorial activity, so both kinds of
        // activity are looked up.
        Assert.assertTrue("Appointment falsch zurück gegeben.", timetable.getAppointment(ins.ae1).equals(ins.app1)
                && timetable.getAppointment(ins.ae2).equals(ins.app2) && timetable.getAppointment(ins.at3).equals(ins.app3));
    }

    /**
     * Testet, ob nichtgesetzte Parameter in createTimetable abgefangen werden.
     * 
     * name = null
     * 
     */
    @Test(expected = DatabaseException.class)
    public final void createTimetableWithNull()
    {

        // The expected DatabaseException passes the test; reaching Assert.fail means the null name
        // was accepted.
        db.createTimetable(p, null);

        Assert.fail("Erstellung von Timetable mit null nicht abgefangen");
    }

    /**
     * Testet, ob nichtgesetzte Parameter in createTimetable abgefangen werden.
     * 
     * project = null
     * 
     */
    @Test(expected = DatabaseException.class)
    public final void createTimetableWithProjectNull()
    {

        db.createTimetable(null, "TT1");

        Assert.fail("Erstellung von Timetable mit project = null nicht abgefangen");
    }

    /**
     * Testet, ob ein Timetable richtig ausgetragen wird, wenn appointments in
     * Benutzung sind. Es muss sichergestellt sein, dass zu dem zu löschenden
     * Timetable die Appointments gelöscht werden, die auch nur von diesem
     * Timetable benutzt werden.
     * 
     */
    @Test
    public final void deleteTimetableTest()
    {
        // Überprüft, ob Timetable richtig aus Projekt ausgetragen wird.
        // Timetable nicht verwendet.
        ITimetable timetable = Utilities.getElement(p.getTimetables(), ins.timetable);
        // This timetable holds app1 to app3 and no other timetable shares them, so deleting it
        // must delete all three.
        timetable.delete();

        // p aktualisieren bzw. erneut laden, damit veränderungen der DB
        // vorliegen.
        db.closeSessionOnly();
        // Reopening the session discards cached objects, so the size check below reads what was
        // actually stored.
        db.openSessionOnly();
        p = db.loadProject(getID(ins.project));

        Assert.assertTrue("Timetable nicht aus Projekt ausgetragen", p.getTimetables().size() == 0);

        // Überprüft, ob die Appointments mit dem Timetable gelöscht wurden.
        try
        {
            // Exceptions from isInDatabase are only printed, so this check cannot fail the test
            // through an exception.
            Assert.assertFalse("Appointments nicht aus Datenbank gelöscht",
                    AbstractDBTest.isInDatabase(ins.app1) || AbstractDBTest.isInDatabase(ins.app2)
                            || AbstractDBTest.isInDatabase(ins.app3));
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        // Erstellt neue Elemente und erweitert die Testinstanz.
        extendTestInstance();

        // p aktualisieren bzw. erneut laden, damit veränderungen der DB
        // vorliegen.
        db.closeSessionOnly();
        db.openSessionOnly();
        // Both new timetables use the same activities and timeslots but hold separate appointment
        // objects.
        p = db.loadProject(getID(ins.project));

        // Überprüft, ob die Appointments, die nur von timetable1 referenziert
        // werden und timetable1 richtig gelöscht werden.
        ITimetable timetable1N = Utilities.getElement(p.getTimetables(), timetable1);
        // Only timetable1 is deleted. Its three appointments must go, while timetable2 and its
        // three appointments must stay.
        timetable1N.delete();

        // p aktualisieren bzw. erneut laden, damit veränderungen der DB
        // vorliegen.
        db.closeSessionOnly();
        db.openSessionOnly();
        p = db.loadProject(getID(ins.project));

        // Wurde timetable1 richtig aus der Datenbank gelöscht?
        try
        {
            Assert.assertTrue("Timetable nicht aus Datenbank gelöscht bzw. zu viele Timetables gelöscht",
                    !AbstractDBTest.isInDatabase(timetable1) && AbstractDBTest.isInDatabase(timetable2));
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        // Wurden alle appointments von timetable 1 richtig aus der Datenbank
        // gelöscht?
        try
        {
            // The size check makes sure timetable2 lost none of its appointments when timetable1
            // was deleted.
            Assert.assertTrue("Appointments nicht aus Datenbank gelöscht bzw. zu viele Appointments gelöscht",
                    !AbstractDBTest.isInDatabase(app11) && !AbstractDBTest.isInDatabase(app12)
                            && !AbstractDBTest.isInDatabase(app13) && AbstractDBTest.isInDatabase(app21)
                            && AbstractDBTest.isInDatabase(app22) && AbstractDBTest.isInDatabase(app23)
                            && timetable2.getAppointments().size() == 3);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Testet, ob Parameter mit null in edit abgefangen werden.
     * 
     * name = null
     * 
     */
    @Test(expected = DatabaseException.class)
    public final void editTimetableNameNull()
    {
        ITimetable timetable = Utilities.getElement(p.getTimetables(), ins.timetable);
        // The session stays open when the exception is thrown; afterTest still closes it.
        timetable.edit(null);
        Assert.fail("Edit von Timetable mit name=null nicht abgefangen");
    }

    /**
     * Testet, ob der übergebene Name richtig gesetzt wird.
     * 
     */
    @Test
    public final void editTimetableTest()
    {

        ITimetable timetable = Utilities.getElement(p.getTimetables(), ins.timetable);
        // The name is read back only after a fresh session, so the check covers what was stored,
        // not just the object in memory.
        timetable.edit("TT1_neu");

        // p aktualisieren bzw. erneut laden, damit veränderungen der DB
        // vorliegen.
        db.closeSessionOnly();
        db.openSessionOnly();
        p = db.loadProject(getID(ins.project));

        ITimetable timetableN = Utilities.getElement(p.getTimetables(), ins.timetable);
        Assert.assertEquals("TT1_neu", timetableN.getName());
    }

    /**
     * Testet ob Appointment-Objekte richtig in Timetables eingetragen werden.
     * 
     */
    @Test
    public final void fillTimetablesTest()
    {

        // Erstellt neue Elemente und erweitert die Testinstanz.
        extendTestInstance();

        // p aktualisieren bzw. erneut laden, damit veränderungen der DB
        // vorliegen.
        db.closeSessionOnly();
        db.openSessionOnly();
        p = db.loadProject(getID(ins.project));

        ITimetable timetable1N = Utilities.getElement(p.getTimetables(), timetable1);
        ITimetable timetable2N = Utilities.getElement(p.getTimetables(), timetable2);

        Assert.assertTrue("Appointments falsch in Timetable1 eingetragen",
                timetable1N.getAppointments().size() == 3 && timetable1N.getAppointments().contains(app11)
                        && timetable1N.getAppointments().contains(app12) && timetable1N.getAppointments().contains(app13));

        Assert.assertTrue("Appointments falsch in Timetable2 eingetragen",
                timetable2N.getAppointments().size() == 3 && timetable2N.getAppointments().contains(app21)
                        && timetable2N.getAppointments().contains(app22) && timetable2N.getAppointments().contains(app23));

    }

    /**
     * Erweitert die Testinstanz durch create Methoden.
     */
    private void extendTestInstance()
    {
        // Everything is fetched through the freshly loaded p so the new appointments refer to
        // objects of the current session.
        ITimeslot ts1 = Utilities.getElement(p.getTimeslots(), ins.ts1);
        ITimeslot ts2 = Utilities.getElement(p.getTimeslots(), ins.ts2);
        ITimeslot ts3 = Utilities.getElement(p.getTimeslots(), ins.ts3);
        IRoom r1 = Utilities.getElement(p.getRooms(), ins.r1);
        IRoom r2 = Utilities.getElement(p.getRooms(), ins.r2);
        IRoom r3 = Utilities.getElement(p.getRooms(), ins.r3);
        IActivity ae1 = Utilities.getElement(p.getCourseActivities(), ins.ae1);
        IActivity ae2 = Utilities.getElement(p.getCourseActivities(), ins.ae2);
        IActivity at3 = Utilities.getElement(p.getCourseActivities(), ins.ae3);

        timetable1 = db.createTimetable(p, "timetable1");
        timetable2 = db.createTimetable(p, "timetable2");

        // timetable1 uses three different timeslots and two rooms; the contents of timetable2
        // follow its own pattern.
        app11 = db.createAppointment(timetable1, ae1, r1, ts1);
        app12 = db.createAppointment(timetable1, ae2, r1, ts2);
        app13 = db.createAppointment(timetable1, at3, r2, ts3);

        app21 = db.createAppointment(timetable2, ae1, r3, ts1);
        app22 = db.createAppointment(timetable2, ae2, r2, ts2);
        // ts1 is used twice in timetable2, once with r3 for ae1 and again with r3 for at3. The
        // create calls still have to succeed, since the tests that call this expect no exception.
        app23 = db.createAppointment(timetable2, at3, r3, ts1);
    }
}
