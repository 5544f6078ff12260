/*
 * Drives the master-data dialog's hours, resources, rooms and teachers pages, plus the
 * natural-order comparator and the consistency messages. Each test creates its own project by name
 * through project(), opens the dialog with openPage, and acts through the page's buttons. Prompts
 * opened by a button are filled with answer(), and GUI changes are polled with waitFor. Saved
 * results are read back from the HSQLDB in-memory database with sql(), and list contents are
 * compared as names() strings. After each test, closeDialog disposes the dialog, and tests also
 * call it directly before reopening a page to check what was stored.
 */
package de.welvelia.themis.gui.view.dialog.masterdata;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import de.welvelia.themis.database.interfaces.IDatabase;
import de.welvelia.themis.database.interfaces.IDay;
import de.welvelia.themis.database.interfaces.IProject;
import de.welvelia.themis.database.interfaces.IResource;
import de.welvelia.themis.database.interfaces.IRoom;
import de.welvelia.themis.gui.AbstractGuiTest;
import de.welvelia.themis.gui.control.action.CancelAction;
import de.welvelia.themis.gui.control.action.SubmitAction;
import de.welvelia.themis.gui.control.action.masterdata.CreateItemAction;
import de.welvelia.themis.gui.control.action.masterdata.DeleteItemAction;
import de.welvelia.themis.gui.control.action.masterdata.InsertItemAction;
import de.welvelia.themis.gui.control.action.masterdata.RemoveItemAction;
import de.welvelia.themis.gui.control.action.masterdata.RenameItemAction;
import de.welvelia.themis.gui.interfaces.IMasterdataPage;
import de.welvelia.themis.gui.main.Themis;
import de.welvelia.themis.gui.model.TimeslotPropertiesModel;
import de.welvelia.themis.gui.model.masterdata.Teachers.TeachersPageEntryModel;
import de.welvelia.themis.gui.model.masterdata.room.RoomPageEntryModel;
import de.welvelia.themis.gui.model.widgets.table.AbstractAvailableTableModel;
import de.welvelia.themis.gui.util.SortedList;
import de.welvelia.themis.gui.view.dialog.ManageProjectsDialog;
import de.welvelia.themis.gui.view.dialog.masterdata.page.HoursPage;
import de.welvelia.themis.gui.view.dialog.masterdata.page.ResourcesPage;
import de.welvelia.themis.gui.view.dialog.masterdata.page.RoomsPage;
import de.welvelia.themis.gui.view.dialog.masterdata.page.TeachersPage;
import de.welvelia.themis.gui.view.panel.MasterdataMessagePanel;
import de.welvelia.themis.gui.widget.component.AvailableTablePanel;
import de.welvelia.themis.gui.widget.component.MasterDataList;

import java.awt.Component;
import java.awt.Container;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.function.Predicate;

import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JEditorPane;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JSpinner;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.ListModel;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The pages of Stammdaten ▸ verwalten with lists: hours, equipment, rooms, teachers, and the
 * consistency messages below the pages. Entries are made with the page's buttons, saved with its
 * save button, and found again in the database and in the page of a newly opened dialog.
 */
public class ManageMasterdataDialogTest extends AbstractGuiTest {

	/**
	 * Disposes the project dialog once, so that only the master-data dialog is open while the
	 * tests run.
	 */
	@BeforeClass
	public static void closeProjectChooser() throws Exception {
		onEdt(() -> {
			ManageProjectsDialog.getInstance().dispose();
			return null;
		});
	}

	@After
	public void closeDialog() throws Exception {
		onEdt(() -> {
			for (Window w : Window.getWindows()) {
				if (w instanceof ManageMasterdataDialog) {
					w.dispose();
				}
			}
			return null;
		});
	}

