/*
 * Checks the evaluation term named by the message key EvaluationFunction.shortModuleContainerTuple
 * against hand-placed timetables built on the two-module fixture. Each test checks the master
 * data, places activities into room R1 at chosen timeslots, and asserts feasibility in all but the
 * last test. It then mutes every other term and compares evaluateTwice's result with an exact
 * expected penalty. The cases vary whether each module's activities share days with the other
 * module's, and whether M2 has fewer exercises or unplaced activities.
 */
package de.welvelia.themis.algorithm.evaluation.modules;

import de.welvelia.themis.algorithm.evaluation.AbstractEvaluationFunctionTest;
import de.welvelia.themis.algorithm.localisation.Messages;
import de.welvelia.themis.database.interfaces.ITimetable;

import junit.framework.Assert;

import org.junit.Before;
import org.junit.Test;

public class EvalTestO16 extends AbstractEvaluationFunctionTest{

	/**
	 * A fresh fixture is assigned before every test by beforeTest.
	 */
	protected EvalFuncModulesMinimalTestInstance ins;
	
	@Override
	@Before
	public void beforeTest(){
		// The inherited setup runs first because the fixture is written into db on the next line.
		super.beforeTest();
		ins = new EvalFuncModulesMinimalTestInstance(db);
		// p is reloaded by the project's id after the fixture exists, so it sees all of the
		// fixture's data.
		p = db.loadProject(getID(ins.project));
	}
	
	/**
	 * Die minimal geforderte Anzahl an kollisionsfreien Modulen wird eingehalten.  
	 */
	@Test
	public final void O16Test1(){
		
		// Only Exception is caught, so a false consistency result still fails the test through the
		// assertion error, while an exception thrown by the check is printed and the test goes on.
		try {
 			Assert.assertTrue("Konsistenz der Stammdaten verletzt", checkConsistencyTwice(ins.project));
 		} catch (Exception e) {
 			e.printStackTrace();
 		}
		
		ITimetable tt = db.createTimetable(ins.project, "TT");
		
		// M1's lecture and exercises sit on day 1 in slots 1 to 4 and M2's on day 2 in slots 1 to
		// 4, so no day holds activities of both modules; the expected penalty is 0.
		db.createAppointment(tt, ins.al1, ins.r1, ins.ts11);
		db.createAppointment(tt, ins.ae11, ins.r1, ins.ts12);
		db.createAppointment(tt, ins.ae12, ins.r1, ins.ts13);
		db.createAppointment(tt, ins.ae13, ins.r1, ins.ts14);
		db.createAppointment(tt, ins.al2, ins.r1, ins.ts21);
		db.createAppointment(tt, ins.ae21, ins.r1, ins.ts22);
		db.createAppointment(tt, ins.ae22, ins.r1, ins.ts23);
		db.createAppointment(tt, ins.ae23, ins.r1, ins.ts24);
		
		// The timetable is checked for feasibility before evaluation, so the penalty is asserted
		// only on a timetable the checker accepts.
		Assert.assertTrue("Stundenplan ist unzulässig", fcf.checkFeasibilityWithInformations(ins.project, tt).isFeasible());
		
		// Muting comes after the feasibility check and before evaluation, so the result should
		// come only from the term named by this key.
		muteEverythingBut(Messages.getString("EvaluationFunction.shortModuleContainerTuple"));

		
		double expectedResult = 0.0;
		double evalResult = 0.0;
		try {
			evalResult = evaluateTwice(ins.project, tt);
		} catch (Exception e) {
			e.printStackTrace();
			// Unlike the consistency step, an exception during evaluation fails the test.
			Assert.fail(e.toString());
		}
		// Double.compare requires exact equality: -0.0 against 0.0 compares as unequal, and any
		// rounding drift also fails.
		Assert.assertTrue("Erwarteter Strafwert stimmt nicht mit Ergebnis überein (erwartet: " + expectedResult + ", erhalten: " + evalResult + ")", Double.compare(expectedResult, evalResult) == 0);
		
	}
	
