/*
 * Base for JUnit tests that run two feasibility checks on the same timetable and compare them.
 * Before each test the database is cleaned, a session is opened, a fresh
 * FeasibilityTestInstanceMinimal is built and its project is reloaded through db. After each test
 * that session is closed, so every test starts from rebuilt data. checkFeasibilityFunctions runs
 * the full checking function, rebuilds the timetable as index arrays for the static checkValidity,
 * and compares both results with the caller's expectations. Subclasses change ins.timetable,
 * either directly or through changeOnlyRoom and changeOnlyTimeslot, before they call it.
 */
package de.welvelia.themis.algorithm.feasibility.fcftest;

import de.welvelia.themis.algorithm.AlgorithmComponent;
import de.welvelia.themis.algorithm.feasibility.FeasibilityCheckingFunction;
import de.welvelia.themis.algorithm.interfaces.feasibility.IFeasibilityCheckingFunction;
import de.welvelia.themis.algorithm.interfaces.struct.result.IFeasibilityCheckingFunctionResult;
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

import org.junit.After;
import org.junit.Before;

public abstract class AbstractFeasibilityTest extends AbstractDBTest {

    protected IDatabase db;
    /**
     * Taken from the AlgorithmComponent singleton when the field initializer runs, which is before
     * beforeTest.
     */
    protected IFeasibilityCheckingFunction fcf = AlgorithmComponent.getInstance().getFeasibilityChecking();
    protected FeasibilityTestInstanceMinimal ins;
    /**
     * Loaded through db by the ID of ins.project and passed to both checks.
     */
    protected IProject project;

    @After
    public final void afterTest() {
        // Closes the session that beforeTest opened on the same Database object; the method is
        // called by name through reflection.
        ReflectUtils.callMethod(Database.class, db, "closeSessionOnly");
    }

