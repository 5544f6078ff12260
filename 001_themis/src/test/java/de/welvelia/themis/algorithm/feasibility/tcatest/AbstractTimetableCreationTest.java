/*
 * Runs the timetable creation algorithm against a freshly built test database and checks the plan
 * it produces. beforeTest cleans the database, opens a session, builds a
 * TimetableCreationTestInstanceMinimal and reloads its project, and afterTest clears the
 * algorithm's listeners and closes the session. startTimetableCreationAlgorithmAndWait starts the
 * algorithm on a new empty timetable and blocks on a semaphore that statusHasChanged releases when
 * a finish status arrives. It then stores a project timetable in ins.timetable.
 * checkFeasibilityFunctionsAndDeleteTimetable compares the feasibility function's report with a
 * separate validity check and with the caller's expectations, and subclasses edit the instance
 * between runs to build each scenario.
 */
package de.welvelia.themis.algorithm.feasibility.tcatest;

import de.welvelia.themis.algorithm.AlgorithmComponent;
import de.welvelia.themis.algorithm.abstracts.AbstractAlgorithm;
import de.welvelia.themis.algorithm.feasibility.FeasibilityCheckingFunction;
import de.welvelia.themis.algorithm.interfaces.IAlgorithm;
import de.welvelia.themis.algorithm.interfaces.feasibility.IFeasibilityCheckingFunction;
import de.welvelia.themis.algorithm.interfaces.feasibility.ITimetableExtensionAlgorithm;
import de.welvelia.themis.algorithm.interfaces.listener.IAlgorithmStatusListener;
import de.welvelia.themis.algorithm.interfaces.struct.result.IFeasibilityCheckingFunctionResult;
import de.welvelia.themis.algorithm.interfaces.struct.tuple.IAlgorithmTuple;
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

import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.Semaphore;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;

public abstract class AbstractTimetableCreationTest extends AbstractDBTest implements IAlgorithmStatusListener {
	/**
	 * Thrown when the feasibility function and the separate validity check disagree on one plan; a
	 * plan that only misses the expected counts gives false instead.
	 */
	protected static final class FeasibilityCheckException extends Exception {
		private static final long serialVersionUID = 1017860396305007577L;
	}

	protected IDatabase db;

	protected IFeasibilityCheckingFunction fcf = AlgorithmComponent.getInstance().getFeasibilityChecking();
	protected TimetableCreationTestInstanceMinimal ins;
	protected IProject project;
	/**
	 * Starts with no permits, set in the constructor, so the first acquire in
	 * startTimetableCreationAlgorithmAndWait blocks until statusHasChanged releases a permit.
	 */
	private Semaphore semaphore;
	/**
	 * Comes from the AlgorithmComponent singleton, so every test instance shares this algorithm
	 * object and its listener list.
	 */
	protected ITimetableExtensionAlgorithm tca = (ITimetableExtensionAlgorithm) AlgorithmComponent.getInstance()
			.getTimetableExtensionAlgorithms().get(0);

	public AbstractTimetableCreationTest() {
		semaphore = new Semaphore(0);
	}

	@AfterClass
	public static void after() {
	}

	@After
	public final void afterTest() {
		// Replaces statusListeners on the shared algorithm with an empty list, so this instance,
		// added in beforeTest, is not notified by later tests' runs.
		ReflectUtils.setDeclaredField(AbstractAlgorithm.class, AlgorithmComponent.getInstance()
				.getTimetableExtensionAlgorithms().get(0), "statusListeners", new LinkedList<>());
		ReflectUtils.callMethod(Database.class, db, "closeSessionOnly");
	}