	@Test
	public void hoursPageChangesDaysHoursAndTimeslots() throws Exception {
		project("hours");
		HoursPage page = openPage(HoursPage.class);
		TimeslotPropertiesModel properties = Themis.getInstance().getTimeslotPropertiesModel();
		// The hours page is searched for its first JTable, which is the timeslot grid.
		JTable table = onEdt(() -> find(page, JTable.class, t -> true));
		onEdt(() -> {
			// Monday to Saturday with 5 hours; Saturday 5th hour gets penalty 3, Monday 1st none
			find(page, JComboBox.class, c -> c.getModel() == properties.getTillDayModel()).setSelectedIndex(5);
			find(page, JSpinner.class, s -> s.getModel() == properties.getHoursPerDayModel()).setValue(5);
			// Row 4, column 5 is Saturday's fifth hour. Row 0, column 0 is Monday's first hour,
			// which "-1" turns into no timeslot.
			editTimeslot(table, 4, 5, "3");
			editTimeslot(table, 0, 0, "-1");
			return null;
		});
		click(page, SubmitAction.class);
		waitFor(() -> !page.getModel().isModified());
		List<String> timeslots = sql("select d.day, t.hour, t.penalty from timeslot t join day d on t.day_id = d.id"
				+ " join project p on t.project_id = p.id where p.name = ? order by d.day, t.hour", "hours");
		// 20 rows: the project's 20 slots minus Monday hour 1, plus Saturday hour 5. Rows are day,
		// hour and penalty ordered by day and hour, so the first row is Monday hour 2.
		assertEquals(20, timeslots.size());
		assertEquals("1 2 0", timeslots.get(0));
		assertEquals("6 5 3", timeslots.get(19));

		// cancel goes back to the saved grid
		onEdt(() -> {
			// Unsaved changes: 6 hours and penalty 7 at Tuesday hour 2. Cancel must restore 5 rows
			// and a value of 0 in that cell.
			properties.getHoursPerDayModel().setValue(6);
			editTimeslot(table, 1, 1, "7");
			return null;
		});
		click(page, CancelAction.class);
		waitFor(() -> table.getRowCount() == 5 && table.getValueAt(1, 1).equals(0));

		closeDialog();
		HoursPage reopened = openPage(HoursPage.class);
		JTable shown = onEdt(() -> find(reopened, JTable.class, t -> true));
		// "5x6 3 -1" means 5 hours by 6 days, penalty 3 at Saturday hour 5, and no timeslot at
		// Monday hour 1, all read back from the saved project.
		assertEquals("5x6 3 -1", onEdt(() -> shown.getRowCount() + "x" + shown.getColumnCount() + " "
				+ shown.getValueAt(4, 5) + " " + shown.getValueAt(0, 0)));
	}

	@Test
	public void resourcesPageCreatesRenamesAndDeletes() throws Exception {
		project("resources");
		ResourcesPage page = openPage(ResourcesPage.class);
		create(page, "Beamer");
		create(page, "Tafel");
		create(page, "Kreide");
		// a name in use, whatever its case, is refused
		click(page, CreateItemAction.class);
		answer("beamer");
		answer(JOptionPane.OK_OPTION);
		// The list is sorted by name, so Kreide comes before Tafel regardless of the order of
		// creation.
		waitFor(() -> names(page.getModel()).equals("[Beamer, Kreide, Tafel]"));
		click(page, SubmitAction.class);
		waitFor(() -> !page.getModel().isModified());

		// The rename and the delete are saved together by one submit.
		select(page.getResourceList(), "Tafel");
		click(page, RenameItemAction.class);
		answer("Overhead");
		select(page.getResourceList(), "Kreide");
		click(page, DeleteItemAction.class);
		click(page, SubmitAction.class);
		waitFor(() -> !page.getModel().isModified());
		assertEquals("[Beamer, Overhead]", sql("select r.name from resource r join project p on r.project_id = p.id"
				+ " where p.name = ? order by r.name", "resources").toString());

		closeDialog();
		ResourcesPage reopened = openPage(ResourcesPage.class);
		assertEquals("[Beamer, Overhead]", onEdt(() -> names(reopened.getModel())));
		// An entry created and then cancelled must not remain in the list.
		create(reopened, "Zirkel");
		click(reopened, CancelAction.class);
		waitFor(() -> names(reopened.getModel()).equals("[Beamer, Overhead]"));
	}

