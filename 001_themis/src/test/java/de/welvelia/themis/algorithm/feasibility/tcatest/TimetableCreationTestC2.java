/*
 * Runs the timetable creation algorithm twice per test on the shared fixture `ins`, using the
 * first activity of module m1 and the first activity of module m2. In the first run the two
 * activities have different teachers. In the second they share teacher te1 and are both locked to
 * timeslot ts1. The six tests differ only in which pairing of lecture, exercise and tutorial they
 * pick, and each follows the same order: reassign teachers through IActivity.edit, run and wait,
 * check, change the fixture, then run and check again. The check helper gets the timetable, a
 * fourteen-entry int array and two flags, and any FeasibilityCheckException becomes a plain test
 * failure.
 */
package de.welvelia.themis.algorithm.feasibility.tcatest;

import de.welvelia.themis.database.interfaces.IActivity;
import de.welvelia.themis.database.interfaces.ITeacher;

import java.util.HashSet;
import java.util.Set;

import org.junit.Assert;
import org.junit.Test;

/**
 * Fixture objects, `db` and both helper methods come from AbstractTimetableCreationTest. Edits
 * made in the first half of a test are still in place for the second run of that same test.
 */
public class TimetableCreationTestC2 extends AbstractTimetableCreationTest {

    /**
     * Indexing element 0 after toArray requires m1 and m2 to each have at least one lecture
     * activity. An empty collection throws ArrayIndexOutOfBoundsException before any run starts.
     */
    @Test
    public final void c2_1() {
        // lecture vs lecture
        IActivity m1act = (IActivity) ins.m1.getLectureActivities().toArray(
                new IActivity[0])[0];
        IActivity m2act = (IActivity) ins.m2.getLectureActivities().toArray(
                new IActivity[0])[0];

        // A fresh set holding only te1 becomes the whole teacher set of m1act.
        Set<ITeacher> teChanged = new HashSet<ITeacher>();
        teChanged.add(ins.te1);
        // edit takes the complete property list, so every other property is read back from m1act
        // and passed in unchanged. Only the teacher set differs from the activity's current state.
        m1act.edit(m1act.getNumber(), m1act.getFollowsTo(), m1act
                .getResourcesNeeded(), m1act.getResourcesForbidden(), m1act
                .getRoomLocked(), m1act.getRoomsDesired(), m1act
                .getRoomsForbidden(), teChanged);

        // Building a new set, instead of clearing the old one, leaves the set already passed to
        // m1act.edit as it was.
        teChanged = new HashSet<ITeacher>();
        teChanged.add(ins.te2);
        m2act.edit(m2act.getNumber(), m2act.getFollowsTo(), m2act
                .getResourcesNeeded(), m2act.getResourcesForbidden(), m2act
                .getRoomLocked(), m2act.getRoomsDesired(), m2act
                .getRoomsForbidden(), teChanged);

        // Baseline run: different teachers and no timeslot presets yet.
        startTimetableCreationAlgorithmAndWait();
        try {
            // new int[14] is zero-filled by Java, so this expects all fourteen entries to be zero,
            // with both flags true.
            Assert.assertTrue(
                    checkFeasibilityFunctionsAndDeleteTimetable(ins.timetable,
                            new int[14], true, true));
        } catch (FeasibilityCheckException e) {
            // A FeasibilityCheckException is reported as an assertion failure instead of escaping
            // the test as an error.
            Assert.fail();
        }

        // m2act now gets te1 as well, so both activities share one teacher for the second run.
        teChanged = new HashSet<ITeacher>();
        teChanged.add(ins.te1);
        m2act.edit(m2act.getNumber(), m2act.getFollowsTo(), m2act
                .getResourcesNeeded(), m2act.getResourcesForbidden(), m2act
                .getRoomLocked(), m2act.getRoomsDesired(), m2act
                .getRoomsForbidden(), teChanged);
        // Presets are created only after the baseline run, so that run placed the activities
        // without them. Both activities are now pinned to the same timeslot ts1.
        db.createTimeslotLockedPreset(ins.ts1, m1act);
        db.createTimeslotLockedPreset(ins.ts1, m2act);

        // This run sees both the shared teacher and the two ts1 presets set up above.
        startTimetableCreationAlgorithmAndWait();
        try {
            // Compared with the baseline, only entry 0 changes, to 6, and the first flag flips to
            // false. The other thirteen entries stay zero.
            Assert.assertTrue(checkFeasibilityFunctionsAndDeleteTimetable(
                    ins.timetable, new int[] { 6, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
                            0, 0, 0 }, false, true));
        } catch (FeasibilityCheckException e) {
            Assert.fail();
        }
    }

