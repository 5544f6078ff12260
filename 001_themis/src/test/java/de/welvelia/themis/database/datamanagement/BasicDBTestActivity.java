/*
 * Runs JUnit tests for creating, editing and deleting activities through Database and the activity
 * interfaces. Before each test, the database is cleaned and ProjectTestInstance builds a fixture
 * project through db. The session is then reopened and the project reloaded, so every test works
 * on loaded objects that it finds by matching them against the fixture's objects. Tests that check
 * persisted changes close and reopen the session and reload the project again before asserting.
 * Negative tests expect a DatabaseException from the call under test.
 */
package de.welvelia.themis.database.datamanagement;

import de.welvelia.themis.database.interfaces.IActivity;
import de.welvelia.themis.database.interfaces.ICourse;
import de.welvelia.themis.database.interfaces.IExercise;
import de.welvelia.themis.database.interfaces.ILecture;
import de.welvelia.themis.database.interfaces.IModule;
import de.welvelia.themis.database.interfaces.IProject;
import de.welvelia.themis.database.interfaces.IResource;
import de.welvelia.themis.database.interfaces.IRoom;
import de.welvelia.themis.database.interfaces.ITeacher;
import de.welvelia.themis.database.interfaces.ITimeslot;
import de.welvelia.themis.database.interfaces.ITutorial;

import java.util.Collection;
import java.util.HashSet;

import org.junit.After;
import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;

/**
 * Relies on AbstractDBTest for cleanDatabase, isInDatabase and getID, which are shared by the
 * setup and the assertions.
 */
public class BasicDBTestActivity extends AbstractDBTest {
	/**
	 * Set in beforeTest and used by every test to open and close sessions and to load the project.
	 */
	private Database db;
	/**
	 * Holds the fixture objects; tests use them only as keys to find the matching loaded objects
	 * in p.
	 */
	private ProjectTestInstance ins;
	/**
	 * The project as loaded in the current session; deleteActivityTest and editActivityTest
	 * replace it after reopening the session.
	 */
	private IProject p;

	@After
	public final void afterTest() {
		// Closes the session each test ends in, so the next beforeTest can open a fresh one.
		db.closeSessionOnly();
	}

	@Before
	public final void beforeTest() {
		// A failure to clean is only printed, so setup continues and the fixture is built on
		// whatever the database still holds.
		try {
			AbstractDBTest.cleanDatabase();
		} catch (Exception e) {
			e.printStackTrace();
		}
		db = Database.getConcreteInstance();
		db.openSessionOnly();
		ins = new ProjectTestInstance(db);
		// Closing and reopening here means p comes from a load in a new session rather than from
		// the objects the fixture just built.
		db.closeSessionOnly();
		db.openSessionOnly();
		p = db.loadProject(getID(ins.project));
	}

	@Test
	public final void createActivityTest() {
		// Utilities.getElement picks the element of the loaded collection that matches the fixture
		// object, so later checks see persisted state.
		IModule m1 = Utilities.getElement(p.getModules(), ins.m1);
		ILecture l1 = m1.getLecture();
		IExercise e1 = Utilities.getElement(m1.getExercises(), ins.e1);
		ITutorial t1 = Utilities.getElement(m1.getTutorials(), ins.t1);

		// The expected counts of 1, 2 and 2 are the numbers of activities the fixture attaches to
		// l1, e1 and t1.
		Assert.assertEquals(
				"Anzahl eingetragener Activities in Lecture stimmt nicht überein.",
				1L, l1.getActivities().size());
		Assert.assertEquals(
				"Anzahl eingetragener Activities in Exercise stimmt nicht überein.",
				2L, e1.getActivities().size());
		Assert.assertEquals(
				"Anzahl eingetragener Activities in Tutorial stimmt nicht überein.",
				2L, t1.getActivities().size());

		Assert.assertTrue(
				"Nicht alle Activities in Exercise eingetragen",
				e1.getActivities().contains(ins.ae1));

		Assert.assertTrue(
				"Nicht alle Activities in Tutorials eingetragen",
				t1.getActivities().contains(ins.at1));

		// The back reference must hold in every direction: each activity of each course of each
		// module must return that same course from getCourse.
		for (IModule m : p.getModules()) {
			for (ICourse c : m.getCourses()) {
				for (IActivity a : c.getActivities()) {
					Assert.assertTrue("Course falsch zurück gegeben.",
							a.getCourse().equals(c));
				}
			}
		}
	}