	@Test
	public void roomsPageEditsAvailabilityCapacityPenaltyAndResources() throws Exception {
		IProject project = project("rooms");
		// The resources are created in the database before the page opens, so the page lists them
		// for insertion.
		IResource[] resources = onEdt(() -> new IResource[] { db().createResource(project, "Beamer"), db().createResource(project, "Tafel") });
		RoomsPage page = openPage(RoomsPage.class);
		// The page also holds other JLists, such as the one inside the resource list, so the rooms
		// list is the one using the page model.
		JList list = onEdt(() -> find(page, JList.class, l -> l.getModel() == page.getModel()));
		create(page, "H1");
		create(page, "H2");
		create(page, "H3");
		select(list, "H1");
		RoomPageEntryModel h1 = onEdt(() -> (RoomPageEntryModel) list.getSelectedValue());
		MasterDataList<?> resourceList = onEdt(() -> find(page, MasterDataList.class, l -> true));
		click(resourceList, InsertItemAction.class);
		// The insert prompt is answered with the resource object itself.
		answer(resources[0]);
		click(resourceList, InsertItemAction.class);
		answer(resources[1]);
		waitFor(() -> h1.getResourceListModel().getSize() == 2);
		onEdt(() -> {
			find(resourceList, JList.class, l -> true).setSelectedValue(resources[1], false);
			return null;
		});
		click(resourceList, RemoveItemAction.class);
		onEdt(() -> {
			// Row 0, column 0 of H1's availability grid is set to FORBIDDEN.
			setAvailability(find(page, AvailableTablePanel.class, p -> true), AbstractAvailableTableModel.FORBIDDEN, 0, 0);
			find(page, JSpinner.class, s -> s.getModel() == h1.getCapacityModel()).setValue(30);
			find(page, JSpinner.class, s -> s.getModel() == h1.getPenaltyModel()).setValue(4);
			return null;
		});
		click(page, SubmitAction.class);
		waitFor(() -> !page.getModel().isModified());

		select(list, "H2");
		click(page, RenameItemAction.class);
		answer("H4");
		select(list, "H3");
		click(page, DeleteItemAction.class);
		click(page, SubmitAction.class);
		waitFor(() -> !page.getModel().isModified());
		// H3 is deleted and H2 renamed to H4, which keeps its untouched values, capacity 1 and
		// penalty 0.
		assertEquals("[H1 30 4, H4 1 0]", sql("select r.name, r.capacity, r.penalty from room r join project p on r.project_id = p.id"
				+ " where p.name = ? order by r.name", "rooms").toString());
		// 20 timeslots, one forbidden
		assertEquals("[19]", sql("select count(*) from room_timeslot x join room r on x.room_id = r.id"
				+ " join project p on r.project_id = p.id where p.name = ? and r.name = 'H1'", "rooms").toString());
		assertEquals("[Beamer]", sql("select s.name from room_resource x join room r on x.room_id = r.id join resource s on s.id = x.resources_id"
				+ " join project p on r.project_id = p.id where p.name = ? and r.name = 'H1'", "rooms").toString());

		closeDialog();
		RoomsPage reopened = openPage(RoomsPage.class);
		RoomPageEntryModel shown = onEdt(() -> reopened.getModel().getElementAt(0));
		// shown is H1, the first entry in name order. The two grid values are the forbidden cell
		// and an untouched cell, as reloaded from the database.
		assertEquals("[H1, H4] 30 4 2 0 [Beamer]", onEdt(() -> names(reopened.getModel()) + " " + shown.getCapacity() + " "
				+ shown.getPenalty() + " " + shown.getValueAt(0, 0) + " " + shown.getValueAt(1, 0) + " " + shown.getResources()));
		create(reopened, "H5");
		onEdt(() -> {
			shown.getCapacityModel().setValue(99);
			return null;
		});
		click(reopened, CancelAction.class);
		// Cancel must drop the new room H5 and revert the capacity from 99 to 30.
		waitFor(() -> names(reopened.getModel()).equals("[H1, H4]") && shown.getCapacity() == 30);
	}

