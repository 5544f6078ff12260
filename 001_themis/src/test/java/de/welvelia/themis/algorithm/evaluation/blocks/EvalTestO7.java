/*
 * Checks the penalty that the evaluation function reports for the one constraint named by the
 * localized key EvaluationFunction.shortBlocksContainerTuple, on small timetables built from
 * EvalFuncBlocksMinimalTestInstance. Before each test a fresh instance is written to the database
 * and its project is reloaded, so edits from one test do not carry into the next. Every test runs
 * the same steps in order: edit master data, assert consistency, place six activities in room r1,
 * assert feasibility, mute all other constraints, evaluate, and compare the result exactly with an
 * expected value. All three tests use the same placement and differ only in the edits made before
 * it.
 */
package de.welvelia.themis.algorithm.evaluation.blocks;

import de.welvelia.themis.algorithm.evaluation.AbstractEvaluationFunctionTest;
import de.welvelia.themis.algorithm.localisation.Messages;
import de.welvelia.themis.database.interfaces.ITimetable;

import junit.framework.Assert;

import org.junit.Before;
import org.junit.Test;

/**
* Testklasse für O7.
*/
public class EvalTestO7 extends AbstractEvaluationFunctionTest {

    /**
     * instance under test, contains all important data
     */
    protected EvalFuncBlocksMinimalTestInstance ins;

    @Override
    @Before
    public void beforeTest() {
        // Runs the inherited setup first, because the lines below read the inherited db field;
        // building a new instance for each test keeps earlier edits out of this one.
        super.beforeTest();

        // erstellt neue Instanz mit DB-Addressraum
        this.ins = new EvalFuncBlocksMinimalTestInstance(this.db);
        // lädt das Projekt der Testinstanz aus der Datenbank
        this.p = this.db.loadProject(getID(this.ins.project));
    }

    /**
     * Basis-Szenario 1.
     */
    @Test
    public final void O7Test1() {

        // Zeitslots anpassen
        this.ins.ts11.edit(1);
        // ts11 and ts12 both get 1 and ts13 gets 2, while ts22 and ts23 keep the values the
        // instance was created with.
        this.ins.ts12.edit(1);
        this.ins.ts13.edit(2);
        this.ins.ts21.edit(5);

        // Konsistenz der Stammdaten prüfen
        try {
            // Only exceptions are caught and printed here, so a throwing check lets the test go
            // on; a false result still fails, because the AssertionFailedError from assertTrue is
            // an Error and passes through the Exception catch.
            Assert.assertTrue("Konsistenz der Stammdaten verletzt", checkConsistencyTwice(this.ins.project));
        } catch (final Exception e) {
            e.printStackTrace();
        }

        // Stundenplan importieren
        final String timetableString = "TT";
        // The timetable is created after all master-data edits, so its appointments and the
        // evaluation see the edited values.
        final ITimetable tt = this.db.createTimetable(this.ins.project, timetableString);

        // All appointments use room r1; al1, ae111, ae112, al2, ae211 and ae212 go to ts11, ts12,
        // ts13, ts21, ts22 and ts23, the same placement in every test of this class.
        this.db.createAppointment(tt, this.ins.al1, this.ins.r1, this.ins.ts11); // A1
        this.db.createAppointment(tt, this.ins.ae111, this.ins.r1, this.ins.ts12); // A2
        this.db.createAppointment(tt, this.ins.ae112, this.ins.r1, this.ins.ts13); // A3
        this.db.createAppointment(tt, this.ins.al2, this.ins.r1, this.ins.ts21); // A4
        this.db.createAppointment(tt, this.ins.ae211, this.ins.r1, this.ins.ts22); // A5
        this.db.createAppointment(tt, this.ins.ae212, this.ins.r1, this.ins.ts23); // A6

        // Feasibility is asserted first, so the penalty is only compared for timetables that the
        // feasibility check accepts.
        Assert.assertTrue("Stundenplan ist unzul\u00e4ssig", this.fcf.checkFeasibilityWithInformations(this.ins.project,
                tt).isFeasible());

        // evaluiere nur das spez. Constraint
        muteEverythingBut(Messages.getString("EvaluationFunction.shortBlocksContainerTuple"));

        // Evaluationsergebnis erwarten
        final double expectedResult = 6.0;
        // Starting at 0.0 gives the variable a definite value for the assertion below, even when
        // evaluateTwice throws.
        double evalResult = 0.0;
        try {
            // If evaluation throws, the test fails.
            evalResult = evaluateTwice(this.ins.project, tt);
        } catch (final Exception e) {
            e.printStackTrace();
            // Unlike the consistency check, an evaluation exception fails the test at once instead
            // of reaching the comparison.
            Assert.fail(e.toString());
        }

        // Double.compare returns 0 only for an exact match with no tolerance, so the penalty must
        // equal expectedResult exactly; it also treats 0.0 and -0.0 as different.
        Assert.assertTrue("Erwarteter Strafwert stimmt nicht mit Ergebnis \u00fcberein (erwartet: " + expectedResult + ", erhalten: "
                + evalResult + ")", Double.compare(expectedResult, evalResult) == 0);
    }

