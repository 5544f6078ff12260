/*
 * Tests desired-timeslot presets: creating them, rejecting invalid creation, deleting them and
 * moving them to another timeslot. Rejection is expected for a duplicate, an already forbidden
 * timeslot, an activity with a locked preset, and null arguments. Setup is the same as the
 * timeslot tests: clean the database, build the fixture in one session, close it, then reload the
 * project in a fresh session. A successful change must show up in three places. These are the
 * activity's Preset for the current preplanning set, the activity's desired views, and the
 * timeslot's preset collection. The last two tests add a new preplanning set before creating a
 * preset.
 */
package de.welvelia.themis.database.datamanagement;

import de.welvelia.themis.database.interfaces.IActivity;
import de.welvelia.themis.database.interfaces.IDatabase;
import de.welvelia.themis.database.interfaces.IProject;
import de.welvelia.themis.database.interfaces.ITimeslot;
import de.welvelia.themis.database.interfaces.ITimeslotDesiredPreset;

import org.junit.After;
import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;

/**
 * Testcase for ITimeslotDesiredPreset
 */
public class BasicDBTestTimeslotDesiredPreset extends AbstractDBTest {

    /**
     * Typed as IDatabase, so every session call below needs a cast to Database.
     */
    private IDatabase db;
    private ProjectTestInstance ins;
    private IProject p;

    /**
     * cleaning up the database
     */
    @After
    public final void afterTest() {
        ((Database) this.db).closeSessionOnly();
    }

