/*
 * These JUnit tests cover a project's preplanning sets. Before each test, the database is cleaned,
 * a session is opened, a ProjectTestInstance is built, and two sets ("Preset1" and "Preset2") are
 * created with different room and timeslot settings for three activities. The session is then
 * reopened and the project reloaded. The tests check that switching the current set swaps the
 * activities' values, and that deleting a set removes its timeslot presets and makes it impossible
 * to select again.
 */
package de.welvelia.themis.database.datamanagement;

import de.welvelia.themis.database.interfaces.IActivity;
import de.welvelia.themis.database.interfaces.IDatabase;
import de.welvelia.themis.database.interfaces.IProject;
import de.welvelia.themis.database.interfaces.IRoom;
import de.welvelia.themis.database.interfaces.ITimeslot;
import de.welvelia.themis.database.interfaces.ITimeslotDesiredPreset;
import de.welvelia.themis.database.interfaces.ITimeslotForbiddenPreset;

import java.util.Collection;
import java.util.HashSet;

import junit.framework.Assert;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class SwitchPresetsTest extends AbstractDBTest {

	private IDatabase db;
	private ProjectTestInstance	ins;
	private IProject p;
	private ITimeslotDesiredPreset tsdp21;
	private ITimeslotDesiredPreset tsdp22;
	private ITimeslotForbiddenPreset tsfp21;
	private ITimeslotForbiddenPreset tsfp22;
	
	/**
	 * Closes the session opened in beforeTest, so each test starts with a fresh session.
	 */
	@After
	public final void afterTest() {
		((Database)db).closeSessionOnly();
	}

	@Before
	public final void beforeTest() {
		// A failure while cleaning is only printed, so setup continues with whatever data remains.
		try {
			cleanDatabase();
		}
		
		catch (Exception e) {
			e.printStackTrace();
		}
		db = Database.getConcreteInstance();
		((Database)db).openSessionOnly();

		ins = new ProjectTestInstance(db);
		// Loads the persisted project by the id of the test instance's project; extendTestInstance
		// works on this loaded object.
		p = db.loadProject(getID(ins.project));
		
		extendTestInstance();
		
		((Database)db).closeSessionOnly();
		((Database)db).openSessionOnly();
		// After the session is reopened, p is loaded again, so the tests work with objects of the
		// new session.
		p = db.loadProject(getID(ins.project));
	}

	@Test
	public final void deletePreplanningSetAndGetOrder() {
		// This adds two more sets and deletes set number 2; it passes if no exception is thrown.
		p.addPreplanningSet("Test23");
		p.addPreplanningSet("Test42");
		
		p.deletePreplanningSet(2);
	}
	
	/**
	 * Selecting a deleted set number must throw DatabaseException; Assert.fail is reached only if
	 * it does not.
	 */
	@Test(expected = DatabaseException.class)
	public final void deletePreplanningSetNotReselectable() {
		p.setCurrentPreplanningSet(1);
		p.deletePreplanningSet(2);
		p.setCurrentPreplanningSet(2);
		Assert.fail("PreplanningSet wurde ausgewählt obwohl es bereits gelöscht wurde.");
	}
	
	@Test
	public final void deletePreplanningSetTest() {
		// Set 1 is made current before set 2 is deleted.
		p.setCurrentPreplanningSet(1);
		p.deletePreplanningSet(2);
		
		try {
			// The four presets were created while Preset2 (set 2) was current, so none of them may
			// remain after deleting it. An exception from isInDatabase is turned into a test
			// failure.
			Assert.assertFalse("TimeslotPreplanningSets wurden nicht aus DB entfernt.",
					isInDatabase(tsdp21) || isInDatabase(tsdp22) || isInDatabase(tsfp21) || isInDatabase(tsfp22));
		} catch (Exception e) {
			e.printStackTrace();
			Assert.fail(e.getMessage());
		}
	}
	
	@Test
	public final void switchPresetTest() {
		// This finds the reloaded activities matching the test instance's ones; at3 corresponds to
		// ins.ae3.
		IActivity ae1 = Utilities.getElement(p.getCourseActivities(), ins.ae1);
		IActivity ae2 = Utilities.getElement(p.getCourseActivities(), ins.ae2);
		IActivity at3 = Utilities.getElement(p.getCourseActivities(), ins.ae3);
		
		// The expected values come from the Preset1 part of extendTestInstance. Examples: ae1
		// desires r1, forbids r2 and is locked to ts1; ae2 is locked to room r3 and forbids ts3;
		// at3 desires room r2 and timeslot ts2.
		p.setCurrentPreplanningSet(1);
		
		Assert.assertTrue("ae1 preset1 falsch",
				ae1.getRoomsDesired().size() == 1 && ae1.getRoomsDesired().contains(ins.r1) &&
				ae1.getRoomsForbidden().size() == 1 && ae1.getRoomsForbidden().contains(ins.r2) &&
				ae1.getTimeslotLocked().equals(ins.ts1) &&
				ae1.getTimeslotsDesired().size() == 0 &&
				ae1.getTimeslotsForbidden().size() == 0 &&
				ae1.getRoomLocked() == null
				);
		
		Assert.assertTrue("ae2 preset1 falsch",
				ae2.getRoomLocked().equals(ins.r3) &&
				ae2.getRoomsDesired().size() == 0 &&
				ae2.getRoomsForbidden().size() == 0 &&
				ae2.getTimeslotLocked() == null &&
				ae2.getTimeslotsDesired().size() == 0 &&
				ae2.getTimeslotsForbidden().size() == 1 && ae2.getTimeslotsForbidden().contains(ins.ts3)
				);
		
		Assert.assertTrue("at3 preset1 falsch",
				at3.getRoomLocked() == null &&
				at3.getRoomsDesired().size() == 1 && at3.getRoomsDesired().contains(ins.r2) &&
				at3.getRoomsForbidden().size() == 0 &&
				at3.getTimeslotsDesired().size() == 1 && at3.getTimeslotsDesired().contains(ins.ts2) &&
				at3.getTimeslotLocked() == null && 
				at3.getTimeslotsForbidden().size() == 0
				);
		
		// After switching, the Preset2 values must apply instead. For example, at3 is now locked
		// to r1 and forbids both ts2 and ts3, and nothing from Preset1 carries over.
		p.setCurrentPreplanningSet(2);
		
		Assert.assertTrue("ae1 preset2 falsch",
				ae1.getRoomLocked().equals(ins.r1) &&
				ae1.getRoomsDesired().size() == 0 &&
				ae1.getRoomsForbidden().size() == 0 &&
				ae1.getTimeslotLocked() == null &&
				ae1.getTimeslotsDesired().size() == 1 && ae1.getTimeslotsDesired().contains(ins.ts1) &&
				ae1.getTimeslotsForbidden().size() == 0
				);
		
		Assert.assertTrue("ae2 preset2 falsch",
				ae2.getRoomLocked() == null &&
				ae2.getRoomsDesired().size() == 2 && ae2.getRoomsDesired().contains(ins.r2) && ae2.getRoomsDesired().contains(ins.r3) &&
				ae2.getRoomsForbidden().size() == 0 &&
				ae2.getTimeslotsForbidden().size() == 0 &&
				ae2.getTimeslotLocked() == null &&
				ae2.getTimeslotsDesired().size() == 1 && ae2.getTimeslotsDesired().contains(ins.ts3)
				);
		
		Assert.assertTrue("at3 preset2 falsch",
				at3.getRoomLocked().equals(ins.r1) &&
				at3.getRoomsDesired().size() == 0 &&
				at3.getRoomsForbidden().size() == 0 &&
				at3.getTimeslotLocked() == null &&
				at3.getTimeslotsDesired().size() == 0 &&
				at3.getTimeslotsForbidden().size() == 2 && at3.getTimeslotsForbidden().contains(ins.ts2) && at3.getTimeslotsForbidden().contains(ins.ts3)
				);
	}
	
	// Hilfsfunktion
	private void extendTestInstance() {
		// This resolves the project's own timeslots, rooms and activities that match the test
		// instance, so that edits go through the loaded objects.
		ITimeslot ts1 = Utilities.getElement(p.getTimeslots(), ins.ts1);
		ITimeslot ts2 = Utilities.getElement(p.getTimeslots(), ins.ts2);
		ITimeslot ts3 = Utilities.getElement(p.getTimeslots(), ins.ts3);
		
		IRoom r1 = Utilities.getElement(p.getRooms(), ins.r1);
		IRoom r2 = Utilities.getElement(p.getRooms(), ins.r2);
		IRoom r3 = Utilities.getElement(p.getRooms(), ins.r3);
		
		IActivity ae1 = Utilities.getElement(p.getCourseActivities(), ins.ae1);
		IActivity ae2 = Utilities.getElement(p.getCourseActivities(), ins.ae2);
		IActivity at3 = Utilities.getElement(p.getCourseActivities(), ins.ae3);
		
		 // Erstelle Preset 1
		p.addPreplanningSet("Preset1");
		// The newly added set becomes current, so the following edits and presets are stored under
		// number 1.
		p.setCurrentPreplanningSet(1);
		
		Collection<IRoom> desiredRooms1 = new HashSet<IRoom>();
		desiredRooms1.add(r1);
		Collection<IRoom> forbiddenRooms1 = new HashSet<IRoom>();
		forbiddenRooms1.add(r2);
		
		// ae1 gets empty resource sets here, together with desired room r1 and forbidden room r2.
		ae1.edit(ae1.getNumber(), ae1.getFollowsTo(), new HashSet<>(), new HashSet<>(), 
				ae1.getRoomLocked(), desiredRooms1, forbiddenRooms1, ae1.getTeachers()); // RoomsDesired und RoomsForbidden hinzufügen
		
		// ae1 TimeslotLocked ts1
		db.createTimeslotLockedPreset(ts1, ae1);
		
		ae2.edit(ae2.getNumber(), ae2.getFollowsTo(), ae2.getResourcesNeeded(), ae2.getResourcesForbidden(), 
				r3, ae2.getRoomsDesired(), ae2.getRoomsForbidden(), ae2.getTeachers()); // ROOMLOCKED r3 setzen
		
		db.createTimeslotForbiddenPreset(ts3, ae2);
		// ts3 TimeslotForbidden hinzufügen
		
		Collection<IRoom> desiredRooms2 = new HashSet<IRoom>();
		desiredRooms2.add(r2);		
		at3.edit(at3.getNumber(), at3.getFollowsTo(), at3.getResourcesNeeded(), at3.getResourcesForbidden(),
				at3.getRoomLocked(), desiredRooms2, at3.getRoomsForbidden(), at3.getTeachers()); // RoomsDesired r2 hinzufügen
		
		db.createTimeslotDesiredPreset(ts2, at3);
		// ts2 TimeslotDesired hinzufügen
		
		p.addPreplanningSet("Preset2");
		// From here on, edits and presets apply to set 2.
		p.setCurrentPreplanningSet(2);
		
		ae1.edit(ae1.getNumber(), ae1.getFollowsTo(), ae1.getResourcesNeeded(), ae1.getResourcesForbidden(), 
				r1, ae1.getRoomsDesired(), ae1.getRoomsForbidden(), ae1.getTeachers()); // ROOMLOCKED r1 hinzufügen
		
		// The presets created under set 2 are kept in fields so deletePreplanningSetTest can check
		// that they were removed.
		tsdp21 = db.createTimeslotDesiredPreset(ts1, ae1);
		// ts1 TimeslotDesired
		
		Collection<IRoom> desiredRooms3 = new HashSet<IRoom>();
		desiredRooms3.add(r2);
		desiredRooms3.add(r3);		
		ae2.edit(ae2.getNumber(), ae2.getFollowsTo(), ae2.getResourcesNeeded(), ae2.getResourcesForbidden(),
				ae2.getRoomLocked(), desiredRooms3, ae2.getRoomsForbidden(), ae2.getTeachers()); // RoomsDesired r2 + r3 hinzufügen
		
		tsdp22 = db.createTimeslotDesiredPreset(ts3, ae2);
		// ts3 TimeslotDesired
		
		at3.edit(at3.getNumber(), at3.getFollowsTo(), at3.getResourcesNeeded(), at3.getResourcesForbidden(),
				r1, at3.getRoomsDesired(), at3.getRoomsForbidden(), at3.getTeachers()); // ROOMLOCKED r1 hinzufügen
		
		tsfp21 = db.createTimeslotForbiddenPreset(ts2, at3);
		// ts2 TimeslotForbidden
		
		tsfp22 = db.createTimeslotForbiddenPreset(ts3, at3);
		// ts3 TimeslotForbidden
	}
	
}
