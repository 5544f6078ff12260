/*
 * Evaluates three timetables on the untouched fixture, with no teacher preferences and no timeslot
 * edits. Each test checks consistency, places M1's and M2's activities in r1, asserts feasibility
 * and mutes every component but the one named by a Messages key. It then compares the result with
 * a constant plus twice the population standard deviation of two values. The tests differ only in
 * where the six appointments go: spread within one day per module, shifted later, or across three
 * days.
 */
package de.welvelia.themis.algorithm.evaluation.teachers;

import de.welvelia.themis.algorithm.evaluation.AbstractEvaluationFunctionTest;
import de.welvelia.themis.algorithm.localisation.Messages;
import de.welvelia.themis.database.interfaces.ITimetable;

import junit.framework.Assert;

import org.junit.Before;
import org.junit.Test;

/**
 * Testet Zufriedenheit von Lehrpersonal aufgrund von Zeitpräferenzen
 * (tighter timetables)
 */
public class EvalTestO3 extends AbstractEvaluationFunctionTest {

    protected EvalFuncTeachersMinimalTestInstance ins;

    @Before
    @Override
    public void beforeTest() {
        // Must run before the fixture is built, which reads this.db on the next line.
        super.beforeTest();
        ins = new EvalFuncTeachersMinimalTestInstance(this.db);
        this.p = this.db.loadProject(this.getID(this.ins.project));
    }

