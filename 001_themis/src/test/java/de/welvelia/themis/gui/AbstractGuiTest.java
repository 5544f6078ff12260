package de.welvelia.themis.gui;

import de.welvelia.themis.algorithm.utility.test.ReflectUtils;
import de.welvelia.themis.database.datamanagement.Database;
import de.welvelia.themis.gui.main.Themis;

import java.awt.EventQueue;
import java.awt.Window;
import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.jar.JarOutputStream;

import javax.swing.JDialog;
import javax.swing.JOptionPane;

import org.junit.BeforeClass;

/**
 * Base for tests of the running program: starts Themis once per JVM on the in-memory database,
 * and answers its option dialogs as a user would.
 */
public abstract class AbstractGuiTest {

	/**
	 * JUnit calls this once per test class, but the early return means one program serves every
	 * class in the JVM. State left by earlier classes carries over.
	 */
	@BeforeClass
	public static void startThemis() throws Exception {
		if (Themis.getInstance() != null) {
			return;
		}
		// The export plug-in is built after the program; an empty jar stands for an installed one.
		File plugin = new File("plugins/export.jar");
		if (!plugin.exists()) {
			// The path has a parent directory, so getParentFile is not null here. The result of
			// mkdirs is not checked.
			plugin.getParentFile().mkdirs();
			new JarOutputStream(new FileOutputStream(plugin)).close();
		}
		// This runs before main, so the static field already holds TRUE when the program opens its
		// database. The null target means the field is static.
		ReflectUtils.setDeclaredField(Database.class, null, "writeToMemory", Boolean.TRUE);
		Themis.main(new String[0]);
		// the project chooser shows itself
		waitForDialog();
	}

	/**
	 * Runs the callable on the event dispatch thread and returns its result.
	 */
	protected static <T> T onEdt(Callable<T> callable) throws Exception {
		FutureTask<T> task = new FutureTask<T>(callable);
		// invokeAndWait throws an Error when it is called on the event dispatch thread, so onEdt
		// must only be called from the test thread.
		EventQueue.invokeAndWait(task);
		// If the callable throws, get rethrows that exception wrapped in an ExecutionException.
		return task.get();
	}

	/**
	 * Runs the runnable later on the event dispatch thread, e.g. an action that opens a modal
	 * dialog.
	 */
	protected static void later(Runnable runnable) {
		EventQueue.invokeLater(runnable);
	}

	/**
	 * Waits up to 20 s for a showing option dialog and returns its option pane.
	 */
	protected static JOptionPane waitForOptionPane() throws Exception {
		long end = System.currentTimeMillis() + 20000;
		while (System.currentTimeMillis() < end) {
			for (Window w : Window.getWindows()) {
				// Returns the first matching dialog in Window.getWindows order, so an earlier
				// dialog that is still showing wins over a newer one.
				if (w.isShowing() && w instanceof JDialog
						&& ((JDialog) w).getContentPane().getComponentCount() > 0
						&& ((JDialog) w).getContentPane().getComponent(0) instanceof JOptionPane) {
					return (JOptionPane) ((JDialog) w).getContentPane().getComponent(0);
				}
			}
			Thread.sleep(50);
		}
		throw new AssertionError("no option dialog");
	}

	/**
	 * Answers the next option dialog: an input dialog with the text and OK, any other with the
	 * given option (e.g. JOptionPane.YES_OPTION).
	 */
	protected static void answer(final Object answer) throws Exception {
		final JOptionPane pane = waitForOptionPane();
		// The pane clears its value when its dialog has been shown; answer after that.
		Thread.sleep(300);
		onEdt(new Callable<Void>() {
			@Override
			public Void call() {
				if (pane.getWantsInput()) {
					pane.setInputValue(answer);
					// Setting the value closes the dialog. For an input dialog, the input must be
					// set before the value.
					pane.setValue(Integer.valueOf(JOptionPane.OK_OPTION));
				} else {
					pane.setValue(answer);
				}
				return null;
			}
		});
	}

	/**
	 * Waits up to 20 s for a showing dialog that is not an option dialog.
	 */
	protected static JDialog waitForDialog() throws Exception {
		long end = System.currentTimeMillis() + 20000;
		while (System.currentTimeMillis() < end) {
			for (Window w : Window.getWindows()) {
				if (w.isShowing() && w instanceof JDialog) {
					return (JDialog) w;
				}
			}
			Thread.sleep(50);
		}
		throw new AssertionError("no dialog");
	}

	/**
	 * Waits up to 20 s until the condition holds, asking it on the event dispatch thread.
	 */
	protected static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 20000;
		// The condition is always asked at least once, and the timeout only counts after a false
		// answer.
		while (!onEdt(condition)) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("condition not reached");
			}
			Thread.sleep(50);
		}
	}
}
