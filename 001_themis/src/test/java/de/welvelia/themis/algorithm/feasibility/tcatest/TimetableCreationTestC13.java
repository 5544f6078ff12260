package de.welvelia.themis.algorithm.feasibility.tcatest;

import de.welvelia.themis.database.interfaces.IActivity;
import de.welvelia.themis.database.interfaces.ITimeslot;

import java.util.HashSet;
import java.util.Set;

import org.junit.Assert;
import org.junit.Test;

/**
 * Each test locks an activity to ts1 and makes ro1 unavailable there, so that the second run can
 * be checked.
 */
public class TimetableCreationTestC13 extends AbstractTimetableCreationTest {

    // m1Lecture MUST take place in ts1

    /**
     * C13 - case 1
     */
    @Test
    public final void c13_1() {

        // lock m1Lecture for ts1
        IActivity[] m1Lecture = ins.m1.getLectureActivities().toArray(new IActivity[0]);
        // The lock preset ties the first lecture activity of m1 to ts1.
        db.createTimeslotLockedPreset(ins.ts1, m1Lecture[0]);

        // m1Lecture needs ro1 only for problem
        m1Lecture[0].edit(m1Lecture[0].getNumber(),
                m1Lecture[0].getFollowsTo(), m1Lecture[0].getResourcesNeeded(),
                m1Lecture[0].getResourcesForbidden(), ins.ro1,
                m1Lecture[0].getRoomsDesired(), m1Lecture[0].getRoomsForbidden(),
                m1Lecture[0].getTeachers());

        // execute algorithm
        startTimetableCreationAlgorithmAndWait();

        // The first run is expected to report a violation.
        try {
            // test for violation should return true
            Assert.assertTrue(checkFeasibilityFunctionsAndDeleteTimetable(
                    ins.timetable, new int[14], true, true));
        } catch (FeasibilityCheckException e) {
            Assert.fail();
        }

        // A new set is filled from the project's timeslots instead of changing the returned
        // collection directly. According to the existing comment, editing that collection directly
        // raises an exception.
        Set<ITimeslot> timeslotsAvaliable = new HashSet<ITimeslot>();

        // copy to avoid exception
        timeslotsAvaliable.addAll(project.getTimeslots());

        // remove ts1
        timeslotsAvaliable.remove(ins.ts1);

        // ro1 does not have problem
        ins.ro1.edit(ins.ro1.getName(), ins.ro1.getPenalty(), 50,
                timeslotsAvaliable, ins.ro1.getResources());

        // execute algorithm
        startTimetableCreationAlgorithmAndWait();

        // After ro1 is edited to leave out ts1, index 0 is expected to be 6 and no violation is
        // expected.
        try {
            // test for violation should return false
            int[] expectedScheduleOfC13 = new int[14];
            expectedScheduleOfC13[0] = 6;
            Assert.assertTrue(checkFeasibilityFunctionsAndDeleteTimetable(
                    ins.timetable, expectedScheduleOfC13, false, true));
        } catch (FeasibilityCheckException e) {
            Assert.fail();
        }

    }

    /**
     * C13 - case 2
     */
    @Test
    public final void c13_2() {

        // lock m2Exercise for ts1
        IActivity[] m2Exercise = ins.m2.getExerciseActivities().toArray(new IActivity[0]);
        // The first exercise activity of m2 is locked to ts1.
        db.createTimeslotLockedPreset(ins.ts1, m2Exercise[0]);

        // m2Exercise needs ro1 only for problem
        m2Exercise[0].edit(m2Exercise[0].getNumber(),
                m2Exercise[0].getFollowsTo(),
                m2Exercise[0].getResourcesNeeded(),
                m2Exercise[0].getResourcesForbidden(), ins.ro1,
                m2Exercise[0].getRoomsDesired(),
                m2Exercise[0].getRoomsForbidden(), m2Exercise[0].getTeachers());

        // execute algorithm
        startTimetableCreationAlgorithmAndWait();

        // The first run is expected to report a violation.
        try {
            // test for violation should return true
            Assert.assertTrue(checkFeasibilityFunctionsAndDeleteTimetable(
                    ins.timetable, new int[14], true, true));
        } catch (FeasibilityCheckException e) {
            Assert.fail();
        }

        // This copies the project's timeslots before removing ts1, as in case 1.
        Set<ITimeslot> timeslotsAvaliable = new HashSet<ITimeslot>();

        // copy to avoid exception
        timeslotsAvaliable.addAll(project.getTimeslots());

        // remove ts1
        timeslotsAvaliable.remove(ins.ts1);

        // ro1 does not have problem
        ins.ro1.edit(ins.ro1.getName(), ins.ro1.getPenalty(), 50,
                timeslotsAvaliable, ins.ro1.getResources());

        // execute algorithm
        startTimetableCreationAlgorithmAndWait();

        // Index 0 is expected to be 6, with no violation, after the edit.
        try {
            // test for violation should return false
            int[] expectedScheduleOfC13 = new int[14];
            expectedScheduleOfC13[0] = 6;
            Assert.assertTrue(checkFeasibilityFunctionsAndDeleteTimetable(
                    ins.timetable, expectedScheduleOfC13, false, true));
        } catch (FeasibilityCheckException e) {
            Assert.fail();
        }

    }

    /**
     * C13 - case 3
     */
    @Test
    public final void c13_3() {

        // lock m2Tutorial for ts1
        IActivity[] m2Tutorial = ins.m2.getTutorialActivities().toArray(new IActivity[0]);
        // The first tutorial activity of m2 is locked to ts1.
        db.createTimeslotLockedPreset(ins.ts1, m2Tutorial[0]);

        // m2Tutorial needs ro1 only for problem
        m2Tutorial[0].edit(m2Tutorial[0].getNumber(),
                m2Tutorial[0].getFollowsTo(),
                m2Tutorial[0].getResourcesNeeded(),
                m2Tutorial[0].getResourcesForbidden(), ins.ro1,
                m2Tutorial[0].getRoomsDesired(),
                m2Tutorial[0].getRoomsForbidden(), m2Tutorial[0].getTeachers());

        // execute algorithm
        startTimetableCreationAlgorithmAndWait();

        // The first run is expected to report a violation.
        try {
            // test for violation should return true
            Assert.assertTrue(checkFeasibilityFunctionsAndDeleteTimetable(
                    ins.timetable, new int[14], true, true));
        } catch (FeasibilityCheckException e) {
            Assert.fail();
        }

        // This copies the project's timeslots before removing ts1, as in the other cases.
        Set<ITimeslot> timeslotsAvaliable = new HashSet<ITimeslot>();

        // copy to avoid exception
        timeslotsAvaliable.addAll(project.getTimeslots());

        // remove ts1
        timeslotsAvaliable.remove(ins.ts1);

        // ro1 does not have problem
        ins.ro1.edit(ins.ro1.getName(), ins.ro1.getPenalty(), 50,
                timeslotsAvaliable, ins.ro1.getResources());

        // execute algorithm twice
        startTimetableCreationAlgorithmAndWait();
        // Only this case runs the algorithm a second time before checking, and only the timetable
        // from the last run is checked.
        startTimetableCreationAlgorithmAndWait();

        // Index 0 is expected to be 6, with no violation.
        try {
            // test for violation should return false
            int[] expectedScheduleOfC13 = new int[14];
            expectedScheduleOfC13[0] = 6;
            Assert.assertTrue(checkFeasibilityFunctionsAndDeleteTimetable(
                    ins.timetable, expectedScheduleOfC13, false, true));
        } catch (FeasibilityCheckException e) {
            Assert.fail();
        }

    }

}
