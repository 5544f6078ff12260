/*
 * Checks six pairings of lecture, exercise and tutorial activities, the first taken from ins.m1
 * and the second from ins.m2, against the feasibility check inherited from
 * AbstractFeasibilityTest. Each test first gives the two activities different teachers (te1 and
 * te2) and runs checkFeasibilityFunctions on ins.timetable against an all-zero 14-slot expected
 * error array. It then gives the second activity te1 as well and recreates its appointment on the
 * first activity's timeslot. After that, the check must expect exactly one entry, at index 1. The
 * state being changed (ins, db and the timetable) belongs to the base class.
 */
package de.welvelia.themis.algorithm.feasibility.fcftest;

import de.welvelia.themis.database.interfaces.IActivity;
import de.welvelia.themis.database.interfaces.IAppointment;
import de.welvelia.themis.database.interfaces.IRoom;
import de.welvelia.themis.database.interfaces.ITeacher;

import java.util.HashSet;
import java.util.Set;

import org.junit.Assert;
import org.junit.Test;

/**
 * All six tests follow the same two-phase pattern and differ only in which activity kinds are
 * paired, so a change to the pattern normally has to be made in every method.
 */
public class FeasibilityTestC2 extends AbstractFeasibilityTest {
    /*
     * - two Lectures that have one teacher in common
     */
    @Test
    public final void c2_1() {
        // toArray(new IActivity[0]) builds an array sized to the collection, and [0] takes its
        // first element; an empty collection raises ArrayIndexOutOfBoundsException rather than an
        // assertion failure.
        IActivity acM1Lecture = ins.m1.getLectureActivities().toArray(new IActivity[0])[0];
        IActivity acM2Lecture = ins.m2.getLectureActivities().toArray(new IActivity[0])[0];

        Set<ITeacher> teacherSet = new HashSet<ITeacher>();
        teacherSet.add(ins.te1);
        // Every argument except the last is read back from the activity itself, so the teacher
        // set, here just te1, is the only value this edit replaces.
        acM1Lecture.edit(acM1Lecture.getNumber(), acM1Lecture.getFollowsTo(),
                acM1Lecture.getResourcesNeeded(), acM1Lecture
                        .getResourcesForbidden(), acM1Lecture.getRoomLocked(),
                acM1Lecture.getRoomsDesired(), acM1Lecture
                        .getRoomsForbidden(), teacherSet);
        // A new set is built instead of clearing the old one, so the set already passed to
        // acM1Lecture stays as it was in case edit keeps that reference.
        teacherSet = new HashSet<ITeacher>();
        teacherSet.add(ins.te2);
        acM2Lecture.edit(acM2Lecture.getNumber(), acM2Lecture.getFollowsTo(),
                acM2Lecture.getResourcesNeeded(), acM2Lecture
                        .getResourcesForbidden(), acM2Lecture.getRoomLocked(),
                acM2Lecture.getRoomsDesired(), acM2Lecture
                        .getRoomsForbidden(), teacherSet);

        // Baseline with different teachers, where the check must pass against an all-zero expected
        // array; the fourth argument is true here and false in the second check.
        try {
            Assert.assertTrue(this.checkFeasibilityFunctions(ins.timetable,
                    new int[14], true, true, 0));
        } catch (FeasibilityCheckException e) {
            // Turns the checked exception into a plain test failure, so the test method needs no
            // throws clause.
            Assert.fail();
        }
        // Giving acM2Lecture te1 as well makes the teacher shared; the second check only runs
        // after the appointment below has also been moved.
        teacherSet = new HashSet<ITeacher>();
        teacherSet.add(ins.te1);
        acM2Lecture.edit(acM2Lecture.getNumber(), acM2Lecture.getFollowsTo(),
                acM2Lecture.getResourcesNeeded(), acM2Lecture
                        .getResourcesForbidden(), acM2Lecture.getRoomLocked(),
                acM2Lecture.getRoomsDesired(), acM2Lecture
                        .getRoomsForbidden(), teacherSet);
        // The room is read before delete so the recreated appointment keeps acM2Lecture's old room
        // while taking acM1Lecture's timeslot, which puts te1 on both activities in one slot.
        IAppointment ap = ins.timetable.getAppointment(acM2Lecture);
        IRoom r = ap.getRoom();
        ap.delete();
        db.createAppointment(ins.timetable, acM2Lecture, r, ins.timetable
                .getAppointment(acM1Lecture).getTimeslot());

        try {
            int[] errors = new int[14];
            // Every slot is zero except index 1, which must hold 1; the same index is used in
            // every test of this class.
            errors[1] = 1;
            Assert.assertTrue(this.checkFeasibilityFunctions(ins.timetable,
                    errors, true, false, 0));
        } catch (FeasibilityCheckException e) {
            Assert.fail();
        }

    }

