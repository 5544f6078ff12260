/*
 * Tests that give six activities the same single teacher, te1, and then change one of te1's
 * settings. Each test keeps every other field of the two lectures of m1, the two exercises of m2
 * and the two tutorials of m3, replaces their teacher set, and first expects a complete timetable
 * with no violations. It then edits te1, passing 2 as the second argument in c10_1 and 1 in c10_2,
 * and checks the resulting counts through checkFeasibilityFunctions.
 */
package de.welvelia.themis.algorithm.feasibility.fcftest;

import de.welvelia.themis.database.interfaces.IActivity;
import de.welvelia.themis.database.interfaces.ITeacher;

import java.util.HashSet;
import java.util.Set;

import org.junit.Assert;
import org.junit.Test;

public class FeasibilityTestC10 extends AbstractFeasibilityTest {

    @Test
    public final void c10_1() {
        // Picks the first two lectures in the collection's iteration order; if m1 has fewer than
        // two, the toArray indexing throws ArrayIndexOutOfBoundsException.
        IActivity m1Lecture1 = ins.m1.getLectureActivities().toArray(new IActivity[0])[0];
        IActivity m1Lecture2 = ins.m1.getLectureActivities().toArray(new IActivity[0])[1];

        IActivity m2ExerciseAc1 = ins.m2.getExerciseActivities().toArray(new IActivity[0])[0];
        IActivity m2ExerciseAc2 = ins.m2.getExerciseActivities().toArray(new IActivity[0])[1];

        IActivity m3TutorialAc1 = ins.m3.getTutorialActivities().toArray(new IActivity[0])[0];
        IActivity m3TutorialAc2 = ins.m3.getTutorialActivities().toArray(new IActivity[0])[1];

        // The same one-element set is passed as the teacher argument of all six edits below.
        Set<ITeacher> teachers = new HashSet<ITeacher>();
        teachers.add(ins.te1);

        // Every argument except the last is read back from the activity itself, so only the
        // teachers change.
        m1Lecture1.edit(m1Lecture1.getNumber(), m1Lecture1.getFollowsTo(), m1Lecture1.getResourcesNeeded(), m1Lecture1.getResourcesForbidden(), m1Lecture1.getRoomLocked(), m1Lecture1.getRoomsDesired(), m1Lecture1.getRoomsForbidden(), teachers);
        m1Lecture2.edit(m1Lecture2.getNumber(), m1Lecture2.getFollowsTo(), m1Lecture2.getResourcesNeeded(), m1Lecture2.getResourcesForbidden(), m1Lecture2.getRoomLocked(), m1Lecture2.getRoomsDesired(), m1Lecture2.getRoomsForbidden(), teachers);
        m2ExerciseAc1.edit(m2ExerciseAc1.getNumber(), m2ExerciseAc1.getFollowsTo(), m2ExerciseAc1.getResourcesNeeded(), m2ExerciseAc1.getResourcesForbidden(), m2ExerciseAc1.getRoomLocked(), m2ExerciseAc1.getRoomsDesired(), m2ExerciseAc1.getRoomsForbidden(), teachers);
        m2ExerciseAc2.edit(m2ExerciseAc2.getNumber(), m2ExerciseAc2.getFollowsTo(), m2ExerciseAc2.getResourcesNeeded(), m2ExerciseAc2.getResourcesForbidden(), m2ExerciseAc2.getRoomLocked(), m2ExerciseAc2.getRoomsDesired(), m2ExerciseAc2.getRoomsForbidden(), teachers);
        m3TutorialAc1.edit(m3TutorialAc1.getNumber(), m3TutorialAc1.getFollowsTo(), m3TutorialAc1.getResourcesNeeded(), m3TutorialAc1.getResourcesForbidden(), m3TutorialAc1.getRoomLocked(), m3TutorialAc1.getRoomsDesired(), m3TutorialAc1.getRoomsForbidden(), teachers);
        m3TutorialAc2.edit(m3TutorialAc2.getNumber(), m3TutorialAc2.getFollowsTo(), m3TutorialAc2.getResourcesNeeded(), m3TutorialAc2.getResourcesForbidden(), m3TutorialAc2.getRoomLocked(), m3TutorialAc2.getRoomsDesired(), m3TutorialAc2.getRoomsForbidden(), teachers);

        try {
            // Baseline check: with te1 on all six activities, the timetable is still expected to
            // be complete and valid.
            Assert.assertTrue(checkFeasibilityFunctions(ins.timetable, new int[] {0,0,0,0,0,0,0,0,0,0,0,0,0,0},  true, true, 0));
        } catch (FeasibilityCheckException e) {
            Assert.fail();
        }

        // Only the second argument of te1's edit changes, here to 2; the other values are read
        // back from te1.
        ins.te1.edit(ins.te1.getName(), 2, ins.te1.getMaxDaysPerWeek(), ins.te1.getDaysSequenced(), ins.te1.getTimeslotsUndesired(), ins.te1.getTimeslotsForbidden());
        try {
            // With 2, all fourteen counters are expected to stay at zero.
            Assert.assertTrue(checkFeasibilityFunctions(ins.timetable, new int[] {0,0,0,0,0,0,0,0,0,0,0,0,0,0},  true, true, 0));
        } catch (FeasibilityCheckException e) {
            Assert.fail();
        }
    }

