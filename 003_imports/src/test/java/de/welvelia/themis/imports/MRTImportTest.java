package de.welvelia.themis.imports;

import de.welvelia.themis.algorithm.utility.test.ReflectUtils;
import de.welvelia.themis.database.datamanagement.AbstractDBTest;
import de.welvelia.themis.database.datamanagement.Database;
import de.welvelia.themis.database.datamanagement.ProjectTestInstance;
import de.welvelia.themis.database.interfaces.ICSC;
import de.welvelia.themis.database.interfaces.IDatabase;
import de.welvelia.themis.database.interfaces.IModule;
import de.welvelia.themis.database.interfaces.IProject;

import java.awt.Container;
import java.awt.EventQueue;
import java.awt.Window;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.PrintStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.swing.JDialog;
import javax.swing.JOptionPane;

import org.junit.After;
import org.junit.Assert;
import org.junit.Test;

/**
 * The MRT import as the import menu calls it: a new project is made from the master data of the
 * project of {@link ProjectTestInstance} and the students of an MRT file.
 */
public class MRTImportTest extends AbstractDBTest {

	private IDatabase db;

	private File file;

	@After
	public void afterTest() {
		file.delete();
		ReflectUtils.callMethod(Database.class, db, "closeSessionOnly");
	}

	/**
	 * An unexpected dialog would wait for ever, hence the timeout.
	 */
	@Test(timeout = 60000)
	public void importFile() throws Exception {
		Assert.assertFalse(new MRTImport().canUseProject(null));
		// modules from column 6 on, the empty one continuing M1; anna hears M1, bert M1 and M2
		IProject project = importCsv("Vorname;Nachname;Login;SSK;Bemerkung;M1;;M2\n;;;;;V;U;V\nAnna;Alt;anna;csc1;;x;;\nBert;Berg;bert;csc1;;;x;x\n");

		Assert.assertEquals(new HashSet<String>(Arrays.asList("M1", "M2", "M3", "M4")), names(project.getModules()));
		Map<String, ICSC> cscs = new HashMap<String, ICSC>();
		for (ICSC csc : project.getCSC()) {
			cscs.put(csc.getName(), csc);
		}
		Assert.assertEquals(new HashSet<String>(Arrays.asList("csc1", "csc2", "[anna]", "[bert]")), cscs.keySet());
		// one CSC per module combination, named by its logins
		Assert.assertEquals(1, cscs.get("[bert]").getMembers());
		Assert.assertEquals(new HashSet<String>(Arrays.asList("M1", "M2")), names(cscs.get("[bert]").getMandatoryModules()));
		Assert.assertEquals(new HashSet<String>(Arrays.asList("M1")), names(cscs.get("[anna]").getMandatoryModules()));
		// csc1 keeps the students who did not use the system: 2 found at 50 % leave 2
		Assert.assertEquals(2, cscs.get("csc1").getMembers());
	}

	/**
	 * A blank line between two students stops the import, and the import menu hears of it.
	 */
	@Test(timeout = 60000)
	public void blankLineFailsTheImport() throws Exception {
		try {
			importCsv("Vorname;Nachname;Login;SSK;Bemerkung;M1\n;;;;;V\nAnna;Alt;anna;csc1;;x\n\nBert;Berg;bert;csc1;;x\n");
			Assert.fail();
		} catch (RuntimeException expected) {
		}
	}

	/**
	 * Imports an MRT file of the given content into a new project, as the import menu does, from
	 * the master data of project P1 of {@link ProjectTestInstance}.
	 */
	private IProject importCsv(String csv) throws Exception {
		cleanDatabase();
		db = Database.getInstance();
		ReflectUtils.callMethod(Database.class, db, "openSessionOnly");
		new ProjectTestInstance(db);
		file = File.createTempFile("mrt", ".csv");
		FileWriter writer = new FileWriter(file);
		writer.write(csv);
		writer.close();

		// project name; UTF-8: yes; save the output: no; 50 % used the system; copy project P1
		answer("Import", JOptionPane.YES_OPTION, JOptionPane.NO_OPTION, "50", "P1");
		MRTImport importer = new MRTImport();
		IProject project = db.createProject(importer.getNameForNewProject(null, file));
		importer.importFile(new PrintStream(new ByteArrayOutputStream(), true, "UTF-8"), db, project, file);
		return project;
	}

	private static Set<String> names(Iterable<? extends IModule> modules) {
		Set<String> names = new HashSet<String>();
		for (IModule module : modules) {
			names.add(module.getName());
		}
		return names;
	}

	/**
	 * Answers the next option panes in turn, as a user would: an Integer presses that option, any
	 * other value is entered and confirmed.
	 */
	private static void answer(final Object... answers) {
		Thread thread = new Thread() {
			@Override
			public void run() {
				try {
					for (final Object answer : answers) {
						final JOptionPane pane = waitForPane();
						// a shown dialog resets its pane's value when its shown event arrives, so
						// the answer comes after that event
						Thread.sleep(300);
						EventQueue.invokeAndWait(new Runnable() {
							@Override
							public void run() {
								if (answer instanceof Integer) {
									pane.setValue(answer);
								} else {
									pane.setInputValue(answer);
									pane.setValue(JOptionPane.OK_OPTION);
								}
							}
						});
						while (pane.isShowing()) {
							Thread.sleep(50);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		thread.setDaemon(true);
		thread.start();
	}

	private static JOptionPane waitForPane() throws InterruptedException {
		while (true) {
			for (Window window : Window.getWindows()) {
				if (window instanceof JDialog && window.isShowing()) {
					Container content = ((JDialog) window).getContentPane();
					if (content.getComponentCount() > 0 && content.getComponent(0) instanceof JOptionPane) {
						return (JOptionPane) content.getComponent(0);
					}
				}
			}
			Thread.sleep(50);
		}
	}
}
