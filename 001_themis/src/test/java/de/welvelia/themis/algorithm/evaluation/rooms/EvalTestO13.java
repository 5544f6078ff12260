package de.welvelia.themis.algorithm.evaluation.rooms;

import de.welvelia.themis.algorithm.evaluation.AbstractEvaluationFunctionTest;
import de.welvelia.themis.algorithm.localisation.Messages;
import de.welvelia.themis.database.interfaces.IActivity;
import de.welvelia.themis.database.interfaces.ITeacher;
import de.welvelia.themis.database.interfaces.ITimetable;
import de.welvelia.themis.database.interfaces.ITutorial;

import java.util.HashSet;
import java.util.Set;

import junit.framework.Assert;

import org.junit.Before;
import org.junit.Test;

/**
 * Checks the room evaluation function's spread value on the minimal instance, with every other
 * evaluation function muted.
 */
public class EvalTestO13 extends AbstractEvaluationFunctionTest {

	/**
	 * Database instance, regarding evaluation for room assignment
	 */
	protected EvalFuncRoomsMinimalTestInstance ins;

	@Override
	@Before
	public void beforeTest() {
		// The base setup has to run first because it supplies db, which the instance constructor
		// uses.
		super.beforeTest();
		
		// create instance and create/fill a complete timetable
		ins = new EvalFuncRoomsMinimalTestInstance(db);

		// reload project to ensure proper function

		p = db.loadProject(getID(ins.project));

	}

	/**
	 * Tests function: Variance differences holding on project level
	 */
	@Test
	public final void O13Test1() {

		// set master data for tests
		// set test master data: room capacities
		ins.r1.edit(ins.r1.getName(), 0, 20, ins.r1.getTimeslotsAvailable(), ins.r1.getResources());
		// Here the third room argument differs per room (20, 10, 15), and the second is 0 for all.
		ins.r2.edit(ins.r2.getName(), 0, 10, ins.r2.getTimeslotsAvailable(), ins.r2.getResources());
		ins.r3.edit(ins.r3.getName(), 0, 15, ins.r3.getTimeslotsAvailable(), ins.r3.getResources());

		// check consistency
		try {
			// An exception here is only printed, so a throwing consistency check does not fail the
			// test. Only a false result does.
			Assert.assertTrue("Konsistenz der Stammdaten verletzt", checkConsistencyTwice(ins.project));
		} catch (Exception e1) {
			e1.printStackTrace();
		}

		// create a fitting timetable with a feasible solution
		ITimetable tt = db.createTimetable(ins.project, "TT");
		// Uses the same room and timeslot assignment as the O12 tests.
		db.createAppointment(tt, ins.al1, ins.r1, ins.ts11);
		db.createAppointment(tt, ins.ae11, ins.r2, ins.ts12);
		db.createAppointment(tt, ins.al2, ins.r2, ins.ts21);
		db.createAppointment(tt, ins.ae21, ins.r3, ins.ts22);

		// test, if timetable is feasible
		Assert.assertTrue("Stundenplan ist unzulässig", fcf.checkFeasibilityWithInformations(ins.project, tt).isFeasible());

		// mutes everything but the function to be evaluated
		muteEverythingBut(Messages.getString("EvaluationFunction.shortRoomsContainerTuple"));

		// standard deviation: sqrt(mean of squares - square of mean)
		double expectedResult = Math.sqrt(31.25 - Math.pow(3.75, 2));
		// Worked number: sqrt(31.25 - 3.75^2) = sqrt(31.25 - 14.0625) = sqrt(17.1875), about
		// 4.146.
		double evalResult = 0;
		try {
			evalResult = evaluateTwice(ins.project, tt);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// The comparison is exact, so the expected value has to match the computed double bit for
		// bit.
		Assert.assertTrue("Erwarteter Strafwert stimmt nicht mit Ergebnis überein (erwartet: " + expectedResult
				+ ", erhalten: " + evalResult + ")", Double.compare(expectedResult, evalResult) == 0);

	}
	
	/**
	 * Tests function: Variance differences holding on project level
	 */
	@Test
	public final void O13Test2() {

		// add tutorial
		ITutorial tut1 = db.createTutorial(1, ins.m1);
		// Keeps the tutorial's number and blocks and sets the third argument to 5.
		tut1.edit(tut1.getNumber(), tut1.getBlocks(), 5);
		// add teacher to tutorial
		Set<ITeacher> teachers = new HashSet<ITeacher>();
		teachers.add(ins.teach1);
		// Assumes the new tutorial already has at least one activity. Otherwise toArray()[0]
		// throws.
		IActivity atut1 = (IActivity) tut1.getActivities().toArray()[0];
		atut1.edit(atut1.getNumber(), atut1.getFollowsTo(), atut1.getResourcesNeeded(), atut1.getResourcesForbidden(),
				atut1.getRoomLocked(), atut1.getRoomsDesired(), atut1.getRoomsForbidden(), teachers);

		// set master data for tests
		// set test master data: room capacities
		ins.r1.edit(ins.r1.getName(), 0, 20, ins.r1.getTimeslotsAvailable(), ins.r1.getResources());
		ins.r2.edit(ins.r2.getName(), 0, 10, ins.r2.getTimeslotsAvailable(), ins.r2.getResources());
		ins.r3.edit(ins.r3.getName(), 0, 15, ins.r3.getTimeslotsAvailable(), ins.r3.getResources());

		// check consistency
		try {
			Assert.assertTrue("Konsistenz der Stammdaten verletzt", checkConsistencyTwice(ins.project));
		} catch (Exception e1) {
			e1.printStackTrace();
		}

		// create a fitting timetable with a feasible solution
		ITimetable tt = db.createTimetable(ins.project, "TT");
		db.createAppointment(tt, ins.al1, ins.r1, ins.ts11);
		db.createAppointment(tt, ins.ae11, ins.r2, ins.ts12);
		db.createAppointment(tt, ins.al2, ins.r2, ins.ts21);
		db.createAppointment(tt, ins.ae21, ins.r3, ins.ts22);
		// The tutorial uses r3 in ts23, so it does not clash with ae21 in r3 at ts22.
		db.createAppointment(tt, atut1, ins.r3, ins.ts23);

		// test, if timetable is feasible
		Assert.assertTrue("Stundenplan ist unzulässig", fcf.checkFeasibilityWithInformations(ins.project, tt).isFeasible());

		// mutes everything but the function to be evaluated
		muteEverythingBut(Messages.getString("EvaluationFunction.shortRoomsContainerTuple"));

		// standard deviation: sqrt(mean of squares - square of mean)
		double expectedResult = Math.sqrt(31.25 - Math.pow(3.75, 2));
		// The expected value is the same as in O13Test1, so the extra tutorial appointment must
		// leave the result unchanged.
		double evalResult = 0;
		try {
			evalResult = evaluateTwice(ins.project, tt);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// The comparison is exact, so any rounding difference makes this assertion fail.
		Assert.assertTrue("Erwarteter Strafwert stimmt nicht mit Ergebnis überein (erwartet: " + expectedResult
				+ ", erhalten: " + evalResult + ")", Double.compare(expectedResult, evalResult) == 0);

	}

}