	@Test(expected = DatabaseException.class)
	public final void createActivityWithAlreadyExistingNumber() {
		// Takes whichever module and exercise the sets yield first. The test therefore needs that
		// exercise to have at least one activity, or toArray()[0] throws before createActivity is
		// reached.
		IModule m = (IModule) p.getModules().toArray()[0];
		IExercise e = (IExercise) m.getExercises().toArray()[0];
		// Reuses the number of an activity already in the same exercise, so the new number is a
		// duplicate within that course.
		db.createActivity(e,
				((IActivity) e.getActivities().toArray()[0]).getNumber());
		// This line runs only if no exception was thrown; the AssertionError it raises is not a
		// DatabaseException, so the test fails.
		Assert.fail("CreateActivity mit schon vorkommende Nummer nicht abgefangen");
	}

	@Test(expected = DatabaseException.class)
	public final void createActivityWithCourseNull() {
		// A null course is the only invalid argument here; 5 is an ordinary number.
		db.createActivity(null, 5);
		Assert.fail("course=null nicht abgefangen");
	}

	@Test(expected = DatabaseException.class)
	public final void createActivityWithNegativeNumber() {
		IModule m = (IModule) p.getModules().toArray()[0];
		IExercise e = (IExercise) m.getExercises().toArray()[0];
		// -1 is the smallest negative value and is used to check that numbers below zero are
		// rejected.
		db.createActivity(e, -1);
		Assert.fail("Negative Nummer nicht abgefangen");
	}

