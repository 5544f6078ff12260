/*
 * Tests lecture editing and the rule of one lecture per module on the fixture project. Setup
 * empties the database, writes the ProjectTestInstance fixture and reloads the project in a fresh
 * session, which afterTest closes.
 */
package de.welvelia.themis.database.datamanagement;

import de.welvelia.themis.database.interfaces.ILecture;
import de.welvelia.themis.database.interfaces.IModule;
import de.welvelia.themis.database.interfaces.IProject;

import org.junit.After;
import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;

public class BasicDBTestLecture extends AbstractDBTest {

	private Database db;
	private ProjectTestInstance ins;
	private IProject p;

	@After
	public final void afterTest() {
		this.db.closeSessionOnly();
	}

	@Before
	public final void beforeTest() {

		try {
			cleanDatabase();
		} catch (final Exception e) {
			e.printStackTrace();
		}

		this.db = Database.getConcreteInstance();
		this.db.openSessionOnly();

		this.ins = new ProjectTestInstance(this.db);

		this.db.closeSessionOnly();

		this.db.openSessionOnly();
		this.p = this.db.loadProject(getID(this.ins.project));

	}

	@Test
	public final void editLectureTest() {

		// Only m1's lecture gets number 5; the session is then closed and reopened and the project
		// reloaded, so the second loop reads the stored number.
		for (final IModule m : this.p.getModules()) {
			if (m.equals(this.ins.m1)) {
				ILecture l = m.getLecture();
				l.edit(5);
			}
		}

		this.db.closeSessionOnly();

		this.db.openSessionOnly();
		this.p = this.db.loadProject(getID(this.ins.project));

		for (final IModule m : this.p.getModules()) {
			if (m.equals(this.ins.m1)) {
				ILecture l = m.getLecture();
				Assert.assertEquals("LectureNumber nicht geändert worden.", 5,
						l.getNumber());
			}
		}
	}

	@Test(expected = DatabaseException.class)
	public final void editLectureWithNegativeNumber() {
		// The first module in iteration order is used, so the rejection of -1 does not depend on
		// any particular module.
		final IModule m = (this.p.getModules().toArray(new IModule[] {}))[0];
		final ILecture l = m.getLecture();
		l.edit(-1);
		Assert.fail("Edit von Lecture mit negativer lectureNumber");
	}

	@Test
	public final void lectureInvariantsTest() {

		/*
		 * Es muss für jedes Modul genau eine Vorlesung geben.
		 */
		Assert.assertTrue("le != mo",
				(this.p.getLectures().size() == this.p.getModules().size()));

	}

}
