/*
 * Tests the teacher penalty produced when appointments fall into timeslots listed in each
 * teacher's set named undesiredTS. Each test first gives both teachers such a set and checks data
 * consistency. It then places the same six appointments, M1 in day-one slots 1 to 3 and M2 in
 * day-two slots 1 to 3, all in r1, and asserts that this timetable is feasible. Finally it mutes
 * every component but the one named by a Messages key and compares the evaluated value with a
 * fixed number. Only the undesired sets differ between the three tests.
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

/**
 * Testet Zufriedenheit von Lehrpersonal aufgrund von Zeitpräferenzen
 */
public class EvalTestO1 extends AbstractEvaluationFunctionTest {

    /**
     * A new fixture is built in the database before each test.
     */
    protected EvalFuncTeachersMinimalTestInstance ins;

    @Before
    @Override
    public void beforeTest() {
        // Called before the fixture is built, because the next line reads this.db.
        super.beforeTest();
        ins = new EvalFuncTeachersMinimalTestInstance(this.db);
        // this.p is loaded from the database by the project's ID rather than taken from the
        // fixture object.
        this.p = this.db.loadProject(this.getID(this.ins.project));
    }

    /**
     * Stundenplan-Test O1
     */
    @Test
    public final void O1Test1() {
        // Präferenzen und Makel setzen
        Set<ITimeslot> undesiredTS1 = new HashSet<ITimeslot>();
        // The set holds ts11 and ts12, exactly where al1 and ae11 are placed below; teach2's set
        // does the same on day two with ts21 and ts22.
        undesiredTS1.add(this.ins.ts11);
        undesiredTS1.add(this.ins.ts12);
        Set<ITimeslot> undesiredTS2 = new HashSet<ITimeslot>();
        undesiredTS2.add(this.ins.ts21);
        undesiredTS2.add(this.ins.ts22);

        // The name is passed back unchanged and a new empty HashSet is the last argument in all
        // three tests, so only the undesiredTS sets vary.
        this.ins.teach1.edit(this.ins.teach1.getName(), 0, 0, false, undesiredTS1, new HashSet<ITimeslot>());
        this.ins.teach2.edit(this.ins.teach2.getName(), 0, 0, false, undesiredTS2, new HashSet<ITimeslot>());

        try {
            // An Exception from the check is only printed and the test goes on; a false result
            // fails through the assertion, whose error is not an Exception and so passes this
            // catch.
            Assert.assertTrue("Konsistenz der Stammdaten verletzt", this.checkConsistencyTwice(
                    this.ins.project));
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Timetable erstellen
        ITimetable tt = this.db.createTimetable(this.ins.project, "TT");

        // Timeslots setzen
        this.db.createAppointment(tt, this.ins.al1, this.ins.r1, this.ins.ts11);
        // With al1 at ts11, teach1's three activities fill day-one slots 1 to 3 and teach2's fill
        // day-two slots 1 to 3; no two appointments share a slot.
        this.db.createAppointment(tt, this.ins.ae11, this.ins.r1, this.ins.ts12);
        this.db.createAppointment(tt, this.ins.ae12, this.ins.r1, this.ins.ts13);
        this.db.createAppointment(tt, this.ins.al2, this.ins.r1, this.ins.ts21);
        this.db.createAppointment(tt, this.ins.ae21, this.ins.r1, this.ins.ts22);
        this.db.createAppointment(tt, this.ins.ae22, this.ins.r1, this.ins.ts23);

        // Asserted before evaluating, so a penalty mismatch below never comes from an infeasible
        // timetable.
        Assert.assertTrue("Stundenplan ist unzulässig", this.fcf.checkFeasibilityWithInformations(
                this.ins.project, tt).isFeasible());

        // The component name is looked up by key in the localised messages, so the argument is
        // whatever that resource holds.
        this.muteEverythingBut(Messages.getString("EvaluationFunction.shortTeachersContainerTuple")); //$NON-NLS-1$

        //Testen:
        try {
            // Worked case: al1 and ae11 (ts11, ts12) and al2 and ae21 (ts21, ts22) lie in their
            // teacher's undesired set, four appointments in all, and 4.0 is expected; no tolerance
            // is passed, so the result has to match exactly.
            Assert.assertEquals("Erwarteter Strafwert stimmt nicht mit Ergebnis überein", 4.0, this.evaluateTwice(
                    this.ins.project, tt));
        } catch (Exception e) {
            e.printStackTrace();
            // Here any exception becomes a test failure carrying its text, unlike the consistency
            // block above.
            Assert.fail(e.toString());
        }
    }

    /**
     * Stundenplan-Test O1
     */
    @Test
    public final void O1Test2() {
        // Präferenzen und Makel setzen
        Set<ITimeslot> undesiredTS1 = new HashSet<ITimeslot>();
        // The set now covers all three of teach1's slots, ts11 to ts13, while teach2's set stays
        // empty.
        undesiredTS1.add(this.ins.ts11);
        undesiredTS1.add(this.ins.ts12);
        undesiredTS1.add(this.ins.ts13);
        Set<ITimeslot> undesiredTS2 = new HashSet<ITimeslot>();

        // Three hits, all on teach1 and none on teach2: 14.0 is expected below, against 4.0 for
        // the two-and-two split of O1Test1.
        this.ins.teach1.edit(this.ins.teach1.getName(), 0, 0, false, undesiredTS1, new HashSet<ITimeslot>());
        this.ins.teach2.edit(this.ins.teach2.getName(), 0, 0, false, undesiredTS2, new HashSet<ITimeslot>());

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

        //Testen:
        try {
            // As above, an exception thrown during evaluation fails the test, as does a returned
            // wrong value.
            Assert.assertEquals("Erwarteter Strafwert stimmt nicht mit Ergebnis überein", 14.0, this.evaluateTwice(
                    this.ins.project, tt));
        } catch (Exception e) {
            e.printStackTrace();
            Assert.fail(e.toString());
        }
    }

    /**
     * Stundenplan-Test O1
     */
    @Test
    public final void O1Test3() {
        // Stundenplan erstellen (das einzige, was hier variabel ist, ist,
        // dass die TimeslotPreferences für Lehrer 1 und 2
        // keine konkreten Einträge in ihren undesiredTimeslotsets haben.
        // Die Mengen sind jedoch nicht null)
        Set<ITimeslot> undesiredTS1 = new HashSet<ITimeslot>();
        Set<ITimeslot> undesiredTS2 = new HashSet<ITimeslot>();

        // With both sets empty, no appointment lies in an undesired slot and 0.0 is expected.
        this.ins.teach1.edit(this.ins.teach1.getName(), 0, 0, false, undesiredTS1, new HashSet<ITimeslot>());
        this.ins.teach2.edit(this.ins.teach2.getName(), 0, 0, false, undesiredTS2, new HashSet<ITimeslot>());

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

        //Testen:
        try {
            // The timetable matches the other two tests, so 4.0, 14.0 and 0.0 differ only through
            // the undesired sets.
            Assert.assertEquals("Erwarteter Strafwert stimmt nicht mit Ergebnis überein", 0.0, this.evaluateTwice(
                    this.ins.project, tt));
        } catch (Exception e) {
            e.printStackTrace();
            Assert.fail(e.toString());
        }
    }
}
