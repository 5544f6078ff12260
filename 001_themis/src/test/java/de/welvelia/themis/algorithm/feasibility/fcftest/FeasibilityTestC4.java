/*
 * Checks the same six pairings of lecture, exercise and tutorial activities from ins.m1 and
 * ins.m2, this time in two stages driven by base-class helpers. After changeOnlyRoom is applied to
 * a pair, checkFeasibilityFunctions must pass against an all-zero 14-slot expected array. After
 * changeOnlyTimeslot is also applied, it must expect exactly one entry, at index 3. The helper
 * calls must stay in this order, since each assertion is written for the state left by the calls
 * before it.
 */
package de.welvelia.themis.algorithm.feasibility.fcftest;

import de.welvelia.themis.database.interfaces.IActivity;

import org.junit.Assert;
import org.junit.Test;

/**
 * The helpers, ins and checkFeasibilityFunctions all come from AbstractFeasibilityTest; this class
 * supplies only the pairings and the expected arrays.
 */
public class FeasibilityTestC4 extends AbstractFeasibilityTest {
    /*
     * - lecture1 and lecture2: room changed first, then timeslot
     */
    @Test
    public final void c4_1() {
        // The first element of each activity array is used; an empty collection would raise
        // ArrayIndexOutOfBoundsException.
        IActivity acM1Lecture = ins.m1.getLectureActivities().toArray(new IActivity[0])[0];
        IActivity acM2Lecture = ins.m2.getLectureActivities().toArray(new IActivity[0])[0];

        // First stage, applied to the pair before any check runs.
        changeOnlyRoom(acM1Lecture, acM2Lecture);

        // After the room stage alone, the check must pass with no expected errors and the fourth
        // argument true.
        try {
            Assert.assertTrue(this.checkFeasibilityFunctions(ins.timetable,
                    new int[14], true, true, 0));
        } catch (FeasibilityCheckException e) {
            // Turns the checked exception into a plain test failure.
            Assert.fail();
        }

        // Second stage, which builds on the room stage instead of replacing it.
        changeOnlyTimeslot(acM1Lecture, acM2Lecture);

        try {
            int[] errors = new int[14];
            // Only index 3 is expected to hold 1; every test in this class uses this index.
            errors[3] = 1;
            Assert.assertTrue(this.checkFeasibilityFunctions(ins.timetable,
                    errors, true, false, 0));
        } catch (FeasibilityCheckException e) {
            Assert.fail();
        }

    }

    /*
     * - lecture and exercise: room changed first, then timeslot
     */
    @Test
    public final void c4_2() {
        IActivity acM1Lecture = ins.m1.getLectureActivities().toArray(new IActivity[0])[0];
        IActivity acM2Exercise = ins.m2.getExerciseActivities().toArray(new IActivity[0])[0];

        // Lecture and exercise go through the same two stages as in c4_1.
        changeOnlyRoom(acM1Lecture, acM2Exercise);

        try {
            Assert.assertTrue(this.checkFeasibilityFunctions(ins.timetable,
                    new int[14], true, true, 0));
        } catch (FeasibilityCheckException e) {
            Assert.fail();
        }

        changeOnlyTimeslot(acM1Lecture, acM2Exercise);

        try {
            int[] errors = new int[14];
            // The expected array for the lecture–exercise pair matches c4_1.
            errors[3] = 1;
            Assert.assertTrue(this.checkFeasibilityFunctions(ins.timetable,
                    errors, true, false, 0));
        } catch (FeasibilityCheckException e) {
            Assert.fail();
        }

    }