    /**
     * Same two-run sequence as c2_1, but m2 contributes its first exercise activity, so m2 must
     * have at least one exercise.
     */
    @Test
    public final void c2_2() {
        // lecture vs exercise
        IActivity m1act = (IActivity) ins.m1.getLectureActivities().toArray(
                new IActivity[0])[0];
        IActivity m2act = (IActivity) ins.m2.getExerciseActivities().toArray(
                new IActivity[0])[0];

        Set<ITeacher> teChanged = new HashSet<ITeacher>();
        teChanged.add(ins.te1);
        m1act.edit(m1act.getNumber(), m1act.getFollowsTo(), m1act
                .getResourcesNeeded(), m1act.getResourcesForbidden(), m1act
                .getRoomLocked(), m1act.getRoomsDesired(), m1act
                .getRoomsForbidden(), teChanged);

        // te2 keeps m2's exercise apart from m1's lecture teacher during the baseline run.
        teChanged = new HashSet<ITeacher>();
        teChanged.add(ins.te2);
        m2act.edit(m2act.getNumber(), m2act.getFollowsTo(), m2act
                .getResourcesNeeded(), m2act.getResourcesForbidden(), m2act
                .getRoomLocked(), m2act.getRoomsDesired(), m2act
                .getRoomsForbidden(), teChanged);

        startTimetableCreationAlgorithmAndWait();
        try {
            Assert.assertTrue(
                    checkFeasibilityFunctionsAndDeleteTimetable(ins.timetable,
                            new int[14], true, true));
        } catch (FeasibilityCheckException e) {
            Assert.fail();
        }

        // One teacher now covers a lecture and an exercise, which are then both locked to ts1.
        teChanged = new HashSet<ITeacher>();
        teChanged.add(ins.te1);
        m2act.edit(m2act.getNumber(), m2act.getFollowsTo(), m2act
                .getResourcesNeeded(), m2act.getResourcesForbidden(), m2act
                .getRoomLocked(), m2act.getRoomsDesired(), m2act
                .getRoomsForbidden(), teChanged);
        db.createTimeslotLockedPreset(ins.ts1, m1act);
        db.createTimeslotLockedPreset(ins.ts1, m2act);

        startTimetableCreationAlgorithmAndWait();
        try {
            // Same values as the second check in c2_1, so switching m2's activity to an exercise
            // does not change what is expected.
            Assert.assertTrue(checkFeasibilityFunctionsAndDeleteTimetable(
                    ins.timetable, new int[] { 6, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
                            0, 0, 0 }, false, true));
        } catch (FeasibilityCheckException e) {
            Assert.fail();
        }
    }

    /**
     * Pairs m1's first lecture with m2's first tutorial. Both collections must be non-empty for
     * the [0] index.
     */
    @Test
    public final void c2_3() {
        // lecture vs tutorial
        IActivity m1act = (IActivity) ins.m1.getLectureActivities().toArray(
                new IActivity[0])[0];
        IActivity m2act = (IActivity) ins.m2.getTutorialActivities().toArray(
                new IActivity[0])[0];

        Set<ITeacher> teChanged = new HashSet<ITeacher>();
        teChanged.add(ins.te1);
        m1act.edit(m1act.getNumber(), m1act.getFollowsTo(), m1act
                .getResourcesNeeded(), m1act.getResourcesForbidden(), m1act
                .getRoomLocked(), m1act.getRoomsDesired(), m1act
                .getRoomsForbidden(), teChanged);

        teChanged = new HashSet<ITeacher>();
        teChanged.add(ins.te2);
        m2act.edit(m2act.getNumber(), m2act.getFollowsTo(), m2act
                .getResourcesNeeded(), m2act.getResourcesForbidden(), m2act
                .getRoomLocked(), m2act.getRoomsDesired(), m2act
                .getRoomsForbidden(), teChanged);

        // Baseline run, with teachers te1 and te2 still distinct.
        startTimetableCreationAlgorithmAndWait();
        try {
            Assert.assertTrue(
                    checkFeasibilityFunctionsAndDeleteTimetable(ins.timetable,
                            new int[14], true, true));
        } catch (FeasibilityCheckException e) {
            Assert.fail();
        }

        teChanged = new HashSet<ITeacher>();
        teChanged.add(ins.te1);
        // Reassigning m2act to te1 happens before the presets are created; both changes are in
        // place before the next run.
        m2act.edit(m2act.getNumber(), m2act.getFollowsTo(), m2act
                .getResourcesNeeded(), m2act.getResourcesForbidden(), m2act
                .getRoomLocked(), m2act.getRoomsDesired(), m2act
                .getRoomsForbidden(), teChanged);
        db.createTimeslotLockedPreset(ins.ts1, m1act);
        db.createTimeslotLockedPreset(ins.ts1, m2act);

        startTimetableCreationAlgorithmAndWait();
        try {
            // Expects 6 in entry 0 and the first flag false, as for the other pairings.
            Assert.assertTrue(checkFeasibilityFunctionsAndDeleteTimetable(
                    ins.timetable, new int[] { 6, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
                            0, 0, 0 }, false, true));
        } catch (FeasibilityCheckException e) {
            Assert.fail();
        }
    }