    /*
     * - Lecture and Exercise that have one teacher in common
     */
    @Test
    public final void c2_2() {
        // Same pattern as c2_1, but the second activity is m2's first exercise instead of its
        // lecture.
        IActivity acM1Lecture = ins.m1.getLectureActivities().toArray(new IActivity[0])[0];
        IActivity acM2Exercise = ins.m2.getExerciseActivities().toArray(new IActivity[0])[0];

        Set<ITeacher> teacherSet = new HashSet<ITeacher>();
        teacherSet.add(ins.te1);
        acM1Lecture.edit(acM1Lecture.getNumber(), acM1Lecture.getFollowsTo(),
                acM1Lecture.getResourcesNeeded(), acM1Lecture
                        .getResourcesForbidden(), acM1Lecture.getRoomLocked(),
                acM1Lecture.getRoomsDesired(), acM1Lecture
                        .getRoomsForbidden(), teacherSet);
        teacherSet = new HashSet<ITeacher>();
        teacherSet.add(ins.te2);
        // Again only the teacher set changes; te2 keeps the two activities apart for the baseline
        // check.
        acM2Exercise.edit(acM2Exercise.getNumber(), acM2Exercise.getFollowsTo(),
                acM2Exercise.getResourcesNeeded(), acM2Exercise
                        .getResourcesForbidden(), acM2Exercise.getRoomLocked(),
                acM2Exercise.getRoomsDesired(), acM2Exercise
                        .getRoomsForbidden(), teacherSet);

        try {
            Assert.assertTrue(this.checkFeasibilityFunctions(ins.timetable,
                    new int[14], true, true, 0));
        } catch (FeasibilityCheckException e) {
            Assert.fail();
        }
        teacherSet = new HashSet<ITeacher>();
        teacherSet.add(ins.te1);
        // te1 is now on both the lecture and the exercise.
        acM2Exercise.edit(acM2Exercise.getNumber(), acM2Exercise.getFollowsTo(),
                acM2Exercise.getResourcesNeeded(), acM2Exercise
                        .getResourcesForbidden(), acM2Exercise.getRoomLocked(),
                acM2Exercise.getRoomsDesired(), acM2Exercise
                        .getRoomsForbidden(), teacherSet);
        // The old appointment is removed and a new one is created in the saved room on
        // acM1Lecture's timeslot, so only the time moves.
        IAppointment ap = ins.timetable.getAppointment(acM2Exercise);
        IRoom r = ap.getRoom();
        ap.delete();
        db.createAppointment(ins.timetable, acM2Exercise, r, ins.timetable
                .getAppointment(acM1Lecture).getTimeslot());

        try {
            int[] errors = new int[14];
            // A lecture–exercise clash must give the same single entry at index 1 as two lectures
            // do.
            errors[1] = 1;
            Assert.assertTrue(this.checkFeasibilityFunctions(ins.timetable,
                    errors, true, false, 0));
        } catch (FeasibilityCheckException e) {
            Assert.fail();
        }

    }

