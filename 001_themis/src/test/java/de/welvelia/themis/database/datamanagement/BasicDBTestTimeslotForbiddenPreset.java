/*
 * Tests the presets that forbid an activity from using a timeslot, against the shared data built
 * by ProjectTestInstance. Each test starts from a cleaned database and builds that data in one
 * session. It then reopens the session and reloads the project, so every object it inspects is
 * read back from storage. Failure tests expect the create or edit call to throw DatabaseException,
 * and they reach Assert.fail only when nothing is thrown. Delete and edit tests restart the
 * session and reload once more, so their assertions check what was persisted rather than the
 * objects they just changed.
 */
package de.welvelia.themis.database.datamanagement;

import de.welvelia.themis.database.interfaces.IActivity;
import de.welvelia.themis.database.interfaces.IDatabase;
import de.welvelia.themis.database.interfaces.IProject;
import de.welvelia.themis.database.interfaces.ITimeslot;
import de.welvelia.themis.database.interfaces.ITimeslotForbiddenPreset;

import org.junit.After;
import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;

/**
 * @see ITimeslotForbiddenPreset
 */
public class BasicDBTestTimeslotForbiddenPreset extends AbstractDBTest {
	////////////////////////////////////////////////////////////////////
	// Member
	private IDatabase db;
	/**
	 * Project as loaded in the current session; it is reassigned after every session restart so
	 * that lookups return freshly loaded objects.
	 */
	private IProject p;
	/**
	 * Entities created when the test data is built; their fields serve only as keys for
	 * Utilities.getElement lookups in the reloaded project.
	 */
	private ProjectTestInstance ins;

	////////////////////////////////////////////////////////////////////
	// Test Fixtures

	@After
	public final void afterTest() {
		((Database)db).closeSessionOnly();
	}