    /**
     * Both activities are exercises, so m1 and m2 must each supply at least one exercise activity.
     */
    @Test
    public final void c2_4() {
        // exercise vs exercise
        IActivity m1act = (IActivity) ins.m1.getExerciseActivities().toArray(
                new IActivity[0])[0];
        IActivity m2act = (IActivity) ins.m2.getExerciseActivities().toArray(
                new IActivity[0])[0];

        Set<ITeacher> teChanged = new HashSet<ITeacher>();
        teChanged.add(ins.te1);
        m1act.edit(m1act.getNumber(), m1act.getFollowsTo(), m1act
                .getResourcesNeeded(), m1act.getResourcesForbidden(), m1act
                .getRoomLocked(), m1act.getRoomsDesired(), m1act
                .getRoomsForbidden(), teChanged);

        teChanged = new HashSet<ITeacher>();
        teChanged.add(ins.te2);
        // m2's exercise starts under te2, which keeps the baseline run free of a shared teacher.
        m2act.edit(m2act.getNumber(), m2act.getFollowsTo(), m2act
                .getResourcesNeeded(), m2act.getResourcesForbidden(), m2act
                .getRoomLocked(), m2act.getRoomsDesired(), m2act
                .getRoomsForbidden(), teChanged);

        startTimetableCreationAlgorithmAndWait();
        try {
            Assert.assertTrue(
                    checkFeasibilityFunctionsAndDeleteTimetable(ins.timetable,
                            new int[14], true, true));
        } catch (FeasibilityCheckException e) {
            Assert.fail();
        }

        teChanged = new HashSet<ITeacher>();
        teChanged.add(ins.te1);
        m2act.edit(m2act.getNumber(), m2act.getFollowsTo(), m2act
                .getResourcesNeeded(), m2act.getResourcesForbidden(), m2act
                .getRoomLocked(), m2act.getRoomsDesired(), m2act
                .getRoomsForbidden(), teChanged);
        // Both exercises, now under te1, are locked to the same timeslot ts1.
        db.createTimeslotLockedPreset(ins.ts1, m1act);
        db.createTimeslotLockedPreset(ins.ts1, m2act);

        startTimetableCreationAlgorithmAndWait();
        try {
            Assert.assertTrue(checkFeasibilityFunctionsAndDeleteTimetable(
                    ins.timetable, new int[] { 6, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
                            0, 0, 0 }, false, true));
        } catch (FeasibilityCheckException e) {
            // Any FeasibilityCheckException from the second check also fails the test.
            Assert.fail();
        }
    }