    /*
     * - Lecture and Tutorial that have one teacher in common
     */
    @Test
    public final void c2_3() {
        // Pairs m1's lecture with m2's first tutorial.
        IActivity acM1Lecture = ins.m1.getLectureActivities().toArray(new IActivity[0])[0];
        IActivity acM2Tutorial = ins.m2.getTutorialActivities().toArray(new IActivity[0])[0];

        Set<ITeacher> teacherSet = new HashSet<ITeacher>();
        teacherSet.add(ins.te1);
        acM1Lecture.edit(acM1Lecture.getNumber(), acM1Lecture.getFollowsTo(),
                acM1Lecture.getResourcesNeeded(), acM1Lecture
                        .getResourcesForbidden(), acM1Lecture.getRoomLocked(),
                acM1Lecture.getRoomsDesired(), acM1Lecture
                        .getRoomsForbidden(), teacherSet);
        teacherSet = new HashSet<ITeacher>();
        teacherSet.add(ins.te2);
        acM2Tutorial.edit(acM2Tutorial.getNumber(), acM2Tutorial.getFollowsTo(),
                acM2Tutorial.getResourcesNeeded(), acM2Tutorial
                        .getResourcesForbidden(), acM2Tutorial.getRoomLocked(),
                acM2Tutorial.getRoomsDesired(), acM2Tutorial
                        .getRoomsForbidden(), teacherSet);

        try {
            Assert.assertTrue(this.checkFeasibilityFunctions(ins.timetable,
                    new int[14], true, true, 0));
        } catch (FeasibilityCheckException e) {
            Assert.fail();
        }
        teacherSet = new HashSet<ITeacher>();
        teacherSet.add(ins.te1);
        // Shared teacher te1, set before the appointment is moved onto the lecture's timeslot.
        acM2Tutorial.edit(acM2Tutorial.getNumber(), acM2Tutorial.getFollowsTo(),
                acM2Tutorial.getResourcesNeeded(), acM2Tutorial
                        .getResourcesForbidden(), acM2Tutorial.getRoomLocked(),
                acM2Tutorial.getRoomsDesired(), acM2Tutorial
                        .getRoomsForbidden(), teacherSet);
        IAppointment ap = ins.timetable.getAppointment(acM2Tutorial);
        IRoom r = ap.getRoom();
        ap.delete();
        // The tutorial keeps room r and takes the timeslot of acM1Lecture's appointment, which is
        // looked up after the delete.
        db.createAppointment(ins.timetable, acM2Tutorial, r, ins.timetable
                .getAppointment(acM1Lecture).getTimeslot());

        try {
            int[] errors = new int[14];
            // Expected result matches c2_1 and c2_2: one entry at index 1, zero elsewhere.
            errors[1] = 1;
            Assert.assertTrue(this.checkFeasibilityFunctions(ins.timetable,
                    errors, true, false, 0));
        } catch (FeasibilityCheckException e) {
            Assert.fail();
        }

    }

