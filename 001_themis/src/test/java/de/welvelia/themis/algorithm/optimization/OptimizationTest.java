package de.welvelia.themis.algorithm.optimization;

import de.welvelia.themis.database.interfaces.IRoom;
import de.welvelia.themis.database.interfaces.ITimetable;

import java.util.HashSet;
import java.util.Set;

import junit.framework.Assert;

import org.junit.Test;

public class OptimizationTest extends AbstractOptimizationAlgorithmTest {

	/**
	 * Zulässiger Stundenplan, bei dem alle Vorlesungen in Raum r1 bzw. r3 liegen und r1 als
	 * Wunschraum von al1 gesetzt ist. Die Bewertung des optimierten Plans darf nicht
	 * schlechter sein.
	 */
	@Test
	public void OptimizationAlgoTest1() {
		// 1. Räume anpassen: 30
		// 2. Start-Timetable erzeugen und prüfen
		// 3. Optimierungsalgorithmus anstoßen und neues Timetable erzeugen
		// 4. Neue Bewertung darf nicht schlechter sein

		// 1. Räume anpassen: 30
		this.ins.r1.edit(this.ins.r1.getName(), 3, 30, this.ins.r1.getTimeslotsAvailable(),
				this.ins.r1.getResources());
		// All three rooms are edited to the same value 30, which the step comment calls the room
		// adjustment; only the second argument differs from room to room.
		this.ins.r2.edit(this.ins.r2.getName(), 0, 30, this.ins.r2.getTimeslotsAvailable(),
				this.ins.r2.getResources());
		this.ins.r3.edit(this.ins.r3.getName(), 1, 30, this.ins.r3.getTimeslotsAvailable(),
				this.ins.r3.getResources());
		// r1 becomes the only desired room of al1, so placing al1 elsewhere can add to the penalty
		// the optimizer tries to reduce.
		Set<IRoom> desiredRooms = new HashSet<IRoom>();
		desiredRooms.add(this.ins.r1);
		// Every argument except the desired rooms is passed back from al1's own getters, so only
		// the room preference changes.
		this.ins.al1.edit(this.ins.al1.getNumber(), this.ins.al1.getFollowsTo(),
				this.ins.al1.getResourcesNeeded(), this.ins.al1.getResourcesForbidden(),
				this.ins.al1.getRoomLocked(), desiredRooms, this.ins.al1.getRoomsForbidden(),
				this.ins.al1.getTeachers());
		// 2. Start-Timetable erzeugen und prüfen
		try {
			// A failed consistency check only prints its stack trace here, so the test still
			// builds and checks the timetable.
			Assert.assertTrue("Konsistenz der Stammdaten verletzt",
					this.checkConsistencyTwice(this.ins.project));
		} catch (final Exception e1) {
			e1.printStackTrace();
		}
		// Each lecture al and its exercises ae are scheduled in separate timeslots so the start
		// plan passes the feasibility check below.
		final ITimetable tt = this.db.createTimetable(this.ins.project, "TT");
		this.db.createAppointment(tt, this.ins.al1, this.ins.r1, this.ins.ts11);
		this.db.createAppointment(tt, this.ins.ae111, this.ins.r1, this.ins.ts21);
		this.db.createAppointment(tt, this.ins.ae121, this.ins.r1, this.ins.ts31);
		this.db.createAppointment(tt, this.ins.al2, this.ins.r1, this.ins.ts22);
		this.db.createAppointment(tt, this.ins.ae211, this.ins.r2, this.ins.ts41);
		this.db.createAppointment(tt, this.ins.ae221, this.ins.r1, this.ins.ts42);
		this.db.createAppointment(tt, this.ins.al3, this.ins.r3, this.ins.ts45);
		this.db.createAppointment(tt, this.ins.ae311, this.ins.r2, this.ins.ts24);
		this.db.createAppointment(tt, this.ins.ae321, this.ins.r1, this.ins.ts34);
		// The comparison in step 4 assumes a feasible start plan, so this assertion must hold
		// before the optimizer runs.
		Assert.assertTrue("Stundenplan ist unzulässig",
				this.fcf.checkFeasibilityWithInformations(this.ins.project, tt).isFeasible());
		double penStartTT = 0;
		try {
			// The penalty is computed through evaluateTwice, and any exception fails the test
			// because no later comparison would be meaningful without a start value.
			penStartTT = this.evaluateTwice(this.p, tt);
		} catch (final Exception e) {
			e.printStackTrace();
			Assert.fail("s. Console");
		}

		// 3. Optimierungsalgorithmus anstoßen und neues Timetable erzeugen
		final ITimetable optTimetable = this.optimizeTimtable(tt);
		// A null result counts as a failed optimization; the message points to the stack trace
		// printed by the optimizer helper.
		if (optTimetable == null) {
			Assert.fail("s. Console");
		}

		// 4. Neue Bewertung darf nicht schlechter sein
		double penOptTT = 0;
		try {
			penOptTT = this.evaluateTwice(this.p, optTimetable);
		} catch (final Exception e) {
			e.printStackTrace();
			Assert.fail("s. Console");
		}
		// The optimizer may keep the start plan unchanged, so an equal penalty passes; only a
		// strictly higher penalty fails the test.
		Assert.assertTrue("Optimierter Plan ist schlechter als der Ursprungsplan", penOptTT <= penStartTT);
		// Penalties must never be negative, even when the optimized plan is better than the start
		// plan.
		Assert.assertFalse("Strafwert ist negativ", penOptTT < 0);
	}