	@Test
	public void teachersPageEditsAvailabilityAndLimits() throws Exception {
		project("teachers");
		TeachersPage page = openPage(TeachersPage.class);
		JList list = onEdt(() -> find(page, JList.class, l -> l.getModel() == page.getModel()));
		create(page, "Meier");
		create(page, "Huber");
		create(page, "Kunz");
		select(list, "Meier");
		TeachersPageEntryModel meier = onEdt(() -> (TeachersPageEntryModel) list.getSelectedValue());
		onEdt(() -> {
			AvailableTablePanel grid = find(page, AvailableTablePanel.class, p -> true);
			// Meier's first two cells of the first column are set, one to FORBIDDEN and one to
			// UNDESIRED.
			setAvailability(grid, AbstractAvailableTableModel.FORBIDDEN, 0, 0);
			setAvailability(grid, AbstractAvailableTableModel.UNDESIRED, 1, 0);
			find(page, JSpinner.class, s -> s.getModel() == meier.getMaxActivitysPerDayModel()).setValue(3);
			find(page, JSpinner.class, s -> s.getModel() == meier.getMaxDaysPerWeekModel()).setValue(4);
			meier.getCoherentDaysModel().setSelected(true);
			return null;
		});
		click(page, SubmitAction.class);
		waitFor(() -> !page.getModel().isModified());

		select(list, "Huber");
		click(page, RenameItemAction.class);
		answer("Schmidt");
		select(list, "Kunz");
		click(page, DeleteItemAction.class);
		click(page, SubmitAction.class);
		waitFor(() -> !page.getModel().isModified());
		// dayssequenced is stored as 1 from the coherent-days check box. Schmidt, the renamed
		// Huber, keeps 0 for every limit.
		assertEquals("[Meier 3 4 1, Schmidt 0 0 0]", sql("select t.name, t.maxactivitiesperday, t.maxdaysperweek, t.dayssequenced"
				+ " from teacher t join project p on t.project_id = p.id where p.name = ? order by t.name", "teachers").toString());
		// One forbidden and one undesired slot are stored for Meier, matching the two grid edits.
		assertEquals("[1 1]", sql("select (select count(*) from teacher_timeslotsforbidden x where x.teacher_id = t.id),"
				+ " (select count(*) from teacher_timeslotsundesired x where x.teacher_id = t.id)"
				+ " from teacher t join project p on t.project_id = p.id where p.name = ? and t.name = 'Meier'", "teachers").toString());

		closeDialog();
		TeachersPage reopened = openPage(TeachersPage.class);
		TeachersPageEntryModel shown = onEdt(() -> reopened.getModel().getElementAt(0));
		// shown is Meier, the first entry in name order.
		assertEquals("[Meier, Schmidt] 3 4 true 2 1", onEdt(() -> names(reopened.getModel()) + " " + shown.getMaxActivitysPerDay() + " "
				+ shown.getMaxDaysPerWeek() + " " + shown.getCoherentDays() + " " + shown.getValueAt(0, 0) + " " + shown.getValueAt(1, 0)));
		create(reopened, "Lang");
		onEdt(() -> {
			shown.getMaxDaysPerWeekModel().setValue(1);
			return null;
		});
		click(reopened, CancelAction.class);
		waitFor(() -> names(reopened.getModel()).equals("[Meier, Schmidt]") && shown.getMaxDaysPerWeek() == 4);
	}

