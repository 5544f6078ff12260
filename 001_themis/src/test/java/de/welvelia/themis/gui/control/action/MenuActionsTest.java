/*
 * Drives the running program through its main menu and checks the results. It covers a project
 * written to an XML file, an import whose new project cannot be created, the about dialog and the
 * query browser window. Each test queues its click on the event thread with later, then waits on
 * the test thread for the dialog or window it expects and answers or closes it. Menu items are
 * found by their action class or label text through a recursive search of the component tree.
 */
package de.welvelia.themis.gui.control.action;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import de.welvelia.themis.database.interfaces.IDatabase;
import de.welvelia.themis.database.interfaces.IProject;
import de.welvelia.themis.gui.AbstractGuiTest;
import de.welvelia.themis.gui.Messages;
import de.welvelia.themis.gui.main.Themis;
import de.welvelia.themis.gui.view.dialog.ManageProjectsDialog;
import de.welvelia.themis.gui.view.dialog.plugin.IImport;
import de.welvelia.themis.gui.view.dialog.plugin.ImportMenueItem;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Window;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import javax.swing.AbstractButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JOptionPane;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Project as XML, the about dialog and, in debug mode, the query browser; Themis runs in debug
 * mode here.
 */
public class MenuActionsTest extends AbstractGuiTest {

	/**
	 * Hides the inherited startThemis: it sets the debug property and then starts the program
	 * through the base method. The base method returns at once when Themis already runs, so the
	 * property only takes effect if this class is the first in the JVM to start it.
	 */
	@BeforeClass
	public static void startThemis() throws Exception {
		System.setProperty("themis.debug", "true");
		AbstractGuiTest.startThemis();
	}

	@Test
	public void saveProjectAsXml() throws Exception {
		// The project and its timetable are created directly in the database; the XML is later
		// checked for both names.
		final IProject project = Themis.getInstance().getDatabase().createProject("XML-Projekt");
		Themis.getInstance().getDatabase().createTimetable(project, "Plan");
		onEdt(new Callable<Void>() {
			@Override
			public Void call() {
				// Closes the project chooser and makes the new project current, both on the event
				// thread, before the menu action runs on it.
				ManageProjectsDialog.getInstance().cancel();
				Themis.getInstance().getApplicationModel().setCurrentProject(project);
				return null;
			}
		});
		final File file = new File("projekt.xml");
		// Removes a file left by an earlier run, so the wait below only ends on the file this test
		// writes.
		file.delete();
		click(SerilizeXMLAction.class);
		final JFileChooser chooser = (JFileChooser) find(waitForDialog(), JFileChooser.class);
		onEdt(new Callable<Void>() {
			@Override
			public Void call() {
				chooser.setSelectedFile(file.getAbsoluteFile());
				chooser.approveSelection();
				return null;
			}
		});
		// written on the event thread once the chooser has closed
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return file.exists();
			}
		});
		String xml = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
		// The root element carries the fully qualified project class name, and name elements carry
		// the project and timetable names.
		assertTrue(xml.startsWith("<de.welvelia.themis.database.datamanagement.Project"));
		assertTrue(xml.contains("<name>XML-Projekt</name>"));
		assertTrue(xml.contains("<name>Plan</name>"));
		file.delete();
	}

	@Test
	public void failedNewProjectOnImportClosesBusyDialog() throws Exception {
		final ImportMenueItem item = new ImportMenueItem();
		// the user cancelled the name prompt, so the new project cannot be created
		item.setPlugin(new IImport() {
			@Override public String getName() { return "Stub"; }
			@Override public boolean canBeUsed(IProject project) { return true; }
			@Override public boolean canUseProject(IProject project) { return false; }
			@Override public String getNameForNewProject(IProject project, File file) { return null; }
			@Override public void importFile(PrintStream ps, IDatabase database, IProject project, File file) { }
		});
		final File file = File.createTempFile("import", ".txt");
		file.deleteOnExit();
		onEdt(new Callable<Void>() {
			@Override
			public Void call() {
				ManageProjectsDialog.getInstance().cancel();
				return null;
			}
		});
		// actionPerformed opens the modal file chooser, so it is queued with later; run through
		// onEdt, it would block the test thread until the chooser closed.
		later(new Runnable() {
			@Override
			public void run() {
				item.actionPerformed(null);
			}
		});
		final JFileChooser chooser = (JFileChooser) find(waitForDialog(), JFileChooser.class);
		onEdt(new Callable<Void>() {
			@Override
			public Void call() {
				chooser.setSelectedFile(file);
				chooser.approveSelection();
				return null;
			}
		});
		final Callable<Boolean> busy = new Callable<Boolean>() {
			@Override
			public Boolean call() {
				for (Window w : Window.getWindows()) {
					if (w.isShowing() && find(w, "Importieren") != null) {
						return true;
					}
				}
				return false;
			}
		};
		// First waits until a window with the text Importieren shows, then until none does;
		// without the first wait, the second could pass before the busy dialog ever appeared.
		waitFor(busy);
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() throws Exception {
				return !busy.call();
			}
		});
	}

	@Test
	public void aboutDialogShowsVersion() throws Exception {
		click(ShowVersonHintsAction.class);
		JOptionPane pane = waitForOptionPane();
		// The message of the about pane is treated as a container and searched for a label or
		// button whose text is the version.
		assertNotNull(find((Container) pane.getMessage(), "3.1.2"));
		answer(JOptionPane.OK_OPTION);
	}

	@Test
	public void queryBrowserInDebugMode() throws Exception {
		// Found by its label text; the test expects the item to be there because Themis runs in
		// debug mode.
		final AbstractButton item = (AbstractButton) find(Themis.getInstance().getMainFrame().getJMenuBar(),
				Messages.getString("ActionFactory.QueryBrowser"));
		later(new Runnable() {
			@Override
			public void run() {
				item.doClick();
			}
		});
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				for (Window w : Window.getWindows()) {
					// the window of org.hsqldb.util.DatabaseManagerSwing
					if (w instanceof Frame && ((Frame) w).getTitle().contains("Database Manager") && w.isShowing()) {
						// Disposing the window inside the condition keeps the browser from staying
						// open after the test.
						w.dispose();
						return true;
					}
				}
				return false;
			}
		});
	}

	/**
	 * Clicks, later on the event thread, the item of the main menu whose action is of that class.
	 */
	private static void click(Class<?> actionClass) {
		final AbstractButton item = (AbstractButton) find(Themis.getInstance().getMainFrame().getJMenuBar(),
				actionClass);
		later(new Runnable() {
			@Override
			public void run() {
				item.doClick();
			}
		});
	}

	/**
	 * The first component in the container that is of the class (a Class), a button whose action
	 * is, or a label or button with that text (a String).
	 */
	private static Component find(Container container, Object what) {
		// A JMenu keeps its items in its popup menu, so getMenuComponents is used instead of
		// getComponents to reach them.
		Component[] components = container instanceof JMenu ? ((JMenu) container).getMenuComponents()
				: container.getComponents();
		for (Component c : components) {
			// Depth-first: a component is tested before its children, and the first match wins. A
			// Class matches the component itself or a button's action; any other value matches
			// button or label text through equals.
			if (what instanceof Class && (((Class<?>) what).isInstance(c) || c instanceof AbstractButton
					&& ((Class<?>) what).isInstance(((AbstractButton) c).getAction()))
					|| c instanceof AbstractButton && what.equals(((AbstractButton) c).getText())
					|| c instanceof JLabel && what.equals(((JLabel) c).getText())) {
				return c;
			}
			if (c instanceof Container) {
				Component found = find((Container) c, what);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
