/*
 * Takes one project through its whole life in the running program: create, rename, open, close and
 * delete. Each step clicks a button of the project dialog or an item of the main menu later on the
 * event thread and answers the option dialog that follows. It then polls the database's project
 * infos or the application model until the change shows. The steps share one project and must run
 * in this order.
 */
package de.welvelia.themis.gui.control.action.manageprojects;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import de.welvelia.themis.database.interfaces.IProject;
import de.welvelia.themis.database.interfaces.IProjectInfo;
import de.welvelia.themis.gui.AbstractGuiTest;
import de.welvelia.themis.gui.control.action.OpenManageProjectsAction;
import de.welvelia.themis.gui.main.Themis;
import de.welvelia.themis.gui.view.dialog.ManageProjectsDialog;

import java.awt.Component;
import java.awt.Container;
import java.util.concurrent.Callable;

import javax.swing.AbstractButton;
import javax.swing.JMenu;
import javax.swing.JOptionPane;

import org.junit.Test;

/**
 * Projects: new, rename, open, close and delete, through the buttons of the project dialog and
 * the project menu.
 */
public class ProjectsTest extends AbstractGuiTest {

	@Test
	public void newRenameOpenCloseDelete() throws Exception {
		final ManageProjectsDialog dialog = ManageProjectsDialog.getInstance();
		click(dialog, NewProjectAction.class);
		answer("Projekt A");
		// The name arrives through an input dialog answered with the text; the wait ends once the
		// database lists that name.
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return info("Projekt A") != null;
			}
		});
		click(dialog, RenameProjectAction.class);
		answer("Projekt B");
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// Both checks are needed: the new name must appear and the old one must be gone,
				// so a copy under the new name would not pass.
				return info("Projekt B") != null && info("Projekt A") == null;
			}
		});

		// open: the project with its first timetable, Monday to Friday with six hours each
		later(new Runnable() {
			@Override
			public void run() {
				dialog.submit();
			}
		});
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return Themis.getInstance().getApplicationModel().getCurrentProject() != null;
			}
		});
		IProject project = Themis.getInstance().getApplicationModel().getCurrentProject();
		assertEquals("Projekt B", project.getName());
		assertEquals(1, project.getTimetables().size());
		// Five days with six timeslots each give 5 × 6 = 30.
		assertEquals(30, project.getTimeslots().size());
		assertFalse(dialog.isShowing());

		click(Themis.getInstance().getMainFrame().getJMenuBar(), CloseProjectAction.class);
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return Themis.getInstance().getApplicationModel().getCurrentProject() == null;
			}
		});

		click(Themis.getInstance().getMainFrame().getJMenuBar(), OpenManageProjectsAction.class);
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return dialog.isShowing();
			}
		});
		click(dialog, DeleteProjectAction.class);
		// The delete action asks for confirmation, and YES_OPTION confirms it.
		answer(JOptionPane.YES_OPTION);
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return info("Projekt B") == null;
			}
		});
	}

	/**
	 * The project info of that name as the database lists it, null if there is none.
	 */
	private static IProjectInfo info(String name) {
		// Linear search by exact name; the first match is returned.
		for (IProjectInfo info : Themis.getInstance().getDatabase().getProjectInfos()) {
			if (name.equals(info.getName())) {
				return info;
			}
		}
		return null;
	}

	/**
	 * Clicks, later on the event thread, the button or menu item in the container whose action is
	 * of that class.
	 */
	private static void click(Container container, Class<?> actionClass) throws Exception {
		final AbstractButton button = find(container, actionClass);
		// A missing button fails here on the test thread, not as an exception inside the queued
		// click.
		if (button == null) {
			throw new AssertionError("no button of " + actionClass.getSimpleName());
		}
		later(new Runnable() {
			@Override
			public void run() {
				button.doClick();
			}
		});
	}

	private static AbstractButton find(Container container, Class<?> actionClass) {
		// Searches depth-first, reaching menu items through getMenuComponents, and matches only
		// buttons whose action is an instance of the class.
		Component[] components = container instanceof JMenu ? ((JMenu) container).getMenuComponents()
				: container.getComponents();
		for (Component component : components) {
			if (component instanceof AbstractButton && actionClass.isInstance(((AbstractButton) component).getAction())) {
				return (AbstractButton) component;
			}
			if (component instanceof Container) {
				AbstractButton button = find((Container) component, actionClass);
				if (button != null) {
					return button;
				}
			}
		}
		return null;
	}
}