    @Before
    public final void beforeTest() {
        try {
            // A failure here is only printed, so the test goes on with whatever data remains.
            cleanDatabase();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // getConcreteInstance is called through reflection with null as the target object.
        db = (Database) ReflectUtils.callMethod(Database.class, null, "getConcreteInstance");
        ReflectUtils.callMethod(Database.class, db, "openSessionOnly");

        ins = new FeasibilityTestInstanceMinimal(db);

        project = db.loadProject(getID(ins.project));
    }

    /**
     * Returns true when both checks agree and every expectation matches, and false when they agree
     * but some expectation differs. It throws FeasibilityCheckException when the checks disagree
     * on validity or on the number of validity violations. The expected array is compared element
     * by element with the per-constraint counts, and its sum is compared with the total count.
     */
    public final boolean checkFeasibilityFunctions(
            ITimetable timetable,
            int[] numberOfExpectedViolationsPerConstraint,
            boolean expectedToBeComplete,
            boolean expectedToBeValid,
            int bound
    ) throws FeasibilityCheckException {

        IFeasibilityCheckingFunctionResult fcfr = fcf.checkFeasibilityWithInformations(project, timetable);

        // feasibility function results
        boolean resFeasibilityFunctionIsComplete = fcfr.isComplete();
        boolean resFeasibilityFunctionIsValid = fcfr.isValid();
        int resFeasibilityFunctionNumOfTotalViolations = fcfr.getTotalNumberOfConstraintViolations();
        int resFeasibilityFunctionNumOfValidityViolations  = fcfr.getNumberOfValidityConstraintViolations();
        int[] resFeasibilityFunctionNumberOfViolationsPerConstraint = fcfr.getSingleNumberOfConstraintViolations();

        // validity function results
        Collection<? extends IActivity> activities = project.getCourseActivities();
        // One fresh storage numbers activities, rooms and timeslots, and the same storage goes to
        // checkValidity together with the array built from those numbers.
        NumberationStorage numberationStorage = new NumberationStorage();
        Numberation<IActivity> noActivities = numberationStorage.getNumberationAndCreateIfNotExists(IActivity.class, activities);
        Numberation<IRoom> noRooms = numberationStorage.getNumberationAndCreateIfNotExists(IRoom.class, project.getRooms());
        Numberation<ITimeslot> noTimeslots = numberationStorage.getNumberationAndCreateIfNotExists(ITimeslot.class, project.getTimeslots());
        // Row 0 holds each activity's timeslot number and row 1 its room number, indexed by the
        // activity's number from noActivities, so those numbers must stay below activities.size().
        // An unscheduled activity keeps -1 and -2. An appointment without a room gets its timeslot
        // in row 0 but leaves -2 in row 1.
        int[][] arrayTimetable = new int[2][activities.size()];

        Arrays.fill(arrayTimetable[0], -1);
        Arrays.fill(arrayTimetable[1], -2);
        for (IAppointment appointment : timetable.getAppointments()) {
            int acID = noActivities.getIDAsInt(appointment.getActivity());
            arrayTimetable[0][acID] = noTimeslots.getIDAsInt(appointment.getTimeslot());

            if(appointment.getRoom() != null) {
                arrayTimetable[1][acID] = noRooms.getIDAsInt(appointment.getRoom());
            }
        }
        // bound is passed on unchanged. In the subclasses it is the expected total minus one, but
        // never below 0: for example 17 for 18 expected violations, or 0 for 1 or for none.
        int resValidityFunctionNumOfValidityViolations = FeasibilityCheckingFunction.checkValidity(project, arrayTimetable, numberationStorage, bound);
        boolean resValidityFunctionIsValid = (resValidityFunctionNumOfValidityViolations == 0);

        // summarize expected violations
        int sumOfExpectedConstraintViolations = 0;
        for (int i = 0; i < numberOfExpectedViolationsPerConstraint.length; i++) {
            sumOfExpectedConstraintViolations += numberOfExpectedViolationsPerConstraint[i];
        }

        // check if the result of the fcf equals the result of the vf and if that matches the expected result
        if ((resFeasibilityFunctionIsValid != resValidityFunctionIsValid)
            || !(resFeasibilityFunctionNumOfValidityViolations == resValidityFunctionNumOfValidityViolations)) {

            throw new FeasibilityCheckException();
        } else if ((resFeasibilityFunctionIsValid != expectedToBeValid)
            || (resFeasibilityFunctionIsComplete != expectedToBeComplete)
            || !Arrays.equals(numberOfExpectedViolationsPerConstraint, resFeasibilityFunctionNumberOfViolationsPerConstraint)
            || (sumOfExpectedConstraintViolations != resFeasibilityFunctionNumOfTotalViolations)) {

            // for debugging
            System.out.println("FF, isComplete: " + resFeasibilityFunctionIsComplete);
            System.out.println("FF, isValid: " + resFeasibilityFunctionIsValid);
            System.out.println("VF, isValid: " + resValidityFunctionIsValid);
            System.out.println("\n" + fcfr.getCompletenessViolationsAsStrings());
            System.out.println("\n" + fcfr.getValidityViolationsAsStrings());
            System.out.println("\n" + Arrays.toString(fcfr.getSingleNumberOfConstraintViolations()));
            return false;
        } else {

            return true;
        }
    }

    /**
     * Deletes the appointment of roomToChangeActivity and creates a new one in ins.timetable with
     * its old timeslot and the room of roomToUseActivity's appointment. Both activities need an
     * appointment.
     */
    protected void changeOnlyRoom(IActivity roomToUseActivity, IActivity roomToChangeActivity) {
        IAppointment appointment = ins.timetable.getAppointment(roomToChangeActivity);
        ITimeslot ts = appointment.getTimeslot();
        appointment.delete();

        db.createAppointment(ins.timetable, roomToChangeActivity, ins.timetable.getAppointment(roomToUseActivity).getRoom(), ts);
    }

    /**
     * Works like changeOnlyRoom, but keeps the room and takes the timeslot from
     * timelostToUseActivity's appointment.
     */
    protected void changeOnlyTimeslot(IActivity timelostToUseActivity, IActivity timeslotToChangeActivity) {
        IAppointment appointment = ins.timetable.getAppointment(timeslotToChangeActivity);
        IRoom r = appointment.getRoom();
        appointment.delete();

        db.createAppointment(ins.timetable, timeslotToChangeActivity, r, ins.timetable.getAppointment(timelostToUseActivity).getTimeslot());
    }

    /**
     * Signals that the two checks disagreed; the subclasses turn it into Assert.fail.
     */
    protected static final class FeasibilityCheckException extends Exception {

        private static final long serialVersionUID = 1017860396305007577L;
    }
}