	/**
	 * The order of steps matters: ProjectTestInstance needs an open session to write, and closing
	 * and reopening before loadProject keeps p apart from the objects that ins still holds.
	 */
	@Before
	public final void beforeTest() {
		try {
			// A failed cleanup is only printed, so the test can go on to run against rows left
			// from earlier runs.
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
	public final void createTimeslotForbiddenPresetForAlreadyDesiredTimeslot() {
		// The failure message states that ts1 is already desired for at3, so marking it forbidden
		// as well must be refused.
		ITimeslot ts1 = Utilities.getElement(this.p.getTimeslots(), this.ins.ts1);
		IActivity at3 = Utilities.getElement(this.p.getCourseActivities(), this.ins.at3);

		db.createTimeslotForbiddenPreset(ts1, at3);

		Assert.fail("create von ITimeslotForbiddenPreset mit einem Timeslot der bereits "
				+ "als desired eingetragen nicht abgefangen");
	}

	@Test(expected = DatabaseException.class)
	public final void createTimeslotForbiddenPresetForAlreadyForbiddenTimeslot() {
		// ts3 is already forbidden for at3 through tsfp1, so creating a second forbidden preset
		// for that pair must be refused.
		ITimeslot ts3 = Utilities.getElement(this.p.getTimeslots(), this.ins.ts3);
		IActivity at3 = Utilities.getElement(this.p.getCourseActivities(), this.ins.at3);
		
		db.createTimeslotForbiddenPreset(ts3, at3);

		Assert.fail("create von ITimeslotForbiddenPreset mit einem Timeslot der bereits "
				+ "als forbidden eingetragen nicht abgefangen");
	}
	
	@Test(expected = DatabaseException.class)
	public final void createTimeslotForbiddenPresetForLockedPresetNotNull(){
		ITimeslot ts2 = Utilities.getElement(this.p.getTimeslots(), this.ins.ts2);
		ITimeslot ts3 = Utilities.getElement(this.p.getTimeslots(), this.ins.ts3);
		IActivity ae3 = Utilities.getElement(this.p.getCourseActivities(), this.ins.ae3);
		
		// A lock is placed on ae3 before the forbidden preset is added; the forbidden call uses a
		// different timeslot, so what this test exercises is the existing lock.
		db.createTimeslotLockedPreset(ts2, ae3);
				
		db.createTimeslotForbiddenPreset(ts3, ae3);

		Assert.fail("create von ITimeslotForbiddenPreset mit schon gesetztem nicht abgefangen");
	} 

	@Test
	public final void createTimeslotForbiddenPresetTest() {
		IActivity at3 = Utilities.getElement(this.p.getCourseActivities(), this.ins.at3);
		ITimeslot ts3 = Utilities.getElement(this.p.getTimeslots(), this.ins.ts3);

		// Presets are stored per preplanning set, and the entry for the project's current set is
		// the one where tsfp1 is expected to be held.
		Preset preset = (Preset) ((Activity)at3).getRawPresets().get(this.p.getCurrentPreplanningSet());
		ITimeslotForbiddenPreset tsfp1 = 
				Utilities.getElement(at3.getTimeslotsForbiddenPreset(), this.ins.tsfp1);
		
		Assert.assertTrue("TimeslotForbiddenPreset nicht in Preset eingetragen", 
				preset.getRawTimeslotsForbidden().contains(this.ins.tsfp1));
		
		// With tsfp1 as the only forbidden preset, the activity's forbidden timeslots must be
		// exactly {ts3}, which is why the size is checked as well as membership.
		Assert.assertTrue("ForbiddenPreset falsch in Activity eingetragen", 
				at3.getTimeslotsForbidden().contains(this.ins.ts3) && 
								at3.getTimeslotsForbidden().size()==1	);
		
		// The activity's preset view must match the raw set in the current preset, element for
		// element.
		Assert.assertTrue("IActivity.getTimeslotsForbiddenPreset() liefert falsche Presets",
				Utilities.equal(at3.getTimeslotsForbiddenPreset(), preset.getRawTimeslotsForbidden()));
		
		// The link must also be visible from the timeslot side, as a back-reference from ts3 to
		// tsfp1.
		Assert.assertTrue("TimeslotForbiddenPreset nicht in Timeslot eingetragen", 
				ts3.getTimeslotsForbiddenPresets().contains(this.ins.tsfp1));
		
		// A forbidden preset on this activity is expected to coexist with no locked timeslot.
		Assert.assertTrue("TimeslotLockedPreset != null",
				at3.getTimeslotLocked()==null);

		Assert.assertTrue("ITimeslotForbiddenPreset.getActivity() liefert die falsche Activity.",
				tsfp1.getActivity().equals(this.ins.at3));

		Assert.assertTrue("ITimeslotForbiddenPreset.getTimelsot() liefert das falsche Zeitfenster.",
				tsfp1.getTimeslot().equals(this.ins.ts3));
	}
	
	@Test(expected = DatabaseException.class)
	public final void createTimeslotForbiddenPresetWithActivityNull() {
		ITimeslot ts2 = Utilities.getElement(this.p.getTimeslots(), this.ins.ts2);

		// A null activity must be refused with DatabaseException rather than stored.
		db.createTimeslotForbiddenPreset(ts2, null);

		Assert.fail("Activity=null nicht abgefangen");
	}

	@Test(expected = DatabaseException.class)
	public final void createTimeslotForbiddenPresetWithTimeslotNull() {
		IActivity ae2 = Utilities.getElement(this.p.getCourseActivities(), this.ins.ae2);

		// A null timeslot must likewise be refused.
		db.createTimeslotForbiddenPreset(null, ae2);

		Assert.fail("Timeslot=null nicht abgefangen");
	}

	@Test
	public final void deleteTimeslotForbiddenPresetTest() {
		ITimeslot ts3 = Utilities.getElement(this.p.getTimeslots(), this.ins.ts3);
		ITimeslotForbiddenPreset tsfp1 = 
				Utilities.getElement(ts3.getTimeslotsForbiddenPresets(), this.ins.tsfp1);

		// After the delete and a reload, all four views must be empty: the preset's raw set, the
		// activity's preset list, its forbidden timeslots and ts3's back-references.
		tsfp1.delete();
		
		((Database)db).closeSessionOnly();
		((Database)db).openSessionOnly();
		this.p = this.db.loadProject(this.getID(this.ins.project));

		IActivity at3n = Utilities.getElement(this.p.getCourseActivities(), this.ins.at3);

		ITimeslot ts3n = Utilities.getElement(this.p.getTimeslots(), this.ins.ts3);
		
		Preset preset = (Preset) ((Activity)at3n).getRawPresets().get(this.p.getCurrentPreplanningSet());
		Assert.assertTrue("TimeslotForbiddenPreset nicht aus Preset ausgetragen", 
				preset.getRawTimeslotsForbidden().size()==0);
		Assert.assertTrue("Activity.TimeslotsForbiddenPreset() hätte leer sein müssen", 
				at3n.getTimeslotsForbiddenPreset().size()==0);
		Assert.assertTrue("Activity.getTimeslotsForbidden() hätte leer sein müssen", 
				at3n.getTimeslotsForbidden().size()==0);
		Assert.assertTrue("TimeslotForbiddenPreset nicht aus Timeslot ausgetragen", 
				ts3n.getTimeslotsForbiddenPresets().size()==0);
	}

	@Test
	public final void editTimeslotForbiddenPresetTest() {
		ITimeslot ts3 = Utilities.getElement(this.p.getTimeslots(), this.ins.ts3);
		ITimeslot ts2 = Utilities.getElement(this.p.getTimeslots(), this.ins.ts2);
		ITimeslotForbiddenPreset tsfp1 = 
				Utilities.getElement(ts3.getTimeslotsForbiddenPresets(), this.ins.tsfp1);

		// The edit moves tsfp1 from ts3 to ts2, and the restart that follows makes the checks
		// below read the stored result.
		tsfp1.edit(ts2);
		
		((Database)db).closeSessionOnly();
		((Database)db).openSessionOnly();
		this.p = this.db.loadProject(this.getID(this.ins.project));

		IActivity at3n = Utilities.getElement(this.p.getCourseActivities(), this.ins.at3);
		ITimeslotForbiddenPreset tsfp1n = 
				Utilities.getElement(ts2.getTimeslotsForbiddenPresets(), this.ins.tsfp1);

		ITimeslot ts2n = Utilities.getElement(this.p.getTimeslots(), this.ins.ts2);
		ITimeslot ts3n = Utilities.getElement(this.p.getTimeslots(), this.ins.ts3);
		// The move must update both ends: ts2 gains the preset and ts3 keeps none.
		Assert.assertTrue("TimeslotForbiddenPreset nicht in Timelost umgetragen", 
				ts2n.getTimeslotsForbiddenPresets().contains(tsfp1n)
				&& ts3n.getTimeslotsForbiddenPresets().size()==0);
		Assert.assertTrue("TimeslotForbiddenPreset nicht geändert", 
				tsfp1n.getTimeslot().equals(this.ins.ts2));
		// The activity still holds exactly one forbidden timeslot, now ts2 instead of ts3.
		Assert.assertTrue("getTimeslotsForbidden von Activity liefert nicht die richtigen Timeslots",
				at3n.getTimeslotsForbidden().size()==1 && 
				at3n.getTimeslotsForbidden().contains(this.ins.ts2));
		Assert.assertTrue("getTimeslotsForbiddenPreset() liefert nicht die richtigen Presets",
				at3n.getTimeslotsForbiddenPreset().contains(this.ins.tsfp1)
				&& at3n.getTimeslotsForbiddenPreset().size()==1);
	}

	@Test(expected = DatabaseException.class)
	public final void editTimeslotForbiddenPresetWithActivityNull() {
		ITimeslot ts3 = Utilities.getElement(this.p.getTimeslots(), this.ins.ts3);
		ITimeslotForbiddenPreset tsfp1 = 
				Utilities.getElement(ts3.getTimeslotsForbiddenPresets(), this.ins.tsfp1);

		// Editing to a null timeslot must throw DatabaseException.
		tsfp1.edit(null);

		Assert.fail("Activity=null nicht abgefangen");
	}
}
