package de.welvelia.themis.algorithm.optimization;

import de.welvelia.themis.algorithm.AlgorithmComponent;
import de.welvelia.themis.algorithm.evaluation.EvaluationFunction;
import de.welvelia.themis.algorithm.interfaces.IAlgorithm;
import de.welvelia.themis.algorithm.interfaces.consistency.IConsistencyCheckingFunction;
import de.welvelia.themis.algorithm.interfaces.feasibility.IFeasibilityCheckingFunction;
import de.welvelia.themis.algorithm.interfaces.listener.IAlgorithmStatusListener;
import de.welvelia.themis.algorithm.interfaces.optimisation.ITimetableOptimisationAlgorithm;
import de.welvelia.themis.algorithm.interfaces.struct.result.IConsistencyCheckingFunctionResult;
import de.welvelia.themis.algorithm.interfaces.struct.tuple.IAlgorithmTuple;
import de.welvelia.themis.algorithm.interfaces.struct.tuple.ICancelAlgorithmTuple;
import de.welvelia.themis.algorithm.interfaces.struct.tuple.IFinishAlgorithmTuple;
import de.welvelia.themis.algorithm.numbering.Numberation;
import de.welvelia.themis.algorithm.numbering.NumberationStorage;
import de.welvelia.themis.algorithm.utility.test.ReflectUtils;
import de.welvelia.themis.database.datamanagement.AbstractDBTest;
import de.welvelia.themis.database.datamanagement.Database;
import de.welvelia.themis.database.interfaces.IActivity;
import de.welvelia.themis.database.interfaces.IAppointment;
import de.welvelia.themis.database.interfaces.IDatabase;
import de.welvelia.themis.database.interfaces.IProject;
import de.welvelia.themis.database.interfaces.IRoom;
import de.welvelia.themis.database.interfaces.ITimeslot;
import de.welvelia.themis.database.interfaces.ITimetable;

import java.util.List;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;

public abstract class AbstractOptimizationAlgorithmTest extends AbstractDBTest implements IAlgorithmStatusListener {

	protected IDatabase db;
	protected IProject p;
	protected OptimizationAlgorithmMinimalTestInstance ins;
	/**
	 * Always uses the first optimisation algorithm the component reports; registering the listener
	 * in the constructor ties every test instance to it.
	 */
	protected ITimetableOptimisationAlgorithm optAlg = (ITimetableOptimisationAlgorithm) AlgorithmComponent
			.getInstance().getTimetableOptimisationAlgorithms().toArray()[0];
	protected IFeasibilityCheckingFunction fcf = AlgorithmComponent.getInstance().getFeasibilityChecking();
	private IConsistencyCheckingFunction ccf = AlgorithmComponent.getInstance().getConsistencyChecking();
	private EvaluationFunction ef;
	private Numberation<IActivity> numActivities;
	private NumberationStorage numberationStorage;
	private Numberation<IRoom> numRooms;
	private Numberation<ITimeslot> numTimeslots;
	private Semaphore endSemaphore;

	public AbstractOptimizationAlgorithmTest() {
		ef = (EvaluationFunction) AlgorithmComponent.getInstance().getEvaluationFunction();
		optAlg.addAlgorithmStatusListener(this);
	}

	@After
	public final void afterTest() {
		ReflectUtils.callMethod(Database.class, db, "closeSessionOnly");
	}

	@Before
	public void beforeTest() {
		// In jedem Test setzen wir die Datenbank wieder zurück auf den "factory settings" Zustand
		try {
			// A failed reset is only printed, so the test carries on against whatever data is
			// left.
			cleanDatabase();
		} catch (Exception e) {
			e.printStackTrace();
		}
		db = (Database) ReflectUtils.callMethod(Database.class, null, "getConcreteInstance");
		ReflectUtils.callMethod(Database.class, db, "openSessionOnly");
		ins = new OptimizationAlgorithmMinimalTestInstance(db);
		p = db.loadProject(getID(ins.project));
	}

	public final boolean checkConsistencyTwice(IProject project) throws Exception {
		boolean res1 = ccf.checkConsistency(project);
		IConsistencyCheckingFunctionResult ccfr = ccf.checkConsistencyWithInformations(project);
		if (res1 == ccfr.isConsistent())
			return res1;
		else
			throw new Exception("Die Konsistenzprüfungen liefern nicht den selben Rückgabewert");

	}

