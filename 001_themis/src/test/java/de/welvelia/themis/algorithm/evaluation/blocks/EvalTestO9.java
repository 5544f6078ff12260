/*
 * Checks the muted single-constraint penalty on master data whose exercises and blocks are
 * reshaped in each test. O9Test1 adds a second exercise to both m1 and m2, gives each new activity
 * teach1, and pairs ex11, ex12, ex21 and ex22 one-to-one with b1, b2, b3 and b4. O9Test2 instead
 * sets b1 and b3 to 10 and deletes b2 and b4, and O9Test3 does the O9Test2 change on the m1 side
 * and the O9Test1 change on the m2 side. After the edits every test follows the shared order:
 * consistency check, timetable in room r1, feasibility check, muting all constraints except
 * EvaluationFunction.shortBlocksContainerTuple, evaluation, and an exact comparison.
 */
package de.welvelia.themis.algorithm.evaluation.blocks;

import de.welvelia.themis.algorithm.evaluation.AbstractEvaluationFunctionTest;
import de.welvelia.themis.algorithm.localisation.Messages;
import de.welvelia.themis.database.interfaces.IActivity;
import de.welvelia.themis.database.interfaces.IBlock;
import de.welvelia.themis.database.interfaces.IExercise;
import de.welvelia.themis.database.interfaces.ITeacher;
import de.welvelia.themis.database.interfaces.ITimetable;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import junit.framework.Assert;

import org.junit.Before;
import org.junit.Test;

/**
* Testklasse für O9.
*/
public class EvalTestO9 extends AbstractEvaluationFunctionTest {

    /**
     * instance under test, contains all important data
     */
    protected EvalFuncBlocksMinimalTestInstance ins;

