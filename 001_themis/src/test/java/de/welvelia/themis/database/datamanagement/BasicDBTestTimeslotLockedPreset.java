/*
 * Tests the preset that locks an activity to a single timeslot, using the shared data built by
 * ProjectTestInstance. Each test cleans the database and builds that data in one session, then
 * reopens the session and reloads the project. Lookups go through Utilities.getElement, with the
 * fixture's entities as keys. Failure tests expect DatabaseException for a duplicate lock, null
 * arguments, or an activity that already has desired or forbidden presets. Delete and edit tests
 * restart the session and reload before asserting, so what they check is the stored state.
 */
package de.welvelia.themis.database.datamanagement;

import de.welvelia.themis.database.interfaces.IActivity;
import de.welvelia.themis.database.interfaces.IDatabase;
import de.welvelia.themis.database.interfaces.IProject;
import de.welvelia.themis.database.interfaces.ITimeslot;
import de.welvelia.themis.database.interfaces.ITimeslotLockedPreset;

import org.junit.After;
import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;

/**
 * @see ITimeslotLockedPreset
 */
public class BasicDBTestTimeslotLockedPreset extends AbstractDBTest {
	////////////////////////////////////////////////////////////////////
	// Member
	private IDatabase db;
	/**
	 * Project as loaded in the current session, reassigned after each restart.
	 */
	private IProject p;
	/**
	 * Entities created during setup, used only as lookup keys once the project has been reloaded.
	 */
	private ProjectTestInstance ins;

	////////////////////////////////////////////////////////////////////
	// Test Fixtures

	@After
	public final void afterTest() {
		((Database)db).closeSessionOnly();
	}

	/**
	 * The session is closed and reopened between building the data and loading the project, so p
	 * never shares instances with ins.
	 */
	@Before
	public final void beforeTest() {
		try {
			// Cleanup errors are only printed, and setup continues regardless.
			AbstractDBTest.cleanDatabase();
		}catch (Exception e){
			e.printStackTrace();
		}
		
		this.db = Database.getConcreteInstance();
		((Database)db).openSessionOnly();

		ins = new ProjectTestInstance(this.db);

		((Database)db).closeSessionOnly();
		((Database)db).openSessionOnly();
		this.p = this.db.loadProject(this.getID(this.ins.project));
	}

	////////////////////////////////////////////////////////////////////
	// Testmethods

	@Test(expected = DatabaseException.class)
	public final void createTimeslotLockedPresetForAlreadyExistingLockedPreset() {
		// The data already locks ae1 to ts1 through tslp1, so a second lock on the same activity
		// must fail even when the timeslot is identical.
		ITimeslot ts1 = Utilities.getElement(this.p.getTimeslots(), this.ins.ts1);
		IActivity ae1 = Utilities.getElement(this.p.getCourseActivities(), this.ins.ae1);
		
		db.createTimeslotLockedPreset(ts1, ae1);
		
		Assert.fail("Nochmaliges Erstellen eines LockedPreset auf selbe Activity nicht abgefangen");
	}

