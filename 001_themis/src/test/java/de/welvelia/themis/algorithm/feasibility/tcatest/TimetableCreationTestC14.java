package de.welvelia.themis.algorithm.feasibility.tcatest;

import de.welvelia.themis.database.interfaces.IActivity;
import de.welvelia.themis.database.interfaces.IResource;
import de.welvelia.themis.database.interfaces.IRoom;

import java.util.HashSet;
import java.util.Set;

import org.junit.Assert;
import org.junit.Test;

/**
 * In the first run each activity is given ro1 as a forbidden room. The second run changes the
 * activity's resources needed.
 */
public class TimetableCreationTestC14 extends AbstractTimetableCreationTest {

    // m1Lecture cannot take place in any ts given the current
    // resourcesNeeded the problem is solved in ts6 with another room

    /**
     * C14 - case 1
     */
    @Test
    public final void c14_1() {

        // m1Lecture needs resources rs1, rs2, rs3
        // m1Lecture must not be in ro1
        IActivity[] m1Lecture = ins.m1.getLectureActivities().toArray(new IActivity[0]);

        // This one set is used both as ro1's resources and later as the activity's resources
        // needed.
        Set<IResource> resources = new HashSet<IResource>();
        resources.add(ins.rs1);
        resources.add(ins.rs2);
        resources.add(ins.rs3);

        // ro1 has resources rs1, rs2, rs3
        ins.ro1.edit(ins.ro1.getName(), ins.ro1.getPenalty(), 1,
                ins.ro1.getTimeslotsAvailable(), resources);

        // ro1 is forbidden for m1Lecture
        Set<IRoom> rooms = new HashSet<IRoom>();
        // At this point the activity's resources needed are still its original ones, and only ro1
        // is forbidden.
        rooms.add(ins.ro1);
        // The activity is edited with ro1 passed as the forbidden-rooms argument.
        m1Lecture[0].edit(m1Lecture[0].getNumber(),
                m1Lecture[0].getFollowsTo(), m1Lecture[0].getResourcesNeeded(),
                m1Lecture[0].getResourcesForbidden(), m1Lecture[0].getRoomLocked(),
                m1Lecture[0].getRoomsDesired(), rooms, m1Lecture[0].getTeachers());

        // execute algorithm
        startTimetableCreationAlgorithmAndWait();

        // The first run is expected to report a violation.
        try {
            // test for violation should return true
            Assert.assertTrue(checkFeasibilityFunctionsAndDeleteTimetable(
                    ins.timetable, new int[14], true, true));
        } catch (FeasibilityCheckException e) {
            // A FeasibilityCheckException fails the test.
            Assert.fail();
        }

        // now m1Lecture only needs resources rs1, rs2, rs3
        m1Lecture[0].edit(m1Lecture[0].getNumber(),
                m1Lecture[0].getFollowsTo(), resources,
                m1Lecture[0].getResourcesForbidden(),
                m1Lecture[0].getRoomLocked(), m1Lecture[0].getRoomsDesired(),
                m1Lecture[0].getRoomsForbidden(), m1Lecture[0].getTeachers());

        // execute algorithm
        startTimetableCreationAlgorithmAndWait();

        // The second edit passes getRoomsForbidden, which reads back the set given in the first
        // edit. So ro1 stays forbidden while the needed resources change. Index 0 is expected to
        // be 6.
        try {
            // test for violation should return false
            int[] expectedScheduleOfC14 = new int[14];
            // Only index 0 is set, so every other entry is expected to be 0.
            expectedScheduleOfC14[0] = 6;
            Assert.assertTrue(checkFeasibilityFunctionsAndDeleteTimetable(
                    ins.timetable, expectedScheduleOfC14, false, true));
        } catch (FeasibilityCheckException e) {
            Assert.fail();
        }

    }

