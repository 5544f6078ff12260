/*
 * Tests the evaluation function named by EvaluationFunction.shortPresettingContainerTuple on the
 * preplanning test instance, which beforeTest rebuilds for every test so that edits do not carry
 * over. Each test first adds wishes: a desired room for each lecture and a desired timeslot for
 * each exercise. It gives all three rooms the value 20, checks consistency, books the same four
 * appointments and asserts feasibility. It then mutes every other evaluation function and compares
 * the penalty from evaluateTwice with a fixed value. Only the wishes differ between the tests:
 * test 1 leaves one lecture outside its desired room and expects 3, and test 2 leaves both outside
 * and expects 4.
 */
package de.welvelia.themis.algorithm.evaluation.preplanning;

import de.welvelia.themis.algorithm.evaluation.AbstractEvaluationFunctionTest;
import de.welvelia.themis.algorithm.localisation.Messages;
import de.welvelia.themis.database.interfaces.IRoom;
import de.welvelia.themis.database.interfaces.ITimetable;

import java.util.HashSet;
import java.util.Set;

import junit.framework.Assert;

import org.junit.Before;
import org.junit.Test;

/**
 * Test der Eval-Funktion O14
 */
public class EvalTestO14 extends AbstractEvaluationFunctionTest {
    
    /**
     * Wird immer vor dem eigentlichen Test ausgeführt und stellt somit die
     * Voraussetzungen sicher
     */
    @Override
    @Before
    public void beforeTest() {
        // Base setup runs first, because the instance below is built through the inherited db.
        super.beforeTest();
        
        /* Instanz generieren */
        ins = new EvalFuncPreplanningMinimalTestInstance(db);
        // Reloads the project by its id into p, while the tests pass ins.project instead.
        p = db.loadProject(getID(ins.project));
    }
    
    /*
     * Instanz, Bezeichnungen siehe EvalFuncPreplanningMinimalTestInstance
     */
    protected EvalFuncPreplanningMinimalTestInstance ins;
    
    /**
     * Test 1:
     *     Prüfe auf Strafpunktzahl >0 (wenn HoersaalwunschKapazitat in einem Wunschraum niedriger als tatsächliche Teilnehmerzahl)
     *     Hörsaal außerhalb des Raumwunsches führt zu höherer Strafzahl
     */
    @Test
    public final void O14Test1() {
		
    	//Hoerwunsch
		Set<IRoom> roomsDesiredAl1 = new HashSet<IRoom>();
    	// al1 wishes only r1, the room it is later booked into.
    	roomsDesiredAl1.add(ins.r1);
    	// All other fields come back from their getters, so only the desired rooms change.
    	ins.al1.edit(ins.al1.getNumber(), ins.al1.getFollowsTo(), ins.al1.getResourcesNeeded(),
                ins.al1.getResourcesForbidden(), ins.al1.getRoomLocked(),
                roomsDesiredAl1, ins.al1.getRoomsForbidden(), ins.al1.getTeachers());
    	
		Set<IRoom> roomsDesiredAl2 = new HashSet<IRoom>();
    	// al2 wishes only r2 but is booked into r1 below, the one room wish this test leaves
    	// unmet.
    	roomsDesiredAl2.add(ins.r2);
    	ins.al2.edit(ins.al2.getNumber(), ins.al2.getFollowsTo(), ins.al2.getResourcesNeeded(),
    			ins.al2.getResourcesForbidden(), ins.al2.getRoomLocked(), roomsDesiredAl2,
			    	ins.al2.getRoomsForbidden(), ins.al2.getTeachers());
    	
		
		//Zeitwuensche
		db.createTimeslotDesiredPreset(ins.ts11, ins.ae11);
		// ae21 wishes ts21 but is booked at ts22, just as ae11 wishes ts11 and gets ts12, so both
		// timeslot wishes miss.
		db.createTimeslotDesiredPreset(ins.ts21, ins.ae21);
    	
		//Kapazitaeten
    	ins.r1.edit(ins.r1.getName(), ins.r1.getPenalty(), 20,
    			ins.r1.getTimeslotsAvailable(), ins.r1.getResources());
    	// Like r1, r2 and r3 get 20 as third argument with every other field passed back, so the
    	// rooms do not differ in that value.
    	ins.r2.edit(ins.r2.getName(), ins.r2.getPenalty(), 20,
    			ins.r2.getTimeslotsAvailable(), ins.r2.getResources());
    	ins.r3.edit(ins.r3.getName(), ins.r3.getPenalty(), 20,
    			ins.r3.getTimeslotsAvailable(), ins.r3.getResources());
	
        /* Konsistenz pruefen */
        try {
            // The wish and room edits come before this check so that it covers them; only
            // exceptions from the check are caught, and failed assertions still end the test.
            Assert.assertTrue("Konsistenz der Stammdaten verletzt",
                    checkConsistencyTwice(ins.project));
        }
        catch (Exception e) {
            // The exception is printed and the test continues.
            e.printStackTrace();
        }
        
        /* Stundenplan erstellen und PlanungsElemente eintragen */
        ITimetable tt = db.createTimetable(ins.project, "TT");
        /* Planungselemente in Stundenplan packen */
        db.createAppointment(tt, ins.al1, ins.r1, ins.ts11);
        // Both lectures go into r1, and the exercises go to r2 at ts12 and r3 at ts22, each with
        // second argument 2 on its lecture's day.
        db.createAppointment(tt, ins.ae11, ins.r2, ins.ts12);
        db.createAppointment(tt, ins.al2, ins.r1, ins.ts21);
        db.createAppointment(tt, ins.ae21, ins.r3, ins.ts22);
        
        
        /* Zulaessigkeit pruefen */
        Assert.assertTrue("Stundenplan ist unzulässig", fcf.checkFeasibilityWithInformations(ins.project, tt).isFeasible());
        
        /* Nur Strafbewertung durch diese Evaluationsfunktion einschalten */
        muteEverythingBut(Messages.getString("EvaluationFunction.shortPresettingContainerTuple"));
        
        /* Strafbewertung über alle benötigten EvaluationsFunktionen hinweg */
        double expectedResult = 3;
        // A thrown evaluation leaves 0, which fails the comparison with 3.
        double evalResult = 0;
        try {
            evalResult = evaluateTwice(ins.project, tt);
        }
        catch (Exception e) {
            // Only printed; the assertion below then fails.
            e.printStackTrace();
        }
        // The literal 3 decides, and expectedResult feeds only the message.
        Assert.assertTrue("Erwarteter Strafwert stimmt nicht mit Ergebnis überein (erwartet: "
                + expectedResult + ", erhalten: " + evalResult + ")",
                Double.compare(3, evalResult) == 0);
    }
    