    /**
     * setup new tests
     */
    @Before
    public final void beforeTest() {
        try {
            cleanDatabase();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The concrete instance is stored under the interface type; the casts that follow rely on
        // it being a Database.
        this.db = Database.getConcreteInstance();
        ((Database) this.db).openSessionOnly();
        this.ins = new ProjectTestInstance(this.db);
        ((Database) this.db).closeSessionOnly();

        // Reset p
        ((Database) this.db).openSessionOnly();
        this.p = this.db.loadProject(AbstractDBTest.getID(this.ins.project));
    }

    /**
     * Bereits desired eingetragener Timeslot in desiredPreset
     */
    @Test(expected = DatabaseException.class)
    public final void createTimeslotDesiredPresetForAlreadyDesiredTimeslot() {
        // zu pruefende entitaeten auslesen
        final ITimeslot ts2 = Utilities.getElement(this.p.getTimeslots(), this.ins.ts2);
        // The first create on ts2 and ae2 sets the state up; the second, identical call is the one
        // that must throw.
        final IActivity ae2 = Utilities.getElement(this.p.getCourseActivities(), this.ins.ae2);
        // create DesiredPreset, dann anlegen eines neuen
        this.db.createTimeslotDesiredPreset(ts2, ae2);
        this.db.createTimeslotDesiredPreset(ts2, ae2);
        Assert
                .fail("create von ITimeslotDesiredPreset mit einem Timeslot der bereits als desired eingetragen ist nicht abgefangen");
    }

    /**
     * bereits forbidden in desiredPreset
     */
    @Test(expected = DatabaseException.class)
    public final void createTimeslotDesiredPresetForAlreadyForbiddenTimeslot() {
        // zu pruefende entitaeten auslesen
        final ITimeslot ts3 = Utilities.getElement(this.p.getTimeslots(), this.ins.ts3);
        // The test expects ts3 to be forbidden for at3 in the fixture, so marking it desired must
        // throw.
        final IActivity at3 = Utilities.getElement(this.p.getCourseActivities(), this.ins.at3);
        // neuen create
        this.db.createTimeslotDesiredPreset(ts3, at3);
        Assert
                .fail("create von ITimeslotDesiredPreset mit einem Timeslot der bereits als forbidden eingetragen nicht abgefangen");
    }

    /**
     * hat bereits LockedPreset
     */
    @Test(expected = DatabaseException.class)
    public final void createTimeslotDesiredPresetForLockedPresetNotNull() {
        // zu pruefende entitaet auslesen
        final ITimeslot ts2 = Utilities.getElement(this.p.getTimeslots(), this.ins.ts2);
        final ITimeslot ts3 = Utilities.getElement(this.p.getTimeslots(), this.ins.ts3);
        // ae3 is locked to ts2 first, so a desired preset on the different timeslot ts3 must then
        // be rejected.
        final IActivity ae3 = Utilities.getElement(this.p.getCourseActivities(), this.ins.ae3);
        // create
        this.db.createTimeslotLockedPreset(ts2, ae3);
        this.db.createTimeslotDesiredPreset(ts3, ae3);
        Assert
                .fail("create von ITimeslotDesiredPreset mit LockedPreset != null nicht abgefangen");
    }

    // create

    @Test
    public final void createTimeslotDesiredPresetTest() {
        // zu pruefende entitaeten auslesen
        final IActivity at3 = Utilities.getElement(this.p.getCourseActivities(), this.ins.at3);
        final ITimeslot ts1 = Utilities.getElement(this.p.getTimeslots(), this.ins.ts1);
        // Reaches into the concrete Activity's raw presets and takes the Preset of the project's
        // current preplanning set; the casts need the Activity and Preset implementations.
        final Preset p = (Preset) ((Activity) at3).getRawPresets().get(
                this.p.getCurrentPreplanningSet());
        // tsdp1 is the fixture's desired preset linking at3 to ts1, found through at3's desired
        // presets.
        final ITimeslotDesiredPreset tsdp1 = Utilities.getElement(at3
                .getTimeslotsDesiredPreset(), this.ins.tsdp1);

        // Eintrag in Preset vorhanden?
        Assert.assertTrue("TimeslotDesiredPreset nicht in Preset eingetragen",
                p.getRawTimeslotsDesired().contains(this.ins.tsdp1));
        // at3 must have exactly one desired timeslot, ts1, so no other desired timeslot may exist
        // in the fixture.
        Assert.assertTrue(
                // Timeslot in getTimeslotsDesired enthalten?
                "DesiredPreset falsch in Activity eingetragen", at3
                        .getTimeslotsDesired().contains(this.ins.ts1)
                        && at3.getTimeslotsDesired().size() == 1);
        // Eintrag in Timeslot vorhanden?
        Assert.assertTrue("TimeslotDesiredPreset nicht in Timeslot eingetragen",
                ts1.getTimeslotDesiredPresets().contains(this.ins.tsdp1));

        // Sind die passenden TimeslotPresets in getTimeslotsDesiredPreset
        // vorhanden?
        Assert
                .assertTrue(
                        "Activity.getTimeslotsDesiredPreset() liefert nicht die richtigen Presets.",
                        Utilities.equal(at3.getTimeslotsDesiredPreset(),
                                p.getRawTimeslotsDesired()));

        // Ist TimeslotLockedPreset == null?
        Assert.assertTrue("TimeslotLockedPreset != null", at3
                .getTimeslotLocked() == null);

        // Ist TimeslotDesiredPreset OK?
        Assert.assertTrue(
                "ITimeslotDesiredPreset.getActivity() liefert die falsche Activity.",
                tsdp1.getActivity().equals(this.ins.at3));
        // The preset's timeslot must equal fixture ts1, which makes the link consistent in both
        // directions.
        Assert
                .assertTrue(
                        "ITimeslotDesiredPreset.getTimelsot() liefert das falsche Zeitfenster.",
                        tsdp1.getTimeslot().equals(this.ins.ts1));
    }

    @Test(expected = DatabaseException.class)
    public final void createTimeslotDesiredPresetWithActivityNull() {
        final ITimeslot ts2 = Utilities.getElement(this.p.getTimeslots(), this.ins.ts2);
        // A null activity must throw.
        this.db.createTimeslotDesiredPreset(ts2, null);
        Assert.fail("Activity=null nicht abgefangen");
    }

    @Test(expected = DatabaseException.class)
    public final void createTimeslotDesiredPresetWithTimeslotNull() {
        final IActivity ae2 = Utilities.getElement(this.p.getCourseActivities(), this.ins.ae2);
        // A null timeslot must throw.
        this.db.createTimeslotDesiredPreset(null, ae2);
        Assert.fail("Timeslot=null nicht abgefangen");
    }

    // delete

    /**
     * Wenn Preset als einziges in getTimeslotsDesiredPreset
     */
    @Test
    public final void deleteTimeslotDesiredPresetTest() {
        // Zu pruefende Entitaet laden
        final ITimeslot ts1 = Utilities.getElement(this.p.getTimeslots(), this.ins.ts1);
        // The preset is reached through ts1's collection, so deleting it must also update the
        // timeslot side.
        final ITimeslotDesiredPreset tsdp1 = Utilities.getElement(ts1
                .getTimeslotDesiredPresets(), this.ins.tsdp1);
        tsdp1.delete();
        ((Database) this.db).closeSessionOnly();
        ((Database) this.db).openSessionOnly();
        // Reloading makes the four emptiness checks below read stored state.
        this.p = this.db.loadProject(AbstractDBTest.getID(this.ins.project));

        // anfangs noetige Variablen auslesen bzw. erstellen
        final IActivity at3_n = Utilities.getElement(this.p.getCourseActivities(),
                this.ins.at3);
        final ITimeslot ts1_n = Utilities.getElement(this.p.getTimeslots(), this.ins.ts1);
        // Preset of the reloaded at3 for the current preplanning set; it must be empty, since
        // tsdp1 was at3's only desired preset.
        final Preset p = (Preset) ((Activity) at3_n).getRawPresets().get(
                this.p.getCurrentPreplanningSet());

        // desiredPresets nicht mehr in Preset enthalten?
        Assert
                .assertTrue("TimeslotDesiredPreset nicht aus Preset ausgetragen",
                        p.getRawTimeslotsDesired().size() == 0);

        // desiredPresets nicht mehr in getTimeslotsDesired enthalten?
        Assert
                .assertTrue(
                        "Activity.getTimeslotsDesired() hätte leer sein müssen",
                        at3_n.getTimeslotsDesired().size() == 0);

        // desiredPresets nicht mehr in getTimeslotsDesiredPreset enthalten?
        Assert
                .assertTrue(
                        "Activity.getTimeslotsDesiredPreset() hätte leer sein müssen",
                        at3_n.getTimeslotsDesiredPreset().size() == 0);

        // Eintrag aus Timeslot entfernt?
        Assert.assertTrue("TimeslotDesiredPreset nicht aus Timeslot ausgetragen",
                ts1_n.getTimeslotDesiredPresets().size() == 0);
    }

    // edit

    @Test
    public final void editTimeslotDesiredPresetTest() {
        // zu pruefende entitaet auslesen
        final ITimeslot ts1 = Utilities.getElement(this.p.getTimeslots(), this.ins.ts1);
        // tsdp1 is moved from ts1 to ts2, so afterwards ts1 must hold no desired presets and ts2
        // must hold this one.
        final ITimeslot ts2 = Utilities.getElement(this.p.getTimeslots(), this.ins.ts2);
        final ITimeslotDesiredPreset tsdp1 = Utilities.getElement(ts1
                .getTimeslotDesiredPresets(), this.ins.tsdp1);

        // editieren
        tsdp1.edit(ts2);
        ((Database) this.db).closeSessionOnly();
        ((Database) this.db).openSessionOnly();
        this.p = this.db.loadProject(AbstractDBTest.getID(this.ins.project));

        // Noetige Variablen auslesen
        final IActivity at3_n = Utilities.getElement(this.p.getCourseActivities(),
                this.ins.at3);
        // The moved preset is looked up through ts2's desired presets, keyed by fixture tsdp1.
        final ITimeslotDesiredPreset tsdp1_n = Utilities.getElement(ts2
                .getTimeslotDesiredPresets(), this.ins.tsdp1);
        final ITimeslot ts2_n = Utilities.getElement(this.p.getTimeslots(), this.ins.ts2);
        // Both timeslots are reloaded so the check can confirm that the preset left ts1 and
        // arrived at ts2.
        final ITimeslot ts1_n = Utilities.getElement(this.p.getTimeslots(), this.ins.ts1);

        // TimeslotDesiredPreset in Timslot umgetragen?
        // TimeslotDesiredPreset geaendert?
        Assert
                .assertTrue("TimeslotDesiredPreset nicht in Timelost umgetragen",
                        ts2_n.getTimeslotDesiredPresets().contains(tsdp1_n)
                                && ts1_n.getTimeslotDesiredPresets().size() == 0);
        // The preset's own timeslot reference must now be ts2.
        Assert.assertTrue("TimeslotDesiredPreset nicht geändert", tsdp1_n
                .getTimeslot().equals(this.ins.ts2));

        // freigegebene Timeslots korrekt?
        // freizugebenden Timeslots korrekt ausgetragen?
        // neu belegten Timeslots korrekt eingetragen?
        Assert
                .assertTrue(
                        "getTimeslotsDesired von Activity liefert nicht die richtigen Timeslots",
                        at3_n.getTimeslotsDesired().size() == 1
                                && at3_n.getTimeslotsDesired().contains(
                                        this.ins.ts2));

        // Sind die passenden TimeslotPresets in getTimeslotsDesiredPreset
        // vorhanden?
        Assert
                .assertTrue(
                        "Activity.getTimeslotsDesiredPreset() liefert nicht die richtigen Presets.",
                        at3_n.getTimeslotsDesiredPreset().contains(
                                this.ins.tsdp1)
                                && at3_n.getTimeslotsDesiredPreset().size() == 1);
    }

    @Test(expected = DatabaseException.class)
    public final void editTimeslotDesiredPresetWithActivityNull() {
        // var. deklarieren
        final ITimeslot ts1 = Utilities.getElement(this.p.getTimeslots(), this.ins.ts1);
        // The fixture preset on ts1 is the one passed a null timeslot below.
        final ITimeslotDesiredPreset tsdp1 = Utilities.getElement(ts1
                .getTimeslotDesiredPresets(), this.ins.tsdp1);
        // editieren mit null
        tsdp1.edit(null);
        // Reached only if edit accepts null.
        Assert.fail("Activity=null nicht abgefangen");
    }

    @Test
    public final void createTimeslotDesiredPresetInNewPreplanningSet() {
        final IActivity ae2 = Utilities.getElement(this.p.getCourseActivities(), this.ins.ae2);
        final ITimeslot ts2 = Utilities.getElement(this.p.getTimeslots(), this.ins.ts2);
        this.p.addPreplanningSet("new");   // becomes current; ae2 has no preset for it yet
        // Creation must succeed even though ae2 has no Preset for the new current set; the
        // assertion reads in-session state without a reload.
        this.db.createTimeslotDesiredPreset(ts2, ae2);
        Assert.assertTrue(ae2.getTimeslotsDesired().contains(ts2));
    }

    @Test
    public final void createTimeslotForbiddenPresetInNewPreplanningSet() {
        final IActivity ae2 = Utilities.getElement(this.p.getCourseActivities(), this.ins.ae2);
        final ITimeslot ts2 = Utilities.getElement(this.p.getTimeslots(), this.ins.ts2);
        this.p.addPreplanningSet("new");
        // The same case for forbidden presets: creating one in a fresh preplanning set must show
        // up in ae2's forbidden timeslots.
        this.db.createTimeslotForbiddenPreset(ts2, ae2);
        Assert.assertTrue(ae2.getTimeslotsForbidden().contains(ts2));
    }
}
