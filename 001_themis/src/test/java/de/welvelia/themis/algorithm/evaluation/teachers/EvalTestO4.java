/*
 * Checks one part of the evaluation on a small fixture in three scenarios. Each test edits both
 * teachers with a new integer and a false flag, keeping the values read back through the getters.
 * It then asserts that the project data are consistent, places six activities in room r1 and
 * asserts the timetable is feasible. Finally it calls muteEverythingBut with one localised key and
 * compares evaluateTwice with an expected value. beforeTest builds a new fixture before every
 * test.
 */
package de.welvelia.themis.algorithm.evaluation.teachers;

import de.welvelia.themis.algorithm.evaluation.AbstractEvaluationFunctionTest;
import de.welvelia.themis.algorithm.localisation.Messages;
import de.welvelia.themis.database.interfaces.ITimetable;

import junit.framework.Assert;

import org.junit.Before;
import org.junit.Test;

@SuppressWarnings("nls")
public class EvalTestO4 extends AbstractEvaluationFunctionTest {

    /**
     * Holds the project, teachers, activities, room and timeslots. beforeTest replaces it before
     * each test, so one test's edits are not seen through it by the next.
     */
    protected EvalFuncTeachersMinimalTestInstance ins;

    @Override
    @Before
    public void beforeTest() {
        // The base setup runs first; only then is the fixture built on db and the project reloaded
        // by its id into p.
        super.beforeTest();
        ins = new EvalFuncTeachersMinimalTestInstance(db);
        p = db.loadProject(getID(ins.project));
    }

