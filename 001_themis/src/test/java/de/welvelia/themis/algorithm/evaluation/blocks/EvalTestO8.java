/*
 * Checks the same muted single-constraint penalty as the neighbouring block tests, with the six
 * activities moved to other entries such as ts14, ts15, ts24, ts25 and ts31. beforeTest rebuilds
 * EvalFuncBlocksMinimalTestInstance in the database and reloads its project, so each test starts
 * from unedited master data. Each test optionally edits master data, asserts consistency, places
 * the activities in room r1, asserts feasibility, mutes every constraint except
 * EvaluationFunction.shortBlocksContainerTuple, and compares the evaluated penalty exactly with an
 * expected value.
 */
package de.welvelia.themis.algorithm.evaluation.blocks;

import de.welvelia.themis.algorithm.evaluation.AbstractEvaluationFunctionTest;
import de.welvelia.themis.algorithm.localisation.Messages;
import de.welvelia.themis.database.interfaces.ITimetable;

import junit.framework.Assert;

import org.junit.Before;
import org.junit.Test;

/**
* Testklasse für O8.
*/
public class EvalTestO8 extends AbstractEvaluationFunctionTest {

    /**
     * instance under test, contains all important data
     */
    protected EvalFuncBlocksMinimalTestInstance ins;

    @Override
    @Before
    public void beforeTest() {
        // The inherited setup has to run before the following lines, which use the inherited db
        // field.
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
    public final void O8Test1() {

        // Konsistenz der Stammdaten prüfen
        try {
            // O8Test1 makes no edits, so this checks the instance exactly as it was built; an
            // exception here is only printed, while a false result still fails.
            Assert.assertTrue("Konsistenz der Stammdaten verletzt", checkConsistencyTwice(this.ins.project));
        } catch (final Exception e) {
            e.printStackTrace();
        }

        // Stundenplan importieren
        final String timetableString = "TT";
        // Creating the timetable after the consistency check means it is built on whatever master
        // data the test left in place.
        final ITimetable tt = this.db.createTimetable(this.ins.project, timetableString);

        // Compared with the O7 placement, ae111 and ae112 move to ts14 and ts15, and the al2 group
        // moves to ts22, ts23 and ts25; the expected penalty is 3.0.
        this.db.createAppointment(tt, this.ins.al1, this.ins.r1, this.ins.ts11); // A1
        this.db.createAppointment(tt, this.ins.ae111, this.ins.r1, this.ins.ts14); // A2
        this.db.createAppointment(tt, this.ins.ae112, this.ins.r1, this.ins.ts15); // A3
        this.db.createAppointment(tt, this.ins.al2, this.ins.r1, this.ins.ts22); // A4
        this.db.createAppointment(tt, this.ins.ae211, this.ins.r1, this.ins.ts23); // A5
        this.db.createAppointment(tt, this.ins.ae212, this.ins.r1, this.ins.ts25); // A6

        Assert.assertTrue("Stundenplan ist unzul\u00e4ssig", this.fcf.checkFeasibilityWithInformations(this.ins.project,
                tt).isFeasible());

        // evaluiere nur das spez. Constraint
        muteEverythingBut(Messages.getString("EvaluationFunction.shortBlocksContainerTuple"));

        // Evaluationsergebnis erwarten
        final double expectedResult = 3.0;
        double evalResult = 0.0;
        try {
            evalResult = evaluateTwice(this.ins.project, tt);
        } catch (final Exception e) {
            // An exception is only printed here; evalResult then keeps its initial 0.0, and the
            // assertion below compares that value with 3.0.
            e.printStackTrace();
        }

        // The comparison is exact: Double.compare must return 0, so any difference in the last bit
        // fails the test.
        Assert.assertTrue("Erwarteter Strafwert stimmt nicht mit Ergebnis \u00fcberein (erwartet: " + expectedResult + ", erhalten: "
                + evalResult + ")", Double.compare(expectedResult, evalResult) == 0);
    }

    /**
     * Basis-Szenario 2.
     */
    @Test
    public final void O8Test2() {

        // Passt die Studiengangsanforderung und die Blockgrößen an
        this.ins.csc1.edit(this.ins.csc1.getName(),
                this.ins.csc1.getDesiredMinimalCollisionFreeOptionalModules(), 20);
        // b1 and b2 are set to 10 after csc1's third argument is set to 20; the name and second
        // argument are passed back unchanged.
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

        // The first three activities take ts11 to ts13 and the other three take ts23 to ts25; with
        // the edits above, the expected penalty is 0.0.
        this.db.createAppointment(tt, this.ins.al1, this.ins.r1, this.ins.ts11); // A1
        this.db.createAppointment(tt, this.ins.ae111, this.ins.r1, this.ins.ts12); // A2
        this.db.createAppointment(tt, this.ins.ae112, this.ins.r1, this.ins.ts13); // A3
        this.db.createAppointment(tt, this.ins.al2, this.ins.r1, this.ins.ts23); // A4
        this.db.createAppointment(tt, this.ins.ae211, this.ins.r1, this.ins.ts24); // A5
        this.db.createAppointment(tt, this.ins.ae212, this.ins.r1, this.ins.ts25); // A6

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
            // Here an evaluation exception fails the test, so the expected 0.0 cannot be met just
            // by the initial value of evalResult.
            Assert.fail("Evaluation fehlgeschlagen: " + e);
        }

        Assert.assertTrue("Erwarteter Strafwert stimmt nicht mit Ergebnis \u00fcberein (erwartet: " + expectedResult + ", erhalten: "
                + evalResult + ")", Double.compare(expectedResult, evalResult) == 0);
    }