	@Test
	public void stdComparatorComparesTextAfterEqualNumbers() throws Exception {
		// Numbers compare by value, so "R 007" equals "R 7" and "R2" sorts before "R10". Text
		// after equal numbers decides the order, as "1a" before "1b" shows. "H 2" is after "H 1a"
		// because 2 > 1 is decided before any text.
		assertTrue(SortedList.STD_COMPERATOR.compare("Raum 1a", "Raum 1b") < 0);
		assertTrue(SortedList.STD_COMPERATOR.compare("Raum 2b", "Raum 2a") > 0);
		assertTrue(SortedList.STD_COMPERATOR.compare("R 007", "R 7") == 0);
		assertTrue(SortedList.STD_COMPERATOR.compare("R2", "R10") < 0);
		assertTrue(SortedList.STD_COMPERATOR.compare("H 2", "H 1a") > 0);
	}

	@Test
	public void roomCancelKeepsResourceListSelectionInRange() throws Exception {
		IProject project = project("roomcancel");
		onEdt(() -> {
			IResource a = db().createResource(project, "Beamer");
			IResource b = db().createResource(project, "Tafel");
			IRoom r = db().createRoom(project, "H1");
			r.edit("H1", 0, 1, new HashSet<>(project.getTimeslots()), new HashSet<IResource>(Arrays.asList(a, b)));
			return null;
		});
		RoomsPage page = openPage(RoomsPage.class);
		JList list = onEdt(() -> find(page, JList.class, l -> l.getModel() == page.getModel()));
		select(list, "H1");
		RoomPageEntryModel h1 = onEdt(() -> (RoomPageEntryModel) list.getSelectedValue());
		MasterDataList<?> resourceList = onEdt(() -> find(page, MasterDataList.class, l -> true));
		JList resources = onEdt(() -> find(resourceList, JList.class, l -> true));
		waitFor(() -> resources.getModel().getSize() == 2);
		onEdt(() -> {
			// Selecting the second resource and editing the capacity makes cancel reload the room
			// while the resource list has a selection. That selection must stay within the list's
			// size afterwards.
			resources.setSelectedIndex(1);
			h1.getCapacityModel().setValue(5);
			return null;
		});
		click(page, CancelAction.class);
		waitFor(() -> h1.getCapacity() != 5);
		assertTrue(onEdt(() -> resources.getMaxSelectionIndex() < resources.getModel().getSize()));
	}

	@Test
	public void deletedResourceLeavesTheRoomsResourceList() throws Exception {
		IProject project = project("resourcedelete");
		IResource beamer = onEdt(() -> {
			IResource a = db().createResource(project, "Beamer");
			IRoom r = db().createRoom(project, "H1");
			r.edit("H1", 0, 1, new HashSet<>(project.getTimeslots()), new HashSet<IResource>(Arrays.asList(a)));
			return a;
		});
		RoomsPage page = openPage(RoomsPage.class);
		select(onEdt(() -> find(page, JList.class, l -> l.getModel() == page.getModel())), "H1");
		MasterDataList<?> resourceList = onEdt(() -> find(page, MasterDataList.class, l -> true));
		JList resources = onEdt(() -> find(resourceList, JList.class, l -> true));
		waitFor(() -> resources.getModel().getSize() == 1);
		onEdt(() -> {
			resources.setSelectedIndex(0);
			// The resource is deleted through the database object while it is selected in the open
			// page. It must leave the list, and the selection must end up at -1.
			beamer.delete();
			return null;
		});
		waitFor(() -> resources.getModel().getSize() == 0);
		assertEquals(-1, (int) onEdt(() -> resources.getMaxSelectionIndex()));
	}

