package de.welvelia.themis.algorithm.evaluation.rooms;

import de.welvelia.themis.algorithm.evaluation.AbstractEvaluationFunctionTest;
import de.welvelia.themis.algorithm.localisation.Messages;
import de.welvelia.themis.database.interfaces.ITimetable;

import junit.framework.Assert;

import org.junit.Before;
import org.junit.Test;

/**
 * Checks the room evaluation function on the minimal instance, with every other evaluation
 * function muted.
 */
public class EvalTestO12 extends AbstractEvaluationFunctionTest {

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
	 * Tests function: Room differences holding on course level
	 */
	@Test
	public final void O12Test1() {

		// set master data for tests
		// set test master data: room capacities
		ins.r1.edit(ins.r1.getName(), 3, 20, ins.r1.getTimeslotsAvailable(), ins.r1.getResources());
		// This test and O12Test2 differ only in r2's second capacity value (8 here, 0 there).
		// Their expected results are 19.0 and 3.0.
		ins.r2.edit(ins.r2.getName(), 8, 20, ins.r2.getTimeslotsAvailable(), ins.r2.getResources());
		ins.r3.edit(ins.r3.getName(), 0, 20, ins.r3.getTimeslotsAvailable(), ins.r3.getResources());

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
		// The four activities go to distinct timeslots, so no room or teacher is double-booked.
		db.createAppointment(tt, ins.al1, ins.r1, ins.ts11);
		db.createAppointment(tt, ins.ae11, ins.r2, ins.ts12);
		db.createAppointment(tt, ins.al2, ins.r2, ins.ts21);
		db.createAppointment(tt, ins.ae21, ins.r3, ins.ts22);

		// test, if timetable is feasible
		Assert.assertTrue("Stundenplan ist unzulässig", fcf.checkFeasibilityWithInformations(ins.project, tt).isFeasible());

		// mutes everything but the function to be evaluated
		muteEverythingBut(Messages.getString("EvaluationFunction.shortRoomsContainerTuple"));

		double expectedResult = 19.0;
		double evalResult = 0;
		try {
			// If evaluation throws, evalResult stays 0 and the test fails on the assertion below.
			evalResult = evaluateTwice(ins.project, tt);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Double.compare demands exact equality, so there is no tolerance for rounding.
		Assert.assertTrue("Erwarteter Strafwert stimmt nicht mit Ergebnis überein (erwartet: " + expectedResult
				+ ", erhalten: " + evalResult + ")", Double.compare(expectedResult, evalResult) == 0);

	}

	/**
	 * Tests function: Room differences holding on course level
	 */
	@Test
	public final void O12Test2() {

		// set master data for tests
		// set test master data: room capacities
		ins.r1.edit(ins.r1.getName(), 3, 20, ins.r1.getTimeslotsAvailable(), ins.r1.getResources());
		// The same timetable as O12Test1 is used here. Only r2's second value changes, to 0.
		ins.r2.edit(ins.r2.getName(), 0, 20, ins.r2.getTimeslotsAvailable(), ins.r2.getResources());
		ins.r3.edit(ins.r3.getName(), 0, 20, ins.r3.getTimeslotsAvailable(), ins.r3.getResources());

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

		// test, if timetable is feasible
		Assert.assertTrue("Stundenplan ist unzulässig", fcf.checkFeasibilityWithInformations(ins.project, tt).isFeasible());

		// mutes everything but the function to be evaluated
		muteEverythingBut(Messages.getString("EvaluationFunction.shortRoomsContainerTuple"));

		double expectedResult = 3.0;
		double evalResult = 0;
		try {
			evalResult = evaluateTwice(ins.project, tt);
		} catch (Exception e) {
			e.printStackTrace();
		}

		Assert.assertTrue("Erwarteter Strafwert stimmt nicht mit Ergebnis überein (erwartet: " + expectedResult
				+ ", erhalten: " + evalResult + ")", Double.compare(expectedResult, evalResult) == 0);

	}

}