	@Test
	public final void deleteActivityTest() {
		IActivity ae1 = Utilities.getElement(p.getCourseActivities(), ins.ae1);
		IActivity ae2 = Utilities.getElement(p.getCourseActivities(), ins.ae2);
		IActivity at3 = Utilities.getElement(p.getCourseActivities(), ins.at3);
		// The second argument of edit is followsTo. Making ae2 follow ae1 gives the later delete
		// of ae1 a reference that it must clear; all other settings of ae2 are passed back
		// unchanged.
		ae2.edit(5, ae1, ae2.getResourcesNeeded(), ae2.getResourcesForbidden(),
				ae2.getRoomLocked(), ae2.getRoomsDesired(),
				ae2.getRoomsForbidden(), ae2.getTeachers());
		ae1.delete();
		at3.delete();
		// Reopening and reloading ensures that the checks below see what the deletes wrote, not
		// what is left in the old session.
		db.closeSessionOnly();
		db.openSessionOnly();
		p = db.loadProject(getID(ins.project));

		IModule m1n = Utilities.getElement(p.getModules(), ins.m1);
		IExercise e1n = Utilities.getElement(m1n.getExercises(), ins.e1);
		IExercise e2n = Utilities.getElement(m1n.getExercises(), ins.e2);
		ITutorial t3n = Utilities.getElement(p.getTutorials(), ins.t3);
		IActivity ae2n = Utilities.getElement(e2n.getActivities(), ins.ae2);
		ITimeslot ts1n = Utilities.getElement(p.getTimeslots(), ins.ts1);
		ITimeslot ts3n = Utilities.getElement(p.getTimeslots(), ins.ts3);

		// ae2 followed ae1 before the delete, so after the delete its followsTo must be empty.
		Assert.assertNull(
				"Activity nicht aus followsTo anderer Activity gelöscht.",
				ae2n.getFollowsTo());
		// isInDatabase can throw a checked exception; here it is turned into a test failure with
		// the exception's message.
		try {
			Assert.assertFalse("Appointment noch immer in DB",
					AbstractDBTest.isInDatabase(ins.app1));
		} catch (Exception e) {
			Assert.fail(e.getMessage());
		}
		// Checks e1n with the ae1 object from the old session but checks t3n with the fixture's
		// at3; both checks depend on equals matching across sessions.
		Assert.assertFalse(
				"Activity nicht aus Course ausgetragen",
				e1n.getActivities().contains(ae1)
						|| t3n.getActivities().contains(ins.at3));
		// Unlike the block above, exceptions in this block are only printed, so a throw from
		// isInDatabase does not fail the test.
		try {
			Assert.assertFalse(
					"TimeslotPresets nicht entfernt",
					AbstractDBTest.isInDatabase(ins.tslp1)
							|| AbstractDBTest.isInDatabase(ins.tsdp1)
							|| AbstractDBTest.isInDatabase(ins.tsfp1));
			// The presets removed above must also be gone from the timeslots: the locked and
			// desired presets of ts1 and the forbidden presets of ts3.
			Assert.assertTrue(
					"TimeslotPresets nicht aus Timeslots entfernt.",
					ts1n.getTimeslotLockedPresets().size() == 0
							&& ts1n.getTimeslotDesiredPresets().size() == 0
							&& ts3n.getTimeslotsForbiddenPresets().size() == 0);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Test(expected = DatabaseException.class)
	public final void editActivityDisjointResourcesDesiredResourcesForbidden() {
		IModule m1 = Utilities.getElement(p.getModules(), ins.m1);
		IExercise e1 = Utilities.getElement(m1.getExercises(), ins.e1);
		IActivity ae1 = Utilities.getElement(e1.getActivities(), ins.ae1);
		IResource res1 = Utilities.getElement(p.getResources(), ins.res1);
		IResource res2 = Utilities.getElement(p.getResources(), ins.res2);

		// Both sets start as copies of the current needed resources, so the activity's own
		// collections are never changed in place. res1 then lands in both the needed and the
		// forbidden set.
		Collection<IResource> ressources1 = new HashSet<IResource>(
				ae1.getResourcesNeeded());
		ressources1.add(res1);
		Collection<IResource> ressources2 = new HashSet<IResource>(
				ae1.getResourcesNeeded());
		ressources2.add(res1);
		ressources2.add(res2);
		// Argument order for edit is number, followsTo, resourcesNeeded, resourcesForbidden,
		// roomLocked, roomsDesired, roomsForbidden, teachers.
		ae1.edit(5, ae1.getFollowsTo(), ressources1, ressources2,
				ae1.getRoomLocked(), ae1.getRoomsDesired(),
				ae1.getRoomsForbidden(), ae1.getTeachers());
		Assert.fail("Edit mit Verletzung von Disjunktheit zwischen resourcesForbidden und resourcesNeeded verletzt und nicht abgefangen");
	}

	@Test(expected = DatabaseException.class)
	public final void editActivityDisjointRoomsDesiredRoomForbidden() {
		IModule m1 = Utilities.getElement(p.getModules(), ins.m1);
		IExercise e1 = Utilities.getElement(m1.getExercises(), ins.e1);
		IActivity ae1 = Utilities.getElement(e1.getActivities(), ins.ae1);
		IRoom r1 = Utilities.getElement(p.getRooms(), ins.r1);
		IRoom r2 = Utilities.getElement(p.getRooms(), ins.r2);

		// r1 is added to both the desired and the forbidden rooms, which makes the two sets
		// overlap.
		Collection<IRoom> rooms1 = new HashSet<IRoom>(ae1.getRoomsDesired());
		rooms1.add(r1);
		Collection<IRoom> rooms2 = new HashSet<IRoom>(ae1.getRoomsDesired());
		rooms2.add(r1);
		rooms2.add(r2);
		ae1.edit(5, ae1.getFollowsTo(), ae1.getResourcesNeeded(),
				ae1.getResourcesForbidden(), ae1.getRoomLocked(), rooms1,
				rooms2, ae1.getTeachers());
		Assert.fail("Edit mit Verletzung von Disjunktheit zwischen roomsForbidden und roomsNeeded verletzt und nicht abgefangen");
	}

	/**
	 * No exception is expected, so the test passes as long as edit accepts a null followsTo and
	 * returns normally.
	 */
	@Test
	public final void editActivityFollowsToNull() {
		IModule m1 = Utilities.getElement(p.getModules(), ins.m1);
		IExercise e1 = Utilities.getElement(m1.getExercises(), ins.e1);
		IActivity ae1 = Utilities.getElement(e1.getActivities(), ins.ae1);
		ae1.edit(5, null, ae1.getResourcesNeeded(), ae1.getResourcesForbidden(),
				ae1.getRoomLocked(), ae1.getRoomsDesired(),
				ae1.getRoomsForbidden(), ae1.getTeachers());
	}

	/**
	 * Unlike the collection arguments, a null roomLocked is accepted: it means no room is locked.
	 */
	@Test
	public final void editActivityLockedRoomNull() {
		IModule m1 = Utilities.getElement(p.getModules(), ins.m1);
		IExercise e1 = Utilities.getElement(m1.getExercises(), ins.e1);
		IActivity ae1 = Utilities.getElement(e1.getActivities(), ins.ae1);

		ae1.edit(5, ae1.getFollowsTo(), ae1.getResourcesNeeded(),
				ae1.getResourcesForbidden(), null, ae1.getRoomsDesired(),
				ae1.getRoomsForbidden(), ae1.getTeachers());
	}

	@Test(expected = DatabaseException.class)
	public final void editActivityReflexiveFollowsTo() {
		IModule m1 = Utilities.getElement(p.getModules(), ins.m1);
		IExercise e1 = Utilities.getElement(m1.getExercises(), ins.e1);
		IActivity ae1 = Utilities.getElement(e1.getActivities(), ins.ae1);

		// Passing ae1 as its own followsTo makes the relation reflexive, and edit must reject
		// that.
		ae1.edit(5, ae1, ae1.getResourcesNeeded(), ae1.getResourcesForbidden(),
				ae1.getRoomLocked(), ae1.getRoomsDesired(),
				ae1.getRoomsForbidden(), ae1.getTeachers());
		Assert.fail("Edit mit reflexivem followsTo Argument nicht abgefangen.");
	}

	@Test(expected = DatabaseException.class)
	public final void editActivityRoomLockedNotNull() {
		IModule m1 = Utilities.getElement(p.getModules(), ins.m1);
		IExercise e1 = Utilities.getElement(m1.getExercises(), ins.e1);
		IActivity ae1 = Utilities.getElement(e1.getActivities(), ins.ae1);
		IRoom r1 = Utilities.getElement(p.getRooms(), ins.r1);
		IRoom r2 = Utilities.getElement(p.getRooms(), ins.r2);
		IRoom r3 = Utilities.getElement(p.getRooms(), ins.r3);
		// With r1 locked, the desired set gains r2 and the forbidden set gains r3. Both sets are
		// then non-empty, which breaks the rule stated in the failure message below.
		Collection<IRoom> rDesired = new HashSet<IRoom>(ae1.getRoomsDesired());
		rDesired.add(r2);
		Collection<IRoom> rForbidden = new HashSet<IRoom>(
				ae1.getRoomsForbidden());
		rForbidden.add(r3);

		ae1.edit(5, ae1.getFollowsTo(), ae1.getResourcesNeeded(),
				ae1.getResourcesForbidden(), r1, rDesired, rForbidden,
				ae1.getTeachers());
		Assert.fail("(roomLocked != null => forbiddenRooms = {} && desiredRooms = {}) verletzt und nicht abgefangen.");
	}

	@Test
	public final void editActivityTest() {
		IModule m1 = Utilities.getElement(p.getModules(), ins.m1);
		IExercise e1 = Utilities.getElement(m1.getExercises(), ins.e1);
		IExercise e2 = Utilities.getElement(m1.getExercises(), ins.e2);
		IActivity ae1 = Utilities.getElement(e1.getActivities(), ins.ae1);
		IActivity ae2 = Utilities.getElement(e2.getActivities(), ins.ae2);
		IResource res1 = Utilities.getElement(p.getResources(), ins.res1);
		IResource res2 = Utilities.getElement(p.getResources(), ins.res2);
		IResource res3 = Utilities.getElement(p.getResources(), ins.res3);
		IRoom r1 = Utilities.getElement(p.getRooms(), ins.r1);
		IRoom r2 = Utilities.getElement(p.getRooms(), ins.r2);
		IRoom r3 = Utilities.getElement(p.getRooms(), ins.r3);
		ITeacher teach1 = Utilities.getElement(p.getTeachers(), ins.teach1);
		ITeacher teach2 = Utilities.getElement(p.getTeachers(), ins.teach2);

		// Each set is copied from ae1's current values and then extended, so the expected values
		// after the edit are the old contents plus the added items.
		Collection<IResource> resNeeded = new HashSet<IResource>(
				ae1.getResourcesNeeded());
		resNeeded.add(res1);
		resNeeded.add(res2);
		Collection<IResource> resForbidden = new HashSet<IResource>(
				ae1.getResourcesForbidden());
		resForbidden.add(res3);
		Collection<IRoom> rDesired = new HashSet<IRoom>(ae1.getRoomsDesired());
		rDesired.add(r1);
		rDesired.add(r2);
		Collection<IRoom> rForbidden = new HashSet<IRoom>(
				ae1.getRoomsForbidden());
		rForbidden.add(r3);
		Collection<ITeacher> teachers = new HashSet<ITeacher>(
				ae1.getTeachers());
		teachers.add(teach1);
		teachers.add(teach2);

		// roomLocked is passed as null because rDesired and rForbidden are non-empty, which
		// editActivityRoomLockedNotNull shows is otherwise rejected.
		ae1.edit(5, ae2, resNeeded, resForbidden, null, rDesired, rForbidden,
				teachers);

		// Reloading the project in a new session makes the assertions below read the stored values
		// rather than the edited objects still in memory.
		db.closeSessionOnly();
		db.openSessionOnly();
		p = db.loadProject(getID(ins.project));
		IModule m1n = Utilities.getElement(p.getModules(), ins.m1);
		IExercise e1n = Utilities.getElement(m1n.getExercises(), ins.e1);
		IActivity ae1n = Utilities.getElement(e1n.getActivities(), ins.ae1);

		Assert.assertEquals("ActivityNumber nicht geändert worden.", 5L,
				ae1n.getNumber());
		// Compares against the fixture's ae2, which relies on activity equality matching across
		// sessions.
		Assert.assertTrue("FollowsTo nicht geändert worden.", ae1n
				.getFollowsTo().equals(ins.ae2));
		// Utilities.equal compares the loaded collection with the expected set built before the
		// edit.
		Assert.assertTrue("ResourcesNeeded nicht geändert worden", Utilities
				.equal(ae1n.getResourcesNeeded(), resNeeded));
		Assert.assertTrue("ResourcesForbidden nicht geändert worden", Utilities
				.equal(ae1n.getResourcesForbidden(), resForbidden));
		Assert.assertTrue("RoomsDesired nicht geändert worden", Utilities
				.equal(ae1n.getRoomsDesired(), rDesired));
		Assert.assertTrue("RoomsForbidden nicht geändert worden", Utilities
				.equal(ae1n.getRoomsForbidden(), rForbidden));
		Assert.assertNull("RoomLocked nicht wie erwartet null",
				ae1n.getRoomLocked());
		Assert.assertTrue("Teachers nicht geändert worden", Utilities
				.equal(ae1n.getTeachers(), teachers));
	}

	@Test(expected = DatabaseException.class)
	public final void editActivityWithAlreadyExistingNumber() {
		IModule m1 = Utilities.getElement(p.getModules(), ins.m1);
		IExercise e1 = Utilities.getElement(m1.getExercises(), ins.e1);
		IActivity ae1 = Utilities.getElement(e1.getActivities(), ins.ae1);

		// Ends with the last activity of e1 other than ae1. The fixture gives e1 two activities,
		// so there is exactly one candidate; with only one activity, ae1Stnd stays null and
		// getNumber throws a NullPointerException instead.
		IActivity ae1Stnd = null;
		for (IActivity a : e1.getActivities()) {
			if (!a.equals(ae1)) {
				ae1Stnd = a;
			}
		}

		ae1.edit(ae1Stnd.getNumber(), ae1.getFollowsTo(),
				ae1.getResourcesNeeded(), ae1.getResourcesForbidden(),
				ae1.getRoomLocked(), ae1.getRoomsDesired(),
				ae1.getRoomsForbidden(), ae1.getTeachers());
		Assert.fail("Edit zu bereits existierender Nummer nicht abgefangen");
	}

	@Test(expected = DatabaseException.class)
	public final void editActivityWithNegativeNumber() {
		IModule m1 = Utilities.getElement(p.getModules(), ins.m1);
		IExercise e1 = Utilities.getElement(m1.getExercises(), ins.e1);
		IActivity ae1 = Utilities.getElement(e1.getActivities(), ins.ae1);
		// -1 is the smallest negative value; the rest of the arguments repeat ae1's current
		// settings.
		ae1.edit(-1, ae1.getFollowsTo(), ae1.getResourcesNeeded(),
				ae1.getResourcesForbidden(), ae1.getRoomLocked(),
				ae1.getRoomsDesired(), ae1.getRoomsForbidden(),
				ae1.getTeachers());
		Assert.fail("Negative Nummer nicht abgefangen");
	}

	@Test(expected = DatabaseException.class)
	public final void editActivityWithResourcesForbiddenNull() {
		IModule m1 = Utilities.getElement(p.getModules(), ins.m1);
		IExercise e1 = Utilities.getElement(m1.getExercises(), ins.e1);
		IActivity ae1 = Utilities.getElement(e1.getActivities(), ins.ae1);

		// Only the forbidden resources are null; every other argument is taken from ae1, so the
		// null is the argument under test.
		ae1.edit(42, ae1.getFollowsTo(), ae1.getResourcesNeeded(), null,
				ae1.getRoomLocked(), ae1.getRoomsDesired(),
				ae1.getRoomsForbidden(), ae1.getTeachers());
		Assert.fail("resourcesForbidden=null nicht abgefangen");
	}

	@Test(expected = DatabaseException.class)
	public final void editActivityWithResourcesNeededNull() {
		IModule m1 = Utilities.getElement(p.getModules(), ins.m1);
		IExercise e1 = Utilities.getElement(m1.getExercises(), ins.e1);
		IActivity ae1 = Utilities.getElement(e1.getActivities(), ins.ae1);

		// Same pattern as above with the needed resources set to null.
		ae1.edit(42, ae1.getFollowsTo(), null, ae1.getResourcesForbidden(),
				ae1.getRoomLocked(), ae1.getRoomsDesired(),
				ae1.getRoomsForbidden(), ae1.getTeachers());
		Assert.fail("resourcesNeeded=null nicht abgefangen");
	}

	@Test(expected = DatabaseException.class)
	public final void editActivityWithRoomsDesiredNull() {
		IModule m1 = Utilities.getElement(p.getModules(), ins.m1);
		IExercise e1 = Utilities.getElement(m1.getExercises(), ins.e1);
		IActivity ae1 = Utilities.getElement(e1.getActivities(), ins.ae1);

		// Same pattern with the desired rooms set to null.
		ae1.edit(42, ae1.getFollowsTo(), ae1.getResourcesNeeded(),
				ae1.getResourcesForbidden(), ae1.getRoomLocked(), null,
				ae1.getRoomsForbidden(), ae1.getTeachers());
		Assert.fail("RoomsDesired=null nicht abgefangen");
	}

	@Test(expected = DatabaseException.class)
	public final void editActivityWithRoomsForbiddenNull() {
		IModule m1 = Utilities.getElement(p.getModules(), ins.m1);
		IExercise e1 = Utilities.getElement(m1.getExercises(), ins.e1);
		IActivity ae1 = Utilities.getElement(e1.getActivities(), ins.ae1);

		// Same pattern with the forbidden rooms set to null.
		ae1.edit(42, ae1.getFollowsTo(), ae1.getResourcesNeeded(),
				ae1.getResourcesForbidden(), ae1.getRoomLocked(),
				ae1.getRoomsDesired(), null, ae1.getTeachers());
		Assert.fail("RoomsForbidden=null nicht abgefangen");
	}

	@Test(expected = DatabaseException.class)
	public final void editActivityWithTeachersNull() {
		IModule m1 = Utilities.getElement(p.getModules(), ins.m1);
		IExercise e1 = Utilities.getElement(m1.getExercises(), ins.e1);
		IActivity ae1 = Utilities.getElement(e1.getActivities(), ins.ae1);

		// Same pattern with the teachers set to null, the last argument of edit.
		ae1.edit(42, ae1.getFollowsTo(), ae1.getResourcesNeeded(),
				ae1.getResourcesForbidden(), ae1.getRoomLocked(), ae1.getRoomsDesired(), ae1.getRoomsForbidden(), null);
		Assert.fail("teachers=null nicht abgefangen");
	}
}