    /**
     * Basis-Szenario 3.
     */
    @Test
    public final void O8Test3() {

        // Passt die Studiengangsanforderung, die Modulgruppe und die
        // Blockgrößen an
        this.ins.csc1.edit(this.ins.csc1.getName(),
                this.ins.csc1.getDesiredMinimalCollisionFreeOptionalModules(), 20);
        // mcscp1 keeps its modules and gets 5 and 15 as its first two arguments, the same numbers
        // then given to b1 and b2.
        this.ins.mcscp1.edit(5, 15, this.ins.mcscp1.getModules());
        this.ins.b1.edit(5);
        this.ins.b2.edit(15);

        // Konsistenz der Stammdaten prüfen
        try {
            Assert.assertTrue("Konsistenz der Stammdaten verletzt", checkConsistencyTwice(this.ins.project));
        } catch (final Exception e) {
            e.printStackTrace();
        }

        // Stundenplan importieren
        final String timetableString = "TT";
        final ITimetable tt = this.db.createTimetable(this.ins.project, timetableString);

        // al1 starts at ts12 in this test, and ae212 goes to ts31, the only appointment in this
        // class placed there.
        this.db.createAppointment(tt, this.ins.al1, this.ins.r1, this.ins.ts12); // A1
        this.db.createAppointment(tt, this.ins.ae111, this.ins.r1, this.ins.ts14); // A2
        this.db.createAppointment(tt, this.ins.ae112, this.ins.r1, this.ins.ts15); // A3
        this.db.createAppointment(tt, this.ins.al2, this.ins.r1, this.ins.ts21); // A4
        this.db.createAppointment(tt, this.ins.ae211, this.ins.r1, this.ins.ts25); // A5
        this.db.createAppointment(tt, this.ins.ae212, this.ins.r1, this.ins.ts31); // A6

        Assert.assertTrue("Stundenplan ist unzul\u00e4ssig", this.fcf.checkFeasibilityWithInformations(this.ins.project,
                tt).isFeasible());

        // evaluiere nur das spez. Constraint
        muteEverythingBut(Messages.getString("EvaluationFunction.shortBlocksContainerTuple"));

        // Evaluationsergebnis erwarten
        final double expectedResult = 3.0;
        double evalResult = 0.0;
        try {
            evalResult = evaluateTwice(this.ins.project, tt);
        } catch (final Exception e) {
            // An exception is only printed; evalResult stays 0.0 and is then compared with the
            // expected 3.0.
            e.printStackTrace();
        }

        Assert.assertTrue("Erwarteter Strafwert stimmt nicht mit Ergebnis \u00fcberein (erwartet: " + expectedResult + ", erhalten: "
                + evalResult + ")", Double.compare(expectedResult, evalResult) == 0);
    }

}
