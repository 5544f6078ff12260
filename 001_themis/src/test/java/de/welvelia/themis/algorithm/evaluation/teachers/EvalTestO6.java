/*
 * Checks the evaluation when teachers carry timeslot sets passed to edit in the positions of
 * getTimeslotsUndesired and, in O6Test2, getTimeslotsForbidden. Each test builds the sets, edits
 * both teachers, asserts consistency, schedules six activities in room r1 and asserts feasibility.
 * It then calls muteEverythingBut with the same key as the other teacher tests and compares
 * evaluateTwice with an expected value bit for bit.
 */
package de.welvelia.themis.algorithm.evaluation.teachers;

import de.welvelia.themis.algorithm.evaluation.AbstractEvaluationFunctionTest;
import de.welvelia.themis.algorithm.localisation.Messages;
import de.welvelia.themis.database.interfaces.ITimeslot;
import de.welvelia.themis.database.interfaces.ITimetable;

import java.util.HashSet;
import java.util.Set;

import junit.framework.Assert;

import org.junit.Before;
import org.junit.Test;

@SuppressWarnings("nls")
public class EvalTestO6 extends AbstractEvaluationFunctionTest {

    protected EvalFuncTeachersMinimalTestInstance ins;

    @Override
    @Before
    public void beforeTest() {
        super.beforeTest();
        ins = new EvalFuncTeachersMinimalTestInstance(db);
        p = db.loadProject(getID(ins.project));
    }

    @Test
    /*
     * O6: Nicht gewuenschte Dozentenzeitfenster
     */
    public final void O6Test1() {
        // Fresh sets are built per test. teach1's undesired slots are ts11 and ts12, and al1 is
        // placed in ts11 below.
        Set<ITimeslot> undesiredTS1 = new HashSet<ITimeslot>();
        undesiredTS1.add(ins.ts11);
        undesiredTS1.add(ins.ts12);

        // teach2's undesired slots are ts21 and ts22, which receive al2 and ae21 below.
        Set<ITimeslot> undesiredTS2 = new HashSet<ITimeslot>();
        undesiredTS2.add(ins.ts21);
        undesiredTS2.add(ins.ts22);

        // Setting lecturer 1 with undesired slots.
        ins.teach1.edit(ins.teach1.getName(),
                ins.teach1.getMaxActivitiesPerDay(),
                2, true, undesiredTS1, ins.teach1.getTimeslotsForbidden());

        // Setting lecturer 2 with undesired slots.
        ins.teach2.edit(ins.teach2.getName(),
                ins.teach2.getMaxActivitiesPerDay(),
                0, false, undesiredTS2, ins.teach2.getTimeslotsForbidden());

        // Deleted after the edits but before the consistency check and timetable creation, so both
        // work on the reduced slot set. No appointment below uses ts44 or ts45.
        ins.ts45.delete();
        ins.ts44.delete();

        try {
            Assert.assertTrue("Konsistenz der Stammdaten verletzt",
                    checkConsistencyTwice(ins.project));
        } catch (Exception e) {
            e.printStackTrace();
        }

        ITimetable tt = db.createTimetable(ins.project, "TT");
        db.createAppointment(tt, ins.al1, ins.r1, ins.ts11);
        db.createAppointment(tt, ins.ae11, ins.r1, ins.ts31);
        db.createAppointment(tt, ins.ae12, ins.r1, ins.ts35);
        db.createAppointment(tt, ins.al2, ins.r1, ins.ts21);
        db.createAppointment(tt, ins.ae21, ins.r1, ins.ts22);
        db.createAppointment(tt, ins.ae22, ins.r1, ins.ts25);

        // Feasibility is asserted before evaluation, so a bad placement fails here and not as a
        // wrong penalty.
        Assert.assertTrue("Stundenplan ist unzulässig", fcf
                .checkFeasibilityWithInformations(ins.project, tt)
                .isFeasible());
        muteEverythingBut(Messages
                .getString("EvaluationFunction.shortTeachersContainerTuple"));

        // Setting up the expected evaluation result for checking.
        double expectedResult = 9 + 2 * Math
                .sqrt((0.5 * (Math.pow(5.238095238095238, 2) + Math.pow(
                        21.333333333333332, 2)))
                        - Math.pow(13.285714285714285, 2));

        // The expected value above is 9 plus twice a population standard deviation, which for the
        // terms 5.238095238095238 and 21.333333333333332 equals their difference, about 16.0952,
        // giving about 25.0952. If evaluation throws, the exception is only printed and evalResult
        // stays 0, so the check below fails.
        double evalResult = 0;
        try {
            evalResult = evaluateTwice(ins.project, tt);
        } catch (Exception e1) {
            e1.printStackTrace();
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
     * O6: Nicht gewuenschte Dozentenzeitfenster
     */
    public final void O6Test2() {

        Set<ITimeslot> undesiredTS1 = new HashSet<ITimeslot>();
        undesiredTS1.add(ins.ts11);
        undesiredTS1.add(ins.ts12);

        // teach1 also gets ts41 and ts42 in the forbidden position; no appointment below uses
        // either.
        Set<ITimeslot> forbiddenTS1 = new HashSet<ITimeslot>();
        forbiddenTS1.add(ins.ts41);
        forbiddenTS1.add(ins.ts42);

        ins.teach1.edit(ins.teach1.getName(),
                ins.teach1.getMaxActivitiesPerDay(),
                2, true, undesiredTS1, forbiddenTS1);

        // teach2 gets 0 with the flag false and keeps its own timeslot sets, unlike in O6Test1.
        ins.teach2.edit(ins.teach2.getName(),
                ins.teach2.getMaxActivitiesPerDay(),
                0, false, ins.teach2.getTimeslotsUndesired(),
                ins.teach2.getTimeslotsForbidden());

        try {
            Assert.assertTrue("Konsistenz der Stammdaten verletzt",
                    checkConsistencyTwice(ins.project));
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Compared with O6Test1, ts44 and ts45 are kept and ae22 goes to ts23 instead of ts25.
        ITimetable tt = db.createTimetable(ins.project, "TT");
        db.createAppointment(tt, ins.al1, ins.r1, ins.ts11);
        db.createAppointment(tt, ins.ae11, ins.r1, ins.ts31);
        db.createAppointment(tt, ins.ae12, ins.r1, ins.ts35);
        db.createAppointment(tt, ins.al2, ins.r1, ins.ts21);
        db.createAppointment(tt, ins.ae21, ins.r1, ins.ts22);
        db.createAppointment(tt, ins.ae22, ins.r1, ins.ts23);

        Assert.assertTrue("Stundenplan ist unzulässig", fcf
                .checkFeasibilityWithInformations(ins.project, tt)
                .isFeasible());
        muteEverythingBut(Messages
                .getString("EvaluationFunction.shortTeachersContainerTuple"));

        // Setting up the expected evaluation result for checking.
        double expectedResult = 5 + 2 * Math
                .sqrt((0.5 * (Math.pow(4.298245614035087, 2) + 0))
                        - Math.pow(2.1491228070175437, 2));

        // In the expected value above, the second term is 0 and the mean 2.1491228070175437 is
        // half of 4.298245614035087, so the result is 5 plus that first term, about 9.2982. An
        // exception is only printed, leaving 0 here and failing the check below.
        double evalResult = 0;
        try {
            evalResult = evaluateTwice(ins.project, tt);
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        Assert.assertTrue(
                "Erwarteter Strafwert stimmt nicht mit Ergebnis überein (erwartet: "
                        + expectedResult
                        + ", erhalten: "
                        + evalResult + ")",
                Double.compare(expectedResult, evalResult) == 0);

    }

}
