/*
 * Drives the timetable menu of the main frame from start to end. A project with one timetable
 * holding one appointment is made current. Create, rename, a status-bar switch, copy and delete
 * are then triggered by clicking menu items and answering the dialogs they open. After each step,
 * current checks that the application model's current timetable and the status bar's combo box
 * agree. Menu items are found by walking the menu bar for a button whose action has a given class.
 */
package de.welvelia.themis.gui.control.action.timetable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import de.welvelia.themis.algorithm.feasibility.tcatest.TimetableCreationTestInstanceMinimal;
import de.welvelia.themis.database.interfaces.ITimetable;
import de.welvelia.themis.gui.AbstractGuiTest;
import de.welvelia.themis.gui.main.Themis;
import de.welvelia.themis.gui.model.ApplicationModel;
import de.welvelia.themis.gui.view.dialog.ManageProjectsDialog;
import de.welvelia.themis.gui.widget.panel.StatusPanel;

import java.awt.Component;
import java.awt.Container;
import java.util.concurrent.Callable;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JMenu;
import javax.swing.JOptionPane;

import org.junit.Test;

/**
 * Timetables: create, rename, switch in the status bar, copy and delete, through the timetable
 * menu.
 */
public class TimetablesTest extends AbstractGuiTest {

	@Test
	public void createRenameSwitchCopyDelete() throws Exception {
		// The same model object is read throughout, so its current timetable reflects every menu
		// action below.
		final ApplicationModel model = Themis.getInstance().getApplicationModel();
		// The fixture gives a project with activities, rooms and timeslots in the running
		// application's database; "Eins" gets one appointment so the copy step can check that
		// appointments are carried over.
		final TimetableCreationTestInstanceMinimal ins = new TimetableCreationTestInstanceMinimal(
				Themis.getInstance().getDatabase());
		final ITimetable first = ins.db.createTimetable(ins.project, "Eins");
		ins.db.createAppointment(first, ins.m1LeAc1, ins.ro1, ins.ts1);
		// Dismissing the project chooser and setting the current project happen on the event
		// thread, because both change Swing state.
		onEdt(new Callable<Void>() {
			@Override
			public Void call() {
				ManageProjectsDialog.getInstance().cancel();
				model.setCurrentProject(ins.project);
				return null;
			}
		});
		// The combo box is fetched once and reused; its item count follows the project's
		// timetables: 2 after create, 3 after copy, 2 after delete.
		final JComboBox selector = statusSelector();

		// click only queues the menu click, so the test thread is free to call answer while the
		// action's input dialog is open.
		click(TimetableCreateAction.class);
		answer("Zwei");
		waitFor(current("Zwei"));
		assertEquals(2, onEdt(itemCount(selector)).intValue());

		click(TimetableRenameAction.class);
		answer("Zwo");
		waitFor(current("Zwo"));

		// Choosing "Eins" in the status bar must make it the model's current timetable; the next
		// check does not wait, so the switch is expected to be complete once this call returns.
		onEdt(new Callable<Void>() {
			@Override
			public Void call() {
				selector.setSelectedItem(first);
				return null;
			}
		});
		assertEquals(first, model.getCurrentTimetable());

		click(TimetableCopyAction.class);
		answer("Kopie");
		waitFor(current("Kopie"));
		// The copy was made from "Eins", so it holds that timetable's single appointment.
		assertEquals(1, model.getCurrentTimetable().getAppointments().size());
		assertEquals(3, onEdt(itemCount(selector)).intValue());

		// The copy is remembered before deleting, so its absence from the project can be checked
		// afterwards.
		final ITimetable copy = model.getCurrentTimetable();
		click(TimetableDeleteAction.class);
		answer(JOptionPane.YES_OPTION);
		// the remaining timetable with the highest number becomes current
		waitFor(current("Zwo"));
		assertFalse(ins.project.getTimetables().contains(copy));
		assertEquals(2, onEdt(itemCount(selector)).intValue());
	}

	/**
	 * Returns true only when the current timetable has the name and the status bar shows that same
	 * object; a null current timetable gives false instead of an exception.
	 */
	private static Callable<Boolean> current(final String name) {
		return new Callable<Boolean>() {
			@Override
			public Boolean call() {
				ITimetable timetable = Themis.getInstance().getApplicationModel().getCurrentTimetable();
				return timetable != null && name.equals(timetable.getName())
						&& timetable.equals(statusSelector().getSelectedItem());
			}
		};
	}

	/**
	 * The count is read inside onEdt, because the combo box belongs to Swing.
	 */
	private static Callable<Integer> itemCount(final JComboBox selector) {
		return new Callable<Integer>() {
			@Override
			public Integer call() {
				return selector.getItemCount();
			}
		};
	}

	/**
	 * The timetable selector of the status bar.
	 */
	private static JComboBox statusSelector() {
		// Only direct children of the content pane are tested for StatusPanel; the first JComboBox
		// inside it, found by a recursive search, is taken. Having no status panel fails the test.
		for (Component c : Themis.getInstance().getMainFrame().getContentPane().getComponents()) {
			if (c instanceof StatusPanel) {
				return (JComboBox) find((Container) c, JComboBox.class);
			}
		}
		throw new AssertionError("no status bar");
	}

	/**
	 * Clicks, later on the event thread, the item of the main menu whose action is of that class.
	 */
	private static void click(Class<?> actionClass) {
		final AbstractButton item = (AbstractButton) find(Themis.getInstance().getMainFrame()
				.getJMenuBar(), actionClass);
		later(new Runnable() {
			@Override
			public void run() {
				item.doClick();
			}
		});
	}

	/**
	 * The first component in the container that is of the class, or a button whose action is.
	 */
	private static Component find(Container container, Class<?> type) {
		// A JMenu keeps its items in its popup, not among its own components, so getMenuComponents
		// is needed to reach nested menu items.
		Component[] components = container instanceof JMenu ? ((JMenu) container).getMenuComponents()
				: container.getComponents();
		for (Component c : components) {
			// A component matches by its own class or by the class of its button's action. The
			// search is depth-first, and the first match wins.
			if (type.isInstance(c)
					|| (c instanceof AbstractButton && type.isInstance(((AbstractButton) c).getAction()))) {
				return c;
			}
			if (c instanceof Container) {
				Component found = find((Container) c, type);
				if (found != null) {
					return found;
				}
			}
		}
		// Null means nothing below this container matched.
		return null;
	}
}
