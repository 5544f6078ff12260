/*
 * Drives the timetable algorithms and the feasibility views of the running program on a minimal
 * test instance. openProject builds the instance in the program's database and makes its project
 * current. The tests then create timetables, make each one current through show, and read results
 * from the application model, the feasibility model and the dockable views. run starts an
 * algorithm through the timetable menu and its chooser and polls the algorithm's status tuples
 * until it ends. Both tests add timetables to the shared project and leave them there.
 */
package de.welvelia.themis.gui.control.action.timetable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import bibliothek.gui.dock.common.DefaultSingleCDockable;

import de.welvelia.themis.algorithm.feasibility.tcatest.TimetableCreationTestInstanceMinimal;
import de.welvelia.themis.algorithm.interfaces.IAlgorithm;
import de.welvelia.themis.algorithm.interfaces.IAlgorithmComponent;
import de.welvelia.themis.algorithm.interfaces.IConfigurable;
import de.welvelia.themis.algorithm.interfaces.struct.result.IFeasibilityCheckingFunctionResult;
import de.welvelia.themis.algorithm.interfaces.struct.tuple.IAlgorithmTuple;
import de.welvelia.themis.algorithm.interfaces.struct.tuple.IFinishAlgorithmTuple;
import de.welvelia.themis.algorithm.interfaces.struct.tuple.IWriteableBooleanAlgorithmTuple;
import de.welvelia.themis.database.interfaces.IActivity;
import de.welvelia.themis.database.interfaces.IAppointment;
import de.welvelia.themis.database.interfaces.IRoom;
import de.welvelia.themis.database.interfaces.ITimetable;
import de.welvelia.themis.gui.AbstractGuiTest;
import de.welvelia.themis.gui.Messages;
import de.welvelia.themis.gui.main.Themis;
import de.welvelia.themis.gui.model.FeasibilityEvaluationModel;
import de.welvelia.themis.gui.model.widgets.table.TimetableTableModel;
import de.welvelia.themis.gui.view.dialog.ManageProjectsDialog;
import de.welvelia.themis.gui.view.dialog.algorithmDialog.AlgorithmStatusDialog;
import de.welvelia.themis.gui.widget.component.PenalytyPanel;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.util.concurrent.Callable;

import javax.swing.AbstractButton;
import javax.swing.JMenu;
import javax.swing.JOptionPane;
import javax.swing.JRadioButton;
import javax.swing.tree.TreeNode;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The timetable algorithms from the timetable menu with their status dialog, and the
 * violations and the penalty tree after a check; on the minimal algorithm test instance (six
 * activities, six timeslots on Monday, six rooms).
 */
public class TimetableAlgorithmsTest extends AbstractGuiTest {

	/**
	 * Shared by all tests and helpers; set once in openProject.
	 */
	private static TimetableCreationTestInstanceMinimal ins;

	/**
	 * Named differently from the inherited startThemis, so both run. JUnit 4 runs the superclass
	 * method first, so the program and its database already exist here.
	 */
	@BeforeClass
	public static void openProject() throws Exception {
		ins = new TimetableCreationTestInstanceMinimal(Themis.getInstance().getDatabase());
		ins.db.createTimetable(ins.project, "Stundenplan");
		onEdt(new Callable<Void>() {
			@Override
			public Void call() {
				ManageProjectsDialog.getInstance().cancel();
				Themis.getInstance().getApplicationModel().setCurrentProject(ins.project);
				return null;
			}
		});
	}

