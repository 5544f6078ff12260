/*
 * Before each test, the fixture empties the database and builds a test project in one session. It
 * then reloads that project by id in a fresh session, which is closed again after each test.
 */
package de.welvelia.themis.database.datamanagement;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class CloneWholeProjectTest extends AbstractDBTest {
	private Database db;
	private ProjectTestInstance ins;

	@After
	public final void afterTest() {

		db.closeSessionOnly();

	}

	@Before
	public final void beforeTest() {

		try {
			AbstractDBTest.cleanDatabase();
		} catch (Exception e) {
			e.printStackTrace();
		}

		db = Database.getConcreteInstance();
		db.openSessionOnly();
		ins = new ProjectTestInstance(db);
		// Closing and reopening the session makes loadProject read the project back from the
		// database rather than reuse objects from the session that created it.
		db.closeSessionOnly();
		db.openSessionOnly();
		db.loadProject(getID(ins.project));

	}

	@Test
	public final void cloneWholeProject() {
		// TODO implement me
	}
}
