/*
 * Tests in which only the first of the fourteen per-constraint counters should be non-zero, caused
 * by activities that lack an appointment or a room. Each test either uses a new empty timetable or
 * removes appointments or rooms from ins.timetable. It expects the result to stay valid but be
 * incomplete, while checkFeasibilityFunctions confirms that both checks agree. Steps within one
 * test build on each other, since the timetable is reset only in beforeTest.
 */
package de.welvelia.themis.algorithm.feasibility.fcftest;

import de.welvelia.themis.database.interfaces.IActivity;
import de.welvelia.themis.database.interfaces.IAppointment;
import de.welvelia.themis.database.interfaces.ITimetable;

import org.junit.Assert;
import org.junit.Test;

public class FeasibilityTestC1 extends AbstractFeasibilityTest {

    @Test
    public final void c1_1() {
        try {
            // 18 Violations (the new timetable has no appointments)
            ITimetable timetable = db.createTimetable(project, "tableC1");
            Assert.assertTrue(checkFeasibilityFunctions(timetable, new int[] {18,0,0,0,0,0,0,0,0,0,0,0,0,0}, false, true, 17));
        } catch (FeasibilityCheckException e) {
            Assert.fail();
        }

        // 0 Violations
        try {
            // ins.timetable has not been touched in this test, so it is expected to be complete
            // with every counter at zero.
            Assert.assertTrue(checkFeasibilityFunctions(ins.timetable, new int[] {0,0,0,0,0,0,0,0,0,0,0,0,0,0}, true, true, 0));
        } catch (FeasibilityCheckException e) {
            Assert.fail();
        }
    }

    @Test
    public final void c1_2() {
        try {
            // 1 Violation (Lecture1 of m1 has no app.)
            ins.timetable.getAppointment(ins.m1.getLectureActivities().toArray(new IActivity[0])[0]).delete();
            Assert.assertTrue(checkFeasibilityFunctions(ins.timetable, new int[] {1,0,0,0,0,0,0,0,0,0,0,0,0,0}, false, true, 0));
        } catch (FeasibilityCheckException e) {
            Assert.fail();
        }

        try {
            // 2 Violations (Lecture1 & Lecture2 of m1 have no app.)
            (ins.timetable.getAppointment(ins.m1.getLectureActivities().toArray(new IActivity[0])[1])).delete();
            Assert.assertTrue(checkFeasibilityFunctions(ins.timetable, new int[] {2,0,0,0,0,0,0,0,0,0,0,0,0,0}, false, true, 1));
        } catch (FeasibilityCheckException e) {
            Assert.fail();
        }
    }

    @Test
    public final void c1_3() {
        try {
            // 1 Violation (Exercise1 of m2 has no appointment)
            ins.timetable.getAppointment(ins.m2.getExerciseActivities().toArray(new IActivity[0])[0]).delete();
            Assert.assertTrue(checkFeasibilityFunctions(ins.timetable, new int[] {1,0,0,0,0,0,0,0,0,0,0,0,0,0}, false, true, 0));
        } catch (FeasibilityCheckException e) {
            Assert.fail();
        }

        try {
            // 2 Violations (Exercise1 & Exercise2 of m2 have no appointment)
            ins.timetable.getAppointment(ins.m2.getExerciseActivities().toArray(new IActivity[0])[1]).delete();
            Assert.assertTrue(checkFeasibilityFunctions(ins.timetable, new int[] {2,0,0,0,0,0,0,0,0,0,0,0,0,0}, false, true, 1));
        } catch (FeasibilityCheckException e) {
            Assert.fail();
        }
    }

    @Test
    public final void c1_4() {
        try {
            // 1 Violation (Tutorial1 of m3 has no appointment)
            ins.timetable.getAppointment(ins.m3.getTutorialActivities().toArray(new IActivity[0])[0]).delete();
            Assert.assertTrue(checkFeasibilityFunctions(ins.timetable, new int[] {1,0,0,0,0,0,0,0,0,0,0,0,0,0},  false, true, 0));
        } catch (FeasibilityCheckException e) {
            Assert.fail();
        }

        try {
            // 2 Violations (Tutorial1 & Tutorial2 of m3 have no appointment)
            ins.timetable.getAppointment(ins.m3.getTutorialActivities().toArray(new IActivity[0])[1]).delete();
            Assert.assertTrue(checkFeasibilityFunctions(ins.timetable, new int[] {2,0,0,0,0,0,0,0,0,0,0,0,0,0},  false, true, 1));
        } catch (FeasibilityCheckException e) {
            Assert.fail();
        }
    }

    @Test
    public final void c1_5() {
        try {
            // 1 Violation (Lecture1 of m1 has no room)
            IAppointment app1L1 = ins.timetable.getAppointment(ins.m1.getLectureActivities().toArray(new IActivity[0])[0]);
            // Editing with a null room keeps the appointment and its timeslot, yet it still counts
            // once under the first counter, just as a missing appointment does.
            app1L1.edit(null, app1L1.getTimeslot());
            Assert.assertTrue(checkFeasibilityFunctions(ins.timetable, new int[] {1,0,0,0,0,0,0,0,0,0,0,0,0,0},  false, true, 0));
        } catch (FeasibilityCheckException e) {
            Assert.fail();
        }
    }

    @Test
    public final void c1_6() {
        try {
            // 1 Violation (Exercise1 of m2 has no room)
            IAppointment app1E1 = ins.timetable.getAppointment(ins.m2.getExerciseActivities().toArray(new IActivity[0])[0]);
            // Same room removal as c1_5, applied to the first exercise of m2.
            app1E1.edit(null, app1E1.getTimeslot());
            Assert.assertTrue(checkFeasibilityFunctions(ins.timetable, new int[] {1,0,0,0,0,0,0,0,0,0,0,0,0,0},  false, true, 0));
        } catch (FeasibilityCheckException e) {
            Assert.fail();
        }
    }

    @Test
    public final void c1_7() {
        try {
            // 1 Violation (Tutorial1 of m2 has no room)
            IAppointment app1T1 = ins.timetable.getAppointment(ins.m2.getTutorialActivities().toArray(new IActivity[0])[0]);
            // Uses a tutorial of m2, not of m3 as in c1_4.
            app1T1.edit(null, app1T1.getTimeslot());
            Assert.assertTrue(checkFeasibilityFunctions(ins.timetable, new int[] {1,0,0,0,0,0,0,0,0,0,0,0,0,0},  false, true, 0));
        } catch (FeasibilityCheckException e) {
            Assert.fail();
        }
    }
}