	/**
	 * Zulässiger Stundenplan, bei dem alle Termine in Raum r2 liegen, obwohl r1 als Wunschraum
	 * von al1 gesetzt ist. Die Bewertung des optimierten Plans darf nicht schlechter sein.
	 */
	@Test
	public void OptimizationAlgoTest2() {
		// 1. Räume anpassen: 30
		// 2. Start-Timetable erzeugen und prüfen
		// 3. Optimierungsalgorithmus anstoßen und neues Timetable erzeugen
		// 4. Neue Bewertung darf nicht schlechter sein

		// 1. Räume anpassen: 30
		this.ins.r1.edit(this.ins.r1.getName(), 1, 30, this.ins.r1.getTimeslotsAvailable(),
				this.ins.r1.getResources());
		this.ins.r2.edit(this.ins.r2.getName(), 0, 30, this.ins.r2.getTimeslotsAvailable(),
				this.ins.r2.getResources());
		this.ins.r3.edit(this.ins.r3.getName(), 1, 30, this.ins.r3.getTimeslotsAvailable(),
				this.ins.r3.getResources());
		Set<IRoom> desiredRooms = new HashSet<IRoom>();
		desiredRooms.add(this.ins.r1);
		this.ins.al1.edit(this.ins.al1.getNumber(), this.ins.al1.getFollowsTo(),
				this.ins.al1.getResourcesNeeded(), this.ins.al1.getResourcesForbidden(),
				this.ins.al1.getRoomLocked(), desiredRooms, this.ins.al1.getRoomsForbidden(),
				this.ins.al1.getTeachers());
		// 2. Start-Timetable erzeugen und prüfen
		try {
			Assert.assertTrue("Konsistenz der Stammdaten verletzt",
					this.checkConsistencyTwice(this.ins.project));
		} catch (final Exception e) {
			e.printStackTrace();
		}
		final ITimetable tt = this.db.createTimetable(this.ins.project, "TT");
		// al1 is placed in r2 although r1 is its desired room, so the start plan leaves the
		// optimizer room to improve.
		this.db.createAppointment(tt, this.ins.al1, this.ins.r2, this.ins.ts12);
		this.db.createAppointment(tt, this.ins.ae111, this.ins.r2, this.ins.ts11);
		this.db.createAppointment(tt, this.ins.ae121, this.ins.r2, this.ins.ts31);
		this.db.createAppointment(tt, this.ins.al2, this.ins.r2, this.ins.ts22);
		this.db.createAppointment(tt, this.ins.ae211, this.ins.r2, this.ins.ts21);
		this.db.createAppointment(tt, this.ins.ae221, this.ins.r2, this.ins.ts23);
		this.db.createAppointment(tt, this.ins.al3, this.ins.r2, this.ins.ts42);
		this.db.createAppointment(tt, this.ins.ae311, this.ins.r2, this.ins.ts41);
		this.db.createAppointment(tt, this.ins.ae321, this.ins.r2, this.ins.ts43);
		Assert.assertTrue("Stundenplan ist unzulässig",
				this.fcf.checkFeasibilityWithInformations(this.ins.project, tt).isFeasible());
		double penStartTT = 0;
		try {
			penStartTT = this.evaluateTwice(this.p, tt);
		} catch (final Exception e) {
			e.printStackTrace();
			Assert.fail("s. Console");
		}
		// 3. Optimierungsalgorithmus anstoßen und neues Timetable erzeugen
		final ITimetable optTimetable = this.optimizeTimtable(tt);
		if (optTimetable == null) {
			Assert.fail("s. Console");
		}

		// 4. Neue Bewertung darf nicht schlechter sein
		double penOptTT = 0;
		try {
			penOptTT = this.evaluateTwice(this.p, optTimetable);
		} catch (final Exception e) {
			e.printStackTrace();
			Assert.fail("s. Console");
		}
		Assert.assertTrue("Optimierter Plan ist schlechter als der Ursprungsplan", penOptTT <= penStartTT);
		Assert.assertFalse("Strafwert ist negativ", penOptTT < 0);
	}

