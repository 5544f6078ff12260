/*
 * Base class for evaluation-function tests. It gives each test a cleaned database with an open
 * session, plus helpers that run two code paths and demand equal results. checkConsistencyTwice
 * compares the plain and the detailed consistency check. evaluateTwice compares the penalty-tree
 * evaluation with the static array-based evaluation, building numberings that mapTimetable uses to
 * turn a timetable into an int matrix. muteEverythingBut sets the configuration weights so that
 * one named part of the evaluation counts.
 */
package de.welvelia.themis.algorithm.evaluation;

import de.welvelia.themis.algorithm.AlgorithmComponent;
import de.welvelia.themis.algorithm.interfaces.consistency.IConsistencyCheckingFunction;
import de.welvelia.themis.algorithm.interfaces.feasibility.IFeasibilityCheckingFunction;
import de.welvelia.themis.algorithm.interfaces.struct.result.IConsistencyCheckingFunctionResult;
import de.welvelia.themis.algorithm.interfaces.struct.tuple.IAlgorithmTuple;
import de.welvelia.themis.algorithm.interfaces.struct.tuple.IContainerAlgorithmTuple;
import de.welvelia.themis.algorithm.numbering.Numberation;
import de.welvelia.themis.algorithm.numbering.NumberationStorage;
import de.welvelia.themis.algorithm.struct.tuple.DoubleAlgorithmTuple;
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

import java.util.HashSet;
import java.util.Set;

import org.junit.After;
import org.junit.Before;

public abstract class AbstractEvaluationFunctionTest extends AbstractDBTest {

	private IConsistencyCheckingFunction ccf = AlgorithmComponent.getInstance().getConsistencyChecking();
	private EvaluationFunction ef;
	/**
	 * Set afresh by each evaluateTwice call and read by mapTimetable, so mapTimetable only works
	 * after evaluateTwice has built them.
	 */
	private Numberation<IActivity> numActivities;
	private Numberation<IRoom> numRooms;
	private Numberation<ITimeslot> numTimeslots;
	private NumberationStorage numberationStorage;

	protected IDatabase db;
	/**
	 * Read by evaluateTwice and mapTimetable for course activities, rooms and timeslots, whatever
	 * project is passed in, so it must be set before those run.
	 */
	protected IProject p;
	protected IFeasibilityCheckingFunction fcf = AlgorithmComponent.getInstance().getFeasibilityChecking();

	public AbstractEvaluationFunctionTest() {
		// The cast throws ClassCastException if the component returns another implementation.
		ef = (EvaluationFunction) AlgorithmComponent.getInstance().getEvaluationFunction();
	}

	@After
	public final void afterTest() {
		// Calls Database's closeSessionOnly by name through reflection, ending the session opened
		// in beforeTest.
		ReflectUtils.callMethod(Database.class, db, "closeSessionOnly");
	}

