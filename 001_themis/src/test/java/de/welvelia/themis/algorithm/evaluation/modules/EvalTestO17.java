/*
 * Tests the evaluation function named by EvaluationFunction.shortModuleContainerTuple on a module
 * test instance that beforeTest rebuilds for every test. Each test checks master-data consistency
 * and books activities of both modules into room r1 at chosen timeslots. It then mutes every other
 * evaluation function and compares the penalty from evaluateTwice with a fixed value. Tests 1 and
 * 4 expect 3, and tests 2 and 3 expect 0. Only tests 1 to 3 also require the timetable to be
 * feasible.
 */
package de.welvelia.themis.algorithm.evaluation.modules;

import de.welvelia.themis.algorithm.evaluation.AbstractEvaluationFunctionTest;
import de.welvelia.themis.algorithm.localisation.Messages;
import de.welvelia.themis.database.interfaces.ITimetable;

import junit.framework.Assert;

import org.junit.Before;
import org.junit.Test;

/**
 * Test der Eval-Funktion O17
 */
public class EvalTestO17 extends AbstractEvaluationFunctionTest {
    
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
        ins = new EvalFuncModulesMinimalTestInstance(db);
        // Reloads the project by its id into the inherited field p, while the tests themselves
        // pass ins.project.
        p = db.loadProject(getID(ins.project));
    }
    
    /*
     * Instanz, Bezeichnungen siehe EvalFuncModulesMinimalTestInstance
     */
    protected EvalFuncModulesMinimalTestInstance ins;
    
    /**
     * Test 1:
     *     Prüfe auf Strafpunktzahl >0 (jede Kombination von zwei speziell ausgewählten Modulteilen)
     */
    @Test
    public final void O17Test1() {
        
        /* Konsistenz pruefen */
        try {
            // Only exceptions from checkConsistencyTwice are caught here; a failed assertion is an
            // Error, not an Exception, so it still ends the test.
            Assert.assertTrue("Konsistenz der Stammdaten verletzt",
                    checkConsistencyTwice(ins.project));
        }
        catch (Exception e) {
            // A thrown exception is only printed, and the test goes on with the unchecked data.
            e.printStackTrace();
        }
        
        /* Stundenplan erstellen und PlanungsElemente eintragen */
        ITimetable tt = db.createTimetable(ins.project, "TT");
        /* Planungselemente in Stundenplan packen */
        db.createAppointment(tt, ins.al1, ins.r1, ins.ts11);
        // Each module's lecture and first exercise sit in ts1x or ts2x, but ae12, ae13, ae22 and
        // ae23 all share the ts4x group; this mix is the one expected to cost 3.
        db.createAppointment(tt, ins.ae11, ins.r1, ins.ts12);
        db.createAppointment(tt, ins.ae12, ins.r1, ins.ts41);
        db.createAppointment(tt, ins.ae13, ins.r1, ins.ts42);
        db.createAppointment(tt, ins.al2, ins.r1, ins.ts21);
        db.createAppointment(tt, ins.ae21, ins.r1, ins.ts22);
        db.createAppointment(tt, ins.ae22, ins.r1, ins.ts43);
        db.createAppointment(tt, ins.ae23, ins.r1, ins.ts44);

        
        /* Zulaessigkeit pruefen */
        Assert.assertTrue("Stundenplan ist unzulässig", fcf.checkFeasibilityWithInformations(ins.project, tt).isFeasible());
        
        /* Nur Strafbewertung durch diese Evaluationsfunktion einschalten */
        muteEverythingBut(Messages
            .getString("EvaluationFunction.shortModuleContainerTuple"));
        
        /* Strafbewertung über alle benötigten EvaluationsFunktionen hinweg */
        double expectedResult = 3;
        // Starting at 0 means that a thrown evaluation makes the comparison with 3 below fail
        // instead of passing.
        double evalResult = 0;
        try {
            evalResult = evaluateTwice(ins.project, tt);
        }
        catch (Exception e) {
            // The exception is only printed, so evalResult stays 0.
            e.printStackTrace();
        }
        // Double.compare demands an exact match with 3.0; the literal 3 decides and expectedResult
        // only feeds the message, so both must be changed together.
        Assert.assertTrue("Erwarteter Strafwert stimmt nicht mit Ergebnis überein (erwartet: "
                + expectedResult + ", erhalten: " + evalResult + ")",
            Double.compare(3, evalResult) == 0);
    }
    
    /**
     * Test 2:
     *     Prüfe auf Strafpunktzahl 0 (bei bestmöglicher Anordnung)
     */
    @Test
    public final void O17Test2() {
        
        /* Konsistenz pruefen */
        try {
            // Same consistency guard as in test 1; failed assertions are not caught.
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
        // Each module keeps to its own group here, module 1 in ts11 to ts14 and module 2 in ts21
        // to ts24, the layout that must give 0.
        db.createAppointment(tt, ins.ae11, ins.r1, ins.ts12);
        db.createAppointment(tt, ins.ae12, ins.r1, ins.ts13);
        db.createAppointment(tt, ins.ae13, ins.r1, ins.ts14);
        db.createAppointment(tt, ins.al2, ins.r1, ins.ts21);
        db.createAppointment(tt, ins.ae21, ins.r1, ins.ts22);
        db.createAppointment(tt, ins.ae22, ins.r1, ins.ts23);
        db.createAppointment(tt, ins.ae23, ins.r1, ins.ts24);
        
        /* Zulaessigkeit pruefen */
        Assert.assertTrue("Stundenplan ist unzulässig", fcf.checkFeasibilityWithInformations(ins.project, tt).isFeasible());
        
        /* Nur Strafbewertung durch diese Evaluationsfunktion einschalten */
        muteEverythingBut(Messages
            .getString("EvaluationFunction.shortModuleContainerTuple"));
        
        /* Strafbewertung über alle benötigten EvaluationsFunktionen hinweg */
        double expectedResult = 0;
        // The expected value is also 0, so this default alone could not reveal a failed
        // evaluation; hence the Assert.fail in the catch.
        double evalResult = 0;
        try {
            evalResult = evaluateTwice(ins.project, tt);
        }
        catch (Exception e) {
            e.printStackTrace();
            // Without this call a thrown exception would leave 0 and the test would pass.
            Assert.fail("Evaluation fehlgeschlagen: " + e);
        }
        // Exact comparison against the literal 0.
        Assert.assertTrue("Erwarteter Strafwert stimmt nicht mit Ergebnis überein (erwartet: "
            + expectedResult + ", erhalten: " + evalResult + ")",
            Double.compare(0, evalResult) == 0);
    }
    
    /**
     * Test 3:
     *     Prüfe auf Strafpunktzahl 0 (jede Kombination von zwei speziell ausgewählten Modulteilen)
     */
    @Test
    public final void O17Test3() {
        
        /* Konsistenz pruefen */
        try {
            // Same consistency guard as above.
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
        // Module 1's exercises move to ts32 to ts34 and module 2's to ts42 to ts44, so no group
        // mixes exercises of both modules; the expected penalty is 0 even though the lectures stay
        // in ts11 and ts21.
        db.createAppointment(tt, ins.ae11, ins.r1, ins.ts32);
        db.createAppointment(tt, ins.ae12, ins.r1, ins.ts33);
        db.createAppointment(tt, ins.ae13, ins.r1, ins.ts34);
        db.createAppointment(tt, ins.al2, ins.r1, ins.ts21);
        db.createAppointment(tt, ins.ae21, ins.r1, ins.ts42);
        db.createAppointment(tt, ins.ae22, ins.r1, ins.ts43);
        db.createAppointment(tt, ins.ae23, ins.r1, ins.ts44);
        
        /* Zulaessigkeit pruefen */
        Assert.assertTrue("Stundenplan ist unzulässig", fcf.checkFeasibilityWithInformations(ins.project, tt).isFeasible());
        
        /* Nur Strafbewertung durch diese Evaluationsfunktion einschalten */
        muteEverythingBut(Messages
            .getString("EvaluationFunction.shortModuleContainerTuple"));
        
        /* Strafbewertung über alle benötigten EvaluationsFunktionen hinweg */
        double expectedResult = 0;
        double evalResult = 0;
        try {
            evalResult = evaluateTwice(ins.project, tt);
        }
        catch (Exception e) {
            e.printStackTrace();
            // As in test 2, this is needed because the expected 0 equals the default of
            // evalResult.
            Assert.fail("Evaluation fehlgeschlagen: " + e);
        }
        Assert.assertTrue("Erwarteter Strafwert stimmt nicht mit Ergebnis überein (erwartet: "
            + expectedResult + ", erhalten: " + evalResult + ")",
            Double.compare(0, evalResult) == 0);
    }
    
    /**
     * Test 4:
     *     Prüfe auf Strafpunktzahl > 0 (Test mit unvollständigem Stundenplan)
     */
    @Test
    public final void O17Test4() {
        
        /* Konsistenz pruefen */
        try {
            // Same consistency guard as above.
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
        // Only six activities are booked: al2 and ae12 are left out, ae13 goes to ts31, and ae21
        // goes to ts13 among module 1's slots; the expected penalty is 3.
        db.createAppointment(tt, ins.ae11, ins.r1, ins.ts12);
        db.createAppointment(tt, ins.ae13, ins.r1, ins.ts31);
        db.createAppointment(tt, ins.ae21, ins.r1, ins.ts13);
        db.createAppointment(tt, ins.ae22, ins.r1, ins.ts43);
        db.createAppointment(tt, ins.ae23, ins.r1, ins.ts44);
        
        /* Nur Strafbewertung durch diese Evaluationsfunktion einschalten */
        muteEverythingBut(Messages
            .getString("EvaluationFunction.shortModuleContainerTuple"));
        
        /* Strafbewertung über alle benötigten EvaluationsFunktionen hinweg */
        double expectedResult = 3;
        // Unlike tests 1 to 3, no feasibility check runs here, since the timetable lacks two
        // activities; a thrown exception leaves 0 and fails against 3.
        double evalResult = 0;
        try {
            evalResult = evaluateTwice(ins.project, tt);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        // The literal 3, not expectedResult, decides the outcome.
        Assert.assertTrue("Erwarteter Strafwert stimmt nicht mit Ergebnis überein (erwartet: "
            + expectedResult + ", erhalten: " + evalResult + ")",
            Double.compare(3, evalResult) == 0);
    }

}