	/**
	 * Die Anzahl an kollisionsfreien Modulen ist höher, als die minimal geforderte Anzahl
	 */
	@Test
	public final void O16Test2(){
		
		try {
 			Assert.assertTrue("Konsistenz der Stammdaten verletzt", checkConsistencyTwice(ins.project));
 		} catch (Exception e) {
 			e.printStackTrace();
 		}
		
		ITimetable tt = db.createTimetable(ins.project, "TT");
		
		// Compared with test 1, M1's lecture moves to day 1 slot 5 and M2's lecture to day 3 slot
		// 1, so M2 now spans days 2 and 3 while the exercises stay put; the expected penalty is
		// still 0.
		db.createAppointment(tt, ins.al1, ins.r1, ins.ts15);
		db.createAppointment(tt, ins.ae11, ins.r1, ins.ts12);
		db.createAppointment(tt, ins.ae12, ins.r1, ins.ts13);
		db.createAppointment(tt, ins.ae13, ins.r1, ins.ts14);
		db.createAppointment(tt, ins.al2, ins.r1, ins.ts31);
		db.createAppointment(tt, ins.ae21, ins.r1, ins.ts22);
		db.createAppointment(tt, ins.ae22, ins.r1, ins.ts23);
		db.createAppointment(tt, ins.ae23, ins.r1, ins.ts24);
		
		Assert.assertTrue("Stundenplan ist unzulässig", fcf.checkFeasibilityWithInformations(ins.project, tt).isFeasible());
		
		muteEverythingBut(Messages.getString("EvaluationFunction.shortModuleContainerTuple"));

		
		double expectedResult = 0.0;
		double evalResult = 0.0;
		try {
			evalResult = evaluateTwice(ins.project, tt);
		} catch (Exception e) {
			e.printStackTrace();
			Assert.fail(e.toString());
		}
		Assert.assertTrue("Erwarteter Strafwert stimmt nicht mit Ergebnis überein (erwartet: " + expectedResult + ", erhalten: " + evalResult + ")", Double.compare(expectedResult, evalResult) == 0);
		
	}
	
	/**
	 * Eine Aktivität von M1 befindet sich an einem Timeslot, an welchem sich keine Aktivitäten von M2 befinden
	 */
	@Test
	public final void O16Test3(){
		
		try {
 			Assert.assertTrue("Konsistenz der Stammdaten verletzt", checkConsistencyTwice(ins.project));
 		} catch (Exception e) {
 			e.printStackTrace();
 		}
		
		ITimetable tt = db.createTimetable(ins.project, "TT");
		
		// M1 uses day 1 slots 1 to 4, with the lecture in slot 2. M2's lecture and exercise 1 sit
		// on day 3 in slots 1 and 2, and its exercises 2 and 3 on day 2 in slots 3 and 4. For this
		// placement the term is expected to give 2.0.
		db.createAppointment(tt, ins.al1, ins.r1, ins.ts12);
		db.createAppointment(tt, ins.ae11, ins.r1, ins.ts11);
		db.createAppointment(tt, ins.ae12, ins.r1, ins.ts13);
		db.createAppointment(tt, ins.ae13, ins.r1, ins.ts14);
		db.createAppointment(tt, ins.al2, ins.r1, ins.ts31);
		db.createAppointment(tt, ins.ae21, ins.r1, ins.ts32);
		db.createAppointment(tt, ins.ae22, ins.r1, ins.ts23);
		db.createAppointment(tt, ins.ae23, ins.r1, ins.ts24);
		
		Assert.assertTrue("Stundenplan ist unzulässig", fcf.checkFeasibilityWithInformations(ins.project, tt).isFeasible());
		
		muteEverythingBut(Messages.getString("EvaluationFunction.shortModuleContainerTuple"));

		
		double expectedResult = +2.0;
		double evalResult = 0.0;
		try {
			evalResult = evaluateTwice(ins.project, tt);
		} catch (Exception e) {
			e.printStackTrace();
			Assert.fail(e.toString());
		}
		Assert.assertTrue("Erwarteter Strafwert stimmt nicht mit Ergebnis überein (erwartet: " + expectedResult + ", erhalten: " + evalResult + ")", Double.compare(expectedResult, evalResult) == 0);
		
	}
	
	/**
	 * Eine Aktivität von M2 befindet sich an einem Timeslot, an welchem sich keine Aktivitäten von M1 befinden
	 */
	@Test
	public final void O16Test4(){
		
		try {
 			Assert.assertTrue("Konsistenz der Stammdaten verletzt", checkConsistencyTwice(ins.project));
 		} catch (Exception e) {
 			e.printStackTrace();
 		}
		
		ITimetable tt = db.createTimetable(ins.project, "TT");
		
		// M1's lecture moves to day 2 slot 2 while its exercises stay on day 1 in slots 1, 3 and
		// 4. M2 has its lecture and exercises 1 and 3 on day 3 in slots 1 to 3, and exercise 2 on
		// day 2 in slot 3, so day 2 holds one activity of each module. Expected penalty is 1.0.
		db.createAppointment(tt, ins.al1, ins.r1, ins.ts22);
		db.createAppointment(tt, ins.ae11, ins.r1, ins.ts11);
		db.createAppointment(tt, ins.ae12, ins.r1, ins.ts13);
		db.createAppointment(tt, ins.ae13, ins.r1, ins.ts14);
		db.createAppointment(tt, ins.al2, ins.r1, ins.ts31);
		db.createAppointment(tt, ins.ae21, ins.r1, ins.ts32);
		db.createAppointment(tt, ins.ae22, ins.r1, ins.ts23);
		db.createAppointment(tt, ins.ae23, ins.r1, ins.ts33);
		
		Assert.assertTrue("Stundenplan ist unzulässig", fcf.checkFeasibilityWithInformations(ins.project, tt).isFeasible());
		
		muteEverythingBut(Messages.getString("EvaluationFunction.shortModuleContainerTuple"));

		
		double expectedResult = 1.0 ;
		double evalResult = 0.0;
		try {
			evalResult = evaluateTwice(ins.project, tt);
		} catch (Exception e) {
			e.printStackTrace();
			Assert.fail(e.toString());
		}
		Assert.assertTrue("Erwarteter Strafwert stimmt nicht mit Ergebnis überein (erwartet: " + expectedResult + ", erhalten: " + evalResult + ")", Double.compare(expectedResult, evalResult) == 0);
		
	}
	
