/*
 * Tests the C6 checks on resources that m1's first lecture activity needs or must not have,
 * compared with the resources of room ro1. Each test sets up a passing case with all counts zero,
 * then changes ro1's resources and expects one violation at index 5 of the 14 counts, with the
 * second flag false.
 */
package de.welvelia.themis.algorithm.feasibility.fcftest;

import de.welvelia.themis.database.interfaces.IActivity;
import de.welvelia.themis.database.interfaces.IResource;

import java.util.HashSet;
import java.util.Set;

import org.junit.Assert;
import org.junit.Test;

public class FeasibilityTestC6 extends AbstractFeasibilityTest {

	@Test
	public final void c6_1() {
		Set<IResource> resources = new HashSet<IResource>();
		resources.add(ins.rs1);
		resources.add(ins.rs2);
		resources.add(ins.rs3);

		// ro1 gets capacity 50 and the three resources rs1, rs2 and rs3.
		ins.ro1.edit(ins.ro1.getName(), ins.ro1.getPenalty(), 50, ins.ro1
		                .getTimeslotsAvailable(), resources);

		IActivity m1Lecture = ins.m1.getLectureActivities().toArray(
		                new IActivity[0])[0];
		// The lecture keeps its other attributes and needs exactly rs1, rs2 and rs3, which ro1
		// holds at this point.
		m1Lecture.edit(m1Lecture.getNumber(), m1Lecture.getFollowsTo(),
		                resources, m1Lecture.getResourcesForbidden(),
		                m1Lecture.getRoomLocked(), m1Lecture.getRoomsDesired(),
		                m1Lecture.getRoomsForbidden(), m1Lecture.getTeachers());

		try {
			Assert.assertTrue(checkFeasibilityFunctions(ins.timetable,
			                new int[14], true, true, 0));
		} catch (FeasibilityCheckException e) {
			Assert.fail();
		}

		// Raum verliert die Ressource rs3
		resources.remove(ins.rs3);
		// The same set object, now without rs3, becomes ro1's resources, so one needed resource is
		// missing.
		ins.ro1.edit(ins.ro1.getName(), ins.ro1.getPenalty(), 50, ins.ro1
		                .getTimeslotsAvailable(), resources);

		try {
			// A missing needed resource gives one violation at index 5.
			Assert.assertTrue(checkFeasibilityFunctions(ins.timetable,
			                new int[] { 0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0, 0, 0, 0 }, true,
			                false, 0));
		} catch (FeasibilityCheckException e) {
			Assert.fail();
		}
	}

	@Test
	public final void c6_2() {
		Set<IResource> resources = new HashSet<IResource>();
		resources.add(ins.rs1);
		resources.add(ins.rs2);
		resources.add(ins.rs3);

		IActivity m1Lecture = ins.m1.getLectureActivities().toArray(
		                new IActivity[0])[0];
		// The three resources are passed as the forbidden set, while the needed resources stay
		// unchanged.
		m1Lecture.edit(m1Lecture.getNumber(), m1Lecture.getFollowsTo(),
		                m1Lecture.getResourcesNeeded(), resources, m1Lecture
		                                .getRoomLocked(), m1Lecture.getRoomsDesired(),
		                m1Lecture.getRoomsForbidden(), m1Lecture.getTeachers());

		try {
			Assert.assertTrue(checkFeasibilityFunctions(ins.timetable,
			                new int[14], true, true, 0));
		} catch (FeasibilityCheckException e) {
			Assert.fail();
		}

		// Raum erhält die für m1Lecture verbotenen Ressourcen
		ins.ro1.edit(ins.ro1.getName(), ins.ro1.getPenalty(), 50, ins.ro1
		                .getTimeslotsAvailable(), resources);

		try {
			// A forbidden resource in ro1 is counted at index 5, the same slot as a missing needed
			// resource in c6_1.
			Assert.assertTrue(checkFeasibilityFunctions(ins.timetable,
			                new int[] { 0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0, 0, 0, 0 }, true,
			                false, 0));
		} catch (FeasibilityCheckException e) {
			Assert.fail();
		}
	}

}
