package de.welvelia.themis.algorithm.feasibility.tcatest;

import de.welvelia.themis.database.interfaces.IActivity;
import de.welvelia.themis.database.interfaces.IResource;

import java.util.HashSet;
import java.util.Set;

import org.junit.Assert;
import org.junit.Test;

/**
 * Each test starts from a feasible setup with a resource constraint, then changes one room or
 * activity so that the expected failure follows from that change alone.
 */
public class TimetableCreationTestC6 extends AbstractTimetableCreationTest {
	/**
	 * C6.1 Kapazität von Ressourcen - in Räumen, kein Erzeugen eines Stundenplan möglich
	 * wenn Aktivität ausgewählte Raumressourcen gebrauch aber keine Räume mit
	 * diesen haben.
	 * 
	 * <pre>
	 * Gegeben sei ein Fachbereich;
	 * Im Fachbereich existieren zwei Studiengänge;
	 * Jeder Studiengang besteht aus 3 Modulen;
	 * Jedes Modul besteht aus 2 Lehrveranstaltungen;
	 * Die Räume des Fachbereichs bestehen aus vier Zeit Slots, drei Tage die Woche und alle haben Beamer;
	 * Eine Aktivität (1 Teilnehmer) braucht Ressource "Visuelle Darstellung" (d.h. Beamer);
	 * </pre>
	 */
	@Test
	public final void c6_1() {
		// Arrange
		Set<IResource> resources = new HashSet<IResource>();
		resources.add(ins.rs1);
		resources.add(ins.rs2);
		resources.add(ins.rs3);

		// Act
		ins.ro1.edit(ins.ro1.getName(), ins.ro1.getPenalty(), 50, ins.ro1
				.getTimeslotsAvailable(), resources);
		// The first lecture activity is made to need all three resources, which ro1 offers in the
		// first run.
		IActivity m1Lecture = ins.m1.getLectureActivities().toArray(
				new IActivity[0])[0];
		m1Lecture.edit(m1Lecture.getNumber(), m1Lecture.getFollowsTo(),
				resources, m1Lecture.getResourcesForbidden(),
				m1Lecture.getRoomLocked(), m1Lecture.getRoomsDesired(),
				m1Lecture.getRoomsForbidden(), m1Lecture.getTeachers());

		// start algorithm
		startTimetableCreationAlgorithmAndWait();

		// Assert
		try {
			Assert.assertTrue(checkFeasibilityFunctionsAndDeleteTimetable(ins.timetable,
					new int[14], true, true));
		} catch (FeasibilityCheckException e) {
			Assert.fail();
		}

		// Re-Act
		resources.remove(ins.rs3);
		ins.ro1.edit(ins.ro1.getName(), ins.ro1.getPenalty(), 50, ins.ro1
				.getTimeslotsAvailable(), resources);

		// Re-Assert
		startTimetableCreationAlgorithmAndWait();
		try {
			Assert.assertTrue(checkFeasibilityFunctionsAndDeleteTimetable(ins.timetable,
					new int[] { 6, 0,0,0,0,0,0,0,0,0,0,0,0,0}, false, true));
		} catch (FeasibilityCheckException e) {
			Assert.fail();
		}
	}

	/**
	 * C6.2 Kapazität von Ressourcen - in Lehrveranstaltungen, kein Erzeugen eines Stundenplan möglich
	 * wenn Aktivität ausgewählte Raumressourcen gebrauch aber keine Räume mit
	 * diesen haben.
	 * 
	 * <pre>
	 * Gegeben sei ein Fachbereich;
	 * Im Fachbereich existieren zwei Studiengänge;
	 * Jeder Studiengang besteht aus 3 Modulen;
	 * Jedes Modul besteht aus 2 Lehrveranstaltungen;
	 * Die Räume des Fachbereichs bestehen aus vier Zeit Slots, drei Tage die Woche und einer hat ein Beamer;
	 * Eine Aktivität (1 Teilnehmer) braucht Ressource "Visuelle Darstellung" (d.h. Beamer) und ist genau in 
	 * dem Beamer Raum;
	 * </pre>
	 */
	@Test
	public final void c6_2() {
		// Arrange
		Set<IResource> resources = new HashSet<IResource>();
		resources.add(ins.rs1);
		resources.add(ins.rs2);
		resources.add(ins.rs3);

		// Act
		IActivity m1Lecture = ins.m1.getLectureActivities().toArray(
				new IActivity[0])[0];
		// Here the three resources are forbidden for the lecture instead of needed, so rooms
		// lacking them remain usable and the first run stays feasible.
		m1Lecture.edit(m1Lecture.getNumber(), m1Lecture.getFollowsTo(),
				m1Lecture.getResourcesNeeded(), resources, m1Lecture
						.getRoomLocked(), m1Lecture.getRoomsDesired(),
				m1Lecture.getRoomsForbidden(), m1Lecture.getTeachers());

		// start algorithm
		startTimetableCreationAlgorithmAndWait();

		// Assert
		try {
			Assert.assertTrue(checkFeasibilityFunctionsAndDeleteTimetable(ins.timetable,
					new int[14], true, true));
		} catch (FeasibilityCheckException e) {
			Assert.fail();
		}

		// Re-Arrange
		ins.ro1.edit(ins.ro1.getName(), ins.ro1.getPenalty(), 50, ins.ro1
				.getTimeslotsAvailable(), resources);
		// Locking the lecture into ro1, which now holds the resources it forbids, leaves no
		// allowed room for it, so the run must be infeasible.
		makeRoomLocked(m1Lecture, ins.ro1);

		// Re-Assert
		startTimetableCreationAlgorithmAndWait();
		try {
			Assert.assertTrue(checkFeasibilityFunctionsAndDeleteTimetable(ins.timetable,
					new int[] { 6, 0,0,0,0,0,0,0,0,0,0,0,0,0}, false, true));
		} catch (FeasibilityCheckException e) {
			Assert.fail();
		}
	}
}