	@Before
	public final void beforeTest() {
		// Must happen before any startTimetableCreationAlgorithmAndWait call, since only this
		// listener releases the semaphore that call waits on.
		tca.addAlgorithmStatusListener(this);
		try {
			// Failures while cleaning are only printed, so setup goes on with whatever data
			// remains.
			cleanDatabase();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		// The concrete Database is fetched and its session opened by reflection before the test
		// instance is built on it; afterTest closes this session.
		db = (Database) ReflectUtils.callMethod(Database.class, null, "getConcreteInstance");
		ReflectUtils.callMethod(Database.class, db, "openSessionOnly");
		ins = new TimetableCreationTestInstanceMinimal(db);
		project = db.loadProject(getID(ins.project));
	}

	/**
	 * Returns true and deletes ins.timetable only if the feasibility result's validity and
	 * completeness match the flags, its per-constraint array equals the expected array element by
	 * element (so lengths must match too), and the expected values sum to its reported total;
	 * otherwise it prints diagnostics and keeps the plan.
	 */
	public final boolean checkFeasibilityFunctionsAndDeleteTimetable(ITimetable timetable,
			int[] numberOfExpectedViolationsPerConstraint, boolean expectedToBeComplete, boolean expectedToBeValid)
			throws FeasibilityCheckException {

		IFeasibilityCheckingFunctionResult fcfr = fcf.checkFeasibilityWithInformations(project, timetable);
		boolean resFeasibilityFunctionIsComplete = fcfr.isComplete();
		boolean resFeasibilityFunctionIsValid = fcfr.isValid();
		int resFeasibilityFunctionNumOfTotalViolations = fcfr.getTotalNumberOfConstraintViolations();
		int resFeasibilityFunctionNumOfValidityViolations = fcfr.getNumberOfValidityConstraintViolations();
		int[] resFeasibilityFunctionNumberOfViolationsPerConstraint = fcfr.getSingleNumberOfConstraintViolations();

		// Plan als Array (Timeslot-IDs, Raum-IDs) fuer die Gueltigkeitspruefung
		Collection<? extends IActivity> activities = project.getCourseActivities();
		NumberationStorage numberationStorage = new NumberationStorage();
		Numberation<IActivity> noActivities = numberationStorage.getNumberationAndCreateIfNotExists(IActivity.class,
				activities);
		Numberation<IRoom> noRooms = numberationStorage.getNumberationAndCreateIfNotExists(IRoom.class,
				project.getRooms());
		Numberation<ITimeslot> noTimeslots = numberationStorage.getNumberationAndCreateIfNotExists(ITimeslot.class,
				project.getTimeslots());
		// Array form of the plan: row 0 holds each activity's timeslot number, with -1 for
		// unscheduled, and row 1 its room number, with -2 for none. For example, an activity
		// numbered 1 placed in the timeslot numbered 4 without a room gives column 1 = (4, -2).
		int[][] arrayTimetable = new int[2][activities.size()];
		Arrays.fill(arrayTimetable[0], -1);
		Arrays.fill(arrayTimetable[1], -2);
		for (IAppointment appointment : timetable.getAppointments()) {
			// The activity numbering built above supplies the column index, so all three
			// numberings must come from the same storage that checkValidity receives.
			int acID = noActivities.getIDAsInt(appointment.getActivity());
			arrayTimetable[0][acID] = noTimeslots.getIDAsInt(appointment.getTimeslot());
			// Appointments without a room keep the -2 filled in above.
			if (appointment.getRoom() != null)
				arrayTimetable[1][acID] = noRooms.getIDAsInt(appointment.getRoom());
		}

		// The same plan is checked again by the static checkValidity on the array form, which
		// returns a count of validity violations.
		int resValidityFunctionNumOfValidityViolations = FeasibilityCheckingFunction.checkValidity(project,
				arrayTimetable, numberationStorage, Integer.MAX_VALUE);
		boolean resValidityFunctionIsValid = (resValidityFunctionNumOfValidityViolations == 0);

		int sumOfExpectedConstraintViolations = 0;
		for (int i = 0; i < numberOfExpectedViolationsPerConstraint.length; i++)
			sumOfExpectedConstraintViolations += numberOfExpectedViolationsPerConstraint[i];

		// A disagreement between the two checks is raised as an exception before the expectations
		// are looked at.
		if (resFeasibilityFunctionIsValid != resValidityFunctionIsValid
				|| resFeasibilityFunctionNumOfValidityViolations != resValidityFunctionNumOfValidityViolations) {
			throw new FeasibilityCheckException();
		} else if (resFeasibilityFunctionIsValid != expectedToBeValid
				|| resFeasibilityFunctionIsComplete != expectedToBeComplete
				|| !Arrays.equals(numberOfExpectedViolationsPerConstraint,
						resFeasibilityFunctionNumberOfViolationsPerConstraint)
				|| sumOfExpectedConstraintViolations != resFeasibilityFunctionNumOfTotalViolations) {
			// Diagnostics go to standard output and the timetable is not deleted, so it stays in
			// the project.
			System.out.println("FF, isComplete: " + resFeasibilityFunctionIsComplete);
			System.out.println("FF, isValid: " + resFeasibilityFunctionIsValid);
			System.out.println("VF, isValid: " + resValidityFunctionIsValid);
			System.out.println("\n" + fcfr.getCompletenessViolationsAsStrings());
			System.out.println("\n" + fcfr.getValidityViolationsAsStrings());
			System.out.println("\n" + Arrays.toString(fcfr.getSingleNumberOfConstraintViolations()));
			return false;
		} else {
			deleteTimetable();
			return true;
		}
	}

	/**
	 * Starts the algorithm on a newly created timetable and blocks until a finish status releases
	 * the semaphore. It then stores the first element of project.getTimetables() in ins.timetable,
	 * or null when the project has none.
	 */
	public void startTimetableCreationAlgorithmAndWait() {
		tca.start(project, db.createTimetable(project, "EMPTY TIMETABLE"));
		semaphore.acquireUninterruptibly();

		Collection<? extends ITimetable> timetables = project.getTimetables();
		ins.timetable = timetables.isEmpty() ? null : timetables.toArray(new ITimetable[0])[0];
	}

	@Override
	public void statusHasChanged(IAlgorithm algorithm) {
		List<IAlgorithmTuple> tupleList = algorithm.getStatusTuples().getTuples();

		for (IAlgorithmTuple tuple : tupleList) {
			if (tuple instanceof IFinishAlgorithmTuple) {
				if (((IFinishAlgorithmTuple) tuple).getExitCode() != IAlgorithm.AlgorithmExitCode.IS_RUNNING)
					semaphore.release();
			}
		}
	}

	private void deleteTimetable() {
		ins.timetable.delete();
	}

	/**
	 * Re-edits the activity with all of its current values except the locked room, which is set to
	 * null; makeRoomLocked below passes the given room in that position instead.
	 */
	protected void deleteRoomLocked(IActivity activity) {
		activity.edit(activity.getNumber(), activity.getFollowsTo(), activity.getResourcesNeeded(),
				activity.getResourcesForbidden(), null, activity.getRoomsDesired(), activity.getRoomsForbidden(),
				activity.getTeachers());
	}

	protected void makeRoomLocked(IActivity activity, IRoom room) {
		activity.edit(activity.getNumber(), activity.getFollowsTo(), activity.getResourcesNeeded(),
				activity.getResourcesForbidden(), room, activity.getRoomsDesired(), activity.getRoomsForbidden(),
				activity.getTeachers());
	}
}