	/**
	 * Zulässiger Stundenplan, bei dem al1 in r1 und alle übrigen Termine in r2 liegen. Die
	 * Bewertung des optimierten Plans darf nicht schlechter sein.
	 */
	@Test
	public void OptimizationAlgoTest3() {
		// 1. Räume anpassen: 30
		// 2. Start-Timetable erzeugen und prüfen
		// 3. Optimierungsalgorithmus anstoßen und neues Timetable erzeugen
		// 4. Neue Bewertung darf nicht schlechter sein

		// 1. Räume anpassen: 30
		this.ins.r1.edit(this.ins.r1.getName(), 0, 30, this.ins.r1.getTimeslotsAvailable(),
				this.ins.r1.getResources());
		this.ins.r2.edit(this.ins.r2.getName(), 0, 30, this.ins.r2.getTimeslotsAvailable(),
				this.ins.r2.getResources());
		this.ins.r3.edit(this.ins.r3.getName(), 1, 30, this.ins.r3.getTimeslotsAvailable(),
				this.ins.r3.getResources());
		Set<IRoom> desiredRooms = new HashSet<IRoom>();
		desiredRooms.add(this.ins.r1);
		this.ins.al1.edit(this.ins.al1.getNumber(), this.ins.al1.getFollowsTo(),
				this.ins.al1.getResourcesNeeded(), this.ins.al1.getResourcesForbidden(),
				this.ins.al1.getRoomLocked(), desiredRooms, this.ins.al1.getRoomsForbidden(),
				this.ins.al1.getTeachers());
		// 2. Start-Timetable erzeugen und prüfen
		try {
			Assert.assertTrue("Konsistenz der Stammdaten verletzt",
					this.checkConsistencyTwice(this.ins.project));
		} catch (final Exception e) {
			e.printStackTrace();
		}
		final ITimetable tt = this.db.createTimetable(this.ins.project, "TT");
		// al1 already sits in its desired room r1, while the other eight appointments share r2 in
		// separate timeslots.
		this.db.createAppointment(tt, this.ins.al1, this.ins.r1, this.ins.ts11);
		this.db.createAppointment(tt, this.ins.ae111, this.ins.r2, this.ins.ts12);
		this.db.createAppointment(tt, this.ins.ae121, this.ins.r2, this.ins.ts13);
		this.db.createAppointment(tt, this.ins.al2, this.ins.r2, this.ins.ts21);
		this.db.createAppointment(tt, this.ins.ae211, this.ins.r2, this.ins.ts22);
		this.db.createAppointment(tt, this.ins.ae221, this.ins.r2, this.ins.ts23);
		this.db.createAppointment(tt, this.ins.al3, this.ins.r2, this.ins.ts31);
		this.db.createAppointment(tt, this.ins.ae311, this.ins.r2, this.ins.ts32);
		this.db.createAppointment(tt, this.ins.ae321, this.ins.r2, this.ins.ts33);
		Assert.assertTrue("Stundenplan ist unzulässig",
				this.fcf.checkFeasibilityWithInformations(this.ins.project, tt).isFeasible());
		double penStartTT = 0;
		try {
			penStartTT = this.evaluateTwice(this.p, tt);
		} catch (final Exception e) {
			e.printStackTrace();
			Assert.fail("s. Console");
		}
		// 3. Optimierungsalgorithmus anstoßen und neues Timetable erzeugen
		final ITimetable optTimetable = this.optimizeTimtable(tt);
		if (optTimetable == null) {
			Assert.fail("s. Console");
		}

		// 4. Neue Bewertung darf nicht schlechter sein
		double penOptTT = 0;
		try {
			penOptTT = this.evaluateTwice(this.p, optTimetable);
		} catch (final Exception e) {
			e.printStackTrace();
			Assert.fail("s. Console");
		}
		Assert.assertTrue("Optimierter Plan ist schlechter als der Ursprungsplan", penOptTT <= penStartTT);
		Assert.assertFalse("Strafwert ist negativ", penOptTT < 0);
	}

