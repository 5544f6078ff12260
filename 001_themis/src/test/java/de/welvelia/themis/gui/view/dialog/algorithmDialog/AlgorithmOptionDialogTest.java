/*
 * Checks that algorithm options survive a restart. Options are written to themis.cfg through
 * PropertiesPersister, reset in memory, then loaded again with PropertiesPersister.load followed
 * by AlgorithmOptionDialogModel.loadAlgoOptions. The class setup saves a non-default degree value
 * before the program starts, so the first check sees what the start itself applied. The dialog
 * tests edit a check box and a spinner, submit, and confirm the values come back from the file. A
 * truncated-stream case checks that a corrupt file still yields options. Helpers find menu items
 * and option inputs by walking the Swing tree depth-first.
 */
package de.welvelia.themis.gui.view.dialog.algorithmDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import de.welvelia.themis.algorithm.AlgorithmComponent;
import de.welvelia.themis.algorithm.interfaces.IConfigurable;
import de.welvelia.themis.algorithm.interfaces.optimisation.ITimetableOptimisationAlgorithm;
import de.welvelia.themis.algorithm.interfaces.struct.tuple.IContainerAlgorithmTuple;
import de.welvelia.themis.algorithm.interfaces.struct.tuple.IWriteableBooleanAlgorithmTuple;
import de.welvelia.themis.algorithm.interfaces.struct.tuple.IWriteableIntAlgorithmTuple;
import de.welvelia.themis.gui.AbstractGuiTest;
import de.welvelia.themis.gui.control.action.OpenOptionsDialogAction;
import de.welvelia.themis.gui.main.Themis;
import de.welvelia.themis.gui.model.algorithmDialog.AlgorithmOptionDialogModel;
import de.welvelia.themis.gui.util.PropertiesPersister;
import de.welvelia.themis.gui.widget.component.NumberSpinner;

import java.awt.Component;
import java.awt.Container;
import java.awt.Point;
import java.awt.Robot;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.io.File;
import java.io.FileOutputStream;
import java.io.Serializable;
import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.SwingUtilities;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The algorithm options: changed in the options dialog, kept in themis.cfg and applied at the
 * next start. Options used: the heuristics of the timetable extension and a number field of the
 * local search.
 */
public class AlgorithmOptionDialogTest extends AbstractGuiTest {

	/**
	 * The first timetable extension algorithm; degree() and mrv() read its first two configuration
	 * tuples.
	 */
	private static final IConfigurable EXTENSION = (IConfigurable) AlgorithmComponent.getInstance()
			.getTimetableExtensionAlgorithms().get(0);

	/**
	 * The first optimisation algorithm; runs() reads its third tuple.
	 */
	private static final ITimetableOptimisationAlgorithm OPTIMISATION = AlgorithmComponent.getInstance()
			.getTimetableOptimisationAlgorithms().get(0);

	/**
	 * Before the start, themis.cfg holds the options an earlier session saved: no degree
	 * heuristic.
	 */
	@BeforeClass
	public static void startThemis() throws Exception {
		// Saved as false, then reset to the default below, so a false value after start can only
		// have come from themis.cfg.
		degree().setValue(false);
		// The entry type is a nested class of AlgorithmOptionDialogModel reached by name; its
		// constructor takes the tuple container and the algorithm's UID.
		Constructor<?> entry = Class.forName(AlgorithmOptionDialogModel.class.getName() + "$AlgorithmConfigTuple")
				.getDeclaredConstructor(IContainerAlgorithmTuple.class, long.class);
		entry.setAccessible(true);
		PropertiesPersister.add((Serializable) entry.newInstance(EXTENSION.getConfigurationTuples(),
				AlgorithmComponent.getInstance().getTimetableExtensionAlgorithms().get(0).getUID()));
		PropertiesPersister.save();
		EXTENSION.resetToDefaultValues();
		// Started only after the file is written, so the start reads it.
		AbstractGuiTest.startThemis();
	}

	@AfterClass
	public static void defaults() {
		// Both algorithms are reset and the file removed, so later test classes start from
		// defaults.
		EXTENSION.resetToDefaultValues();
		OPTIMISATION.resetToDefaultValues();
		new File("themis.cfg").delete();
	}

	@Test(timeout = 20000)
	public void brokenThemisCfgEndsTheLoad() throws Exception {
		// A valid file is written first; the single appended byte then breaks the stream after the
		// saved options.
		PropertiesPersister.save();
		try (FileOutputStream out = new FileOutputStream("themis.cfg", true)) {
			out.write(0x00); // not a type code of the serialization stream
		}
		try {
			// Loading must stop at the bad byte yet keep at least one option; the 20 s timeout
			// fails the test if loading never returns.
			PropertiesPersister.load();
			assertTrue(PropertiesPersister.options().iterator().hasNext());
		} finally {
			// Saving again rewrites themis.cfg without the stray byte, so later tests load a valid
			// file.
			PropertiesPersister.save();
		}
	}

	@Test
	public void optionsKeptInThemisCfg() throws Exception {
		// applied at the start, before the options dialog has been opened
		assertFalse(degree().getValue());

		final AlgorithmOptionDialog dialog = openDialog();
		// the user unticks the MRV heuristic and presses OK
		onEdt(new Callable<Void>() {
			@Override
			public Void call() {
				((JCheckBox) input(dialog, mrv().getDescription())).doClick();
				// submit applies the ticked state to the tuple, which the next line checks.
				dialog.submit();
				return null;
			}
		});
		assertFalse(mrv().getValue());

		// the next start reads themis.cfg again
		EXTENSION.resetToDefaultValues();
		// The reset shows the default is true, so the false seen after loading must come from the
		// file.
		assertTrue(mrv().getValue());
		PropertiesPersister.load();
		// load fills PropertiesPersister from the file; loadAlgoOptions then applies its entries
		// to the algorithms, so this order is needed.
		AlgorithmOptionDialogModel.loadAlgoOptions();
		assertFalse(mrv().getValue());
		assertFalse(degree().getValue());
	}