    /**
     * Tutorial against tutorial; the first element of each module's tutorial collection is used.
     */
    @Test
    public final void c2_5() {
        // tutorial vs tutorial
        IActivity m1act = (IActivity) ins.m1.getTutorialActivities().toArray(
                new IActivity[0])[0];
        IActivity m2act = (IActivity) ins.m2.getTutorialActivities().toArray(
                new IActivity[0])[0];

        Set<ITeacher> teChanged = new HashSet<ITeacher>();
        teChanged.add(ins.te1);
        m1act.edit(m1act.getNumber(), m1act.getFollowsTo(), m1act
                .getResourcesNeeded(), m1act.getResourcesForbidden(), m1act
                .getRoomLocked(), m1act.getRoomsDesired(), m1act
                .getRoomsForbidden(), teChanged);

        teChanged = new HashSet<ITeacher>();
        teChanged.add(ins.te2);
        // Only the teacher set changes here. Number, follow-on link, resources and room settings
        // are passed through from m2act's getters.
        m2act.edit(m2act.getNumber(), m2act.getFollowsTo(), m2act
                .getResourcesNeeded(), m2act.getResourcesForbidden(), m2act
                .getRoomLocked(), m2act.getRoomsDesired(), m2act
                .getRoomsForbidden(), teChanged);

        startTimetableCreationAlgorithmAndWait();
        try {
            Assert.assertTrue(
                    checkFeasibilityFunctionsAndDeleteTimetable(ins.timetable,
                            new int[14], true, true));
        } catch (FeasibilityCheckException e) {
            Assert.fail();
        }

        teChanged = new HashSet<ITeacher>();
        teChanged.add(ins.te1);
        // te1 now teaches both tutorials before the ts1 presets are added.
        m2act.edit(m2act.getNumber(), m2act.getFollowsTo(), m2act
                .getResourcesNeeded(), m2act.getResourcesForbidden(), m2act
                .getRoomLocked(), m2act.getRoomsDesired(), m2act
                .getRoomsForbidden(), teChanged);
        db.createTimeslotLockedPreset(ins.ts1, m1act);
        db.createTimeslotLockedPreset(ins.ts1, m2act);

        startTimetableCreationAlgorithmAndWait();
        try {
            // Same expected array and flags as the second check of every other test in this class.
            Assert.assertTrue(checkFeasibilityFunctionsAndDeleteTimetable(
                    ins.timetable, new int[] { 6, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
                            0, 0, 0 }, false, true));
        } catch (FeasibilityCheckException e) {
            Assert.fail();
        }
    }

    /**
     * m1's first exercise against m2's first tutorial, completing the pairings covered by c2_1 to
     * c2_5.
     */
    @Test
    public final void c2_6() {
        // exercise vs tutorial
        IActivity m1act = (IActivity) ins.m1.getExerciseActivities().toArray(
                new IActivity[0])[0];
        IActivity m2act = (IActivity) ins.m2.getTutorialActivities().toArray(
                new IActivity[0])[0];

        Set<ITeacher> teChanged = new HashSet<ITeacher>();
        teChanged.add(ins.te1);
        m1act.edit(m1act.getNumber(), m1act.getFollowsTo(), m1act
                .getResourcesNeeded(), m1act.getResourcesForbidden(), m1act
                .getRoomLocked(), m1act.getRoomsDesired(), m1act
                .getRoomsForbidden(), teChanged);

        teChanged = new HashSet<ITeacher>();
        teChanged.add(ins.te2);
        m2act.edit(m2act.getNumber(), m2act.getFollowsTo(), m2act
                .getResourcesNeeded(), m2act.getResourcesForbidden(), m2act
                .getRoomLocked(), m2act.getRoomsDesired(), m2act
                .getRoomsForbidden(), teChanged);

        // Baseline run with distinct teachers and no presets.
        startTimetableCreationAlgorithmAndWait();
        try {
            Assert.assertTrue(
                    checkFeasibilityFunctionsAndDeleteTimetable(ins.timetable,
                            new int[14], true, true));
        } catch (FeasibilityCheckException e) {
            Assert.fail();
        }

        teChanged = new HashSet<ITeacher>();
        teChanged.add(ins.te1);
        // Second edit of m2act: te1 replaces te2 as its only teacher.
        m2act.edit(m2act.getNumber(), m2act.getFollowsTo(), m2act
                .getResourcesNeeded(), m2act.getResourcesForbidden(), m2act
                .getRoomLocked(), m2act.getRoomsDesired(), m2act
                .getRoomsForbidden(), teChanged);
        db.createTimeslotLockedPreset(ins.ts1, m1act);
        // Both locks target ts1, so the two activities, now with one teacher, must share that
        // timeslot.
        db.createTimeslotLockedPreset(ins.ts1, m2act);

        startTimetableCreationAlgorithmAndWait();
        try {
            // Entry 0 is 6 and the first flag is false; all other entries remain zero.
            Assert.assertTrue(checkFeasibilityFunctionsAndDeleteTimetable(
                    ins.timetable, new int[] { 6, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
                            0, 0, 0 }, false, true));
        } catch (FeasibilityCheckException e) {
            Assert.fail();
        }
    }

}
