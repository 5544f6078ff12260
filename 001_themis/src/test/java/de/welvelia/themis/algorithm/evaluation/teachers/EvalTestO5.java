/*
 * Uses the same muted key as the neighbouring teacher tests, but with the flag passed to edit set
 * to true, in three scenarios on the small fixture. Each test sets a new integer for both
 * teachers, asserts consistency, schedules six activities in room r1 and asserts feasibility. It
 * then calls muteEverythingBut and compares evaluateTwice with an expected value through
 * Double.compare, which demands a bit-identical double. beforeTest rebuilds the fixture before
 * each test.
 */
package de.welvelia.themis.algorithm.evaluation.teachers;

import de.welvelia.themis.algorithm.evaluation.AbstractEvaluationFunctionTest;
import de.welvelia.themis.algorithm.localisation.Messages;
import de.welvelia.themis.database.interfaces.ITimetable;

import junit.framework.Assert;

import org.junit.Before;
import org.junit.Test;

@SuppressWarnings("nls")
/*
 * O5: Fixe Tage für Dozenten
 */
public class EvalTestO5 extends AbstractEvaluationFunctionTest {

    /**
     * Built anew in beforeTest; every test edits its teachers and schedules its activities through
     * it.
     */
    protected EvalFuncTeachersMinimalTestInstance ins;

    @Override
    @Before
    public void beforeTest() {
        // The base setup runs first; the fixture is then created on db and the project reloaded
        // into p by its id.
        super.beforeTest();
        ins = new EvalFuncTeachersMinimalTestInstance(db);
        p = db.loadProject(getID(ins.project));
    }

    @Test
    public final void O5Test1() {
        // Setting lecturer 1 on 4 with fixed day
        ins.teach1.edit(ins.teach1.getName(),
                ins.teach1.getMaxActivitiesPerDay(),
                4, true, ins.teach1.getTimeslotsUndesired(),
                ins.teach1.getTimeslotsForbidden());

        // Setting lecturer 2 on 3 with fixed day
        ins.teach2.edit(ins.teach2.getName(),
                ins.teach2.getMaxActivitiesPerDay(),
                3, true, ins.teach2.getTimeslotsUndesired(),
                ins.teach2.getTimeslotsForbidden());
        // An exception here is only printed and the test continues; a false result still fails, as
        // assertion errors are not Exceptions.
        try {
            Assert.assertTrue("Konsistenz der Stammdaten verletzt",
                    checkConsistencyTwice(ins.project));
        } catch (Exception e) {
            e.printStackTrace();
        }

        ITimetable tt = db.createTimetable(ins.project, "TT");
        // teach1 gets 4 and teach2 gets 3, both with the flag true. The first three activities go
        // to ts11, ts41 and ts42, the last three to ts12, ts32 and ts33.
        db.createAppointment(tt, ins.al1, ins.r1, ins.ts11);
        db.createAppointment(tt, ins.ae11, ins.r1, ins.ts41);
        db.createAppointment(tt, ins.ae12, ins.r1, ins.ts42);

        db.createAppointment(tt, ins.al2, ins.r1, ins.ts12);
        db.createAppointment(tt, ins.ae21, ins.r1, ins.ts32);
        db.createAppointment(tt, ins.ae22, ins.r1, ins.ts33);

        Assert.assertTrue("Stundenplan ist unzulässig", fcf
                .checkFeasibilityWithInformations(ins.project, tt)
                .isFeasible());

        // Called after feasibility is asserted and before evaluateTwice, so its effect applies to
        // that evaluation.
        muteEverythingBut(Messages
                .getString("EvaluationFunction.shortTeachersContainerTuple"));

        // Twice the root of (mean of squares minus square of mean) equals the difference of the
        // two terms 8/3 and 1.6666666666666665. The mean is 13/6 and 0.5·(64/9 + 25/9) − 169/36 ≈
        // 1/4, whose root is 1/2, so the expected value is about 4. The second term is a literal,
        // and since the check is exact, its rounding must agree with the evaluation's.
        double expectedResult = 3 + 2 * Math
                .sqrt((0.5 * (Math.pow(8 / 3d, 2) + Math.pow(1.6666666666666665, 2)))
                        - Math.pow((4 + 1 / 3d) / 2, 2));

        double evalResult = 0;
        try {
            // If evaluation throws, the test fails here and the comparison below is never reached.
            evalResult = evaluateTwice(ins.project, tt);
        } catch (Exception e1) {
            e1.printStackTrace();
            Assert.fail(e1.toString());
        }
        Assert.assertTrue(
                "Erwarteter Strafwert stimmt nicht mit Ergebnis überein (erwartet: "
                        + expectedResult
                        + ", erhalten: "
                        + evalResult + ")",
                Double.compare(expectedResult, evalResult) == 0);
    }