	@Test 
	public final void createTimeslotLockedPresetTest() {
		IActivity ae1 = Utilities.getElement(this.p.getCourseActivities(), this.ins.ae1);
		ITimeslot ts1 = Utilities.getElement(this.p.getTimeslots(), this.ins.ts1);
		
		// Unlike the forbidden presets, which form a set, the lock is a single field per preset,
		// read here directly as timeslotLocked.
		Preset preset = (Preset) ((Activity)ae1).getRawPresets().get(this.p.getCurrentPreplanningSet());
		ITimeslotLockedPreset tslp1 = ae1.getTimeslotsLockedPreset();
		Assert.assertTrue("TimeslotLockedPreset nicht in Preset eingetragen", 
				preset.timeslotLocked.equals(this.ins.tslp1));
		Assert.assertTrue("locked ts falsch in Activity eingetragen", 
				ae1.getTimeslotLocked().equals(this.ins.ts1));
		Assert.assertTrue("tsLockedPreset ist falsch in Activity eingetragen",
				ae1.getTimeslotsLockedPreset().equals(preset.timeslotLocked));
		Assert.assertTrue("tsLockedPreset (timeslot) ist falsch in Activity eingetragen",
				ae1.getTimeslotsLockedPreset().getTimeslot().equals(this.ins.ts1));
		Assert.assertTrue("TimeslotLockedPreset nicht in Timeslot eingetragen",
				ts1.getTimeslotLockedPresets().contains(this.ins.tslp1));
		// A locked activity is expected to have no desired and no forbidden timeslots.
		Assert.assertTrue("TimeslotsDesired = {} und TimeslotsForbidden = {} verletzt",
				ae1.getTimeslotsDesired().size()==0 && ae1.getTimeslotsForbidden().size()==0);
		Assert.assertTrue("ITimeslotLockedPreset.getActivity() liefert die falsche Activity.",
				tslp1.getActivity().equals(this.ins.ae1));

		Assert.assertTrue("ITimeslotLockedPreset.getTimelsot() liefert das falsche Zeitfenster.",
				tslp1.getTimeslot().equals(this.ins.ts1));
	}
	
	@Test(expected = DatabaseException.class)
	public final void createTimeslotLockedPresetwithActivityNull() {
		ITimeslot ts2 = Utilities.getElement(this.p.getTimeslots(), this.ins.ts2);

		// A null activity must be refused.
		db.createTimeslotLockedPreset(ts2, null);

		Assert.fail("Activity=null nicht abgefangen");
	}

	@Test(expected = DatabaseException.class)
	public final void createTimeslotLockedPresetwithTimeslotNull() {
		IActivity ae2 = Utilities.getElement(this.p.getCourseActivities(), this.ins.ae2);

		// A null timeslot must be refused.
		db.createTimeslotLockedPreset(null, ae2);

		Assert.fail("Timeslot=null nicht abgefangen");
	}

	@Test(expected = DatabaseException.class)
	public final void createTimeslotLockedPresetWithTsDPresetNotEmpty() {
		IActivity ae2 = Utilities.getElement(this.p.getCourseActivities(), this.ins.ae2);
		ITimeslot ts2 = Utilities.getElement(this.p.getTimeslots(), this.ins.ts2);
		ITimeslot ts1 = Utilities.getElement(this.p.getTimeslots(), this.ins.ts1);

		// Giving ae2 a desired timeslot first means a later lock would break the rule that a
		// locked activity has no desired timeslots.
		db.createTimeslotDesiredPreset(ts2, ae2);
		
		db.createTimeslotLockedPreset(ts1, ae2);

		Assert.fail("Verletzung von TimeslotDesiredPreset = {} nicht abgefangen");
	}

	@Test(expected = DatabaseException.class)
	public final void createTimeslotLockedPresetWithTsFPresetNotEmpty() {
		IActivity ae2 = Utilities.getElement(this.p.getCourseActivities(), this.ins.ae2);
		ITimeslot ts2 = Utilities.getElement(this.p.getTimeslots(), this.ins.ts2);
		ITimeslot ts1 = Utilities.getElement(this.p.getTimeslots(), this.ins.ts1);

		// The same rule as above, applied here to forbidden timeslots.
		db.createTimeslotForbiddenPreset(ts2, ae2);
		
		db.createTimeslotLockedPreset(ts1, ae2);

		Assert.fail("Verletzung von TimeslotForbiddenPreset = {} nicht abgefangen");
	}