    @Test
    /*
     * O4: Geforderte Anzahl anwesender Tage pro Dozent/Medium
     */
    public final void O4Test1() {
        // Setting teacher 1 requirement to 2 days
        ins.teach1.edit(ins.teach1.getName(),
                ins.teach1.getMaxActivitiesPerDay(),
                2, false, ins.teach1.getTimeslotsUndesired(),
                ins.teach1.getTimeslotsForbidden());

        // Setting teacher 2 requirement to 1 day
        ins.teach2.edit(ins.teach2.getName(),
                ins.teach2.getMaxActivitiesPerDay(),
                1, false, ins.teach2.getTimeslotsUndesired(),
                ins.teach2.getTimeslotsForbidden());

        // If checkConsistencyTwice throws, the exception is only printed and the test goes on. A
        // false result still fails, because assertion failures are Errors and pass through catch
        // (Exception).
        try {
            Assert.assertTrue("Konsistenz der Stammdaten verletzt",
                    checkConsistencyTwice(ins.project));
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Both teachers are edited before the timetable is created, so the feasibility check and
        // the evaluation see the new settings.
        ITimetable tt = db.createTimetable(ins.project, "TT");
        // Assigning the lectures
        db.createAppointment(tt, ins.al1, ins.r1, ins.ts11);
        db.createAppointment(tt, ins.ae11, ins.r1, ins.ts21);
        db.createAppointment(tt, ins.ae12, ins.r1, ins.ts31);

        db.createAppointment(tt, ins.al2, ins.r1, ins.ts12);
        db.createAppointment(tt, ins.ae21, ins.r1, ins.ts22);
        db.createAppointment(tt, ins.ae22, ins.r1, ins.ts32);

        // Feasibility is asserted before evaluating, so a bad placement fails here rather than as
        // a wrong penalty.
        Assert.assertTrue("Stundenplan ist unzulässig", fcf
                .checkFeasibilityWithInformations(ins.project, tt)
                .isFeasible());

        // Runs after the feasibility check and before evaluateTwice, so whatever it sets for this
        // key applies to that evaluation.
        muteEverythingBut(Messages
                .getString("EvaluationFunction.shortTeachersContainerTuple"));

        // Twice the root of (mean of squares minus square of mean) is twice the population
        // standard deviation, which for two terms equals their difference. With terms 4/3 and 2
        // the mean is 5/3 and 0.5·(16/9 + 4) − 25/9 = 1/9, whose root is 1/3, so the expected
        // value is 3 + 2/3 ≈ 3.6667.
        double expectedResult = 3 + 2 * Math
                .sqrt((0.5 * (Math.pow(4 / 3d, 2) + 4)) - Math.pow(5 / 3d, 2));

        // Initialised so the value is definitely assigned for the assertion; on an exception
        // Assert.fail ends the test first.
        double evalResult = 0;
        try {
            evalResult = evaluateTwice(ins.project, tt);
        } catch (Exception e1) {
            e1.printStackTrace();
            Assert.fail(e1.toString());
        }
        // Unlike the other tests, this check accepts any absolute difference below 1e-6 rather
        // than demanding a bit-identical double.
        Assert.assertTrue(
                "Erwarteter Strafwert stimmt nicht mit Ergebnis überein (erwartet: "
                        + expectedResult
                        + ", erhalten: "
                        + evalResult + ")",
                Math.abs(expectedResult - evalResult) < 0.000001);
    }

    @Test
    /*
     * O4: Geforderte Anzahl anwesender Tage pro Dozent/Medium
     */
    public final void O4Test2() {
        // Setting teacher 1 requirement to 3 days
        ins.teach1.edit(ins.teach1.getName(),
                ins.teach1.getMaxActivitiesPerDay(),
                3, false, ins.teach1.getTimeslotsUndesired(),
                ins.teach1.getTimeslotsForbidden());

        // Setting teacher 2 requirement to 1 day
        ins.teach2.edit(ins.teach2.getName(),
                ins.teach2.getMaxActivitiesPerDay(),
                1, false, ins.teach2.getTimeslotsUndesired(),
                ins.teach2.getTimeslotsForbidden());
        try {
            Assert.assertTrue("Konsistenz der Stammdaten verletzt",
                    checkConsistencyTwice(ins.project));
        } catch (Exception e) {
            e.printStackTrace();
        }

        ITimetable tt = db.createTimetable(ins.project, "TT");
        // Assigning the lectures
        db.createAppointment(tt, ins.al1, ins.r1, ins.ts11);
        db.createAppointment(tt, ins.ae11, ins.r1, ins.ts21);
        db.createAppointment(tt, ins.ae12, ins.r1, ins.ts31);

        // Compared with O4Test1, teach1 gets 3 instead of 2 and the last three activities move to
        // ts22, ts23 and ts24. This setup expects a penalty of exactly 0.
        db.createAppointment(tt, ins.al2, ins.r1, ins.ts22);
        db.createAppointment(tt, ins.ae21, ins.r1, ins.ts23);
        db.createAppointment(tt, ins.ae22, ins.r1, ins.ts24);

        Assert.assertTrue("Stundenplan ist unzulässig", fcf
                .checkFeasibilityWithInformations(ins.project, tt)
                .isFeasible());

        muteEverythingBut(Messages
                .getString("EvaluationFunction.shortTeachersContainerTuple"));
        // Exact comparison with 0 via Double.compare; a thrown exception fails the test.
        try {
            // Double.compare ranks -0.0 below 0, so an evaluation returning -0.0 would also fail
            // this check.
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
     * O4: Geforderte Anzahl anwesender Tage pro Dozent/Medium
     */
    public final void O4Test3() {
        // Setting teacher 1 requirement to 0 days
        ins.teach1.edit(ins.teach1.getName(),
                ins.teach1.getMaxActivitiesPerDay(),
                0, false, ins.teach1.getTimeslotsUndesired(),
                ins.teach1.getTimeslotsForbidden());

        // Setting teacher 2 requirement to 2 days
        ins.teach2.edit(ins.teach2.getName(),
                ins.teach2.getMaxActivitiesPerDay(),
                2, false, ins.teach2.getTimeslotsUndesired(),
                ins.teach2.getTimeslotsForbidden());

        try {
            Assert.assertTrue("Konsistenz der Stammdaten verletzt",
                    checkConsistencyTwice(ins.project));
        } catch (Exception e) {
            e.printStackTrace();
        }

        ITimetable tt = db.createTimetable(ins.project, "TT");
        // Assigning the lectures
        db.createAppointment(tt, ins.al1, ins.r1, ins.ts13);
        db.createAppointment(tt, ins.ae11, ins.r1, ins.ts14);
        db.createAppointment(tt, ins.ae12, ins.r1, ins.ts25);

        db.createAppointment(tt, ins.al2, ins.r1, ins.ts21);
        db.createAppointment(tt, ins.ae21, ins.r1, ins.ts31);
        db.createAppointment(tt, ins.ae22, ins.r1, ins.ts41);

        Assert.assertTrue("Stundenplan ist unzulässig", fcf
                .checkFeasibilityWithInformations(ins.project, tt)
                .isFeasible());

        muteEverythingBut(Messages
                .getString("EvaluationFunction.shortTeachersContainerTuple"));

        // Same shape as in O4Test1, with terms 0 and 4/3: the mean is 2/3 and 0.5·(0 + 16/9) − 4/9
        // = 4/9, whose root is 2/3, so the result is 1 + 4/3 ≈ 2.3333. The check below is exact,
        // so both sides must round to the same double.
        double result = 1 + 2 * Math
                .sqrt((0.5 * (Math.pow(0, 2) + Math.pow(4d / 3d, 2)))
                        - Math.pow(2 / 3d, 2));

        try {
            Assert.assertTrue(
                    "Erwarteter Strafwert stimmt nicht mit Ergebnis überein",
                    Double.compare(result, evaluateTwice(ins.project, tt)) == 0);
        } catch (Exception e) {
            e.printStackTrace();
            Assert.fail(e.toString());
        }
    }

}