    @Test
    /*
     * O5: Fixe Tage pro Dozent/Medium => AKL oder ME
     */
    public final void O5Test2() {
        // Setting lecturer 1 on 3 with fixed day
        ins.teach1.edit(ins.teach1.getName(),
                ins.teach1.getMaxActivitiesPerDay(),
                3, true, ins.teach1.getTimeslotsUndesired(),
                ins.teach1.getTimeslotsForbidden());

        // Setting lecturer 2 on 2 with fixed day
        ins.teach2.edit(ins.teach2.getName(),
                ins.teach2.getMaxActivitiesPerDay(),
                2, true, ins.teach2.getTimeslotsUndesired(),
                ins.teach2.getTimeslotsForbidden());
        try {
            Assert.assertTrue("Konsistenz der Stammdaten verletzt",
                    checkConsistencyTwice(ins.project));
        } catch (Exception e) {
            e.printStackTrace();
        }

        ITimetable tt = db.createTimetable(ins.project, "TT");
        // teach1 gets 3 and teach2 gets 2, with activities in ts11, ts21 and ts31, then ts22, ts23
        // and ts32. This setup expects a penalty of exactly 0.
        db.createAppointment(tt, ins.al1, ins.r1, ins.ts11);
        db.createAppointment(tt, ins.ae11, ins.r1, ins.ts21);
        db.createAppointment(tt, ins.ae12, ins.r1, ins.ts31);

        db.createAppointment(tt, ins.al2, ins.r1, ins.ts22);
        db.createAppointment(tt, ins.ae21, ins.r1, ins.ts23);
        db.createAppointment(tt, ins.ae22, ins.r1, ins.ts32);

        Assert.assertTrue("Stundenplan ist unzulässig", fcf
                .checkFeasibilityWithInformations(ins.project, tt)
                .isFeasible());

        muteEverythingBut(Messages
                .getString("EvaluationFunction.shortTeachersContainerTuple"));

        // A thrown exception fails the test.
        try {
            // Double.compare ranks -0.0 below 0, so only a positive zero passes.
            Assert.assertTrue(
                    "Erwarteter Strafwert stimmt nicht mit Ergebnis überein",
                    Double.compare(0, evaluateTwice(ins.project, tt)) == 0);
        } catch (Exception e) {
            e.printStackTrace();
            Assert.fail(e.toString());
        }

    }

    @Test
    /*
     * O5: Fixe Tage pro Dozent/Medium => AKL oder ME
     */
    public final void O5Test3() {
        // Setting lecturer 1 on 0 with fixed day
        ins.teach1.edit(ins.teach1.getName(),
                ins.teach1.getMaxActivitiesPerDay(),
                0, true, ins.teach1.getTimeslotsUndesired(),
                ins.teach1.getTimeslotsForbidden());

        // Setting lecturer 2 on 0 with fixed day
        ins.teach2.edit(ins.teach2.getName(),
                ins.teach2.getMaxActivitiesPerDay(),
                0, true, ins.teach2.getTimeslotsUndesired(),
                ins.teach2.getTimeslotsForbidden());
        try {
            Assert.assertTrue("Konsistenz der Stammdaten verletzt",
                    checkConsistencyTwice(ins.project));
        } catch (Exception e) {
            e.printStackTrace();
        }

        ITimetable tt = db.createTimetable(ins.project, "TT");
        // Both teachers get 0 with the flag true. With activities in ts11, ts41 and ts42, then
        // ts21, ts22 and ts43, the expected penalty is again exactly 0.
        db.createAppointment(tt, ins.al1, ins.r1, ins.ts11);
        db.createAppointment(tt, ins.ae11, ins.r1, ins.ts41);
        db.createAppointment(tt, ins.ae12, ins.r1, ins.ts42);

        db.createAppointment(tt, ins.al2, ins.r1, ins.ts21);
        db.createAppointment(tt, ins.ae21, ins.r1, ins.ts22);
        db.createAppointment(tt, ins.ae22, ins.r1, ins.ts43);

        Assert.assertTrue("Stundenplan ist unzulässig", fcf
                .checkFeasibilityWithInformations(ins.project, tt)
                .isFeasible());

        muteEverythingBut(Messages
                .getString("EvaluationFunction.shortTeachersContainerTuple"));

        // An exception from evaluation fails the test through Assert.fail; a nonzero result fails
        // the assertion.
        try {
            Assert.assertTrue(
                    "Erwarteter Strafwert stimmt nicht mit Ergebnis überein",
                    Double.compare(0, evaluateTwice(ins.project, tt)) == 0);
        } catch (Exception e) {
            e.printStackTrace();
            Assert.fail(e.toString());
        }

    }

}