    /**
     * C14 - case 2
     */
    @Test
    public final void c14_2() {

        // m2Exercise needs resources rs1, rs2, rs3
        // m2Exercise must not be in ro1
        IActivity[] m2Exercise = ins.m2.getExerciseActivities().toArray(new IActivity[0]);

        // The same resource set goes to ro1 and later to m2Exercise.
        Set<IResource> resources = new HashSet<IResource>();
        resources.add(ins.rs1);
        resources.add(ins.rs2);
        resources.add(ins.rs3);

        // ro1 has resources rs1, rs2, rs3
        ins.ro1.edit(ins.ro1.getName(), ins.ro1.getPenalty(), 1,
                ins.ro1.getTimeslotsAvailable(), resources);

        // ro1 is forbidden for m2Exercise
        Set<IRoom> rooms = new HashSet<IRoom>();
        // ro1 is placed in m2Exercise's forbidden rooms.
        rooms.add(ins.ro1);
        // For this first run the activity keeps its current resources needed.
        m2Exercise[0].edit(m2Exercise[0].getNumber(),
                m2Exercise[0].getFollowsTo(), m2Exercise[0].getResourcesNeeded(),
                m2Exercise[0].getResourcesForbidden(),
                m2Exercise[0].getRoomLocked(), m2Exercise[0].getRoomsDesired(),
                rooms, m2Exercise[0].getTeachers());

        // execute algorithm
        startTimetableCreationAlgorithmAndWait();

        // The first run is expected to report a violation.
        try {
            // test for violation should return true
            Assert.assertTrue(checkFeasibilityFunctionsAndDeleteTimetable(
                    ins.timetable, new int[14], true, true));
        } catch (FeasibilityCheckException e) {
            // A FeasibilityCheckException fails the test.
            Assert.fail();
        }

        // now m2Exercise only needs resources rs1, rs2, rs3
        m2Exercise[0].edit(m2Exercise[0].getNumber(),
                m2Exercise[0].getFollowsTo(), resources,
                m2Exercise[0].getResourcesForbidden(),
                m2Exercise[0].getRoomLocked(), m2Exercise[0].getRoomsDesired(),
                m2Exercise[0].getRoomsForbidden(), m2Exercise[0].getTeachers());

        // execute algorithm
        startTimetableCreationAlgorithmAndWait();

        // ro1 is still forbidden through getRoomsForbidden, and index 0 is expected to be 6.
        try {
            // test for violation should return false
            int[] expectedScheduleOfC14 = new int[14];
            // All other entries are expected to be 0.
            expectedScheduleOfC14[0] = 6;
            Assert.assertTrue(checkFeasibilityFunctionsAndDeleteTimetable(
                    ins.timetable, expectedScheduleOfC14, false, true));
        } catch (FeasibilityCheckException e) {
            Assert.fail();
        }

    }

    /**
     * C14 - case 3
     */
    @Test
    public final void c14_3() {

        // m2Tutorial needs resources rs1, rs2, rs3
        // m2Tutorial must not be in ro1
        IActivity[] m2Tutorial = ins.m2.getTutorialActivities().toArray(new IActivity[0]);

        // The same resource set goes to ro1 and later to m2Tutorial.
        Set<IResource> resources = new HashSet<IResource>();
        resources.add(ins.rs1);
        resources.add(ins.rs2);
        resources.add(ins.rs3);

        // ro1 has resources rs1, rs2, rs3
        ins.ro1.edit(ins.ro1.getName(), ins.ro1.getPenalty(), 1,
                ins.ro1.getTimeslotsAvailable(), resources);

        // ro1 is forbidden for m2Tutorial
        Set<IRoom> rooms = new HashSet<IRoom>();
        // ro1 is placed in m2Tutorial's forbidden rooms.
        rooms.add(ins.ro1);
        // For this first run the activity keeps its current resources needed.
        m2Tutorial[0].edit(m2Tutorial[0].getNumber(),
                m2Tutorial[0].getFollowsTo(), m2Tutorial[0].getResourcesNeeded(),
                m2Tutorial[0].getResourcesForbidden(),
                m2Tutorial[0].getRoomLocked(), m2Tutorial[0].getRoomsDesired(),
                rooms, m2Tutorial[0].getTeachers());

        // execute algorithm
        startTimetableCreationAlgorithmAndWait();

        // The first run is expected to report a violation.
        try {
            // test for violation should return true
            Assert.assertTrue(checkFeasibilityFunctionsAndDeleteTimetable(
                    ins.timetable, new int[14], true, true));
        } catch (FeasibilityCheckException e) {
            // A FeasibilityCheckException fails the test.
            Assert.fail();
        }

        // now m2Tutorial only needs resources rs1, rs2, rs3
        m2Tutorial[0].edit(m2Tutorial[0].getNumber(),
                m2Tutorial[0].getFollowsTo(), resources,
                m2Tutorial[0].getResourcesForbidden(),
                m2Tutorial[0].getRoomLocked(), m2Tutorial[0].getRoomsDesired(),
                m2Tutorial[0].getRoomsForbidden(), m2Tutorial[0].getTeachers());

        // execute algorithm
        startTimetableCreationAlgorithmAndWait();

        // ro1 is still forbidden through getRoomsForbidden, and index 0 is expected to be 6.
        try {
            // test for violation should return false
            int[] expectedScheduleOfC14 = new int[14];
            // All other entries are expected to be 0.
            expectedScheduleOfC14[0] = 6;
            Assert.assertTrue(checkFeasibilityFunctionsAndDeleteTimetable(
                    ins.timetable, expectedScheduleOfC14, false, true));
        } catch (FeasibilityCheckException e) {
            Assert.fail();
        }

    }

}