    /*
     * - two Exercises that have one teacher in common
     */
    @Test
    public final void c2_4() {
        // Both activities are exercises, one from each of m1 and m2, picked as the first element
        // of each array.
        IActivity acM1Exercise = ins.m1.getExerciseActivities().toArray(
                new IActivity[0])[0];
        IActivity acM2Exercise = ins.m2.getExerciseActivities().toArray(
                new IActivity[0])[0];

        Set<ITeacher> teacherSet = new HashSet<ITeacher>();
        teacherSet.add(ins.te1);
        acM1Exercise.edit(acM1Exercise.getNumber(), acM1Exercise.getFollowsTo(),
                acM1Exercise.getResourcesNeeded(), acM1Exercise
                        .getResourcesForbidden(), acM1Exercise.getRoomLocked(),
                acM1Exercise.getRoomsDesired(), acM1Exercise
                        .getRoomsForbidden(), teacherSet);
        teacherSet = new HashSet<ITeacher>();
        teacherSet.add(ins.te2);
        acM2Exercise.edit(acM2Exercise.getNumber(), acM2Exercise.getFollowsTo(),
                acM2Exercise.getResourcesNeeded(), acM2Exercise
                        .getResourcesForbidden(), acM2Exercise.getRoomLocked(),
                acM2Exercise.getRoomsDesired(), acM2Exercise
                        .getRoomsForbidden(), teacherSet);

        try {
            Assert.assertTrue(this.checkFeasibilityFunctions(ins.timetable,
                    new int[14], true, true, 0));
        } catch (FeasibilityCheckException e) {
            Assert.fail();
        }
        teacherSet = new HashSet<ITeacher>();
        teacherSet.add(ins.te1);
        // te1 on the second exercise as well; this creates the shared teacher.
        acM2Exercise.edit(acM2Exercise.getNumber(), acM2Exercise.getFollowsTo(),
                acM2Exercise.getResourcesNeeded(), acM2Exercise
                        .getResourcesForbidden(), acM2Exercise.getRoomLocked(),
                acM2Exercise.getRoomsDesired(), acM2Exercise
                        .getRoomsForbidden(), teacherSet);
        IAppointment ap = ins.timetable.getAppointment(acM2Exercise);
        IRoom r = ap.getRoom();
        ap.delete();
        // The timeslot comes from acM1Exercise, not from a lecture, because no lecture takes part
        // in this test.
        db.createAppointment(ins.timetable, acM2Exercise, r, ins.timetable
                .getAppointment(acM1Exercise).getTimeslot());

        try {
            int[] errors = new int[14];
            // One expected entry at index 1 for the exercise pair.
            errors[1] = 1;
            Assert.assertTrue(this.checkFeasibilityFunctions(ins.timetable,
                    errors, true, false, 0));
        } catch (FeasibilityCheckException e) {
            Assert.fail();
        }

    }

    /*
     * - two Tutorials that have one teacher in common
     */
    @Test
    public final void c2_5() {
        // Both activities are tutorials, taken from m1 and m2 respectively.
        IActivity acM1Tutorial = ins.m1.getTutorialActivities().toArray(
                new IActivity[0])[0];
        IActivity acM2Tutorial = ins.m2.getTutorialActivities().toArray(
                new IActivity[0])[0];

        Set<ITeacher> teacherSet = new HashSet<ITeacher>();
        teacherSet.add(ins.te1);
        acM1Tutorial.edit(acM1Tutorial.getNumber(), acM1Tutorial.getFollowsTo(),
                acM1Tutorial.getResourcesNeeded(), acM1Tutorial
                        .getResourcesForbidden(), acM1Tutorial.getRoomLocked(),
                acM1Tutorial.getRoomsDesired(), acM1Tutorial
                        .getRoomsForbidden(), teacherSet);
        teacherSet = new HashSet<ITeacher>();
        teacherSet.add(ins.te2);
        acM2Tutorial.edit(acM2Tutorial.getNumber(), acM2Tutorial.getFollowsTo(),
                acM2Tutorial.getResourcesNeeded(), acM2Tutorial
                        .getResourcesForbidden(), acM2Tutorial.getRoomLocked(),
                acM2Tutorial.getRoomsDesired(), acM2Tutorial
                        .getRoomsForbidden(), teacherSet);

        try {
            Assert.assertTrue(this.checkFeasibilityFunctions(ins.timetable,
                    new int[14], true, true, 0));
        } catch (FeasibilityCheckException e) {
            Assert.fail();
        }
        teacherSet = new HashSet<ITeacher>();
        teacherSet.add(ins.te1);
        // Shared teacher te1 on the second tutorial before its appointment is moved.
        acM2Tutorial.edit(acM2Tutorial.getNumber(), acM2Tutorial.getFollowsTo(),
                acM2Tutorial.getResourcesNeeded(), acM2Tutorial
                        .getResourcesForbidden(), acM2Tutorial.getRoomLocked(),
                acM2Tutorial.getRoomsDesired(), acM2Tutorial
                        .getRoomsForbidden(), teacherSet);
        IAppointment ap = ins.timetable.getAppointment(acM2Tutorial);
        IRoom r = ap.getRoom();
        ap.delete();
        // The recreated appointment keeps the saved room r and uses acM1Tutorial's timeslot.
        db.createAppointment(ins.timetable, acM2Tutorial, r, ins.timetable
                .getAppointment(acM1Tutorial).getTimeslot());

        try {
            int[] errors = new int[14];
            // Same single expected entry at index 1 as in the other tests.
            errors[1] = 1;
            Assert.assertTrue(this.checkFeasibilityFunctions(ins.timetable,
                    errors, true, false, 0));
        } catch (FeasibilityCheckException e) {
            Assert.fail();
        }

    }

