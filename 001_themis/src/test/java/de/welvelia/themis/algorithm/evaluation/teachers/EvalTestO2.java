/*
 * Changes four of the fixture's timeslots, then evaluates the same six-appointment layout as
 * EvalTestO1 with no teacher preferences set. The result is compared with a closed-form expression
 * after every component but the one named by a Messages key is muted. A new fixture is built
 * before the test.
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
public class EvalTestO2 extends AbstractEvaluationFunctionTest {

    protected EvalFuncTeachersMinimalTestInstance ins;

    @Before
    @Override
    public void beforeTest() {
        super.beforeTest();
        ins = new EvalFuncTeachersMinimalTestInstance(this.db);
        // The project is loaded by its ID after the fixture exists, so this.p refers to the
        // fixture's project.
        this.p = this.db.loadProject(this.getID(this.ins.project));
    }

    /**
     * Stundenplan-Test O2
     */
    @Test
    public final void O2Test1() {
        // These edits run before the consistency check so it sees the changed slots; ts11 and ts12
        // both get 1.
        this.ins.ts11.edit(1);
        this.ins.ts12.edit(1);
        this.ins.ts13.edit(2);
        this.ins.ts21.edit(5);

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
        this.db.createAppointment(tt, this.ins.ae11, this.ins.r1, this.ins.ts12);
        this.db.createAppointment(tt, this.ins.ae12, this.ins.r1, this.ins.ts13);
        this.db.createAppointment(tt, this.ins.al2, this.ins.r1, this.ins.ts21);
        this.db.createAppointment(tt, this.ins.ae21, this.ins.r1, this.ins.ts22);
        this.db.createAppointment(tt, this.ins.ae22, this.ins.r1, this.ins.ts23);

        Assert.assertTrue("Stundenplan ist unzulässig", this.fcf.checkFeasibilityWithInformations(
                this.ins.project, tt).isFeasible());

        this.muteEverythingBut(Messages.getString("EvaluationFunction.shortTeachersContainerTuple")); //$NON-NLS-1$

        // Erwarteter Strafwert: Grundstrafe plus zweifache Standardabweichung
        double result = 9 + 2 *
                Math.sqrt(0.5 * ((Math.pow(5.333333333333333, 2) + Math.pow(6.666666666666667, 2))) - Math.pow(6, 2));
        //Testen:
        try {
            // Worked value: 16/3 and 20/3 average 6, so the root is their population standard
            // deviation 2/3 and result ≈ 9 + 4/3 ≈ 10.333; Double.compare returns 0 only for
            // identical doubles, so rewriting the expression, even equivalently, can change the
            // outcome.
            Assert.assertTrue("Erwarteter Strafwert stimmt nicht mit Ergebnis überein",
                    Double.compare(result, this.evaluateTwice(this.ins.project, tt)) == 0);
        } catch (Exception e) {
            e.printStackTrace();
            Assert.fail(e.toString());
        }
    }

}
