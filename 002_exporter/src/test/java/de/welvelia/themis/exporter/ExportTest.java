package de.welvelia.themis.exporter;

import de.welvelia.themis.algorithm.utility.test.ReflectUtils;
import de.welvelia.themis.database.datamanagement.AbstractDBTest;
import de.welvelia.themis.database.datamanagement.Database;
import de.welvelia.themis.database.datamanagement.ProjectTestInstance;
import de.welvelia.themis.database.interfaces.IDatabase;
import de.welvelia.themis.database.interfaces.IResource;
import de.welvelia.themis.database.interfaces.IRoom;
import de.welvelia.themis.gui.main.Themis;
import de.welvelia.themis.gui.model.ApplicationModel;
import de.welvelia.themis.gui.model.widgets.table.TimetableTableModel;
import de.welvelia.themis.gui.view.dialog.plugin.IExport;
import de.welvelia.themis.gui.widget.table.timetable.TimetableTable;
import de.welvelia.themis.gui.widget.table.timetable.TimetableTableCellEditor;

import java.awt.EventQueue;
import java.awt.Window;
import java.io.File;
import java.lang.reflect.Constructor;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.swing.ComboBoxModel;
import javax.swing.JDialog;
import javax.swing.JOptionPane;

import org.junit.After;
import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;

/**
 * The six exporters as the export menu calls them, on the project of {@link ProjectTestInstance}:
 * its activity ae1 (M1, exercise 1) is planned on Monday, hour 1, in room R1; here it gets teacher
 * Teach1 and the blocks b3, b4 of csc1's preference for M1. The grid is Monday, hours 1 to 3.
 */
public class ExportTest extends AbstractDBTest {

	private IDatabase db;
	private ProjectTestInstance ins;
	private ApplicationModel model;
	private File file;

	@Before
	public void beforeTest() throws Exception {
		// Each test starts from an empty database, so the fixture's names and counts are exact.
		cleanDatabase();
		db = Database.getInstance();
		// This is paired with closeSessionOnly in afterTest.
		ReflectUtils.callMethod(Database.class, db, "openSessionOnly");
		ins = new ProjectTestInstance(db);
		// This sets ae1's only teacher, which is where "[Teach1]" in the expected cells comes
		// from.
		ins.ae1.edit(ins.ae1.getNumber(), null, new ArrayList<IResource>(), new ArrayList<IResource>(), null,
				new ArrayList<IRoom>(), new ArrayList<IRoom>(), Collections.singleton(ins.teach1));
		ins.e1.edit(1, Arrays.asList(ins.b3, ins.b4));

		// the program's models without its windows
		Constructor<Themis> constructor = Themis.class.getDeclaredConstructor(boolean.class);
		constructor.setAccessible(true);
		Themis themis = constructor.newInstance(false);
		// Themis.getInstance() is what the exporters call, so this instance must be in place
		// before any export.
		ReflectUtils.setDeclaredField(Themis.class, null, "instance", themis);
		model = themis.getApplicationModel();
		model.setCurrentProject(ins.project);
		// The exporters read day names and hours from this model, so it is brought up to date with
		// the project before any export.
		themis.getTimeslotPropertiesModel().applicationModelChanged(model);
		file = File.createTempFile("export", ".txt");
	}

	@After
	public void afterTest() {
		file.delete();
		ReflectUtils.callMethod(Database.class, db, "closeSessionOnly");
	}

	@Test
	public void currentTimetable() throws Exception {
		// the result view of the main window
		TimetableTable table = new TimetableTable(new TimetableTableModel(null, null));
		table.setDefaultEditor(TimetableTableModel.TimeslotInfo.class, new TimetableTableCellEditor(TimetableTableCellEditor.RESULT));
		table.setModel(new TimetableTableModel(model.getCurrentTimetable(), model.getCurrentProject()));
		// Without a table, the current-timetable export is not offered.
		Assert.assertFalse(new CurrentTimetable2CSV().canBeUsed(ins.project, ins.timetable, null));

		List<String> lines = export(new CurrentTimetable2CSV(), table);
		// The grid has one header line and one line each for hours 1 to 3.
		Assert.assertEquals(4, lines.size());
		assertCell(lines.get(1), "1|08:00-09:30|M1", "1 [Teach1] [R1]");
		// "2|09:45-11:15|" is 2 + 11 + 1 = 14 characters: the slot number and the time of hour 2.
		Assert.assertEquals("2|09:45-11:15|", lines.get(2).substring(0, 14));
	}

	@Test
	public void blockPlan() throws Exception {
		List<String> lines = export(new ExportBlockPlan(), null);
		// each plan is headed by its block
		assertCell(lines.get(lines.indexOf("csc1 M1 Block 1 (1)") + 2), "1|08:00-09:30|M1", "1 [Teach1] [R1]");
		Assert.assertEquals("1|08:00-09:30|", lines.get(lines.indexOf("csc2 M1 Block 1 (1)") + 2));
	}

