/*
 * Base for block-partitioning tests that run the partition algorithm on a freshly built minimal
 * instance and wait for it to end. The constructor takes the consistency checker and the first
 * block-partition algorithm from the AlgorithmComponent singleton. It also opens a log file and
 * registers itself as that algorithm's status listener. beforeTest must run before any start: it
 * wipes the database, opens a session by reflection, builds the instance and reloads its project
 * into p. startBlockPartitioningAlgorithmAndWait blocks on a semaphore that statusHasChanged
 * releases, and afterTest closes the session and the log.
 */
package de.welvelia.themis.algorithm.consistency.bpatest;

import de.welvelia.themis.algorithm.AlgorithmComponent;
import de.welvelia.themis.algorithm.interfaces.IAlgorithm;
import de.welvelia.themis.algorithm.interfaces.consistency.IBlockPartitionAlgorithm;
import de.welvelia.themis.algorithm.interfaces.consistency.IConsistencyCheckingFunction;
import de.welvelia.themis.algorithm.interfaces.listener.IAlgorithmStatusListener;
import de.welvelia.themis.algorithm.interfaces.struct.result.IConsistencyCheckingFunctionResult;
import de.welvelia.themis.algorithm.interfaces.struct.tuple.IAlgorithmTuple;
import de.welvelia.themis.algorithm.interfaces.struct.tuple.IContainerAlgorithmTuple;
import de.welvelia.themis.algorithm.interfaces.struct.tuple.IFinishAlgorithmTuple;
import de.welvelia.themis.algorithm.utility.test.ReflectUtils;
import de.welvelia.themis.database.datamanagement.AbstractDBTest;
import de.welvelia.themis.database.datamanagement.Database;
import de.welvelia.themis.database.interfaces.IDatabase;
import de.welvelia.themis.database.interfaces.IMandatoryCSCPreferences;
import de.welvelia.themis.database.interfaces.IOptionalCSCPreferences;
import de.welvelia.themis.database.interfaces.IProject;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Semaphore;

import org.junit.After;
import org.junit.Before;

public abstract class AbstractBlockPartitioningTest extends AbstractDBTest implements IAlgorithmStatusListener {
	protected IBlockPartitionAlgorithm bpa;
	protected IConsistencyCheckingFunction ccf;
	
	protected BlockPartitioningTestInstanceMinimal ins;
	protected IDatabase db;
	protected IProject p;

	private BufferedWriter bw;
	private FileWriter fos;
	/**
	 * Starts with zero permits, so each acquire waits for a release from statusHasChanged.
	 */
	private Semaphore semaphore;

	public AbstractBlockPartitioningTest() {
		this.ccf = AlgorithmComponent.getInstance().getConsistencyChecking();
		this.bpa = (IBlockPartitionAlgorithm) AlgorithmComponent.getInstance().getBlockPartitionAlgorithms()
		        .get(0);

		this.semaphore = new Semaphore(0);
		try {
			// FileWriter without an append flag truncates the file, so each new test instance
			// starts with an empty log.
			this.fos = new FileWriter("BlockPartitioningAlgorithmLogFile.txt");
		} catch (IOException e) {
			e.printStackTrace();
		}
		this.bw = new BufferedWriter(fos);
		this.bpa.addAlgorithmStatusListener(this);
	}

	@After
	public final void afterTest() {
		ReflectUtils.callMethod(Database.class, db, "closeSessionOnly");
		this.closeLog();
	}

	@Before
	public final void beforeTest() {
		try {
			AbstractDBTest.cleanDatabase();
		} catch (Exception e) {
			e.printStackTrace();
		}

		this.db = (Database) (ReflectUtils.callMethod(Database.class, null,
		        "getConcreteInstance"));
		ReflectUtils.callMethod(Database.class, db, "openSessionOnly");
		this.ins = new BlockPartitioningTestInstanceMinimal(db);
		// p is the object loadProject returns for the instance's project ID, not the one
		// createProject returned.
		this.p = db.loadProject(getID(ins.project));

		this.writeLog("\n\n--- neuer Test gestartet --- \n\n");
	}

	public final boolean checkConsistencyTwice(IProject project)
	        throws Exception {
		// Both checker entry points must agree; a mismatch is thrown so callers report it as a
		// test failure.
		boolean res1 = ccf.checkConsistency(project);
		IConsistencyCheckingFunctionResult ccfr = ccf
		        .checkConsistencyWithInformations(project);
		if (res1 == ccfr.isConsistent()) {
			return res1;
		} else {
			throw new Exception(
			        "Die Konsistenzprüfungen liefern nicht den selben Rückgabewert");
		}
	}

	public void closeLog() {
		try {
			this.bw.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public IContainerAlgorithmTuple startBlockPartitioningAlgorithmAndWait(
	        Set<IMandatoryCSCPreferences> manCSCs,
	        Set<IOptionalCSCPreferences> optCSCs) throws InterruptedException {
		bpa.start(p, manCSCs, optCSCs);

		// If the algorithm never reports a non-running exit code, this wait never returns.
		semaphore.acquire();

		return bpa.getStatusTuples();
	}

	@Override
	public void statusHasChanged(IAlgorithm algorithm) {
		List<IAlgorithmTuple> tupleList = algorithm.getStatusTuples().getTuples();

		// Every status change rescans the whole tuple list and releases one permit per finish
		// tuple whose exit code is not IS_RUNNING.
		for (IAlgorithmTuple tuple : tupleList) {
			if (tuple instanceof IFinishAlgorithmTuple) {
				if (((IFinishAlgorithmTuple) tuple).getExitCode() != IAlgorithm.AlgorithmExitCode.IS_RUNNING) {

					semaphore.release();
				}
			}
		}
	}

	public void writeLog(String text) {
		try {
			this.bw.write(text);
			// Flushing each write keeps the file current even if the test stops before closeLog.
			this.bw.flush();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
