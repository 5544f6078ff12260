/*
 * Base for consistency-check tests. Before each test it wipes the database, gets the concrete
 * Database through reflection, opens a session, builds a minimal instance and reloads its project
 * into p. After each test it closes that session. Tests change ins and then call
 * checkConsistencyTwice on p.
 */
package de.welvelia.themis.algorithm.consistency.ccftest;

import de.welvelia.themis.algorithm.AlgorithmComponent;
import de.welvelia.themis.algorithm.interfaces.consistency.IConsistencyCheckingFunction;
import de.welvelia.themis.algorithm.interfaces.struct.result.IConsistencyCheckingFunctionResult;
import de.welvelia.themis.algorithm.utility.test.ReflectUtils;
import de.welvelia.themis.database.datamanagement.AbstractDBTest;
import de.welvelia.themis.database.datamanagement.Database;
import de.welvelia.themis.database.interfaces.IDatabase;
import de.welvelia.themis.database.interfaces.IProject;

import org.junit.After;
import org.junit.Before;

public abstract class AbstractConsistencyTest extends AbstractDBTest {
	protected IConsistencyCheckingFunction ccf;
	protected ConsistencyTestInstanceMinimal ins;
	protected IDatabase db;
	protected IProject p;

	public AbstractConsistencyTest() {
		this.ccf = AlgorithmComponent.getInstance().getConsistencyChecking();
	}

	@After
	public final void afterTest() {
		ReflectUtils.callMethod(Database.class, db, "closeSessionOnly");
	}

	@Before
	public final void beforeTest() {
		try {
			// A failing cleanup is only printed, so the test goes on with whatever data remain.
			AbstractDBTest.cleanDatabase();
		} catch (Exception e) {
			e.printStackTrace();
		}
		this.db = (Database) (ReflectUtils.callMethod(Database.class, null,
		        "getConcreteInstance"));
		ReflectUtils.callMethod(Database.class, db, "openSessionOnly");
		this.ins = new ConsistencyTestInstanceMinimal(db);
		this.p = db.loadProject(getID(ins.project));
	}

	/**
	 * Asks the checker twice, once for a plain boolean and once for a detailed result, and returns
	 * the verdict only if both agree; disagreement throws, which the tests turn into Assert.fail.
	 */
	public final boolean checkConsistencyTwice(IProject project) throws Exception {
		boolean res1 = ccf.checkConsistency(project);
		IConsistencyCheckingFunctionResult ccfr = ccf.checkConsistencyWithInformations(project);
		if (res1 == ccfr.isConsistent()) {
			return res1;
		} else {
			throw new Exception("Die Konsistenzprüfungen liefern nicht den selben Rückgabewert");
		}
	}
}