    /**
     * Test 2:
     *     Prüfe auf Strafpunktzahl >0 (wenn HoerwunschKapazitat all zu niedrig)
     *     Hoersaal ausserhalb des Raumwunsches führt zu hoeherer Strafzahl
     */
    @Test
    public final void O14Test2() {
    	
    	//Hoerwunsch
		Set<IRoom> roomsDesiredAl1 = new HashSet<IRoom>();
    	// al1 now wishes r3 and is booked into r1, so unlike test 1 it misses its wish.
    	roomsDesiredAl1.add(ins.r3);
    	ins.al1.edit(ins.al1.getNumber(), ins.al1.getFollowsTo(), ins.al1.getResourcesNeeded(),
                ins.al1.getResourcesForbidden(), ins.al1.getRoomLocked(),
                roomsDesiredAl1, ins.al1.getRoomsForbidden(), ins.al1.getTeachers());
    	
		Set<IRoom> roomsDesiredAl2 = new HashSet<IRoom>();
    	// al2 also wishes r3 and is booked into r1, so both lecture wishes are unmet; since the
    	// bookings match test 1, this extra miss is what moves the expected penalty from 3 to 4.
    	roomsDesiredAl2.add(ins.r3);
    	ins.al2.edit(ins.al2.getNumber(), ins.al2.getFollowsTo(), ins.al2.getResourcesNeeded(),
    			ins.al2.getResourcesForbidden(), ins.al2.getRoomLocked(), roomsDesiredAl2,
			    	ins.al2.getRoomsForbidden(), ins.al2.getTeachers());
    	
		
		//Zeitwuensche
		db.createTimeslotDesiredPreset(ins.ts31, ins.ae11);
		// Both exercises wish ts31 yet are booked at ts12 and ts22, so both timeslot wishes stay
		// unmet as in test 1.
		db.createTimeslotDesiredPreset(ins.ts31, ins.ae21);
    	
		//Kapazitaeten
    	ins.r1.edit(ins.r1.getName(), ins.r1.getPenalty(), 20,
    			ins.r1.getTimeslotsAvailable(), ins.r1.getResources());
    	// Room values as in test 1.
    	ins.r2.edit(ins.r2.getName(), ins.r2.getPenalty(), 20,
    			ins.r2.getTimeslotsAvailable(), ins.r2.getResources());
    	ins.r3.edit(ins.r3.getName(), ins.r3.getPenalty(), 20,
    			ins.r3.getTimeslotsAvailable(), ins.r3.getResources());
        /* Konsistenz pruefen */
        try {
            // Same consistency guard as in test 1.
            Assert.assertTrue("Konsistenz der Stammdaten verletzt",
                    checkConsistencyTwice(ins.project));
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        
        /* Stundenplan erstellen und PlanungsElemente eintragen */
        ITimetable tt = db.createTimetable(ins.project, "TT");
        /* Planungselemente in Stundenplan packen */
        db.createAppointment(tt, ins.al1, ins.r1, ins.ts11);
        // Same four bookings as in test 1.
        db.createAppointment(tt, ins.ae11, ins.r2, ins.ts12);
        db.createAppointment(tt, ins.al2, ins.r1, ins.ts21);
        db.createAppointment(tt, ins.ae21, ins.r3, ins.ts22);
        
        /* Zulaessigkeit pruefen */
        Assert.assertTrue("Stundenplan ist unzulässig", fcf.checkFeasibilityWithInformations(ins.project, tt).isFeasible());
        
        /* Nur Strafbewertung durch diese Evaluationsfunktion einschalten */
        muteEverythingBut(Messages.getString("EvaluationFunction.shortPresettingContainerTuple"));
        
        /* Strafbewertung über alle benötigten EvaluationsFunktionen hinweg */
        double expectedResult = 4;
        // A thrown evaluation leaves 0, which fails against 4.
        double evalResult = 0;
        try {
            evalResult = evaluateTwice(ins.project, tt);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        // Exact comparison with the literal 4.
        Assert.assertTrue("Erwarteter Strafwert stimmt nicht mit Ergebnis überein (erwartet: "
                + expectedResult + ", erhalten: " + evalResult + ")",
                Double.compare(4, evalResult) == 0);
    }

}
