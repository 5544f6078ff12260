package de.welvelia.themis.algorithm.feasibility.tcatest;

import de.welvelia.themis.database.interfaces.IActivity;
import de.welvelia.themis.database.interfaces.IResource;
import de.welvelia.themis.database.interfaces.ITimeslot;

import java.util.HashSet;
import java.util.Set;

import org.junit.Assert;
import org.junit.Test;

/**
 * Each test runs the algorithm twice. The first run is set up so that the violation is expected,
 * and the second run is set up so that the schedule is expected to come out clean. The second
 * setup builds on the edits made in the first, so the order of the steps matters.
 */
public class TimetableCreationTestC12 extends AbstractTimetableCreationTest {

    // m1Lecture cannot take place in ts1
    // resources needed is changed
    // therefor m1Lecture has to be forbidden by C7 in ts1, but has to be
    // scheduled in ts6

    /**
     * C12 - case 1
     */
    @Test
    public final void c12_1() {

        // forbid m1Lecture for all rooms in t1
        IActivity[] m1Lecture = ins.m1.getLectureActivities().toArray(new IActivity[0]);
        // Only the first activity returned by the set is used. toArray over an unordered
        // collection does not fix which activity that is when a module has several lecture
        // activities.
        db.createTimeslotForbiddenPreset(ins.ts1, m1Lecture[0]);

        // m1Lecture needs rs1, rs2 and rs3
        Set<IResource> resources = new HashSet<IResource>();
        // The same set instance is later passed both to ro1 and to the activity. Any later change
        // to it would affect both.
        resources.add(ins.rs1);
        resources.add(ins.rs2);
        resources.add(ins.rs3);

        // ro1 needs rs1, rs2 and rs3 for problem
        ins.ro1.edit(ins.ro1.getName(), ins.ro1.getPenalty(), 1,
                ins.ro1.getTimeslotsAvailable(), resources);

        // m1Lecture needs rs1, rs2 and rs3 for problem
        m1Lecture[0].edit(m1Lecture[0].getNumber(), m1Lecture[0].getFollowsTo(),
                resources, m1Lecture[0].getResourcesForbidden(),
                m1Lecture[0].getRoomLocked(), m1Lecture[0].getRoomsDesired(),
                m1Lecture[0].getRoomsForbidden(), m1Lecture[0].getTeachers());

        // execute algorithm
        startTimetableCreationAlgorithmAndWait();

        // The array of 14 zeros is handed over as the expected schedule. The true flag marks that
        // a violation is expected for this run.
        try {
            // test for violation should return true
            Assert.assertTrue(checkFeasibilityFunctionsAndDeleteTimetable(
                    ins.timetable, new int[14], true, true));
        } catch (FeasibilityCheckException e) {
            // A FeasibilityCheckException fails the test outright instead of counting as the
            // expected violation.
            Assert.fail();
        }

        // ro1 is only available in ts1
        Set<ITimeslot> timeslotsAvaliable = new HashSet<ITimeslot>();
        // Limiting ro1 to ts1 only, the timeslot forbidden for the activity, is what turns the
        // first setup into one expected to pass.
        timeslotsAvaliable.add(ins.ts1);
        // The resources that ro1 got in the first setup are carried over here through
        // getResources.
        ins.ro1.edit(ins.ro1.getName(), ins.ro1.getPenalty(), 1,
                timeslotsAvaliable, ins.ro1.getResources());

        // execute algorithm
        startTimetableCreationAlgorithmAndWait();

        try {
            // test for violation should return false
            int[] expectedScheduleOfC12 = new int[14];
            // Only index 0 of the expected schedule is set, to 6, which matches the class comment
            // about scheduling in ts6. All other entries stay 0.
            expectedScheduleOfC12[0] = 6;
            Assert.assertTrue(checkFeasibilityFunctionsAndDeleteTimetable(
                    ins.timetable, expectedScheduleOfC12, false, true));
        } catch (FeasibilityCheckException e) {
            Assert.fail();
        }

    }