	@Test
	public void csc() throws Exception {
		List<String> lines = export(new ExportCSC(), null);
		assertCell(lines.get(lines.indexOf("csc1") + 2), "1|08:00-09:30|M1", "1 [Teach1] [R1]");
		Assert.assertEquals("1|08:00-09:30|", lines.get(lines.indexOf("csc2") + 2));
	}

	@Test
	public void teacher() throws Exception {
		// a grid from Sunday to Monday, wrapping past the end of the week
		ComboBoxModel days = Themis.getInstance().getTimeslotPropertiesModel().getFromDayModel();
		// Element 6 is the start day, so the grid has the columns Sunday and Monday.
		days.setSelectedItem(days.getElementAt(6));
		List<String> lines = export(new ExportTeacher(), null);
		int teach1 = lines.indexOf("Teach1");
		Assert.assertTrue(lines.get(teach1 + 1).endsWith("|" + days.getElementAt(6) + "|" + days.getElementAt(0)));
		// The empty field between "||" is Sunday; M1 is in the Monday column.
		assertCell(lines.get(teach1 + 2), "1|08:00-09:30||M1", "1 [R1]");
		Assert.assertEquals("1|08:00-09:30||", lines.get(lines.indexOf("Teach2") + 2));
	}

	@Test
	public void moduleList() throws Exception {
		List<String> lines = export(new ModuleListExport(), null);
		String monday1 = Themis.getInstance().getTimeslotPropertiesModel().timeslotToString(ins.ts1);
		// M1's exercise 1 of size 2, planned on Monday, hour 1, and below it its blocks
		int e1 = find(lines, "|", "1 (2) (" + monday1 + ")");
		Assert.assertTrue(lines.indexOf("M1") < e1);
		Assert.assertEquals("||csc1 M1 Block 1 (1)", lines.get(e1 + 1));
		Assert.assertEquals("||csc1 M1 Block 2 (1)", lines.get(e1 + 2));
	}

	@Test
	public void reservation() throws Exception {
		// a CSC named by the logins of its members; activity 1 of M1's exercise 1 is not planned
		ins.csc1.edit("[anna, bert]", 0, 2);
		List<String> lines = export(new ExportReservation(), null);
		int e1 = find(lines, "M1, ", " 1;;[Teach1], Tag 1 Stunde 1;");
		// The two lines after the activity are the member logins; they are sorted so the check
		// does not depend on the order in which they are written.
		List<String> logins = new ArrayList<String>(lines.subList(e1 + 1, e1 + 3));
		Collections.sort(logins);
		Assert.assertEquals(Arrays.asList(";anna", ";bert"), logins);
	}

	@Test(timeout = 60000)
	public void reservationWithTooFewLogins() throws Exception {
		// two members but only one login: the mismatch is reported and the file is still written
		ins.csc1.edit("[anna]", 0, 2);
		// This thread presses OK on the first option pane that shows; without it the export would
		// block on the dialog.
		Thread closer = new Thread() {
			@Override
			public void run() {
				try {
					while (true) {
						for (Window w : Window.getWindows()) {
							if (w.isShowing() && w instanceof JDialog
									&& ((JDialog) w).getContentPane().getComponentCount() > 0
									&& ((JDialog) w).getContentPane().getComponent(0) instanceof JOptionPane) {
								final JOptionPane pane = (JOptionPane) ((JDialog) w).getContentPane().getComponent(0);
								// A shown dialog resets its pane's value when its shown event
								// arrives, so the answer waits until after that event.
								Thread.sleep(300);
								EventQueue.invokeAndWait(() -> pane.setValue(JOptionPane.OK_OPTION));
								return;
							}
						}
						Thread.sleep(50);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		// As a daemon thread it cannot keep the VM alive if no dialog ever appears; the test
		// timeout bounds the wait.
		closer.setDaemon(true);
		closer.start();
		List<String> lines = export(new ExportReservation(), null);
		Assert.assertTrue(lines.toString(), lines.contains(";anna"));
	}

	private List<String> export(IExport exporter, TimetableTable table) throws Exception {
		// the reservation is offered only for a consistent project, which the fixture is not
		if (!(exporter instanceof ExportReservation)) {
			Assert.assertTrue(exporter.canBeUsed(model.getCurrentProject(), model.getCurrentTimetable(), table));
		}
		exporter.export(model.getCurrentProject(), model.getCurrentTimetable(), table, file);
		// the exporters write in the platform's charset
		return Files.readAllLines(file.toPath(), Charset.defaultCharset());
	}

	/**
	 * The words between start and end come from the message bundle and are left out.
	 */
	private static void assertCell(String line, String start, String end) {
		Assert.assertTrue(line, line.startsWith(start) && line.endsWith(end));
	}

	/**
	 * This returns the first line that matches both ends, and fails with the whole output when
	 * none does.
	 */
	private static int find(List<String> lines, String start, String end) {
		for (int i = 0; i < lines.size(); i++) {
			if (lines.get(i).startsWith(start) && lines.get(i).endsWith(end)) {
				return i;
			}
		}
		throw new AssertionError(start + "..." + end + " not in " + lines);
	}
}