    /*
     * - lecture and tutorial: room changed first, then timeslot
     */
    @Test
    public final void c4_3() {
        IActivity acM1Lecture = ins.m1.getLectureActivities().toArray(new IActivity[0])[0];
        IActivity acM2Tutorial = ins.m2.getTutorialActivities().toArray(new IActivity[0])[0];

        // Lecture paired with m2's tutorial.
        changeOnlyRoom(acM1Lecture, acM2Tutorial);

        try {
            Assert.assertTrue(this.checkFeasibilityFunctions(ins.timetable,
                    new int[14], true, true, 0));
        } catch (FeasibilityCheckException e) {
            Assert.fail();
        }

        changeOnlyTimeslot(acM1Lecture, acM2Tutorial);

        try {
            int[] errors = new int[14];
            errors[3] = 1;
            Assert.assertTrue(this.checkFeasibilityFunctions(ins.timetable,
                    errors, true, false, 0));
        } catch (FeasibilityCheckException e) {
            Assert.fail();
        }

    }

    /*
     * - exercise1 and exercise2: room changed first, then timeslot
     */
    @Test
    public final void c4_4() {
        IActivity acM1Exercise = ins.m1.getExerciseActivities().toArray(new IActivity[0])[0];
        IActivity acM2Exercise = ins.m2.getExerciseActivities().toArray(new IActivity[0])[0];

        // Two exercises, one from each of m1 and m2.
        changeOnlyRoom(acM1Exercise, acM2Exercise);

        try {
            Assert.assertTrue(this.checkFeasibilityFunctions(ins.timetable,
                    new int[14], true, true, 0));
        } catch (FeasibilityCheckException e) {
            Assert.fail();
        }

        changeOnlyTimeslot(acM1Exercise, acM2Exercise);

        try {
            int[] errors = new int[14];
            errors[3] = 1;
            Assert.assertTrue(this.checkFeasibilityFunctions(ins.timetable,
                    errors, true, false, 0));
        } catch (FeasibilityCheckException e) {
            Assert.fail();
        }

    }

    /*
     * - tutorial1 and tutorial2: room changed first, then timeslot
     */
    @Test
    public final void c4_5() {
        IActivity acM1Tutorial = ins.m1.getTutorialActivities().toArray(new IActivity[0])[0];
        IActivity acM2Tutorial = ins.m2.getTutorialActivities().toArray(new IActivity[0])[0];

        // Two tutorials, one from each of m1 and m2.
        changeOnlyRoom(acM1Tutorial, acM2Tutorial);

        try {
            Assert.assertTrue(this.checkFeasibilityFunctions(ins.timetable,
                    new int[14], true, true, 0));
        } catch (FeasibilityCheckException e) {
            Assert.fail();
        }

        changeOnlyTimeslot(acM1Tutorial, acM2Tutorial);

        try {
            int[] errors = new int[14];
            errors[3] = 1;
            Assert.assertTrue(this.checkFeasibilityFunctions(ins.timetable,
                    errors, true, false, 0));
        } catch (FeasibilityCheckException e) {
            Assert.fail();
        }

    }

    /*
     * - exercise and tutorial: room changed first, then timeslot
     */
    @Test
    public final void c4_6() {
        IActivity acM1Exercise = ins.m1.getExerciseActivities().toArray(new IActivity[0])[0];
        IActivity acM2Tutorial = ins.m2.getTutorialActivities().toArray(new IActivity[0])[0];

        // Exercise with tutorial, the last of the six pairings.
        changeOnlyRoom(acM1Exercise, acM2Tutorial);

        try {
            Assert.assertTrue(this.checkFeasibilityFunctions(ins.timetable,
                    new int[14], true, true, 0));
        } catch (FeasibilityCheckException e) {
            Assert.fail();
        }

        changeOnlyTimeslot(acM1Exercise, acM2Tutorial);

        try {
            int[] errors = new int[14];
            // One expected entry at index 3 and zero in the other 13 slots, checked with the
            // fourth flag false.
            errors[3] = 1;
            Assert.assertTrue(this.checkFeasibilityFunctions(ins.timetable,
                    errors, true, false, 0));
        } catch (FeasibilityCheckException e) {
            Assert.fail();
        }

    }
}