	@Test
	public void failedTeacherSaveLeavesNoTransactionOpen() throws Exception {
		IProject project = project("teachertx");
		TeachersPage page = openPage(TeachersPage.class);
		create(page, "Meier");
		TimeslotPropertiesModel grid = Themis.getInstance().getTimeslotPropertiesModel();
		try {
			// hours page: 3 hours per day shown, while the project still has hour 4
			onEdt(() -> {
				// With 3 hours shown while the project still has hour 4, the teacher save is
				// expected to throw. The exception is swallowed.
				grid.getHoursPerDayModel().setValue(3);
				return null;
			});
			try {
				onEdt(() -> {
					page.getModel().submit();
					return null;
				});
			} catch (Exception expected) {
			}
		} finally {
			onEdt(() -> {
				// Restores 4 hours even if the save did not fail, so later tests see the grid the
				// project has.
				grid.getHoursPerDayModel().setValue(4);
				return null;
			});
		}
		// This write must be committed and visible through a separate connection, which fails if
		// the failed save left a transaction open.
		onEdt(() -> db().createResource(project, "Beamer"));
		assertEquals("[Beamer]", sql("select r.name from resource r join project p on r.project_id = p.id where p.name = ?", "teachertx").toString());
	}

	@Test
	public void consistencyMessagesFollowTheSavedRooms() throws Exception {
		project("consistency");
		String noRooms = de.welvelia.themis.algorithm.localisation.Messages.getString("ConsistencyCheckingFunction.B3.1"); //$NON-NLS-1$
		RoomsPage page = openPage(RoomsPage.class);
		// The message pane is the JEditorPane inside the dialog's MasterdataMessagePanel.
		JEditorPane messages = onEdt(() -> find(find(ManageMasterdataDialog.getInstance(), MasterdataMessagePanel.class, p -> true),
				JEditorPane.class, p -> true));
		// A new project has no rooms, so the no-rooms message is shown at first.
		assertTrue(onEdt(() -> text(messages)).contains(noRooms));

		create(page, "H1");
		click(page, SubmitAction.class);
		waitFor(() -> !text(messages).contains(noRooms));

		onEdt(() -> {
			find(page, JList.class, l -> l.getModel() == page.getModel()).setSelectedIndex(0);
			return null;
		});
		click(page, DeleteItemAction.class);
		click(page, SubmitAction.class);
		waitFor(() -> text(messages).contains(noRooms));
		// The consistency model must also report the project as inconsistent once the only room is
		// deleted.
		assertFalse(Themis.getInstance().getConsistencyModel().isConsistent());
	}

	/**
	 * A new project with Monday to Friday, hours 1 to 4, and a timetable (the availability grids
	 * need one), opened as the current project.
	 */
	private static IProject project(String name) throws Exception {
		return onEdt(() -> {
			IProject project = db().createProject(name);
			for (IDay day : project.getDays()) {
				// The loop condition skips days after 5, and each remaining day gets hours 1 to 4,
				// which makes the 20 timeslots the tests count on.
				for (int hour = 1; day.getDay() <= 5 && hour <= 4; hour++) {
					db().createTimeslot(day, hour);
				}
			}
			db().createTimetable(project, "t");
			Themis.getInstance().getApplicationModel().setCurrentProject(project);
			return project;
		});
	}

	private static IDatabase db() {
		return Themis.getInstance().getDatabase();
	}

	/**
	 * Opens the dialog as Stammdaten ▸ verwalten does and shows the page of the given type.
	 */
	private static <T extends Component> T openPage(Class<T> type) throws Exception {
		// The dialog is shown through later(), so onEdt is not blocked while it is shown. The wait
		// then covers both the dialog showing and the page existing.
		later(() -> ManageMasterdataDialog.getInstance().setVisible(true));
		waitFor(() -> ManageMasterdataDialog.getInstance().isShowing() && find(ManageMasterdataDialog.getInstance(), type, p -> true) != null);
		return onEdt(() -> {
			T page = find(ManageMasterdataDialog.getInstance(), type, p -> true);
			// The page is brought to the front of the tabbed pane, since its buttons act on it and
			// the tests read its components.
			find(ManageMasterdataDialog.getInstance(), JTabbedPane.class, p -> true).setSelectedComponent(page);
			return page;
		});
	}