	/**
	 * Testet ein leeres Timetable. Die Bewertung darf nicht schlechter werden.
	 */
	@Test
	public void OptimizationAlgoTest4() {
		// 1. Leeres Timetable erzeugen und prüfen
		// 2. Optimierungsalgorithmus anstoßen und neues Timetable erzeugen
		// 3. Neue Bewertung darf nicht schlechter sein

		// 1. Leeres Timetable erzeugen und prüfen
		this.ins.m1.delete();
		this.ins.m2.delete();
		this.ins.m3.delete();
		this.ins.r1.edit(this.ins.r1.getName(), 1, 30, this.ins.r1.getTimeslotsAvailable(),
				this.ins.r1.getResources());
		this.ins.r2.edit(this.ins.r2.getName(), 0, 30, this.ins.r2.getTimeslotsAvailable(),
				this.ins.r2.getResources());
		this.ins.r3.edit(this.ins.r3.getName(), 1, 30, this.ins.r3.getTimeslotsAvailable(),
				this.ins.r3.getResources());
		Set<IRoom> desiredRooms = new HashSet<IRoom>();
		desiredRooms.add(this.ins.r1);
		// The timetable gets no appointments, which checks that the optimizer returns a plan for
		// empty input and does not raise its penalty.
		final ITimetable tt = this.db.createTimetable(this.ins.project, "TT");
		Assert.assertTrue("Stundenplan ist unzulässig",
				this.fcf.checkFeasibilityWithInformations(this.ins.project, tt).isFeasible());
		double penStartTT = 0;
		try {
			penStartTT = this.evaluateTwice(this.p, tt);
		} catch (final Exception e) {
			e.printStackTrace();
			Assert.fail("s. Console");
		}
		// 2. Optimierungsalgorithmus anstoßen und neues Timetable erzeugen
		final ITimetable optTimetable = this.optimizeTimtable(tt);
		if (optTimetable == null) {
			Assert.fail("s. Console");
		}

		// 3. Neue Bewertung darf nicht schlechter sein
		double penOptTT = 0;
		try {
			penOptTT = this.evaluateTwice(this.p, optTimetable);
		} catch (final Exception e) {
			e.printStackTrace();
			Assert.fail("s. Console");
		}
		Assert.assertTrue("Optimierter Plan ist schlechter als der Ursprungsplan", penOptTT <= penStartTT);
		Assert.assertFalse("Strafwert ist negativ", penOptTT < 0);
	}

