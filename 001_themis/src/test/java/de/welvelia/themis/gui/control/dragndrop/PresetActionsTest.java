/*
 * Checks the two buttons of the dockable registered as "Vorplanung" on a small fixture. The
 * fixture is a timetable with two appointments, a desired timeslot preset on ts3, and a desired
 * room ro3 for m2LeAc1. Planning everything hard must turn each appointment into a locked timeslot
 * preset plus a locked room and clear the room wish. Resetting must then remove all presets and
 * locked rooms. Each button's dock action is fired directly on the event thread, so the checks run
 * right afterwards without waiting.
 */
package de.welvelia.themis.gui.control.dragndrop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import bibliothek.gui.dock.action.ButtonDockAction;
import bibliothek.gui.dock.common.DefaultSingleCDockable;

import de.welvelia.themis.algorithm.feasibility.tcatest.TimetableCreationTestInstanceMinimal;
import de.welvelia.themis.database.interfaces.ITimeslot;
import de.welvelia.themis.gui.AbstractGuiTest;
import de.welvelia.themis.gui.main.Themis;
import de.welvelia.themis.gui.view.dialog.ManageProjectsDialog;
import de.welvelia.themis.gui.view.dockable.PlanEverythingHardCAction;
import de.welvelia.themis.gui.view.dockable.ResetAllPrePlaningsCAction;

import java.util.Collections;

import org.junit.Test;

/**
 * The buttons of the Vorplanung dockable: "plan everything hard" and "reset all presets".
 */
public class PresetActionsTest extends AbstractGuiTest {

	@Test
	public void planEverythingHardLocksAppointmentsAndResetRemovesAllPresets() throws Exception {
		// The whole fixture is built inside onEdt, because making the project current and
		// disposing the chooser touch Swing.
		final TimetableCreationTestInstanceMinimal f = onEdt(() -> {
			TimetableCreationTestInstanceMinimal x = new TimetableCreationTestInstanceMinimal(
					Themis.getInstance().getDatabase());
			x.timetable = x.db.createTimetable(x.project, "tt");
			x.db.createAppointment(x.timetable, x.m1LeAc1, x.ro1, x.ts1);
			x.db.createAppointment(x.timetable, x.m2LeAc1, x.ro2, x.ts2);
			x.db.createTimeslotDesiredPreset(x.ts3, x.m1ExAc1);
			// Passes m2LeAc1's current values back, except a null fifth argument and the room set
			// {ro3}. That room set is expected to be empty after planning hard.
			x.m2LeAc1.edit(x.m2LeAc1.getNumber(), x.m2LeAc1.getFollowsTo(), x.m2LeAc1.getResourcesNeeded(),
					x.m2LeAc1.getResourcesForbidden(), null, Collections.singleton(x.ro3),
					x.m2LeAc1.getRoomsForbidden(), x.m2LeAc1.getTeachers());
			Themis.getInstance().getApplicationModel().setCurrentProject(x.project);
			ManageProjectsDialog.getInstance().dispose();
			return x;
		});
		// The dockable is looked up by its id in the running control; the cast requires it to be a
		// DefaultSingleCDockable.
		final DefaultSingleCDockable preplanning = (DefaultSingleCDockable) Themis.getInstance().getcControl()
				.getSingleDockable("Vorplanung");

		click(preplanning, PlanEverythingHardCAction.class);
		// iterator().next() takes the single locked preset that planning created on each
		// appointment's timeslot.
		assertEquals(f.m1LeAc1, f.ts1.getTimeslotLockedPresets().iterator().next().getActivity());
		assertEquals(f.m2LeAc1, f.ts2.getTimeslotLockedPresets().iterator().next().getActivity());
		assertEquals(f.ro1, f.m1LeAc1.getRoomLocked());
		assertEquals(f.ro2, f.m2LeAc1.getRoomLocked());
		assertTrue(f.m2LeAc1.getRoomsDesired().isEmpty());
		// The count is 2, one locked preset each on ts1 and ts2; the desired preset on ts3 no
		// longer counts.
		assertEquals(2, presets(f));

		click(preplanning, ResetAllPrePlaningsCAction.class);
		assertEquals(0, presets(f));
		assertNull(f.m1LeAc1.getRoomLocked());
		assertNull(f.m2LeAc1.getRoomLocked());
	}

	/**
	 * Clicks the dockable's button of the class.
	 */
	private static void click(DefaultSingleCDockable dockable, Class<?> action) throws Exception {
		// Every action of the class is fired. intern() yields the underlying ButtonDockAction, and
		// action(dockable.intern()) triggers it as a click would. This runs synchronously inside
		// onEdt, so the effects are visible when it returns.
		onEdt(() -> {
			for (int i = 0; i < dockable.getActionCount(); i++) {
				if (action.isInstance(dockable.getAction(i))) {
					((ButtonDockAction) dockable.getAction(i).intern()).action(dockable.intern());
				}
			}
			return null;
		});
	}

	/**
	 * Number of desired, forbidden and locked presets over all timeslots of the project.
	 */
	private static int presets(TimetableCreationTestInstanceMinimal f) {
		int n = 0;
		// Only the six fixture timeslots are summed. For example, after planning hard, ts1 and ts2
		// each have one locked preset and the rest have none, which gives 2.
		for (ITimeslot t : new ITimeslot[] { f.ts1, f.ts2, f.ts3, f.ts4, f.ts5, f.ts6 }) {
			n += t.getTimeslotDesiredPresets().size() + t.getTimeslotsForbiddenPresets().size()
					+ t.getTimeslotLockedPresets().size();
		}
		return n;
	}
}