	private static void create(IMasterdataPage page, String name) throws Exception {
		click((Container) page, CreateItemAction.class);
		answer(name);
		// The wait compares names by substring of the joined list string.
		waitFor(() -> names((ListModel) page.getModel()).contains(name));
	}

	/**
	 * Clicks the first button in the container whose action is of the given type.
	 */
	private static void click(Container container, Class<? extends Action> action) throws Exception {
		// The button is found by the type of its Action, not by label. The click runs through
		// later(), because it may open a prompt that blocks until answer() fills it.
		JButton button = onEdt(() -> find(container, JButton.class, b -> action.isInstance(b.getAction())));
		later(() -> button.doClick());
	}

	private static void select(JList list, String name) throws Exception {
		onEdt(() -> {
			for (int i = 0; i < list.getModel().getSize(); i++) {
				// The match is by toString. If several entries match, the last one stays selected;
				// if none match, the selection is unchanged.
				if (name.equals(list.getModel().getElementAt(i).toString())) {
					list.setSelectedIndex(i);
				}
			}
			return null;
		});
	}

	/**
	 * Chooses the state in the grid's tool bar and presses the mouse on the cell.
	 */
	private static void setAvailability(AvailableTablePanel grid, int state, int row, int column) {
		// The chosen state is set in the tool bar first, so that the press on the cell applies it.
		grid.setSelction(state);
		JTable table = grid.getTable();
		Rectangle cell = table.getCellRect(row, column, false);
		// The mouse press lands at the cell's centre, taken from getCellRect.
		table.dispatchEvent(new MouseEvent(table, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(), 0,
				cell.x + cell.width / 2, cell.y + cell.height / 2, 1, false));
	}

	/**
	 * Types a value into a cell of the timeslot table; "-1" gives "no timeslot".
	 */
	private static void editTimeslot(JTable table, int row, int column, String value) {
		// The cell's editor is a JSpinner, which receives the string value.
		table.editCellAt(row, column);
		((JSpinner) table.getEditorComponent()).setValue(value);
		// stopCellEditing commits the edited value to the table model.
		table.getCellEditor().stopCellEditing();
	}

	private static String names(ListModel model) {
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < model.getSize(); i++) {
			names.add(model.getElementAt(i).toString());
		}
		// List.toString gives "[a, b]", the format the tests compare against.
		return names.toString();
	}

	private static String text(JEditorPane pane) throws Exception {
		return pane.getDocument().getText(0, pane.getDocument().getLength());
	}

	private static <T> T find(Component component, Class<T> type, Predicate<T> condition) {
		// Pre-order depth-first search: the component itself is tested before its children, and
		// the first match is returned, or null if there is none.
		if (type.isInstance(component) && condition.test(type.cast(component))) {
			return type.cast(component);
		}
		if (component instanceof Container) {
			for (Component child : ((Container) component).getComponents()) {
				T found = find(child, type, condition);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/**
	 * The rows of a query on the committed database, the columns of a row joined by blanks.
	 */
	private static List<String> sql(String query, Object... parameters) throws Exception {
		List<String> rows = new ArrayList<String>();
		// Opens a separate connection to the in-memory database "themis", so only data committed
		// by the application is seen.
		try (Connection connection = DriverManager.getConnection("jdbc:hsqldb:mem:themis", "sa", "")) {
			PreparedStatement statement = connection.prepareStatement(query);
			for (int i = 0; i < parameters.length; i++) {
				// JDBC parameters are numbered from 1, so parameters[0] binds to the first "?".
				statement.setObject(i + 1, parameters[i]);
			}
			ResultSet result = statement.executeQuery();
			while (result.next()) {
				// Columns are joined with one blank; for example, name, capacity and penalty give
				// "H1 30 4".
				StringBuilder row = new StringBuilder(result.getString(1));
				for (int i = 2; i <= result.getMetaData().getColumnCount(); i++) {
					row.append(' ').append(result.getString(i));
				}
				rows.add(row.toString());
			}
		}
		return rows;
	}
}