	@Before
	public void beforeTest() {
		try {
			// Cleaning errors are only printed, so the test still runs against whatever data
			// remains.
			AbstractDBTest.cleanDatabase();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The static method is called reflectively with a null target, and the session is opened
		// only after the instance is obtained.
		db = (Database) ReflectUtils.callMethod(Database.class, null, "getConcreteInstance");
		ReflectUtils.callMethod(Database.class, db, "openSessionOnly");
	}

	/**
	 * Startet die ccf und prüft, ob diese und checkConsistencyWithInformations
	 * den selben Rückgabewert haben.
	 * 
	 * @return Den Rückgabewert der Konsistenzprüfungs-Funktionen, falls diese
	 *         übereinstimmen.
	 * @throws Exception
	 *             Bei unterschiedlichen Rückgabewerten.
	 */
	public final boolean checkConsistencyTwice(IProject project) throws Exception {
		boolean res1 = ccf.checkConsistency(project);
		IConsistencyCheckingFunctionResult ccfr = ccf.checkConsistencyWithInformations(project);
		// The shared value is returned, so a caller sees an exception only when the two forms
		// disagree.
		if(res1 == ccfr.isConsistent()){
			return res1;	
		} else {
			throw new Exception("Die Konsistenzprüfungen liefern nicht den selben Rückgabewert");
		}
	}
	
	
	/**
	 * Bewertet einen Stundenplan einmal mit evaluateAndCreatePenaltyTree und
	 * einmal mit evaluate.
	 * 
	 * @param timetable
	 *            Der Stundenplan.
	 * @return Die Bewertung der beiden Funktionen.
	 * @throws Exception
	 *             Bei unterschiedlichen Rückgabewerten der beiden Funktionen.
	 */
	public final double evaluateTwice(IProject project, ITimetable timetable) throws Exception {
		// A new storage on each call rebuilds the numberings from the current project, so changes
		// made since the last call are included.
		numberationStorage = new NumberationStorage();
		numActivities = numberationStorage.getNumberationAndCreateIfNotExists(IActivity.class, p.getCourseActivities());
		numRooms = numberationStorage.getNumberationAndCreateIfNotExists(IRoom.class, p.getRooms());
		numTimeslots = numberationStorage.getNumberationAndCreateIfNotExists(ITimeslot.class, p.getTimeslots());
		
		double res1 = ef.evaluateAndCreatePenaltyTree(project, timetable).getTotalPenalty();
		// The static form gets the int matrix built from these same numberings, with
		// Integer.MAX_VALUE as its last argument.
		double res2 = EvaluationFunction.evaluate(project, mapTimetable(timetable), numberationStorage, Integer.MAX_VALUE);

		// Allows for floating-point differences: totals 2.5 and 2.5000000001 differ by 1e-10 and
		// are accepted, while a gap of 1e-6 throws.
		if (Math.abs(res1 - res2) < 1e-9) {
			return res1;
		} else {
			throw new Exception("Die Bewertungsfunktionen liefern nicht den selben Rückgabewert");
		}
	}

	/**
	 * Builds a 2 x n matrix, where n is the number of course activities. Row 0 holds the timeslot
	 * ID and row 1 the room ID, indexed by activity ID, so activity IDs must lie in 0..n-1.
	 * Example: with n = 3 and one appointment for activity ID 1 at timeslot ID 4, room ID 0,
	 * column 1 becomes 4 and 0, and columns 0 and 2 become -1 and -2.
	 */
	private int[][] mapTimetable(ITimetable timetable) {
		int size = p.getCourseActivities().size();
		int[][] mappedTT = new int[2][size];

		// A copy, so removing scheduled activities leaves the project's collection alone. Whatever
		// remains after the loop was not scheduled.
		Set<IActivity> activities = new HashSet<IActivity>(p.getCourseActivities());

		for (IAppointment app : timetable.getAppointments()) {
			activities.remove(app.getActivity());
			mappedTT[0][numActivities.getIDAsInt(app.getActivity())] = numTimeslots.getIDAsInt(app.getTimeslot());
			mappedTT[1][numActivities.getIDAsInt(app.getActivity())] = numRooms.getIDAsInt(app.getRoom());
		}

		// Unscheduled activities get -1 as the timeslot and -2 as the room.
		for (IActivity ac : activities) {
			mappedTT[0][numActivities.getIDAsInt(ac)] = -1;
			mappedTT[1][numActivities.getIDAsInt(ac)] = -2;
		}

		return mappedTT;
	}

	/**
	 * Stellt alle Gewichte auf 0 (stumm) bis auf das Gewicht des
	 * übergebenen Funktionsnames, was auf 1 gestellt wird.
	 */
	protected void muteEverythingBut(String name) {
		// Only container tuples are touched. Inside the one whose description equals name, every
		// double tuple is forced to 1.0; inside every other container, to 0.0. Non-double tuples
		// and top-level tuples that are not containers keep their values.
		for (IAlgorithmTuple tuple1 : ef.getConfigurationTuples().getTuples()) {
			if (tuple1 instanceof IContainerAlgorithmTuple) {
				if (!((IContainerAlgorithmTuple) tuple1).getDescription().equals(name)) {
					for (IAlgorithmTuple tuple2 : ((IContainerAlgorithmTuple) tuple1).getTuples()) {
						if (tuple2 instanceof DoubleAlgorithmTuple) {
							((DoubleAlgorithmTuple) tuple2).setValueForced(0.0);
						}
					}
				} else {
					for (IAlgorithmTuple tuple2 : ((IContainerAlgorithmTuple) tuple1).getTuples()) {
						if (tuple2 instanceof DoubleAlgorithmTuple) {
							((DoubleAlgorithmTuple) tuple2).setValueForced(1.0);
						}
					}
				}
			}
		}
	}

}