	@Test
	public final void deleteTimeslotLockedPresetTest() {
		ITimeslot ts1 = Utilities.getElement(this.p.getTimeslots(), this.ins.ts1);
		ITimeslotLockedPreset tslp1 = 
				Utilities.getElement(ts1.getTimeslotLockedPresets(), this.ins.tslp1);

		// After the delete and a reload, the lock field, both activity getters and ts1's
		// back-references must all be empty or null.
		tslp1.delete();
		
		((Database)db).closeSessionOnly();
		((Database)db).openSessionOnly();
		this.p = this.db.loadProject(this.getID(this.ins.project));

		IActivity ae1n = Utilities.getElement(this.p.getCourseActivities(), this.ins.ae1);

		ITimeslot ts1n = Utilities.getElement(this.p.getTimeslots(), this.ins.ts1);

		Preset preset = (Preset) ((Activity)ae1n).getRawPresets().get(this.p.getCurrentPreplanningSet());
		Assert.assertTrue("TimeslotLockedPreset nicht aus Preset ausgetragen", 
				preset.timeslotLocked==null);
		Assert.assertTrue("Activity.getTimeslotsLockedPreset() hätte null lierfern müssen", 
				ae1n.getTimeslotsLockedPreset()==null);
		Assert.assertTrue("Activity.getTimeslotLocked() hätte null liefern müssen", 
				ae1n.getTimeslotLocked()==null);
		Assert.assertTrue("TimeslotLockedPreset nicht aus Timeslot ausgetragen", 
				ts1n.getTimeslotLockedPresets().size()==0);
	}

	@Test
	public final void editTimeslotLockedPresetTest() {
		ITimeslot ts1 = Utilities.getElement(this.p.getTimeslots(), this.ins.ts1);
		ITimeslot ts2 = Utilities.getElement(this.p.getTimeslots(), this.ins.ts2);
		ITimeslotLockedPreset tslp1 = 
				Utilities.getElement(ts1.getTimeslotLockedPresets(), this.ins.tslp1);

		// Moving the lock from ts1 to ts2 is checked only after a reload.
		tslp1.edit(ts2);
		
		((Database)db).closeSessionOnly();
		((Database)db).openSessionOnly();
		this.p = this.db.loadProject(this.getID(this.ins.project));

		IActivity ae1n = Utilities.getElement(this.p.getCourseActivities(), this.ins.ae1);
		ITimeslotLockedPreset tslp1n = 
				Utilities.getElement(ts2.getTimeslotLockedPresets(), this.ins.tslp1);

		ITimeslot ts2n = Utilities.getElement(this.p.getTimeslots(), this.ins.ts2);
		ITimeslot ts1n = Utilities.getElement(this.p.getTimeslots(), this.ins.ts1);
		// Both ends must change: ts2 gains tslp1 and ts1 keeps none.
		Assert.assertTrue("TimeslotLockedPreset nicht in Timelost umgetragen", 
				ts2n.getTimeslotLockedPresets().contains(tslp1n)
				&& ts1n.getTimeslotLockedPresets().size()==0);
		Assert.assertTrue("TimeslotLockedPreset nicht geändert", 
				tslp1n.getTimeslot().equals(this.ins.ts2));
		// The reloaded activity's locked timeslot must equal the reloaded ts2n.
		Assert.assertTrue("getTimeslotLocked() von Activity liefert nicht den richtigen Timeslot",
				ae1n.getTimeslotLocked().equals(ts2n));
		Assert.assertTrue("tsLockedPreset (timeslot) liefert falsches Preset",
				ae1n.getTimeslotsLockedPreset().getTimeslot().equals(this.ins.ts2));
	}

	@Test(expected = DatabaseException.class)
	public final void editTimeslotLockedPresetWithActivityNull() {
		ITimeslot ts1 = Utilities.getElement(this.p.getTimeslots(), this.ins.ts1);
		ITimeslotLockedPreset tslp1 = 
				Utilities.getElement(ts1.getTimeslotLockedPresets(), this.ins.tslp1);

		// Editing to a null timeslot must throw DatabaseException.
		tslp1.edit(null);

		Assert.fail("Activity=null nicht abgefangen");
	}
}
