/*
 * Runs the timetable creation algorithm twice per test on the shared fixture. The first run uses
 * the unmodified fixture; the second runs after the first activity of m1 and the first activity of
 * m2 are both locked to room ro1 and timeslot ts1. No teacher is changed, so makeRoomLocked and
 * createTimeslotLockedPreset are the only changes between the runs. Each of the six tests expects
 * an all-zero fourteen-entry array with both flags true first, then 6 in entry 0 with the first
 * flag false.
 */
package de.welvelia.themis.algorithm.feasibility.tcatest;

import de.welvelia.themis.database.interfaces.IActivity;

import org.junit.Assert;
import org.junit.Test;

/**
 * Presets are created through ins.db here, while activities, rooms and timeslots also come from
 * the inherited `ins`.
 */
public class TimetableCreationTestC4 extends AbstractTimetableCreationTest {

    /**
     * The first lecture of each module is used, so m1 and m2 must each have at least one lecture.
     * An empty collection throws at the [0] index.
     */
    @Test
    public final void c4_1() {
        // lecture vs lecture
        IActivity m1act = (IActivity) ins.m1.getLectureActivities().toArray(
                new IActivity[0])[0];
        IActivity m2act = (IActivity) ins.m2.getLectureActivities().toArray(
                new IActivity[0])[0];

        // Baseline run on the fixture as set up by the base class, before any lock is applied.
        startTimetableCreationAlgorithmAndWait();
        try {
            // A zero-filled int[14] with both flags true is the expectation for the unchanged
            // fixture.
            Assert.assertTrue(
                    checkFeasibilityFunctionsAndDeleteTimetable(ins.timetable,
                            new int[14], true, true));
        } catch (FeasibilityCheckException e) {
            Assert.fail();
        }

        // Both activities are locked to the same room ro1 and then to the same timeslot ts1. All
        // four calls finish before the second run starts.
        makeRoomLocked(m1act, ins.ro1);
        makeRoomLocked(m2act, ins.ro1);
        ins.db.createTimeslotLockedPreset(ins.ts1, m1act);
        ins.db.createTimeslotLockedPreset(ins.ts1, m2act);

        startTimetableCreationAlgorithmAndWait();
        try {
            // The second run differs from the baseline only by the locks, and the expected array
            // changes only in entry 0, which becomes 6.
            Assert.assertTrue(checkFeasibilityFunctionsAndDeleteTimetable(
                    ins.timetable, new int[] { 6, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
                            0, 0, 0 }, false, true));
        } catch (FeasibilityCheckException e) {
            Assert.fail();
        }
    }

    /**
     * Lecture of m1 against the first exercise of m2, with the same baseline-then-lock sequence as
     * c4_1.
     */
    @Test
    public final void c4_2() {
        // lecture vs exercise
        IActivity m1act = (IActivity) ins.m1.getLectureActivities().toArray(
                new IActivity[0])[0];
        IActivity m2act = (IActivity) ins.m2.getExerciseActivities().toArray(
                new IActivity[0])[0];

        startTimetableCreationAlgorithmAndWait();
        try {
            Assert.assertTrue(
                    checkFeasibilityFunctionsAndDeleteTimetable(ins.timetable,
                            new int[14], true, true));
        } catch (FeasibilityCheckException e) {
            Assert.fail();
        }

        // Same room and same timeslot for a lecture and an exercise.
        makeRoomLocked(m1act, ins.ro1);
        makeRoomLocked(m2act, ins.ro1);
        ins.db.createTimeslotLockedPreset(ins.ts1, m1act);
        ins.db.createTimeslotLockedPreset(ins.ts1, m2act);

        startTimetableCreationAlgorithmAndWait();
        try {
            Assert.assertTrue(checkFeasibilityFunctionsAndDeleteTimetable(
                    ins.timetable, new int[] { 6, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
                            0, 0, 0 }, false, true));
        } catch (FeasibilityCheckException e) {
            Assert.fail();
        }
    }

    /**
     * Lecture of m1 against tutorial of m2; m2 needs at least one tutorial activity.
     */
    @Test
    public final void c4_3() {
        // lecture vs tutorial
        IActivity m1act = (IActivity) ins.m1.getLectureActivities().toArray(
                new IActivity[0])[0];
        IActivity m2act = (IActivity) ins.m2.getTutorialActivities().toArray(
                new IActivity[0])[0];

        startTimetableCreationAlgorithmAndWait();
        try {
            Assert.assertTrue(
                    checkFeasibilityFunctionsAndDeleteTimetable(ins.timetable,
                            new int[14], true, true));
        } catch (FeasibilityCheckException e) {
            Assert.fail();
        }

        makeRoomLocked(m1act, ins.ro1);
        makeRoomLocked(m2act, ins.ro1);
        // Timeslot presets follow the room locks, so both kinds of lock are in place for the next
        // run.
        ins.db.createTimeslotLockedPreset(ins.ts1, m1act);
        ins.db.createTimeslotLockedPreset(ins.ts1, m2act);

        startTimetableCreationAlgorithmAndWait();
        try {
            Assert.assertTrue(checkFeasibilityFunctionsAndDeleteTimetable(
                    ins.timetable, new int[] { 6, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
                            0, 0, 0 }, false, true));
        } catch (FeasibilityCheckException e) {
            Assert.fail();
        }
    }