	@Test
	public void extensionRandomExtensionAndOptimisation() throws Exception {
		IAlgorithmComponent algorithms = Themis.getInstance().getAlgoritmComponent();
		for (IAlgorithm extension : algorithms.getTimetableExtensionAlgorithms()) {
			// Each extension algorithm gets a timetable of its own, named after it, which is made
			// current before the run.
			ITimetable timetable = show(ins.db.createTimetable(ins.project, extension.getName()));
			run(extension);
			assertSame(timetable, Themis.getInstance().getApplicationModel().getCurrentTimetable());
			// Six appointments, one for each activity of the instance, must be both stored and
			// shown in the table.
			assertEquals(6, timetable.getAppointments().size());
			assertEquals(6, shownAppointments());
			assertTrue(Themis.getInstance().getFeasibilityEvaluationModel().getFeasabilityResult().isComplete());
		}

		// everything in the first hour: complete, with many collisions; the optimisation is set to
		// stop at the first valid timetable
		final ITimetable crowded = show(crowdedTimetable());
		IAlgorithm optimisation = algorithms.getTimetableOptimisationAlgorithms().get(0);
		// This test treats configuration tuple 5 as the stop-if-valid switch; the cast fails if
		// the tuple order changes.
		IWriteableBooleanAlgorithmTuple stopIfValid = (IWriteableBooleanAlgorithmTuple) ((IConfigurable) optimisation)
				.getConfigurationTuples().getTuples().get(5);
		stopIfValid.setValue(true);
		try {
			run(optimisation);
		} finally {
			// Set back to false even if the run throws, because the algorithm object belongs to
			// the running program and later runs would keep the setting.
			stopIfValid.setValue(false);
		}
		// the better timetable it found becomes the current one
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// Compares references: the wait ends as soon as any other timetable becomes
				// current.
				return Themis.getInstance().getApplicationModel().getCurrentTimetable() != crowded;
			}
		});
		ITimetable optimised = Themis.getInstance().getApplicationModel().getCurrentTimetable();
		assertEquals(6, optimised.getAppointments().size());
		assertEquals(6, shownAppointments());
		// The optimised result must have fewer validity violations than the crowded timetable,
		// whose count violations computes afresh.
		assertTrue(Themis.getInstance().getFeasibilityEvaluationModel().getFeasabilityResult()
				.getNumberOfValidityConstraintViolations() < violations(crowded));
	}

	@Test
	public void violationsAndPenaltyTreeAfterCheck() throws Exception {
		final FeasibilityEvaluationModel model = Themis.getInstance().getFeasibilityEvaluationModel();
		// two activities of one teacher in the same hour, the other four unplanned
		ITimetable collision = ins.db.createTimetable(ins.project, "Kollision");
		ins.db.createAppointment(collision, ins.m1LeAc1, ins.ro1, ins.ts1);
		ins.db.createAppointment(collision, ins.m1ExAc1, ins.ro2, ins.ts1);
		show(collision);
		IFeasibilityCheckingFunctionResult result = model.getFeasabilityResult();
		assertFalse(result.isValid());
		// For n violations, the dockable title must begin with the count in brackets, as ( n ).
		assertTrue(title("ValidViolations").startsWith("( " + result.getNumberOfValidityConstraintViolations() + " )"));
		assertTrue(model.getValidText().contains(result.getValidityViolationsAsStrings().get(0)));
		// an invalid timetable has no penalties
		assertNull(penaltyTree());

		ITimetable incomplete = ins.db.createTimetable(ins.project, "Teilplan");
		ins.db.createAppointment(incomplete, ins.m1LeAc1, ins.ro1, ins.ts1);
		show(incomplete);
		result = model.getFeasabilityResult();
		// With one appointment no validity rule is broken, but five of the six activities are
		// unplanned, so the plan is valid yet incomplete.
		assertTrue(result.isValid());
		assertFalse(result.isComplete());
		// With no validity violations, the title is the plain message text with no count.
		assertEquals(Messages.getString("MainFrame.ValidViolations"), title("ValidViolations"));
		assertTrue(title("CompleteViolations").startsWith("( "));
		assertTrue(model.getCompletnesText().contains(result.getCompletenessViolationsAsStrings().get(0)));
		assertTrue(penaltyTree().getChildCount() > 0);
	}

	/**
	 * The root of the tree the Penalety view shows.
	 */
	private static TreeNode penaltyTree() throws Exception {
		// Reads component 0 of the Penalety dockable's content pane, which must be the penalty
		// panel for the cast to succeed.
		final PenalytyPanel panel = (PenalytyPanel) ((DefaultSingleCDockable) Themis.getInstance()
				.getcControl().getSingleDockable("Penalety")).getContentPane().getComponent(0);
		return onEdt(new Callable<TreeNode>() {
			@Override
			public TreeNode call() {
				// The model root is read on the event thread; the first check above expects it to
				// be null for the invalid timetable.
				return (TreeNode) panel.getModel().getRoot();
			}
		});
	}

	/**
	 * Makes the timetable the current one, which checks it, and returns it.
	 */
	private static ITimetable show(final ITimetable timetable) throws Exception {
		onEdt(new Callable<Void>() {
			@Override
			public Void call() {
				// onEdt blocks until setCurrentTimetable returns, and callers read the check
				// result right after, so they rely on the check being done by then.
				Themis.getInstance().getApplicationModel().setCurrentTimetable(timetable);
				return null;
			}
		});
		return timetable;
	}

	/**
	 * Starts the algorithm from the timetable menu, waits until it has finished and closes the
	 * status dialog with OK.
	 */
	private static void run(final IAlgorithm algorithm) throws Exception {
		final AbstractButton item = find(Themis.getInstance().getMainFrame().getJMenuBar(),
				TimetableAlgorithmAction.class);
		later(new Runnable() {
			@Override
			public void run() {
				item.doClick();
			}
		});
		final JOptionPane chooser = waitForOptionPane();
		onEdt(new Callable<Void>() {
			@Override
			public Void call() {
				// The radio button labelled with the algorithm's name must be enabled; it is
				// selected, and setting OK as the value closes the chooser.
				JRadioButton button = (JRadioButton) find(chooser, algorithm.getName());
				assertTrue(button.isEnabled());
				button.setSelected(true);
				chooser.setValue(JOptionPane.OK_OPTION);
				return null;
			}
		});
		// A one-element array lets the anonymous condition store the dialog it finds; if several
		// status dialogs show, the last one in the window list is kept.
		final AlgorithmStatusDialog[] dialog = new AlgorithmStatusDialog[1];
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				for (Window w : Window.getWindows()) {
					if (w instanceof AlgorithmStatusDialog && w.isShowing()) {
						dialog[0] = (AlgorithmStatusDialog) w;
					}
				}
				// Waits for both the shown status dialog and a finished algorithm, so that submit
				// below has a dialog to close.
				return dialog[0] != null && finished(algorithm);
			}
		});
		onEdt(new Callable<Void>() {
			@Override
			public Void call() {
				dialog[0].submit();
				return null;
			}
		});
	}

	private static boolean finished(IAlgorithm algorithm) {
		// True as soon as one finish tuple reports an exit code that is not running; with no
		// finish tuple at all, the result is false.
		for (IAlgorithmTuple tuple : algorithm.getStatusTuples().getTuples()) {
			if (tuple instanceof IFinishAlgorithmTuple
					&& !((IFinishAlgorithmTuple) tuple).getExitCode().isRunning()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * All six activities in the first hour of Monday, each in a room of its own.
	 */
	private static ITimetable crowdedTimetable() {
		ITimetable timetable = ins.db.createTimetable(ins.project, "Voll");
		IActivity[] activities = { ins.m1LeAc1, ins.m1ExAc1, ins.m1TuAc1, ins.m2LeAc1, ins.m2ExAc1, ins.m2TuAc1 };
		IRoom[] rooms = { ins.ro1, ins.ro2, ins.ro3, ins.ro4, ins.ro5, ins.ro6 };
		// Activity i goes to room i in timeslot ts1, so all six activities share one timeslot and
		// no room is used twice.
		for (int i = 0; i < activities.length; i++) {
			ins.db.createAppointment(timetable, activities[i], rooms[i], ins.ts1);
		}
		return timetable;
	}

	private static int violations(ITimetable timetable) {
		// Checks the timetable directly through the feasibility checking and not the GUI model, so
		// the crowded timetable can still be counted after another timetable became current.
		return Themis.getInstance().getAlgoritmComponent().getFeasibilityChecking()
				.checkFeasibilityWithInformations(ins.project, timetable).getNumberOfValidityConstraintViolations();
	}

	/**
	 * The appointments the Nachbearbeitung table shows.
	 */
	private static int shownAppointments() throws Exception {
		return onEdt(new Callable<Integer>() {
			@Override
			public Integer call() {
				TimetableTableModel model = Themis.getInstance().getMainFrame().getPostprocessingPanel()
						.getTable().getModel();
				int count = 0;
				// Adds the appointments in every cell, so a cell with two appointments counts 2,
				// and six appointments give 6 however they are spread.
				for (int row = 0; row < model.getRowCount(); row++) {
					for (int column = 0; column < model.getColumnCount(); column++) {
						for (IAppointment a : model.getValueAt(row, column).getAppointments()) {
							count++;
						}
					}
				}
				return count;
			}
		});
	}

	private static String title(final String dockable) throws Exception {
		return onEdt(new Callable<String>() {
			@Override
			public String call() {
				// Looks the dockable up by its id and returns its title text, read on the event
				// thread.
				return ((DefaultSingleCDockable) Themis.getInstance().getcControl().getSingleDockable(dockable))
						.getTitleText();
			}
		});
	}

	/**
	 * The button in the container whose action is of the class (a Class) or whose text is the
	 * string.
	 */
	private static AbstractButton find(Container container, Object actionClassOrText) {
		Component[] components = container instanceof JMenu ? ((JMenu) container).getMenuComponents()
				: container.getComponents();
		for (Component c : components) {
			// Text is compared first for any value. A Class never equals a text, so it can only
			// match through the button's action. The search is depth-first and returns the first
			// match.
			if (c instanceof AbstractButton
					&& (actionClassOrText.equals(((AbstractButton) c).getText()) || actionClassOrText instanceof Class
							&& ((Class<?>) actionClassOrText).isInstance(((AbstractButton) c).getAction()))) {
				return (AbstractButton) c;
			}
			if (c instanceof Container) {
				AbstractButton found = find((Container) c, actionClassOrText);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
