/*
 * JUnit tests for the penalty of the evaluation function selected by the key
 * EvaluationFunction.shortBlocksContainerTuple, run on the minimal block instance. Each test
 * places activities of modules M1 and M2 in room R1, mutes all other evaluation functions,
 * evaluates twice and requires the exact expected penalty. Every test gets its own freshly built
 * instance.
 */
package de.welvelia.themis.algorithm.evaluation.blocks;

import de.welvelia.themis.algorithm.evaluation.AbstractEvaluationFunctionTest;
import de.welvelia.themis.algorithm.localisation.Messages;
import de.welvelia.themis.database.interfaces.ITimetable;

import junit.framework.Assert;

import org.junit.Before;
import org.junit.Test;

public class EvalTestO10 extends AbstractEvaluationFunctionTest {

	/**
	 * Instanz
	 */
	protected EvalFuncBlocksMinimalTestInstance ins;
	
	/**
	 * Erzeugt die Testinstanz und lädt das Projekt neu
	 */
	@Override
	@Before
	public void beforeTest() {
        // The inherited setup runs before the fixture is built in db.
        super.beforeTest();
        
        // Built anew for each test, after which the project is reloaded by its id into p.
        ins = new EvalFuncBlocksMinimalTestInstance(db);
        
        // Reload
        p = db.loadProject(getID(ins.project));
	}
	
	/**
	 * Modul 1 und 2 je 3; SW: 6.0
	 */
	@Test
	public final void O10Test1() {
		
		// Exceptions from the consistency check are only printed; a failed assertion is an Error,
		// not an Exception, so it still fails the test.
		try {
			Assert.assertTrue("Konsistenz der Stammdaten verletzt",
                    this.checkConsistencyTwice(ins.project));
        } catch (Exception e) {
        	e.printStackTrace();
        }
		
        // Create a timetable and some appointments
        ITimetable tt = db.createTimetable(ins.project, "TT");
        // M1 sits in slot 1 of days 1, 2 and 3, and M2 in slot 2 of the same days, so the one room
        // never holds two appointments in one timeslot.
        db.createAppointment(tt, ins.al1, ins.r1, ins.ts11);
        db.createAppointment(tt, ins.ae111, ins.r1, ins.ts21);
        db.createAppointment(tt, ins.ae112, ins.r1, ins.ts31);
        
        db.createAppointment(tt, ins.al2, ins.r1, ins.ts12);
        db.createAppointment(tt, ins.ae211, ins.r1, ins.ts22);
        db.createAppointment(tt, ins.ae212, ins.r1, ins.ts32);
        
		// The timetable must pass the feasibility check before its penalty is compared.
		Assert.assertTrue("Stundenplan ist unzulässig", fcf
				.checkFeasibilityWithInformations(ins.project, tt)
				.isFeasible());
		
		// Focus on O10
    	this.muteEverythingBut(Messages.getString("EvaluationFunction.shortBlocksContainerTuple"));
    	
    	// Three distinct days for each module give 6.0 in total.
    	double expectedResult = 6;
    	double evalResult = 0;
		
		// If evaluation throws, evalResult stays 0 and the assertion below reports the mismatch.
		try {
			evalResult = this.evaluateTwice(ins.project, tt);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// Double.compare demands an exact match, which works because 6.0 and 2.0 are exact binary
		// values.
		Assert.assertTrue("Erwarteter Strafwert stimmt nicht mit Ergebnis " +
                "überein (erwartet: " + expectedResult +
            ", erhalten: " + evalResult + ")",
            (Double.compare(expectedResult, evalResult) == 0));
	}
	
	/**
	 * Modul 1 und 2 je 2; SW: 2.0
	 */
	@Test
	public final void O10Test2() {
		
		try {
			Assert.assertTrue("Konsistenz der Stammdaten verletzt",
                    this.checkConsistencyTwice(ins.project));
        } catch (Exception e) {
        	e.printStackTrace();
        }
		
        // Create a timetable and some appointments
        ITimetable tt = db.createTimetable(ins.project, "TT");
        // M1 now uses days 1, 2, 2 and M2 days 1, 3, 3, two days per module, giving 2.0; same-day
        // activities take different slots.
        db.createAppointment(tt, ins.al1, ins.r1, ins.ts11);
        db.createAppointment(tt, ins.ae111, ins.r1, ins.ts21);
        db.createAppointment(tt, ins.ae112, ins.r1, ins.ts22);
        
        db.createAppointment(tt, ins.al2, ins.r1, ins.ts12);
        db.createAppointment(tt, ins.ae211, ins.r1, ins.ts31);
        db.createAppointment(tt, ins.ae212, ins.r1, ins.ts32);
        
		Assert.assertTrue("Stundenplan ist unzulässig", fcf
				.checkFeasibilityWithInformations(ins.project, tt)
				.isFeasible());
		
		// Focus on O10
    	this.muteEverythingBut(Messages.getString("EvaluationFunction.shortBlocksContainerTuple"));
    	
    	double expectedResult = 2;
    	double evalResult = 0;
		
		try {
			evalResult = this.evaluateTwice(ins.project, tt);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		Assert.assertTrue("Erwarteter Strafwert stimmt nicht mit Ergebnis " +
                "überein (erwartet: " + expectedResult +
            ", erhalten: " + evalResult + ")",
            (Double.compare(expectedResult, evalResult) == 0));
	}
	
	/**
	 * Modul 1 und 2 mit zwei verschiedenen Zeiten; SW: 2.0
	 */
	@Test
	public final void O10Test3() {
		
		try {
			Assert.assertTrue("Konsistenz der Stammdaten verletzt",
                    this.checkConsistencyTwice(ins.project));
        } catch (Exception e) {
        	e.printStackTrace();
        }
		
        // Create a timetable and some appointments
        ITimetable tt = db.createTimetable(ins.project, "TT");
        db.createAppointment(tt, ins.al1, ins.r1, ins.ts11);
        db.createAppointment(tt, ins.ae111, ins.r1, ins.ts21);
        db.createAppointment(tt, ins.ae112, ins.r1, ins.ts22);
        
        // Only the lecture of M2 is placed and its exercise activities stay unscheduled; unlike
        // the other tests, no feasibility assertion runs.
        db.createAppointment(tt, ins.al2, ins.r1, ins.ts12);
		
		// Focus on O10
    	this.muteEverythingBut(Messages.getString("EvaluationFunction.shortBlocksContainerTuple"));
    	
    	// 2.0 for M1 on days 1, 2, 2 and M2 with only its lecture on day 1.
    	double expectedResult = 2;
    	double evalResult = 0;
		
		try {
			evalResult = this.evaluateTwice(ins.project, tt);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		Assert.assertTrue("Erwarteter Strafwert stimmt nicht mit Ergebnis " +
                "überein (erwartet: " + expectedResult +
            ", erhalten: " + evalResult + ")",
            (Double.compare(expectedResult, evalResult) == 0));
	}

}