    /**
     * Basis-Szenario 2.
     */
    @Test
    public final void O7Test2() {

        // Zeitslots anpassen
        this.ins.ts11.edit(1);
        this.ins.ts12.edit(1);
        this.ins.ts13.edit(2);
        this.ins.ts21.edit(5);

        // Keeps csc1's name and second argument and sets its third argument to 20; with b1 and b2
        // then set to 10 and the same timetable as O7Test1, the expected penalty falls from 6.0 to
        // 3.5.
        this.ins.csc1.edit(this.ins.csc1.getName(),
                this.ins.csc1.getDesiredMinimalCollisionFreeOptionalModules(), 20);
        this.ins.b1.edit(10);
        this.ins.b2.edit(10);

        // Konsistenz der Stammdaten prüfen
        try {
            Assert.assertTrue("Konsistenz der Stammdaten verletzt", checkConsistencyTwice(this.ins.project));
        } catch (final Exception e) {
            e.printStackTrace();
        }

        // Stundenplan importieren
        final String timetableString = "TT";
        final ITimetable tt = this.db.createTimetable(this.ins.project, timetableString);

        this.db.createAppointment(tt, this.ins.al1, this.ins.r1, this.ins.ts11); // A1
        this.db.createAppointment(tt, this.ins.ae111, this.ins.r1, this.ins.ts12); // A2
        this.db.createAppointment(tt, this.ins.ae112, this.ins.r1, this.ins.ts13); // A3
        this.db.createAppointment(tt, this.ins.al2, this.ins.r1, this.ins.ts21); // A4
        this.db.createAppointment(tt, this.ins.ae211, this.ins.r1, this.ins.ts22); // A5
        this.db.createAppointment(tt, this.ins.ae212, this.ins.r1, this.ins.ts23); // A6

        Assert.assertTrue("Stundenplan ist unzul\u00e4ssig", this.fcf.checkFeasibilityWithInformations(this.ins.project,
                tt).isFeasible());

        // evaluiere nur das spez. Constraint
        muteEverythingBut(Messages.getString("EvaluationFunction.shortBlocksContainerTuple"));

        // Evaluationsergebnis erwarten
        final double expectedResult = 3.5;
        double evalResult = 0.0;
        try {
            evalResult = evaluateTwice(this.ins.project, tt);
        } catch (final Exception e) {
            e.printStackTrace();
            Assert.fail(e.toString());
        }

        Assert.assertTrue("Erwarteter Strafwert stimmt nicht mit Ergebnis \u00fcberein (erwartet: " + expectedResult + ", erhalten: "
                + evalResult + ")", Double.compare(expectedResult, evalResult) == 0);
    }

    /**
     * Basis-Szenario 3.
     */
    @Test
    public final void O7Test3() {

        // Passt die Studiengangsanforderung und die Blockgrößen an
        this.ins.csc1.edit(this.ins.csc1.getName(),
                this.ins.csc1.getDesiredMinimalCollisionFreeOptionalModules(), 20);
        // These are the same csc1, b1 and b2 edits as in O7Test2, but without the ts edits; with
        // the placement unchanged, the expected penalty is 0.0.
        this.ins.b1.edit(10);
        this.ins.b2.edit(10);

        // Konsistenz der Stammdaten prüfen
        try {
            Assert.assertTrue("Konsistenz der Stammdaten verletzt", checkConsistencyTwice(this.ins.project));
        } catch (final Exception e) {
            e.printStackTrace();
        }

        // Stundenplan importieren
        final String timetableString = "TT";
        final ITimetable tt = this.db.createTimetable(this.ins.project, timetableString);

        this.db.createAppointment(tt, this.ins.al1, this.ins.r1, this.ins.ts11); // A1
        this.db.createAppointment(tt, this.ins.ae111, this.ins.r1, this.ins.ts12); // A2
        this.db.createAppointment(tt, this.ins.ae112, this.ins.r1, this.ins.ts13); // A3
        this.db.createAppointment(tt, this.ins.al2, this.ins.r1, this.ins.ts21); // A4
        this.db.createAppointment(tt, this.ins.ae211, this.ins.r1, this.ins.ts22); // A5
        this.db.createAppointment(tt, this.ins.ae212, this.ins.r1, this.ins.ts23); // A6

        Assert.assertTrue("Stundenplan ist unzul\u00e4ssig", this.fcf.checkFeasibilityWithInformations(this.ins.project,
                tt).isFeasible());

        // evaluiere nur das spez. Constraint
        muteEverythingBut(Messages.getString("EvaluationFunction.shortBlocksContainerTuple"));

        // Evaluationsergebnis erwarten
        final double expectedResult = 0.0;
        double evalResult = 0.0;
        try {
            evalResult = evaluateTwice(this.ins.project, tt);
        } catch (final Exception e) {
            e.printStackTrace();
            Assert.fail(e.toString());
        }

        Assert.assertTrue("Erwarteter Strafwert stimmt nicht mit Ergebnis \u00fcberein (erwartet: " + expectedResult + ", erhalten: "
                + evalResult + ")", Double.compare(expectedResult, evalResult) == 0);
    }

}