    /**
     * Stundenplan-Test O2
     */
    @Test
    public final void O2Test1() {
        // An Exception from the consistency check is only printed and the test continues; a false
        // result still fails through the assertion.
        try {
            Assert.assertTrue("Konsistenz der Stammdaten verletzt", this.checkConsistencyTwice(
                    this.ins.project));
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Timetable erstellen
        ITimetable tt = this.db.createTimetable(this.ins.project, "TT");

        // Timeslots setzen
        this.db.createAppointment(tt, this.ins.al1, this.ins.r1, this.ins.ts11);
        // With al1 at ts11, M1 takes day-one slots 1, 4 and 5, and M2 takes day-two slots 1, 2 and
        // 4.
        this.db.createAppointment(tt, this.ins.ae11, this.ins.r1, this.ins.ts14);
        this.db.createAppointment(tt, this.ins.ae12, this.ins.r1, this.ins.ts15);
        this.db.createAppointment(tt, this.ins.al2, this.ins.r1, this.ins.ts21);
        this.db.createAppointment(tt, this.ins.ae21, this.ins.r1, this.ins.ts22);
        this.db.createAppointment(tt, this.ins.ae22, this.ins.r1, this.ins.ts24);

        Assert.assertTrue("Stundenplan ist unzulässig", this.fcf.checkFeasibilityWithInformations(
                this.ins.project, tt).isFeasible());

        this.muteEverythingBut(Messages.getString("EvaluationFunction.shortTeachersContainerTuple")); //$NON-NLS-1$

        // Erwarteter Strafwert: Grundstrafe plus zweifache Standardabweichung
        double result = 3 + 2 *
                Math.sqrt(0.5 * ((Math.pow((2.0 + 2.0 / 3), 2) + Math.pow((1.0 + 1.0 / 3), 2))) - Math.pow(2, 2));
        //Testen:
        try {
            // Worked value: 8/3 and 4/3 average 2, the root is 2/3 and result = 3 + 4/3 ≈ 4.333;
            // Double.compare returns 0 only for identical doubles, so the expected expression has
            // to keep this order of operations.
            Assert.assertTrue("Erwarteter Strafwert stimmt nicht mit Ergebnis überein",
                    Double.compare(result, this.evaluateTwice(this.ins.project, tt)) == 0);
        } catch (Exception e) {
            e.printStackTrace();
            Assert.fail(e.toString());
        }
    }

    /**
     * Stundenplan-Test O2
     */
    @Test
    public final void O2Test2() {
        try {
            Assert.assertTrue("Konsistenz der Stammdaten verletzt", this.checkConsistencyTwice(
                    this.ins.project));
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Timetable erstellen
        ITimetable tt = this.db.createTimetable(this.ins.project, "TT");

        // Timeslots setzen
        this.db.createAppointment(tt, this.ins.al1, this.ins.r1, this.ins.ts13);
        // With al1 at ts13, M1 sits in day-one slots 3 to 5 and M2 in day-two slots 2, 4 and 5.
        this.db.createAppointment(tt, this.ins.ae11, this.ins.r1, this.ins.ts14);
        this.db.createAppointment(tt, this.ins.ae12, this.ins.r1, this.ins.ts15);
        this.db.createAppointment(tt, this.ins.al2, this.ins.r1, this.ins.ts22);
        this.db.createAppointment(tt, this.ins.ae21, this.ins.r1, this.ins.ts24);
        this.db.createAppointment(tt, this.ins.ae22, this.ins.r1, this.ins.ts25);

        Assert.assertTrue("Stundenplan ist unzulässig", this.fcf.checkFeasibilityWithInformations(
                this.ins.project, tt).isFeasible());

        this.muteEverythingBut(Messages.getString("EvaluationFunction.shortTeachersContainerTuple")); //$NON-NLS-1$

        // Erwarteter Strafwert: Grundstrafe plus zweifache Standardabweichung
        double result = 1 + 2 *
                Math.sqrt(0.5 * ((Math.pow((0), 2) + Math.pow((1.0 + 1.0 / 3), 2))) - Math.pow(2.0 / 3.0, 2));
        //Testen:
        try {
            // Worked value: 0 and 4/3 average 2/3, giving a root of 2/3 and result = 1 + 4/3 ≈
            // 2.333.
            Assert.assertTrue("Erwarteter Strafwert stimmt nicht mit Ergebnis überein",
                    Double.compare(result, this.evaluateTwice(this.ins.project, tt)) == 0);
        } catch (Exception e) {
            e.printStackTrace();
            Assert.fail(e.toString());
        }
    }

    /**
     * Stundenplan-Test O2
     */
    @Test
    public final void O2Test3() {
        try {
            Assert.assertTrue("Konsistenz der Stammdaten verletzt", this.checkConsistencyTwice(
                    this.ins.project));
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Timetable erstellen
        ITimetable tt = this.db.createTimetable(this.ins.project, "TT");

        // Timeslots setzen
        this.db.createAppointment(tt, this.ins.al1, this.ins.r1, this.ins.ts13);
        // M1 now spans two days (ts13, ts14 on day one, ts25 on day two) and M2 spans days two and
        // three (ts22, ts31, ts35).
        this.db.createAppointment(tt, this.ins.ae11, this.ins.r1, this.ins.ts14);
        this.db.createAppointment(tt, this.ins.ae12, this.ins.r1, this.ins.ts25);
        this.db.createAppointment(tt, this.ins.al2, this.ins.r1, this.ins.ts22);
        this.db.createAppointment(tt, this.ins.ae21, this.ins.r1, this.ins.ts31);
        this.db.createAppointment(tt, this.ins.ae22, this.ins.r1, this.ins.ts35);

        Assert.assertTrue("Stundenplan ist unzulässig", this.fcf.checkFeasibilityWithInformations(
                this.ins.project, tt).isFeasible());

        this.muteEverythingBut(Messages.getString("EvaluationFunction.shortTeachersContainerTuple")); //$NON-NLS-1$

        // Erwarteter Strafwert: Grundstrafe plus zweifache Standardabweichung
        double result = 3 + 2 *
                Math.sqrt(0.5 * ((Math.pow((0), 2) + Math.pow((1.0 + 3.0), 2))) - Math.pow(2, 2));
        //Testen:
        try {
            // Worked value: 0 and 4 average 2, the root is 2 and result = 3 + 2 * 2 = 7, which
            // every step computes exactly in double arithmetic.
            Assert.assertTrue("Erwarteter Strafwert stimmt nicht mit Ergebnis überein",
                    Double.compare(result, this.evaluateTwice(this.ins.project, tt)) == 0);
        } catch (Exception e) {
            e.printStackTrace();
            Assert.fail(e.toString());
        }
    }
}