    @Test
    public final void c10_2() {
        IActivity m1Lecture1 = ins.m1.getLectureActivities().toArray(new IActivity[0])[0];
        IActivity m1Lecture2 = ins.m1.getLectureActivities().toArray(new IActivity[0])[1];

        IActivity m2ExerciseAc1 = ins.m2.getExerciseActivities().toArray(new IActivity[0])[0];
        IActivity m2ExerciseAc2 = ins.m2.getExerciseActivities().toArray(new IActivity[0])[1];

        IActivity m3TutorialAc1 = ins.m3.getTutorialActivities().toArray(new IActivity[0])[0];
        IActivity m3TutorialAc2 = ins.m3.getTutorialActivities().toArray(new IActivity[0])[1];

        Set<ITeacher> teachers = new HashSet<ITeacher>();
        teachers.add(ins.te1);

        // Same setup as c10_1, repeated because beforeTest rebuilds the instance before every
        // test.
        m1Lecture1.edit(m1Lecture1.getNumber(), m1Lecture1.getFollowsTo(), m1Lecture1.getResourcesNeeded(), m1Lecture1.getResourcesForbidden(), m1Lecture1.getRoomLocked(), m1Lecture1.getRoomsDesired(), m1Lecture1.getRoomsForbidden(), teachers);
        m1Lecture2.edit(m1Lecture2.getNumber(), m1Lecture2.getFollowsTo(), m1Lecture2.getResourcesNeeded(), m1Lecture2.getResourcesForbidden(), m1Lecture2.getRoomLocked(), m1Lecture2.getRoomsDesired(), m1Lecture2.getRoomsForbidden(), teachers);
        m2ExerciseAc1.edit(m2ExerciseAc1.getNumber(), m2ExerciseAc1.getFollowsTo(), m2ExerciseAc1.getResourcesNeeded(), m2ExerciseAc1.getResourcesForbidden(), m2ExerciseAc1.getRoomLocked(), m2ExerciseAc1.getRoomsDesired(), m2ExerciseAc1.getRoomsForbidden(), teachers);
        m2ExerciseAc2.edit(m2ExerciseAc2.getNumber(), m2ExerciseAc2.getFollowsTo(), m2ExerciseAc2.getResourcesNeeded(), m2ExerciseAc2.getResourcesForbidden(), m2ExerciseAc2.getRoomLocked(), m2ExerciseAc2.getRoomsDesired(), m2ExerciseAc2.getRoomsForbidden(), teachers);
        m3TutorialAc1.edit(m3TutorialAc1.getNumber(), m3TutorialAc1.getFollowsTo(), m3TutorialAc1.getResourcesNeeded(), m3TutorialAc1.getResourcesForbidden(), m3TutorialAc1.getRoomLocked(), m3TutorialAc1.getRoomsDesired(), m3TutorialAc1.getRoomsForbidden(), teachers);
        m3TutorialAc2.edit(m3TutorialAc2.getNumber(), m3TutorialAc2.getFollowsTo(), m3TutorialAc2.getResourcesNeeded(), m3TutorialAc2.getResourcesForbidden(), m3TutorialAc2.getRoomLocked(), m3TutorialAc2.getRoomsDesired(), m3TutorialAc2.getRoomsForbidden(), teachers);

        try {
            Assert.assertTrue(checkFeasibilityFunctions(ins.timetable, new int[] {0,0,0,0,0,0,0,0,0,0,0,0,0,0}, true, true, 0));
        } catch (FeasibilityCheckException e) {
            Assert.fail();
        }
        // Same edit of te1 as in c10_1, but with 1 as the second argument.
        ins.te1.edit(ins.te1.getName(), 1, ins.te1.getMaxDaysPerWeek(), ins.te1.getDaysSequenced(), ins.te1.getTimeslotsUndesired(), ins.te1.getTimeslotsForbidden());
        try {
            // Now three violations are expected, all under the tenth counter (index 9). This makes
            // the timetable invalid while it stays complete, and the bound of 2 is one below that
            // count.
            Assert.assertTrue(checkFeasibilityFunctions(ins.timetable, new int[] {0,0,0,0,0,0,0,0,0,3,0,0,0,0}, true, false, 2));
        } catch (FeasibilityCheckException e) {
            Assert.fail();
        }
    }
}
