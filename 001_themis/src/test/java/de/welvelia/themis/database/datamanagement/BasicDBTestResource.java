/*
 * Tests resource handling in the persistence layer: setup wipes the store, builds
 * ProjectTestInstance and reloads its project into a fresh session. Tests create, edit and delete
 * resources, expect DatabaseException for a null name or project, and check after a session switch
 * that changes were stored. One test checks that creating a resource from a second thread waits
 * while this thread holds an open transaction.
 */
package de.welvelia.themis.database.datamanagement;

import de.welvelia.themis.database.interfaces.IActivity;
import de.welvelia.themis.database.interfaces.IExercise;
import de.welvelia.themis.database.interfaces.IModule;
import de.welvelia.themis.database.interfaces.IProject;
import de.welvelia.themis.database.interfaces.IResource;
import de.welvelia.themis.database.interfaces.IRoom;

import java.util.Collection;
import java.util.HashSet;

import org.junit.After;
import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;

public class BasicDBTestResource extends AbstractDBTest {

	/**
	 * Typed as Database, so session and transaction calls need no cast.
	 */
	private Database db;
	private ProjectTestInstance ins;
	private IProject p;
	
	@After
	public final void afterTest() {
		db.closeSessionOnly();		
	}
	
	@Before
	public final void beforeTest() {
		try {
			// A failure while wiping is only printed, and setup continues.
			AbstractDBTest.cleanDatabase();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		db = Database.getConcreteInstance();
		
		db.openSessionOnly();
		
		ins = new ProjectTestInstance(db);
				
		db.closeSessionOnly();
		db.openSessionOnly();
		
		// Reloaded by ID in a new session so that tests start from stored state.
		p = db.loadProject(getID(ins.project));
	
	}
	
	@Test
	public final void createResourceTest() {
		Assert.assertTrue("Nicht alle Resources in Project eingetragen",
			p.getResources().contains(ins.res1) && p.getResources().contains(ins.res2) && 
			p.getResources().contains(ins.res3));		
	}
	
	@Test(expected = DatabaseException.class)
	public final void createResourceWithNameNull() {
		db.createResource(p, null);		
		Assert.fail("name=null nicht abgefangen");
	}
	
	@Test(expected = DatabaseException.class)
	public final void createResourceWithProjectNull() {
		db.createResource(null, "newResource");		
		Assert.fail("project=null nicht abgefangen");
	}
	
	/**
	 * The timeout makes the test fail instead of hanging if the second thread never gets through.
	 */
	@Test(timeout = 20000)
	public final void otherThreadWaitsForTheOpenTransaction() throws Exception {
		db.beginTransaction();
		Thread other = new Thread(() -> db.createResource(p, "Kreide"));
		other.start();
		// Waits at most 500 ms; if the thread is still alive then, its createResource call counts
		// as blocked by the open transaction.
		other.join(500);
		// Read before endTransaction, because ending the transaction lets the other thread finish.
		boolean waited = other.isAlive();
		db.endTransaction();
		// Joined without a limit so that the count below includes the new resource.
		other.join();
		Assert.assertTrue(waited);
		// Expects 4 resources in all, counting the one named Kreide.
		Assert.assertEquals(4, p.getResources().size());
	}

	@Test
	public final void deleteResourceTest() {
		IModule m1 = Utilities.getElement(p.getModules(), ins.m1);
		IExercise e1 = Utilities.getElement(m1.getExercises(), ins.e1);
		IActivity ae1 = Utilities.getElement(e1.getActivities(), ins.ae1);
		IResource res1 = Utilities.getElement(p.getResources(), ins.res1);
		IResource res2 = Utilities.getElement(p.getResources(), ins.res2);
		IRoom r1 = Utilities.getElement(p.getRooms(), ins.r1);
	
		// Works on copies so the activity's own collections stay unchanged until edit; res1
		// becomes needed and res2 forbidden, while the other arguments keep their current values.
		Collection<IResource> resNeeded = new HashSet<>(ae1.getResourcesNeeded());
		resNeeded.add(res1);
		Collection<IResource> resForbidden = new HashSet<>(ae1.getResourcesForbidden());
		resForbidden.add(res2);
		ae1.edit(5, ae1.getFollowsTo(), resNeeded,
				resForbidden, ae1.getRoomLocked(), ae1.getRoomsDesired(),
				ae1.getRoomsForbidden(), ae1.getTeachers());
			
		// The room gets the same needed set, so res1 is referenced by both the activity and the
		// room when it is deleted.
		r1.edit(r1.getName(), r1.getPenalty(), r1.getCapacity(), r1.getTimeslotsAvailable(), resNeeded);
		
		res1.delete();
		res2.delete();
		
		db.closeSessionOnly();
		db.openSessionOnly();
		p = db.loadProject(getID(ins.project));
		
		IModule m1n = Utilities.getElement(p.getModules(), ins.m1);
		IExercise e1n = Utilities.getElement(m1n.getExercises(), ins.e1);
		IActivity ae1n = Utilities.getElement(e1n.getActivities(), ins.ae1);		
		IRoom r1n = Utilities.getElement(p.getRooms(), ins.r1);		
		
		// Deleting a resource must remove it from the activity's forbidden and needed sets, from
		// the room and from the project.
		Assert.assertFalse("Resource wurde nicht aus ForbiddenResource der Activity ausgetragen",ae1n.getResourcesForbidden().contains(ins.res2));
		Assert.assertFalse("Resource wurde nicht aus NeededResource der Activity ausgetragen",	ae1n.getResourcesNeeded().contains(ins.res1));
		Assert.assertFalse("Resource wurde nicht aus Room ausgetragen",r1n.getResources().contains(ins.res1));
		Assert.assertFalse("Resource wurde nicht aus Project ausgetragen",p.getResources().contains(ins.res1));
		
	}
	
	@Test
	public final void editResourceTest() {
		IResource res1 = Utilities.getElement(p.getResources(), ins.res1);
		res1.edit("Res1_neu");
		db.closeSessionOnly();
		db.openSessionOnly();
		p = db.loadProject(getID(ins.project));
		IResource res1n = Utilities.getElement(p.getResources(), ins.res1);
		Assert.assertEquals("Resource-Name nicht geändert", "Res1_neu", res1n.getName());
	}
	
	@Test(expected = DatabaseException.class)
	public final void editResourceWithNameNull() {
		IResource res1 = Utilities.getElement(p.getResources(), ins.res1);
		res1.edit(null);
		Assert.fail("name=null nicht abgefangen");
	}
}