	/**
	 * Führt für einen Stundenplan das Bewerten zweimal durch. Einmal gegen das alte, zweimal gegen das neue Interface-Design.
	 * Liefern beide Funktionsaufrufe <b>nicht</b> den selben Wert, so wirft eine Exception.
	 * @param project Das project, mit dessen Aktivitäten der Stundenplan gebildet wird.
	 * @param timetable DER Stundenplan, der bewertet werden soll.
	 * @return Sollten beide Bewertungen den selben Wert ergeben, so wird ebendieser auch zurückgegeben.
	 * @throws Exception
	 */
	public final double evaluateTwice(IProject project, ITimetable timetable) throws Exception {
		// A fresh storage is built on each call so the numberings reflect the project's current
		// activities, rooms and timeslots.
		this.numberationStorage = new NumberationStorage();
		this.numActivities = numberationStorage.getNumberationAndCreateIfNotExists(IActivity.class, this.p.getCourseActivities());
		this.numRooms = numberationStorage.getNumberationAndCreateIfNotExists(IRoom.class, this.p.getRooms());
		this.numTimeslots = numberationStorage.getNumberationAndCreateIfNotExists(ITimeslot.class, this.p.getTimeslots());
		
		double res1 = ef.evaluateAndCreatePenaltyTree(project, timetable).getTotalPenalty();
		double res2 = EvaluationFunction.evaluate(project, mapTimetable(timetable), this.numberationStorage, Integer.MAX_VALUE);
		// The two results are compared with a tolerance of 1e-8 rather than ==, to absorb floating
		// point rounding differences.
		if (Math.abs(res1 - res2) < 0.00000001) {
			return res1;
		} else
			throw new Exception("Die Bewertungsfunktionen liefern nicht den selben Rückgabewert");
	}

	/**
	 * Konvertiert vom Datenbankformat zu einem int[][]
	 */
	private int[][] mapTimetable(ITimetable timetable) {
		// [0] is timeslotZuordnung
		// [1] the roomCoupling
		int size = this.p.getCourseActivities().size();
		int[][] mappedTT = new int[2][size];
		for (IAppointment app : timetable.getAppointments()) {
			// Each activity's index selects the column; its timeslot number goes in row 0 and its
			// room number in row 1. Unscheduled activities keep the default 0.
			mappedTT[0][this.numActivities.getIDAsInt(app.getActivity())] = this.numTimeslots.getIDAsInt(app.getTimeslot());
			mappedTT[1][this.numActivities.getIDAsInt(app.getActivity())] = this.numRooms.getIDAsInt(app.getRoom());
		}
		return mappedTT;
	}

	/**
	 * Wartet dass der Algorithmus in einem gewissen Zeitintervall terminiert
	 * (standardmäßig 30sec). Stoppt er nicht, so wird cancel() darauf
	 * ausgeführt. Ist der Algorithmus dann noch nicht im Hintergrund beendet,
	 * so wird eine Exception geworfen.
	 * 
	 * @param timetable
	 *            Der Stundenplan, der optimiert werden soll.
	 * @return Der veränderte Stundenplan.
	 */
	public ITimetable optimizeTimtable(ITimetable timetable) {
		// The semaphore must exist before start(), because statusHasChanged may release it from
		// the algorithm thread straight away.
		endSemaphore = new Semaphore(0);
		this.optAlg.start(p, timetable);
		try {
			// Waits 30 seconds for a normal finish, then cancels through the first cancel tuple
			// and waits 20 more seconds.
			if (!endSemaphore.tryAcquire(30, TimeUnit.SECONDS)) {
				for (IAlgorithmTuple tuple : optAlg.getStatusTuples().getTuples()) {
					if (tuple instanceof ICancelAlgorithmTuple) {
						((ICancelAlgorithmTuple) tuple).cancel();
						boolean successful = false;
						try {
							successful = endSemaphore.tryAcquire(20, TimeUnit.SECONDS);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						if (!successful)
							throw new RuntimeException("\nNach dem Abbruch per Cancel lief der Algorithmus nach 20 Sekunden noch immer.");
						// If no cancel tuple exists, the timeout passes silently and the latest
						// timetable is returned anyway.
						break;
					}
				}
			}
		} catch (InterruptedException e) {
			return null;
		}
		// Den neusten Stundenplan suchen
		int max = 0;
		ITimetable temp = null;
		// The newest timetable is the one with the highest number; numbers of 0 or less are never
		// chosen, which leads to the exception below.
		for (ITimetable tt : this.p.getTimetables()) {
			if (tt.getNumber() > max) {
				max = tt.getNumber();
				temp = tt;
			}
		}

		if (temp == null)
			throw new RuntimeException("Timetable war null => Programmierfehler.");

		return temp;
	}

	@Override
	/**
	 * Benachichtigt ein richtig gesetzter Semaphor darüber, dass der Algorithmus gestoppt hat
	 */
	public void statusHasChanged(IAlgorithm algortihm) {
		List<IAlgorithmTuple> tupleList = algortihm.getStatusTuples().getTuples();
		for (IAlgorithmTuple tuple : tupleList) {
			if (tuple instanceof IFinishAlgorithmTuple) {
				// Every finish tuple with a non-running exit code releases one permit, so one
				// status change can release several.
				if ((((IFinishAlgorithmTuple) tuple).getExitCode() != IAlgorithm.AlgorithmExitCode.IS_RUNNING))
					endSemaphore.release();
			}
		}
	}
}