	/**
	 * Die Anzahl an kollisionsfreien Modulen ist niedriger, als die minimal geforderte Anzahl
	 */
	@Test
	public final void O16Test5(){
		
		
		// Exercises 3 and 2 of M2 are deleted before the consistency check, so the check and the
		// timetable see M2 with only its lecture and exercise 1; ins.ae22 and ins.ae23 go unused
		// here.
		ins.ex23.delete();
		ins.ex22.delete();
		
		try {
 			Assert.assertTrue("Konsistenz der Stammdaten verletzt", checkConsistencyTwice(ins.project));
 		} catch (Exception e) {
 			e.printStackTrace();
 		}
		
		ITimetable tt = db.createTimetable(ins.project, "TT");
		
		// M1 fills day 1 slots 1 to 4 and M2's two remaining activities sit on day 3 in slots 1
		// and 2, so the modules share no day, yet the expected penalty is 1.0.
		db.createAppointment(tt, ins.al1, ins.r1, ins.ts13);
		db.createAppointment(tt, ins.ae11, ins.r1, ins.ts12);
		db.createAppointment(tt, ins.ae12, ins.r1, ins.ts11);
		db.createAppointment(tt, ins.ae13, ins.r1, ins.ts14);
		db.createAppointment(tt, ins.al2, ins.r1, ins.ts31);
		db.createAppointment(tt, ins.ae21, ins.r1, ins.ts32);
		
		Assert.assertTrue("Stundenplan ist unzulässig", fcf.checkFeasibilityWithInformations(ins.project, tt).isFeasible());
		
		muteEverythingBut(Messages.getString("EvaluationFunction.shortModuleContainerTuple"));

		
		double expectedResult = 1.0 ;
		double evalResult = 0.0;
		try {
			evalResult = evaluateTwice(ins.project, tt);
		} catch (Exception e) {
			e.printStackTrace();
			Assert.fail(e.toString());
		}
		Assert.assertTrue("Erwarteter Strafwert stimmt nicht mit Ergebnis überein (erwartet: " + expectedResult + ", erhalten: " + evalResult + ")", Double.compare(expectedResult, evalResult) == 0);
		
	}

	/**
	 * Der Stundenplan enthält nicht alle Aktivitäten von M2; die Zulässigkeit wird nicht geprüft.
	 */
	@Test
	public final void O16Test6(){
		
		
		// Nothing is deleted here, so M2's exercises 2 and 3 still exist but receive no
		// appointment below.
		try {
 			Assert.assertTrue("Konsistenz der Stammdaten verletzt", checkConsistencyTwice(ins.project));
 		} catch (Exception e) {
 			e.printStackTrace();
 		}
		
		ITimetable tt = db.createTimetable(ins.project, "TT");
		
		// The placements equal those of test 5, leaving M2's exercise 2 and 3 activities unplaced.
		db.createAppointment(tt, ins.al1, ins.r1, ins.ts13);
		db.createAppointment(tt, ins.ae11, ins.r1, ins.ts12);
		db.createAppointment(tt, ins.ae12, ins.r1, ins.ts11);
		db.createAppointment(tt, ins.ae13, ins.r1, ins.ts14);
		db.createAppointment(tt, ins.al2, ins.r1, ins.ts31);
		db.createAppointment(tt, ins.ae21, ins.r1, ins.ts32);
		

		// No feasibility assertion precedes this; the incomplete timetable is evaluated directly
		// and is expected to give the same 1.0 as test 5.
		muteEverythingBut(Messages.getString("EvaluationFunction.shortModuleContainerTuple"));

		double expectedResult = 1.0 ;
		double evalResult = 0.0;
		try {
			evalResult = evaluateTwice(ins.project, tt);
		} catch (Exception e) {
			e.printStackTrace();
			Assert.fail(e.toString());
		}
		Assert.assertTrue("Erwarteter Strafwert stimmt nicht mit Ergebnis überein (erwartet: " + expectedResult + ", erhalten: " + evalResult + ")", Double.compare(expectedResult, evalResult) == 0);
		
	}

	
}