	/**
	 * Unzulässiger Stundenplan, bei dem alle Termine im selben Zeitslot liegen. Der optimierte
	 * Plan darf nicht mehr Verstöße als der Ursprungsplan haben.
	 */
	@Test
	public void OptimizationAlgoTest5() {
		// 1. Räume anpassen: 30
		// 2. Start-Timetable erzeugen und prüfen
		// 3. Optimierungsalgorithmus anstoßen und neues Timetable erzeugen
		// 4. Neue Bewertung darf nicht schlechter sein

		// 1. Räume anpassen: 30
		this.ins.r1.edit(this.ins.r1.getName(), 3, 30, this.ins.r1.getTimeslotsAvailable(),
				this.ins.r1.getResources());
		this.ins.r2.edit(this.ins.r2.getName(), 0, 30, this.ins.r2.getTimeslotsAvailable(),
				this.ins.r2.getResources());
		this.ins.r3.edit(this.ins.r3.getName(), 1, 30, this.ins.r3.getTimeslotsAvailable(),
				this.ins.r3.getResources());
		Set<IRoom> desiredRooms = new HashSet<IRoom>();
		desiredRooms.add(this.ins.r1);
		this.ins.al1.edit(this.ins.al1.getNumber(), this.ins.al1.getFollowsTo(),
				this.ins.al1.getResourcesNeeded(), this.ins.al1.getResourcesForbidden(),
				this.ins.al1.getRoomLocked(), desiredRooms, this.ins.al1.getRoomsForbidden(),
				this.ins.al1.getTeachers());
		// 2. Start-Timetable erzeugen und prüfen
		try {
			Assert.assertTrue("Konsistenz der Stammdaten verletzt",
					this.checkConsistencyTwice(this.ins.project));
		} catch (final Exception e) {
			e.printStackTrace();
		}
		final ITimetable tt = this.db.createTimetable(this.ins.project, "TT");
		this.db.createAppointment(tt, this.ins.al1, this.ins.r1, this.ins.ts11);
		this.db.createAppointment(tt, this.ins.ae111, this.ins.r1, this.ins.ts11);
		this.db.createAppointment(tt, this.ins.ae121, this.ins.r1, this.ins.ts11);
		this.db.createAppointment(tt, this.ins.al2, this.ins.r1, this.ins.ts11);
		this.db.createAppointment(tt, this.ins.ae211, this.ins.r2, this.ins.ts11);
		this.db.createAppointment(tt, this.ins.ae221, this.ins.r1, this.ins.ts11);
		this.db.createAppointment(tt, this.ins.al3, this.ins.r3, this.ins.ts11);
		this.db.createAppointment(tt, this.ins.ae311, this.ins.r2, this.ins.ts11);
		this.db.createAppointment(tt, this.ins.ae321, this.ins.r1, this.ins.ts11);
		// All nine appointments are placed in ts11, and several also share a room, so the check
		// must report the start plan as infeasible before optimization begins.
		Assert.assertFalse("Stundenplan ist zulässig obwohl er hätte unzulässig sein müssen.",
				this.fcf.checkFeasibilityWithInformations(this.ins.project, tt).isFeasible());
		int vioStartTT = 0;
		try {
			// The violation count is read from the checker for project p, while the feasibility
			// assertion above uses ins.project; both counts in this test come from p, so start and
			// end values are comparable.
			vioStartTT = this.fcf.checkFeasibilityWithInformations(this.p, tt)
					.getNumberOfValidityConstraintViolations();
		} catch (final Exception e) {
			e.printStackTrace();
			Assert.fail("s. Console");
		}
		// 3. Optimierungsalgorithmus anstoßen und neues Timetable erzeugen
		final ITimetable optTimetable = this.optimizeTimtable(tt);
		if (optTimetable == null) {
			Assert.fail("s. Console");
		}

		// 4. Neue Bewertung darf nicht schlechter sein
		double penOptTT = Double.MAX_VALUE;
		int vioOptTT = Integer.MAX_VALUE;
		try {
			vioOptTT = this.fcf.checkFeasibilityWithInformations(this.p, optTimetable)
					.getNumberOfValidityConstraintViolations();
			// Evaluation runs only for a plan with no validity violations, so the penalty is
			// computed just when the optimizer removed every conflict.
			if (vioOptTT == 0) {
				penOptTT = this.evaluateTwice(this.p, optTimetable);
			}
		} catch (final Exception e) {
			e.printStackTrace();
			Assert.fail("s. Console");
		}
		// For infeasible start plans the penalty stays at Double.MAX_VALUE unless the optimized
		// plan has zero violations, because evaluateTwice only runs on a plan without validity
		// violations.
		Assert.assertTrue("Optimierter Plan ist schlechter als der Ursprungsplan",
				penOptTT < Double.MAX_VALUE || vioOptTT <= vioStartTT);
		Assert.assertFalse("Strafwert ist negativ", penOptTT < 0);
		// A violation count below zero would mean a broken checker, so it fails the test just like
		// a negative penalty.
		Assert.assertFalse("Anzahl Verstöße ist negativ", vioOptTT < 0);
	}