    /**
     * C12 - case 2
     */
    @Test
    public final void c12_2() {

        // forbid m2Exercise for all rooms in t1
        IActivity[] m2Exercise = ins.m2.getExerciseActivities().toArray(new IActivity[0]);
        // This is the same pattern as case 1, but it forbids the first exercise activity of m2.
        db.createTimeslotForbiddenPreset(ins.ts1, m2Exercise[0]);

        // m2Exercise needs rs1, rs2 and rs3
        Set<IResource> resources = new HashSet<IResource>();
        resources.add(ins.rs1);
        resources.add(ins.rs2);
        resources.add(ins.rs3);

        // ro1 needs rs1, rs2 and rs3 for problem
        ins.ro1.edit(ins.ro1.getName(), ins.ro1.getPenalty(), 2,
                ins.ro1.getTimeslotsAvailable(), resources);

        // m2Exercise needs rs1, rs2 and rs3 for problem
        m2Exercise[0].edit(m2Exercise[0].getNumber(),
                m2Exercise[0].getFollowsTo(), resources,
                m2Exercise[0].getResourcesForbidden(),
                m2Exercise[0].getRoomLocked(), m2Exercise[0].getRoomsDesired(),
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

        // ro1 is only available in ts1
        Set<ITimeslot> timeslotsAvaliable = new HashSet<ITimeslot>();
        // This mirrors case 1. ro1 is restricted to the forbidden timeslot ts1.
        timeslotsAvaliable.add(ins.ts1);
        // In this edit the third argument is 1, while the first edit in this method passed 2. The
        // other two cases use 1 in both places.
        ins.ro1.edit(ins.ro1.getName(), ins.ro1.getPenalty(), 1,
                timeslotsAvaliable, ins.ro1.getResources());

        // execute algorithm
        startTimetableCreationAlgorithmAndWait();

        try {
            // test for violation should return false
            int[] expectedScheduleOfC12 = new int[14];
            // Index 0 is expected to be 6, as in the other cases.
            expectedScheduleOfC12[0] = 6;
            Assert.assertTrue(checkFeasibilityFunctionsAndDeleteTimetable(
                    ins.timetable, expectedScheduleOfC12, false, true));
        } catch (FeasibilityCheckException e) {
            Assert.fail();
        }

    }

    /**
     * C12 - case 3
     */
    @Test
    public final void c12_3() {

        // forbid m2Tutorial for all rooms in t1
        IActivity[] m2Tutorial = ins.m2.getTutorialActivities().toArray(new IActivity[0]);
        // This uses the first tutorial activity of m2, under the same pattern as case 1.
        db.createTimeslotForbiddenPreset(ins.ts1, m2Tutorial[0]);

        // m2Tutorial needs rs1, rs2 and rs3
        Set<IResource> resources = new HashSet<IResource>();
        resources.add(ins.rs1);
        resources.add(ins.rs2);
        resources.add(ins.rs3);

        // ro1 needs rs1, rs2 and rs3 for problem
        ins.ro1.edit(ins.ro1.getName(), ins.ro1.getPenalty(), 1,
                ins.ro1.getTimeslotsAvailable(), resources);

        // m2Tutorial needs rs1, rs2 and rs3 for problem
        m2Tutorial[0].edit(m2Tutorial[0].getNumber(),
                m2Tutorial[0].getFollowsTo(), resources,
                m2Tutorial[0].getResourcesForbidden(),
                m2Tutorial[0].getRoomLocked(), m2Tutorial[0].getRoomsDesired(),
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

        // ro1 is only available in ts1
        Set<ITimeslot> timeslotsAvaliable = new HashSet<ITimeslot>();
        // ro1 is offered only in ts1, which is forbidden for this activity.
        timeslotsAvaliable.add(ins.ts1);
        ins.ro1.edit(ins.ro1.getName(), ins.ro1.getPenalty(), 1,
                timeslotsAvaliable, ins.ro1.getResources());

        // execute algorithm
        startTimetableCreationAlgorithmAndWait();

        try {
            // test for violation should return false
            int[] expectedScheduleOfC12 = new int[14];
            expectedScheduleOfC12[0] = 6;
            // The index 0 entry of 6 is checked with the violation flag set to false.
            Assert.assertTrue(checkFeasibilityFunctionsAndDeleteTimetable(
                    ins.timetable, expectedScheduleOfC12, false, true));
        } catch (FeasibilityCheckException e) {
            Assert.fail();
        }

    }

}
