/*
 * Tests the rule for linked activities against the shared fixture. Each test links the second
 * lecture activity of m1 to another activity, runs the feasibility check, and compares the result
 * with an expected array of 14 counts. c9_1 changes which activity is linked. c9_2 keeps the link
 * to m1's first lecture and moves that activity's appointment to another slot instead. In both
 * tests the final check expects a count of 1 at index 8 and zeros everywhere else.
 */
package de.welvelia.themis.algorithm.feasibility.fcftest;

import de.welvelia.themis.database.interfaces.IActivity;
import de.welvelia.themis.database.interfaces.IAppointment;
import de.welvelia.themis.database.interfaces.IRoom;

import org.junit.Assert;
import org.junit.Test;

public class FeasibilityTestC9 extends AbstractFeasibilityTest {

	@Test
	public final void c9_1() {
		/*
		 * Verknuepfe m1Lecture2 mit m1Lecture1
		 */
		IActivity m1Lecture1 = ins.m1.getLectureActivities()
				.toArray(new IActivity[0])[0];
		IActivity m1Lecture2 = ins.m1.getLectureActivities()
				.toArray(new IActivity[0])[1];
		// Every argument except the second is read back from m1Lecture2, so only the linked
		// activity changes.
		m1Lecture2.edit(m1Lecture2.getNumber(), m1Lecture1,
				m1Lecture2.getResourcesNeeded(),
				m1Lecture2.getResourcesForbidden(), m1Lecture2.getRoomLocked(),
				m1Lecture2.getRoomsDesired(), m1Lecture2.getRoomsForbidden(),
				m1Lecture2.getTeachers());

		/*
		 * Daraus sollte sich Feasibility ergeben, da keine Uebertretungen der
		 * Regeln stattfinden.
		 */
		try {
			
			Assert.assertTrue(checkFeasibilityFunctions(ins.timetable, new int[14], true, true,
					0));

		} catch (FeasibilityCheckException e) {
			// A FeasibilityCheckException is turned into a plain test failure rather than a test
			// error.
			Assert.fail();
		}

		/*
		 * Nun wird m1Lecture2 mit m2Lecture1 verknuepft, was zu einer
		 * Uebertretung der Regel fuehren sollte.
		 */
		m1Lecture2.edit(m1Lecture2.getNumber(),
				ins.m2.getLectureActivities().toArray(new IActivity[0])[0],
				m1Lecture2.getResourcesNeeded(),
				m1Lecture2.getResourcesForbidden(), m1Lecture2.getRoomLocked(),
				m1Lecture2.getRoomsDesired(), m1Lecture2.getRoomsForbidden(),
				m1Lecture2.getTeachers());

		try {
			// 5*2+4 is 14, the same length as the all-zero array used in the first check.
			int[] expected = new int[5*2+4];
			expected[8] = 1;
			Assert.assertTrue(checkFeasibilityFunctions(ins.timetable, expected, true, false,
					0));

		} catch (FeasibilityCheckException e) {
			Assert.fail();
		}

	}
	
	@Test
	public final void c9_2() {
		
		IActivity m1Lecture1 = ins.m1.getLectureActivities()
				.toArray(new IActivity[0])[0];
		IActivity m1Lecture2 = ins.m1.getLectureActivities()
				.toArray(new IActivity[0])[1];
		m1Lecture2.edit(m1Lecture2.getNumber(), m1Lecture1,
				m1Lecture2.getResourcesNeeded(),
				m1Lecture2.getResourcesForbidden(), m1Lecture2.getRoomLocked(),
				m1Lecture2.getRoomsDesired(), m1Lecture2.getRoomsForbidden(),
				m1Lecture2.getTeachers());
		
		try {
			
			Assert.assertTrue(checkFeasibilityFunctions(ins.timetable, new int[14], true, true,
					0));

		} catch (FeasibilityCheckException e) {
			Assert.fail();
		}
		
		/*
		 * Appointment von m1Lecture2 auf Zeitscheibe ts20 verschieben
		 */
		IAppointment a = ins.timetable.getAppointment(m1Lecture2);
		// The room is read before delete() so the new appointment can reuse it.
		IRoom room = a.getRoom();
		a.delete();
		db.createAppointment(ins.timetable, m1Lecture2, room, ins.ts20);
		
		// Only hours are compared, not days. In the minimal instance lecture 1 sits on ts1, which
		// is slot 1 of d1, and ts20 is slot 2 of d4. So 1 + 1 == 2 holds even though the days
		// differ.
		Assert.assertTrue(ins.timetable.getAppointment(m1Lecture1).getTimeslot().getHour() + 1 == ins.timetable
				.getAppointment(m1Lecture2).getTimeslot().getHour());

		try {
			int[] expected = new int[5*2+4];
			expected[8] = 1;
			Assert.assertTrue(checkFeasibilityFunctions(ins.timetable, expected, true, false,
					0));

		} catch (FeasibilityCheckException e) {
			Assert.fail();
		}
		
	}
	
	
}