	/**
	 * A number field: the focus a click gives it notifies the spinner's model by reflection into
	 * javax.swing, which must not end in the error dialog.
	 */
	@Test
	public void numberOptionChangedAfterFocus() throws Exception {
		final List<Throwable> uncaught = new ArrayList<Throwable>();
		Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
		// Every exception no thread catches is collected here instead; the old handler comes back
		// in the finally block.
		Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
			@Override
			public void uncaughtException(Thread t, Throwable e) {
				uncaught.add(e);
			}
		});
		try {
			final AlgorithmOptionDialog dialog = openDialog();
			// The found input is the panel of the number field; its first child is the
			// NumberSpinner.
			final NumberSpinner runs = (NumberSpinner) ((Container) input(dialog, runs().getDescription()))
					.getComponent(0);
			// the user chooses the local search and clicks into the field
			final Component field = runs.getEditor().getComponent(0);
			Point point = onEdt(new Callable<Point>() {
				@Override
				public Point call() {
					// Selecting the local search shows its options; validate lays them out so the
					// field has a size before its centre is taken.
					dialog.selectionList.setSelectedValue(OPTIMISATION.getName(), false);
					dialog.validate();
					Point p = new Point(field.getWidth() / 2, field.getHeight() / 2);
					SwingUtilities.convertPointToScreen(p, field);
					return p;
				}
			});
			// A real mouse click, unlike a dispatched event, moves the focus into the field.
			Robot robot = new Robot();
			robot.mouseMove(point.x, point.y);
			robot.mousePress(InputEvent.BUTTON1_DOWN_MASK);
			robot.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
			waitFor(new Callable<Boolean>() {
				@Override
				public Boolean call() {
					return field.isFocusOwner();
				}
			});
			onEdt(new Callable<Void>() {
				@Override
				public Void call() {
					runs.setValue(21);
					dialog.submit();
					return null;
				}
			});
			// Comparing with an empty list prints any collected exceptions when the test fails.
			assertEquals(new ArrayList<Throwable>(), uncaught);
		} finally {
			Thread.setDefaultUncaughtExceptionHandler(handler);
		}
		// The reset clears the 21 in memory, so the 21 checked below must be read back from
		// themis.cfg.
		OPTIMISATION.resetToDefaultValues();
		PropertiesPersister.load();
		AlgorithmOptionDialogModel.loadAlgoOptions();
		assertEquals(21, runs().getValue());
	}

	private static AlgorithmOptionDialog openDialog() throws Exception {
		final AbstractButton item = find(Themis.getInstance().getMainFrame().getJMenuBar(),
				OpenOptionsDialogAction.class);
		later(new Runnable() {
			@Override
			public void run() {
				item.doClick();
			}
		});
		// One-element array so the anonymous callable can hand back the dialog; if several are
		// showing, the last in Window.getWindows wins.
		final AlgorithmOptionDialog[] dialog = new AlgorithmOptionDialog[1];
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				for (Window w : Window.getWindows()) {
					if (w instanceof AlgorithmOptionDialog && w.isShowing()) {
						dialog[0] = (AlgorithmOptionDialog) w;
					}
				}
				return dialog[0] != null;
			}
		});
		return dialog[0];
	}

	private static IWriteableBooleanAlgorithmTuple degree() {
		return (IWriteableBooleanAlgorithmTuple) EXTENSION.getConfigurationTuples().getTuples().get(0);
	}

	private static IWriteableBooleanAlgorithmTuple mrv() {
		return (IWriteableBooleanAlgorithmTuple) EXTENSION.getConfigurationTuples().getTuples().get(1);
	}

	/**
	 * Anzahl der Durchläufe of the local search.
	 */
	private static IWriteableIntAlgorithmTuple runs() {
		return (IWriteableIntAlgorithmTuple) OPTIMISATION.getConfigurationTuples().getTuples().get(2);
	}

	/**
	 * The input of the option with that label: a check box, or the panel of a number field.
	 */
	private static Component input(Container container, String label) {
		// Depth-first: an option panel matches when its first child is a JLabel with that text,
		// and its second child is returned; null when none matches.
		for (Component c : container.getComponents()) {
			if ((c instanceof AlgorithmWritableBoolean || c instanceof AlgorithmWritableInt)
					&& label.equals(((JLabel) ((Container) c).getComponent(0)).getText())) {
				return ((Container) c).getComponent(1);
			}
			if (c instanceof Container) {
				Component found = input((Container) c, label);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	private static AbstractButton find(Container container, Class<?> actionClass) {
		// A JMenu keeps its items in its popup, so getMenuComponents is searched there; the first
		// button whose action is of that class is returned.
		Component[] components = container instanceof JMenu ? ((JMenu) container).getMenuComponents()
				: container.getComponents();
		for (Component c : components) {
			if (c instanceof AbstractButton && actionClass.isInstance(((AbstractButton) c).getAction())) {
				return (AbstractButton) c;
			}
			if (c instanceof Container) {
				AbstractButton found = find((Container) c, actionClass);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