    /**
     * Both activities are exercises taken from m1 and m2.
     */
    @Test
    public final void c4_4() {
        // exercise vs exercise
        IActivity m1act = (IActivity) ins.m1.getExerciseActivities().toArray(
                new IActivity[0])[0];
        IActivity m2act = (IActivity) ins.m2.getExerciseActivities().toArray(
                new IActivity[0])[0];

        startTimetableCreationAlgorithmAndWait();
        try {
            Assert.assertTrue(
                    checkFeasibilityFunctionsAndDeleteTimetable(ins.timetable,
                            new int[14], true, true));
        } catch (FeasibilityCheckException e) {
            Assert.fail();
        }

        makeRoomLocked(m1act, ins.ro1);
        makeRoomLocked(m2act, ins.ro1);
        // Both exercises are pinned to ro1 and ts1 together.
        ins.db.createTimeslotLockedPreset(ins.ts1, m1act);
        ins.db.createTimeslotLockedPreset(ins.ts1, m2act);

        startTimetableCreationAlgorithmAndWait();
        try {
            Assert.assertTrue(checkFeasibilityFunctionsAndDeleteTimetable(
                    ins.timetable, new int[] { 6, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
                            0, 0, 0 }, false, true));
        } catch (FeasibilityCheckException e) {
            Assert.fail();
        }
    }

    /**
     * Tutorial against tutorial, using element 0 of each tutorial collection.
     */
    @Test
    public final void c4_5() {
        // tutorial vs tutorial
        IActivity m1act = (IActivity) ins.m1.getTutorialActivities().toArray(
                new IActivity[0])[0];
        IActivity m2act = (IActivity) ins.m2.getTutorialActivities().toArray(
                new IActivity[0])[0];

        startTimetableCreationAlgorithmAndWait();
        try {
            Assert.assertTrue(
                    checkFeasibilityFunctionsAndDeleteTimetable(ins.timetable,
                            new int[14], true, true));
        } catch (FeasibilityCheckException e) {
            Assert.fail();
        }

        makeRoomLocked(m1act, ins.ro1);
        makeRoomLocked(m2act, ins.ro1);
        ins.db.createTimeslotLockedPreset(ins.ts1, m1act);
        ins.db.createTimeslotLockedPreset(ins.ts1, m2act);

        // Second run with both tutorials locked to ro1 and ts1.
        startTimetableCreationAlgorithmAndWait();
        try {
            Assert.assertTrue(checkFeasibilityFunctionsAndDeleteTimetable(
                    ins.timetable, new int[] { 6, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
                            0, 0, 0 }, false, true));
        } catch (FeasibilityCheckException e) {
            Assert.fail();
        }
    }

    /**
     * Exercise of m1 against tutorial of m2, the last of the six pairings.
     */
    @Test
    public final void c4_6() {
        // exercise vs tutorial
        IActivity m1act = (IActivity) ins.m1.getExerciseActivities().toArray(
                new IActivity[0])[0];
        IActivity m2act = (IActivity) ins.m2.getTutorialActivities().toArray(
                new IActivity[0])[0];

        startTimetableCreationAlgorithmAndWait();
        try {
            Assert.assertTrue(
                    checkFeasibilityFunctionsAndDeleteTimetable(ins.timetable,
                            new int[14], true, true));
        } catch (FeasibilityCheckException e) {
            Assert.fail();
        }

        // Room locks come first, then the ts1 presets, mirroring the other five tests.
        makeRoomLocked(m1act, ins.ro1);
        makeRoomLocked(m2act, ins.ro1);
        ins.db.createTimeslotLockedPreset(ins.ts1, m1act);
        ins.db.createTimeslotLockedPreset(ins.ts1, m2act);

        startTimetableCreationAlgorithmAndWait();
        try {
            Assert.assertTrue(checkFeasibilityFunctionsAndDeleteTimetable(
                    ins.timetable, new int[] { 6, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
                            0, 0, 0 }, false, true));
        } catch (FeasibilityCheckException e) {
            // A FeasibilityCheckException from the second check fails the test like a false
            // result.
            Assert.fail();
        }
    }
}
