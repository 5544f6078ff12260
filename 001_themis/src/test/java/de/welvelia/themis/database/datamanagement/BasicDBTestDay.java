/*
 * Verifies that the fixture project holds exactly seven days and that only d1 carries timeslots,
 * three of them, while d2 to d7 have none. Before the test the database is emptied, the fixture is
 * written and the project is reloaded in a new session. That session is closed after the test.
 */
package de.welvelia.themis.database.datamanagement;

import de.welvelia.themis.database.interfaces.IDatabase;
import de.welvelia.themis.database.interfaces.IDay;
import de.welvelia.themis.database.interfaces.IProject;

import org.junit.After;
import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;

public class BasicDBTestDay extends AbstractDBTest {

	private IDatabase db;
	private ProjectTestInstance ins;
	private IProject p;

	@After
	public final void afterTest() {
		((Database) db).closeSessionOnly();
	}

	@Before
	public final void beforeTest() {

		try {
			cleanDatabase();
		} catch (Exception e) {
			e.printStackTrace();
		}

		db = Database.getConcreteInstance();
		((Database) db).openSessionOnly();

		ins = new ProjectTestInstance(db);

		((Database) db).closeSessionOnly();

		((Database) db).openSessionOnly();
		p = db.loadProject(getID(ins.project));
	}

	@Test
	public final void createDayTest() {

		IDay d1 = Utilities.getElement(p.getDays(), ins.d1);
		IDay d2 = Utilities.getElement(p.getDays(), ins.d2);
		IDay d3 = Utilities.getElement(p.getDays(), ins.d3);
		IDay d4 = Utilities.getElement(p.getDays(), ins.d4);
		IDay d5 = Utilities.getElement(p.getDays(), ins.d5);
		IDay d6 = Utilities.getElement(p.getDays(), ins.d6);
		IDay d7 = Utilities.getElement(p.getDays(), ins.d7);

		// The size check on p.getDays() catches extra days that the seven separate lookups would
		// not notice.
		Assert.assertTrue("Tage nicht richtig erstellt",
				(p.getDays().size() == 7));

		// All seven counts are joined into one condition, so a failure message does not say which
		// day is wrong.
		Assert.assertTrue("Zeitfenster der Tage nicht richtig zurückgegeben.",
				(d1.getTimeslots().size() == 3 && d2.getTimeslots().size() == 0
						&& d3.getTimeslots().size() == 0
						&& d4.getTimeslots().size() == 0
						&& d5.getTimeslots().size() == 0
						&& d6.getTimeslots().size() == 0 && d7.getTimeslots()
						.size() == 0));

	}
}
