package de.welvelia.themis.gui.view.dialog.algorithmDialog;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import de.welvelia.themis.algorithm.AlgorithmComponent;
import de.welvelia.themis.algorithm.interfaces.IConfigurable;
import de.welvelia.themis.algorithm.interfaces.struct.tuple.IContainerAlgorithmTuple;
import de.welvelia.themis.algorithm.interfaces.struct.tuple.IWriteableBooleanAlgorithmTuple;
import de.welvelia.themis.gui.AbstractGuiTest;
import de.welvelia.themis.gui.control.action.OpenOptionsDialogAction;
import de.welvelia.themis.gui.main.Themis;
import de.welvelia.themis.gui.model.algorithmDialog.AlgorithmOptionDialogModel;
import de.welvelia.themis.gui.util.PropertiesPersister;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.io.Serializable;
import java.lang.reflect.Constructor;
import java.util.concurrent.Callable;

import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JMenu;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The algorithm options: changed in the options dialog, kept in themis.cfg and applied at the
 * next start. Option used: the heuristics of the timetable extension.
 */
public class AlgorithmOptionDialogTest extends AbstractGuiTest {

	private static final IConfigurable EXTENSION = (IConfigurable) AlgorithmComponent.getInstance()
			.getTimetableExtensionAlgorithms().get(0);

	/**
	 * Before the start, themis.cfg holds the options an earlier session saved: no degree
	 * heuristic.
	 */
	@BeforeClass
	public static void startThemis() throws Exception {
		degree().setValue(false);
		Constructor<?> entry = Class.forName(AlgorithmOptionDialogModel.class.getName() + "$AlgorithmConfigTuple")
				.getDeclaredConstructor(IContainerAlgorithmTuple.class, long.class);
		entry.setAccessible(true);
		PropertiesPersister.add((Serializable) entry.newInstance(EXTENSION.getConfigurationTuples(),
				AlgorithmComponent.getInstance().getTimetableExtensionAlgorithms().get(0).getUID()));
		PropertiesPersister.save();
		EXTENSION.resetToDefaultValues();
		AbstractGuiTest.startThemis();
	}

	@AfterClass
	public static void defaults() {
		EXTENSION.resetToDefaultValues();
		new File("themis.cfg").delete();
	}

	@Test
	public void optionsKeptInThemisCfg() throws Exception {
		// applied at the start, before the options dialog has been opened
		assertFalse(degree().getValue());

		final AbstractButton item = find(Themis.getInstance().getMainFrame().getJMenuBar(),
				OpenOptionsDialogAction.class);
		later(new Runnable() {
			@Override
			public void run() {
				item.doClick();
			}
		});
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
		// the user unticks the MRV heuristic and presses OK
		onEdt(new Callable<Void>() {
			@Override
			public Void call() {
				checkBox(dialog[0], mrv().getDescription()).doClick();
				dialog[0].submit();
				return null;
			}
		});
		assertFalse(mrv().getValue());

		// the next start reads themis.cfg again
		EXTENSION.resetToDefaultValues();
		assertTrue(mrv().getValue());
		PropertiesPersister.load();
		AlgorithmOptionDialogModel.loadAlgoOptions();
		assertFalse(mrv().getValue());
		assertFalse(degree().getValue());
	}

	private static IWriteableBooleanAlgorithmTuple degree() {
		return (IWriteableBooleanAlgorithmTuple) EXTENSION.getConfigurationTuples().getTuples().get(0);
	}

	private static IWriteableBooleanAlgorithmTuple mrv() {
		return (IWriteableBooleanAlgorithmTuple) EXTENSION.getConfigurationTuples().getTuples().get(1);
	}

	/**
	 * The check box of the boolean option with that label.
	 */
	private static JCheckBox checkBox(Container container, String label) {
		for (Component c : container.getComponents()) {
			if (c instanceof AlgorithmWritableBoolean
					&& label.equals(((JLabel) ((Container) c).getComponent(0)).getText())) {
				return (JCheckBox) ((Container) c).getComponent(1);
			}
			if (c instanceof Container) {
				JCheckBox box = checkBox((Container) c, label);
				if (box != null) {
					return box;
				}
			}
		}
		return null;
	}

	private static AbstractButton find(Container container, Class<?> actionClass) {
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