    /*
     * - Exercise and Tutorial that have one teacher in common
     */
    @Test
    public final void c2_6() {
        // Mixed pairing of m1's exercise with m2's tutorial, which completes the six combinations.
        IActivity acM1Exercise = ins.m1.getExerciseActivities().toArray(
                new IActivity[0])[0];
        IActivity acM2Tutorial = ins.m2.getTutorialActivities().toArray(
                new IActivity[0])[0];

        Set<ITeacher> teacherSet = new HashSet<ITeacher>();
        teacherSet.add(ins.te1);
        acM1Exercise.edit(acM1Exercise.getNumber(), acM1Exercise.getFollowsTo(),
                acM1Exercise.getResourcesNeeded(), acM1Exercise
                        .getResourcesForbidden(), acM1Exercise.getRoomLocked(),
                acM1Exercise.getRoomsDesired(), acM1Exercise
                        .getRoomsForbidden(), teacherSet);
        teacherSet = new HashSet<ITeacher>();
        teacherSet.add(ins.te2);
        acM2Tutorial.edit(acM2Tutorial.getNumber(), acM2Tutorial.getFollowsTo(),
                acM2Tutorial.getResourcesNeeded(), acM2Tutorial
                        .getResourcesForbidden(), acM2Tutorial.getRoomLocked(),
                acM2Tutorial.getRoomsDesired(), acM2Tutorial
                        .getRoomsForbidden(), teacherSet);

        try {
            Assert.assertTrue(this.checkFeasibilityFunctions(ins.timetable,
                    new int[14], true, true, 0));
        } catch (FeasibilityCheckException e) {
            Assert.fail();
        }
        teacherSet = new HashSet<ITeacher>();
        teacherSet.add(ins.te1);
        // The tutorial receives te1, the teacher already on acM1Exercise.
        acM2Tutorial.edit(acM2Tutorial.getNumber(), acM2Tutorial.getFollowsTo(),
                acM2Tutorial.getResourcesNeeded(), acM2Tutorial
                        .getResourcesForbidden(), acM2Tutorial.getRoomLocked(),
                acM2Tutorial.getRoomsDesired(), acM2Tutorial
                        .getRoomsForbidden(), teacherSet);
        IAppointment ap = ins.timetable.getAppointment(acM2Tutorial);
        IRoom r = ap.getRoom();
        ap.delete();
        // The slot is copied from acM1Exercise's appointment, which is untouched by the deletion
        // just above.
        db.createAppointment(ins.timetable, acM2Tutorial, r, ins.timetable
                .getAppointment(acM1Exercise).getTimeslot());

        try {
            int[] errors = new int[14];
            // Expected: index 1 equal to 1 and all other slots zero, checked with the fourth flag
            // false.
            errors[1] = 1;
            Assert.assertTrue(this.checkFeasibilityFunctions(ins.timetable,
                    errors, true, false, 0));
        } catch (FeasibilityCheckException e) {
            Assert.fail();
        }

    }
}