    @Override
    @Before
    public void beforeTest() {
        // The inherited setup must run first, because the lines below use the inherited db field;
        // a fresh instance per test keeps the exercise and block edits of one test out of the
        // others.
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
    public final void O9Test1() {

        // Fügt den Modulen neue Übungen hinzu
        final IExercise ex12 = this.db.createExercise(2, this.ins.m1);
        // The new exercises must exist before the lines below, which read their activities and
        // replace their block sets.
        final IExercise ex22 = this.db.createExercise(2, this.ins.m2);

        // Dozenten für die neuen Übungen
        final Collection<ITeacher> teachers1 = new HashSet<ITeacher>();
        // teachers1 holds only teach1, and the same collection object is handed to both activity
        // edits below.
        teachers1.add(this.ins.teach1);

        // Weist den neuen Aktivitäten den Dozenten zu
        final IActivity ae121 = (IActivity) ex12.getActivities().toArray()[0];
        // toArray()[0] takes whichever activity the collection yields first, and throws
        // ArrayIndexOutOfBoundsException if the exercise has none; the edit passes every current
        // value back unchanged except the teacher collection, which becomes teachers1.
        ae121.edit(ae121.getNumber(), ae121.getFollowsTo(), ae121.getResourcesNeeded(),
                ae121.getResourcesForbidden(), ae121.getRoomLocked(), ae121.getRoomsDesired(),
                ae121.getRoomsForbidden(), teachers1);

        final IActivity ae221 = (IActivity) ex22.getActivities().toArray()[0];
        // The same pass-through edit is made for the new exercise of m2, so ae121 and ae221 both
        // end up with teach1.
        ae221.edit(ae221.getNumber(), ae221.getFollowsTo(), ae221.getResourcesNeeded(),
                ae221.getResourcesForbidden(), ae221.getRoomLocked(), ae221.getRoomsDesired(),
                ae221.getRoomsForbidden(), teachers1);

        // Ordnet den Übungen je einen Block zu
        final Set<IBlock> blocksEx11 = new HashSet<IBlock>();
        // Each exercise gets a set with exactly one block, and edit keeps its number while
        // replacing its blocks, giving the pairs ex11 with b1 and ex12 with b2.
        blocksEx11.add(this.ins.b1);
        final Set<IBlock> blocksEx12 = new HashSet<IBlock>();
        blocksEx12.add(this.ins.b2);
        this.ins.ex11.edit(this.ins.ex11.getNumber(), blocksEx11);
        ex12.edit(ex12.getNumber(), blocksEx12);

        final Set<IBlock> blocksEx21 = new HashSet<IBlock>();
        // The same one-block pairing is made on the m2 side: ex21 with b3 and the new ex22 with
        // b4.
        blocksEx21.add(this.ins.b3);
        final Set<IBlock> blocksEx22 = new HashSet<IBlock>();
        blocksEx22.add(this.ins.b4);
        this.ins.ex21.edit(this.ins.ex21.getNumber(), blocksEx21);
        ex22.edit(ex22.getNumber(), blocksEx22);

        // Konsistenz der Stammdaten prüfen
        try {
            // The consistency check runs after all exercise, teacher and block edits, so it checks
            // the reshaped data; an exception here is only printed.
            Assert.assertTrue("Konsistenz der Stammdaten verletzt", checkConsistencyTwice(this.ins.project));
        } catch (final Exception e) {
            e.printStackTrace();
        }

        // Stundenplan importieren
        final String timetableString = "TT";
        final ITimetable tt = this.db.createTimetable(this.ins.project, timetableString);

        // There are eight appointments, all in r1: the new activities ae121 and ae221 take ts21
        // and ts41, and the al2 group sits on ts22, ts23 and ts31.
        this.db.createAppointment(tt, this.ins.al1, this.ins.r1, this.ins.ts11); // A1
        this.db.createAppointment(tt, this.ins.ae111, this.ins.r1, this.ins.ts12); // A2
        this.db.createAppointment(tt, this.ins.ae112, this.ins.r1, this.ins.ts13); // A3
        this.db.createAppointment(tt, ae121, this.ins.r1, this.ins.ts21); // A4
        this.db.createAppointment(tt, this.ins.al2, this.ins.r1, this.ins.ts22); // A5
        this.db.createAppointment(tt, this.ins.ae211, this.ins.r1, this.ins.ts23); // A6
        this.db.createAppointment(tt, this.ins.ae212, this.ins.r1, this.ins.ts31); // A7
        this.db.createAppointment(tt, ae221, this.ins.r1, this.ins.ts41); // A8

        Assert.assertTrue("Stundenplan ist unzul\u00e4ssig", this.fcf.checkFeasibilityWithInformations(this.ins.project,
                tt).isFeasible());

        // evaluiere nur das spez. Constraint
        muteEverythingBut(Messages.getString("EvaluationFunction.shortBlocksContainerTuple"));

        // Evaluationsergebnis erwarten
        final double expectedResult = 4.15;
        double evalResult = 0.0;
        try {
            evalResult = evaluateTwice(this.ins.project, tt);
        } catch (final Exception e) {
            // An exception is only printed; evalResult then stays 0.0 and the assertion below
            // compares it with 4.15.
            e.printStackTrace();
        }

        // 4.15 has no exact binary double form, so the exact Double.compare passes only if the
        // evaluation produces the very same nearest double.
        Assert.assertTrue("Erwarteter Strafwert stimmt nicht mit Ergebnis \u00fcberein (erwartet: " + expectedResult + ", erhalten: "
                + evalResult + ")", Double.compare(expectedResult, evalResult) == 0);
    }

    /**
     * Basis-Szenario 2.
     */
    @Test
    public final void O9Test2() {

        // Vergrößert je einen Block und löscht den jeweils anderen
        this.ins.b1.edit(10);
        // b2 and b4 are deleted after b1 and b3 are enlarged, and no exercise is given a new block
        // set in this test.
        this.ins.b2.delete();

        this.ins.b3.edit(10);
        this.ins.b4.delete();

        // Konsistenz der Stammdaten prüfen
        try {
            // Consistency is checked after the deletions, so it checks the data with only b1 and
            // b3 left among the four blocks.
            Assert.assertTrue("Konsistenz der Stammdaten verletzt", checkConsistencyTwice(this.ins.project));
        } catch (final Exception e) {
            e.printStackTrace();
        }

        // Stundenplan importieren
        final String timetableString = "TT";
        final ITimetable tt = this.db.createTimetable(this.ins.project, timetableString);

        // These six appointments match the O9Test1 placement without ae121 and ae221; the expected
        // penalty is 1.0.
        this.db.createAppointment(tt, this.ins.al1, this.ins.r1, this.ins.ts11); // A1
        this.db.createAppointment(tt, this.ins.ae111, this.ins.r1, this.ins.ts12); // A2
        this.db.createAppointment(tt, this.ins.ae112, this.ins.r1, this.ins.ts13); // A3
        this.db.createAppointment(tt, this.ins.al2, this.ins.r1, this.ins.ts22); // A4
        this.db.createAppointment(tt, this.ins.ae211, this.ins.r1, this.ins.ts23); // A5
        this.db.createAppointment(tt, this.ins.ae212, this.ins.r1, this.ins.ts31); // A6

        Assert.assertTrue("Stundenplan ist unzul\u00e4ssig", this.fcf.checkFeasibilityWithInformations(this.ins.project,
                tt).isFeasible());

        // evaluiere nur das spez. Constraint
        muteEverythingBut(Messages.getString("EvaluationFunction.shortBlocksContainerTuple"));

        // Evaluationsergebnis erwarten
        final double expectedResult = 1.0;
        double evalResult = 0.0;
        try {
            evalResult = evaluateTwice(this.ins.project, tt);
        } catch (final Exception e) {
            // An exception is only printed, leaving evalResult at 0.0 for the comparison with 1.0.
            e.printStackTrace();
        }

        Assert.assertTrue("Erwarteter Strafwert stimmt nicht mit Ergebnis \u00fcberein (erwartet: " + expectedResult + ", erhalten: "
                + evalResult + ")", Double.compare(expectedResult, evalResult) == 0);
    }

    /**
     * Basis-Szenario 3.
     */
    @Test
    public final void O9Test3() {

        // Fügt dem Modul eine neue Übung hinzu
        final IExercise ex22 = this.db.createExercise(2, this.ins.m2);

        // Dozenten für die neue Übung
        final Collection<ITeacher> teachers1 = new HashSet<ITeacher>();
        // As in O9Test1, teach1 is the only teacher, but here only one new activity receives it.
        teachers1.add(this.ins.teach1);

        // Weist der neuen Aktivität den Dozenten zu
        final IActivity ae221 = (IActivity) ex22.getActivities().toArray()[0];
        ae221.edit(ae221.getNumber(), ae221.getFollowsTo(), ae221.getResourcesNeeded(),
                ae221.getResourcesForbidden(), ae221.getRoomLocked(), ae221.getRoomsDesired(),
                ae221.getRoomsForbidden(), teachers1);

        // The m1 side follows O9Test2 (b1 enlarged, b2 deleted), while the m2 side follows O9Test1
        // (ex21 with b3, the new ex22 with b4).
        this.ins.b1.edit(10);
        this.ins.b2.delete();

        final Set<IBlock> blocksEx21 = new HashSet<IBlock>();
        blocksEx21.add(this.ins.b3);
        final Set<IBlock> blocksEx22 = new HashSet<IBlock>();
        blocksEx22.add(this.ins.b4);
        this.ins.ex21.edit(this.ins.ex21.getNumber(), blocksEx21);
        ex22.edit(ex22.getNumber(), blocksEx22);

        // Konsistenz der Stammdaten prüfen
        try {
            Assert.assertTrue("Konsistenz der Stammdaten verletzt", checkConsistencyTwice(this.ins.project));
        } catch (final Exception e) {
            e.printStackTrace();
        }

        // Stundenplan importieren
        final String timetableString = "TT";
        final ITimetable tt = this.db.createTimetable(this.ins.project, timetableString);

        // This uses the O9Test2 placement plus ae221 on ts41, seven appointments in all; the
        // expected penalty is 2.5.
        this.db.createAppointment(tt, this.ins.al1, this.ins.r1, this.ins.ts11); // A1
        this.db.createAppointment(tt, this.ins.ae111, this.ins.r1, this.ins.ts12); // A2
        this.db.createAppointment(tt, this.ins.ae112, this.ins.r1, this.ins.ts13); // A3
        this.db.createAppointment(tt, this.ins.al2, this.ins.r1, this.ins.ts22); // A4
        this.db.createAppointment(tt, this.ins.ae211, this.ins.r1, this.ins.ts23); // A5
        this.db.createAppointment(tt, this.ins.ae212, this.ins.r1, this.ins.ts31); // A6
        this.db.createAppointment(tt, ae221, this.ins.r1, this.ins.ts41); // A7

        Assert.assertTrue("Stundenplan ist unzul\u00e4ssig", this.fcf.checkFeasibilityWithInformations(this.ins.project,
                tt).isFeasible());

        // evaluiere nur das spez. Constraint
        muteEverythingBut(Messages.getString("EvaluationFunction.shortBlocksContainerTuple"));

        // Evaluationsergebnis erwarten
        final double expectedResult = 2.5;
        double evalResult = 0.0;
        try {
            evalResult = evaluateTwice(this.ins.project, tt);
        } catch (final Exception e) {
            // An exception is only printed; evalResult keeps 0.0, and the exact comparison with
            // 2.5 decides the outcome.
            e.printStackTrace();
        }

        Assert.assertTrue("Erwarteter Strafwert stimmt nicht mit Ergebnis \u00fcberein (erwartet: " + expectedResult + ", erhalten: "
                + evalResult + ")", Double.compare(expectedResult, evalResult) == 0);
    }

}