	/**
	 * Unzulässiger Stundenplan, bei dem jeweils mehrere Termine im selben Zeitslot liegen. Der
	 * optimierte Plan darf nicht mehr Verstöße als der Ursprungsplan haben.
	 */
	@Test
	public void OptimizationAlgoTest6() {
		// 1. Start-Timetable erzeugen und prüfen
		try {
			// This test uses the rooms and al1 as set up by the base class, without the edits done
			// in the other tests.
			Assert.assertTrue("Konsistenz der Stammdaten verletzt",
					this.checkConsistencyTwice(this.ins.project));
		} catch (final Exception e) {
			e.printStackTrace();
		}
		final ITimetable tt = this.db.createTimetable(this.ins.project, "TT");
		this.db.createAppointment(tt, this.ins.al1, this.ins.r2, this.ins.ts11);
		this.db.createAppointment(tt, this.ins.ae111, this.ins.r2, this.ins.ts11);
		this.db.createAppointment(tt, this.ins.ae121, this.ins.r2, this.ins.ts11);
		this.db.createAppointment(tt, this.ins.al2, this.ins.r1, this.ins.ts22);
		this.db.createAppointment(tt, this.ins.ae211, this.ins.r2, this.ins.ts22);
		this.db.createAppointment(tt, this.ins.ae221, this.ins.r1, this.ins.ts22);
		this.db.createAppointment(tt, this.ins.al3, this.ins.r3, this.ins.ts45);
		this.db.createAppointment(tt, this.ins.ae311, this.ins.r2, this.ins.ts45);
		this.db.createAppointment(tt, this.ins.ae321, this.ins.r1, this.ins.ts45);
		// Each group of three appointments shares one timeslot (ts11, ts22, ts45), so the start
		// plan must be infeasible.
		Assert.assertFalse("Stundenplan ist zulässig obwohl er hätte unzulässig sein müssen.",
				this.fcf.checkFeasibilityWithInformations(this.ins.project, tt).isFeasible());
		int vioStartTT = 0;
		try {
			vioStartTT = this.fcf.checkFeasibilityWithInformations(this.p, tt)
					.getNumberOfValidityConstraintViolations();
		} catch (final Exception e) {
			e.printStackTrace();
			Assert.fail("s. Console");
		}
		// 2. Optimierungsalgorithmus anstoßen und neues Timetable erzeugen
		final ITimetable optTimetable = this.optimizeTimtable(tt);
		if (optTimetable == null) {
			Assert.fail("s. Console");
		}

		// 3. Neue Bewertung darf nicht schlechter sein
		double penOptTT = Double.MAX_VALUE;
		int vioOptTT = Integer.MAX_VALUE;
		try {
			vioOptTT = this.fcf.checkFeasibilityWithInformations(this.p, optTimetable)
					.getNumberOfValidityConstraintViolations();
			if (vioOptTT == 0) {
				penOptTT = this.evaluateTwice(this.p, optTimetable);
			}
		} catch (final Exception e) {
			e.printStackTrace();
			Assert.fail("s. Console");
		}
		Assert.assertTrue("Optimierter Plan ist schlechter als der Ursprungsplan",
				penOptTT < Double.MAX_VALUE || vioOptTT <= vioStartTT);
		Assert.assertFalse("Strafwert ist negativ", penOptTT < 0);
		Assert.assertFalse("Anzahl Verstöße ist negativ", vioOptTT < 0);
	}

	/**
	 * Für diesen Testfall soll die IllegalArgument Exception geworfen werden, da das
	 * Timetable ungültig ist (valid=false).
	 */
	@Test(expected = IllegalArgumentException.class)
	public void OptimizationAlgoTest7() {
		// 1. Start-Timetable erzeugen und prüfen
		try {
			Assert.assertTrue("Konsistenz der Stammdaten verletzt",
					this.checkConsistencyTwice(this.ins.project));
		} catch (final Exception e) {
			e.printStackTrace();
		}
		final ITimetable tt = this.db.createTimetable(this.ins.project, "TT");
		// Only four of the nine appointments are created, and three of them share r2 in ts11.
		this.db.createAppointment(tt, this.ins.al1, this.ins.r2, this.ins.ts11);
		this.db.createAppointment(tt, this.ins.ae111, this.ins.r2, this.ins.ts11);
		this.db.createAppointment(tt, this.ins.ae121, this.ins.r2, this.ins.ts11);
		this.db.createAppointment(tt, this.ins.al2, this.ins.r1, this.ins.ts22);
		// Three appointments share r2 in ts11 and the remaining appointments are not placed, so
		// the check must report the plan as not valid rather than only infeasible.
		Assert.assertFalse("Stundenplan ist gültig obwohl er hätte ungültig sein müssen.",
				this.fcf.checkFeasibilityWithInformations(this.ins.project, tt).isValid());
		// 2. Optimierung eines ungültigen Timetables muss eine Exception werfen
		this.optimizeTimtable(tt);
		Assert.fail("IllegalArgument Exception erwartet.");
	}

}
