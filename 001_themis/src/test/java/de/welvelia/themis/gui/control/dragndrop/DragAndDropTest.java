/*
 * Tests dragging activities from the activity tree into the postprocessing and preplanning
 * timetables, and moving the resulting appointments and desired presets between hours. It also
 * tests the room popup of a placed appointment, the violation count after a drop, and that a
 * rebuilt grid unregisters its old views from the filter. Each test opens a fresh project through
 * openProject and reaches GUI state through the Themis singleton. Components are found by walking
 * component and tree-model hierarchies, and all Swing work runs on the event dispatch thread
 * through onEdt. Hour index n of a table is Monday's view for timeslot ts(n+1); for example, index
 * 2 is ts3.
 */
package de.welvelia.themis.gui.control.dragndrop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import bibliothek.gui.dock.common.DefaultSingleCDockable;

import de.welvelia.themis.algorithm.feasibility.tcatest.TimetableCreationTestInstanceMinimal;
import de.welvelia.themis.database.interfaces.IActivity;
import de.welvelia.themis.database.interfaces.ITimeslotDesiredPreset;
import de.welvelia.themis.gui.AbstractGuiTest;
import de.welvelia.themis.gui.main.Themis;
import de.welvelia.themis.gui.view.dialog.ManageProjectsDialog;
import de.welvelia.themis.gui.widget.table.timetable.GreenOverlay;
import de.welvelia.themis.gui.widget.table.timetable.RedOverlay;
import de.welvelia.themis.gui.widget.table.timetable.TimetableElementPanel;
import de.welvelia.themis.gui.widget.table.timetable.TimetableFilterModel;
import de.welvelia.themis.gui.widget.table.timetable.TimetableTable;
import de.welvelia.themis.gui.widget.table.timetable.TimetableTableCellEditor.TimeslotInfoView;
import de.welvelia.themis.gui.widget.tree.ActivityNode;
import de.welvelia.themis.gui.widget.tree.ActivityTree;

import java.awt.Component;
import java.awt.Container;
import java.awt.Point;
import java.awt.Window;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.lang.reflect.Field;
import java.util.LinkedList;
import java.util.Set;

import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.TransferHandler;
import javax.swing.TransferHandler.TransferSupport;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

import org.junit.Test;

/**
 * Drag and drop into the timetable panels, simulated through the handlers' own methods in the
 * order Swing calls them: createTransferable at drag start, canImport and importData on the
 * timeslot view under the mouse, exportDone at the end.
 */
public class DragAndDropTest extends AbstractGuiTest {

	@Test
	public void dragActivityIntoPostprocessingAndMoveItsAppointment() throws Exception {
		// openProject plans m1LeAc1 at ts1 in ro1, so its teacher te1 is busy in the first hour of
		// this timetable.
		final TimetableCreationTestInstanceMinimal f = openProject();
		final TimetableTable table = Themis.getInstance().getMainFrame().getPostprocessingPanel().getTable();
		final ActivityTree tree = activityTree();
		final FromActivityPanelTransferHandler treeHandler = (FromActivityPanelTransferHandler) tree.getTransferHandler();
		// Selecting the activity's node before createTransferable is what makes this drag carry
		// m1ExAc1, as the later assertion on its appointment shows.
		final Transferable activity = onEdt(() -> {
			tree.setSelectionPath(path(tree, f.m1ExAc1));
			return treeHandler.createTransferable(tree);
		});
		// te1 already teaches at hour 1
		waitFor(() -> overlay(table) != null);
		// overlay[0][0] is Monday's first hour, where te1 is busy, so it must be red.
		// overlay[0][2] is ts3, which must be green.
		assertTrue(onEdt(() -> overlay(table)[0][0] instanceof RedOverlay && overlay(table)[0][2] instanceof GreenOverlay));
		// Hour index 2 is the third Monday view, so this drop targets ts3, the slot asserted
		// below.
		assertTrue(onEdt(() -> drop(table, 2, activity)));
		// exportDone ends the drag; after it the table drops its overlay, which the wait below
		// checks.
		onEdt(() -> end(treeHandler, tree, activity));
		assertEquals(f.ts3, f.timetable.getAppointment(f.m1ExAc1).getTimeslot());
		// the best valid room of that hour, as the overlay showed it
		assertNotNull(f.timetable.getAppointment(f.m1ExAc1).getRoom());
		waitFor(() -> overlay(table) == null);

		// The drop rebuilds the hour's element panels, so the panel for the new appointment
		// appears only after a later update.
		waitFor(() -> element(table, 2, f.m1ExAc1) != null);
		final TimetableElementPanel panel = onEdt(() -> element(table, 2, f.m1ExAc1));
		final FromTimetableTableTransferHandler panelHandler = (FromTimetableTableTransferHandler) panel
				.getTransferHandler();
		// Dragging the placed appointment out of its own panel starts a second drag, which shows
		// the overlay again.
		final Transferable appointment = onEdt(() -> panelHandler.createTransferable(panel));
		waitFor(() -> overlay(table) != null);
		// Index 4 is ts5.
		assertTrue(onEdt(() -> drop(table, 4, appointment)));
		onEdt(() -> end(panelHandler, panel, appointment));
		assertEquals(f.ts5, f.timetable.getAppointment(f.m1ExAc1).getTimeslot());
		// The two counts show a move and not a copy: ts5 gains the appointment and ts3 is left
		// empty.
		assertEquals(1, f.ts5.getAppointments().size());
		assertEquals(0, f.ts3.getAppointments().size());
	}

	@Test
	public void dragActivityIntoPreplanningAndMoveItsPreset() throws Exception {
		final TimetableCreationTestInstanceMinimal f = openProject();
		final TimetableTable table = Themis.getInstance().getMainFrame().getPreplaningPanel().getTable();
		final ActivityTree tree = activityTree();
		final FromActivityPanelTransferHandler treeHandler = (FromActivityPanelTransferHandler) tree.getTransferHandler();
		final Transferable activity = onEdt(() -> {
			tree.setSelectionPath(path(tree, f.m2LeAc1));
			return treeHandler.createTransferable(tree);
		});
		// Unlike the postprocessing test, this drop does not wait for an overlay first. Index 1 is
		// ts2, so the drop creates ts2's desired preset.
		assertTrue(onEdt(() -> drop(table, 1, activity)));
		onEdt(() -> end(treeHandler, tree, activity));
		assertEquals(f.m2LeAc1, f.ts2.getTimeslotDesiredPresets().iterator().next().getActivity());

		waitFor(() -> element(table, 1, f.m2LeAc1) != null);
		final TimetableElementPanel panel = onEdt(() -> element(table, 1, f.m2LeAc1));
		final FromTimetableTableTransferHandler panelHandler = (FromTimetableTableTransferHandler) panel
				.getTransferHandler();
		final Transferable preset = onEdt(() -> panelHandler.createTransferable(panel));
		assertTrue(onEdt(() -> drop(table, 3, preset)));
		onEdt(() -> end(panelHandler, panel, preset));
		// Moving the preset from index 1 to index 3 empties ts2 and creates one preset in ts4.
		assertTrue(f.ts2.getTimeslotDesiredPresets().isEmpty());
		ITimeslotDesiredPreset moved = f.ts4.getTimeslotDesiredPresets().iterator().next();
		assertEquals(f.m2LeAc1, moved.getActivity());
		// The panel is compared by identity with the new preset object, so a panel still holding
		// the old preset does not satisfy the wait.
		waitFor(() -> element(table, 3, f.m2LeAc1) != null && element(table, 3, f.m2LeAc1).getDesired() == moved);
	}

	@Test
	public void roomPopupListsRoomsWithPenaltiesAndChangesRoom() throws Exception {
		final TimetableCreationTestInstanceMinimal f = openProject();
		final TimetableTable table = Themis.getInstance().getMainFrame().getPostprocessingPanel().getTable();
		// Placing m2LeAc1 in ro2 during ts1 takes that room for the hour in which m1LeAc1 sits.
		onEdt(() -> f.db.createAppointment(f.timetable, f.m2LeAc1, f.ro2, f.ts1));
		focus("Nachbearbeitung");
		waitFor(() -> element(table, 0, f.m2LeAc1) != null && element(table, 0, f.m1LeAc1) != null);
		final JPopupMenu popup = onEdt(() -> rightClick(element(table, 0, f.m1LeAc1)));
		// no room, separator, then the rooms by name: valid ones green with the penalty, the
		// others red with the number of violations (ro2 is taken by m2LeAc1)
		final Component[] rooms = onEdt(() -> ((JMenu) popup.getComponent(1)).getMenuComponents());
		// Eight entries: "no room", the separator, and six rooms. Index 2 is ro1, index 3 is ro2
		// and index 4 is ro3.
		assertEquals(8, rooms.length);
		// ro1 is marked as selected because m1LeAc1 is planned there.
		assertTrue(((JMenuItem) rooms[2]).isSelected());
		// The penalty after ro1 must have two decimals, with either a dot or a comma as separator,
		// so the check passes under any locale.
		assertTrue(((JMenuItem) rooms[2]).getText().matches(".*69d369.*ro1 \\(\\d+[.,]\\d\\d\\).*"));
		// The "(1)" after ro2 is its one violation, the clash with m2LeAc1.
		assertTrue(((JMenuItem) rooms[3]).getText().matches(".*d36969.*ro2 \\(1\\).*"));
		onEdt(() -> {
			((JMenuItem) rooms[4]).doClick();
			popup.setVisible(false);
			return null;
		});
		// Clicking index 4 moves the appointment into ro3.
		assertEquals(f.ro3, f.timetable.getAppointment(f.m1LeAc1).getRoom());
	}

	@Test
	public void violationsFollowADrop() throws Exception {
		final TimetableCreationTestInstanceMinimal f = openProject();
		final TimetableTable table = Themis.getInstance().getMainFrame().getPostprocessingPanel().getTable();
		final ActivityTree tree = activityTree();
		final Transferable activity = dragFromTree(tree, f.m1ExAc1);
		// te1 teaches m1LeAc1 at hour 1 already
		assertTrue(onEdt(() -> drop(table, 0, activity)));
		onEdt(() -> end(tree.getTransferHandler(), tree, activity));
		// The feasibility result is recomputed after the drop has been handled, so the count is
		// polled.
		waitFor(() -> Themis.getInstance().getFeasibilityEvaluationModel().getFeasabilityResult()
				.getNumberOfValidityConstraintViolations() > 0);
	}

	@Test
	public void dropOntoAnAppointmentsBox() throws Exception {
		final TimetableCreationTestInstanceMinimal f = openProject();
		final TimetableTable table = Themis.getInstance().getMainFrame().getPostprocessingPanel().getTable();
		// m2LeAc1 placed at ts2 in ro2 gives the hour-2 view a box to drop onto.
		onEdt(() -> f.db.createAppointment(f.timetable, f.m2LeAc1, f.ro2, f.ts2));
		waitFor(() -> element(table, 1, f.m2LeAc1) != null);
		final TimetableElementPanel box = onEdt(() -> element(table, 1, f.m2LeAc1));
		// as the views an edit rebuilds leave it, waiting for the window's next layout
		onEdt(() -> {
			// invalidate leaves the table needing layout, so the drag events below see the same
			// state as after a rebuild.
			table.invalidate();
			return null;
		});
		final ActivityTree tree = activityTree();
		final Transferable activity = dragFromTree(tree, f.m1ExAc1);
		// as Swing handles the mouse over the box: it enters, the layout follows, it moves
		final DropTarget target = box.getDropTarget();
		// (5, 5) lies inside the box. Both the drop action and the source actions are MOVE.
		final DropTargetDragEvent over = new DropTargetDragEvent(target.getDropTargetContext(), new Point(5, 5),
				DnDConstants.ACTION_MOVE, DnDConstants.ACTION_MOVE);
		onEdt(() -> {
			target.dragEnter(over);
			return null;
		});
		// The layout must run between dragEnter and dragOver, matching the order in which Swing
		// delivers these events.
		waitFor(() -> table.isValid());
		assertTrue(onEdt(() -> {
			target.dragOver(over);
			// The drop goes to the box's own transfer handler, not the view's, and must still land
			// in the box's hour, ts2.
			return box.getTransferHandler().importData(new TransferSupport(box, activity));
		}));
		onEdt(() -> {
			// dragExit clears the drag state on the box before the drag is ended.
			target.dragExit(new DropTargetEvent(target.getDropTargetContext()));
			return end(tree.getTransferHandler(), tree, activity);
		});
		assertEquals(f.ts2, f.timetable.getAppointment(f.m1ExAc1).getTimeslot());
	}

	@Test
	public void refusedPresetDropLeavesPresetsEditable() throws Exception {
		final TimetableCreationTestInstanceMinimal f = openProject();
		final TimetableTable table = Themis.getInstance().getMainFrame().getPreplaningPanel().getTable();
		final ActivityTree tree = activityTree();
		final Transferable activity = dragFromTree(tree, f.m2LeAc1);
		// The first drop into index 1 creates the desired preset for ts2.
		assertTrue(onEdt(() -> drop(table, 1, activity)));
		// hour 2 is desired already; Swing's drop handling takes an exception as a failed drop
		assertFalse(onEdt(() -> {
			try {
				return drop(table, 1, activity);
			} catch (RuntimeException e) {
				return false;
			}
		}));
		onEdt(() -> end(tree.getTransferHandler(), tree, activity));
		focus("Vorplanung");
		waitFor(() -> element(table, 1, f.m2LeAc1) != null);
		// The preset's popup must still work after the refused drop.
		final JPopupMenu popup = onEdt(() -> rightClick(element(table, 1, f.m2LeAc1)));
		// "In verbotene Zeit ändern"
		onEdt(() -> {
			((JMenuItem) popup.getComponent(1)).doClick();
			popup.setVisible(false);
			return null;
		});
		// The menu item turns the desired preset of ts2 into a forbidden one.
		assertEquals(f.m2LeAc1, f.ts2.getTimeslotsForbiddenPresets().iterator().next().getActivity());
	}

	@Test
	public void rebuiltTableLeavesNoOldViewOnTheFilter() throws Exception {
		openProject();
		final TimetableTable table = Themis.getInstance().getMainFrame().getPostprocessingPanel().getTable();
		// Keeps the first hour's view so its identity can be checked after the rebuild.
		final TimeslotInfoView old = onEdt(() -> view(table, 0));
		// as a change on the hours page rebuilds the grid
		onEdt(() -> {
			// Notifying the model rebuilds the view grid, and doLayout installs the new views in
			// the table.
			table.getModel().timeslotPorpertiesModelChanged(Themis.getInstance().getTimeslotPropertiesModel());
			table.doLayout();
			return null;
		});
		assertTrue(onEdt(() -> view(table, 0) != old));
		// The filter's listener set is private, so it is read by reflection. The old view must no
		// longer be registered in it after the rebuild.
		final Field listeners = TimetableFilterModel.class.getDeclaredField("listener");
		listeners.setAccessible(true);
		assertFalse(onEdt(() -> ((Set<?>) listeners.get(table.getFilter())).contains(old)));
	}

	/**
	 * Brings the dockable to the front as the user's click does; the focus rebuilds its table's
	 * elements.
	 */
	private static void focus(String id) throws Exception {
		// id is the dockable's registered id, such as the timetable tabs used by the tests.
		final DefaultSingleCDockable dockable = (DefaultSingleCDockable) Themis.getInstance().getcControl()
				.getSingleDockable(id);
		onEdt(() -> {
			dockable.toFront();
			return null;
		});
		// The controller reports its internal dockable, so the comparison uses intern() and not
		// the common wrapper.
		waitFor(() -> Themis.getInstance().getcControl().getController().getFocusedDockable() == dockable.intern());
	}

	/**
	 * Right-clicks the panel and returns the popup menu it shows.
	 */
	private static JPopupMenu rightClick(TimetableElementPanel panel) {
		// A MOUSE_PRESSED event at (5, 5) with button 3 and popupTrigger set, so the panel's popup
		// handling runs as it would for a real right-click.
		panel.dispatchEvent(new MouseEvent(panel, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(),
				InputEvent.BUTTON3_DOWN_MASK, 5, 5, 1, true, MouseEvent.BUTTON3));
		// The popup can live in any window, so every open window is searched. The method returns
		// null if no showing popup has this panel as its invoker.
		for (Window w : Window.getWindows()) {
			if (popup(panel, w) != null) {
				return popup(panel, w);
			}
		}
		return null;
	}

	/**
	 * The showing popup menu of the invoker, searched from the container on.
	 */
	private static JPopupMenu popup(Component invoker, Container c) {
		// The search is depth first, checking the container itself before its children, and
		// returns the first match.
		if (c instanceof JPopupMenu && ((JPopupMenu) c).getInvoker() == invoker && c.isShowing()) {
			return (JPopupMenu) c;
		}
		for (Component child : c.getComponents()) {
			JPopupMenu popup = child instanceof Container ? popup(invoker, (Container) child) : null;
			if (popup != null) {
				return popup;
			}
		}
		return null;
	}

	/**
	 * Opens a new project with the minimal master data and a timetable in which m1LeAc1 is planned
	 * at hour 1 in ro1, and waits until both timetable panels show it.
	 */
	private static TimetableCreationTestInstanceMinimal openProject() throws Exception {
		// The fixture is built on the event dispatch thread. It creates timetable "tt" with
		// m1LeAc1 at ts1 in ro1, makes the project current and disposes the project chooser.
		final TimetableCreationTestInstanceMinimal f = onEdt(() -> {
			TimetableCreationTestInstanceMinimal x = new TimetableCreationTestInstanceMinimal(
					Themis.getInstance().getDatabase());
			x.timetable = x.db.createTimetable(x.project, "tt");
			x.db.createAppointment(x.timetable, x.m1LeAc1, x.ro1, x.ts1);
			Themis.getInstance().getApplicationModel().setCurrentProject(x.project);
			ManageProjectsDialog.getInstance().dispose();
			return x;
		});
		// The wait holds only once both panels show the new project. Postprocessing must show
		// m1LeAc1 at index 0, and preplanning's first view must be bound to ts1, not to a slot
		// left over from an earlier test.
		waitFor(() -> element(Themis.getInstance().getMainFrame().getPostprocessingPanel().getTable(), 0, f.m1LeAc1) != null
				&& view(Themis.getInstance().getMainFrame().getPreplaningPanel().getTable(), 0) != null
				&& view(Themis.getInstance().getMainFrame().getPreplaningPanel().getTable(), 0).getModel()
						.getModel() == f.ts1);
		return f;
	}

	private static TimeslotInfoView view(TimetableTable table, int hour) {
		TimeslotInfoView[][] views = table.getTimeslotInfoViews();
		// Only Monday's row [0] is used. The method returns null while the grid is empty or has no
		// such hour; for example, index 4 with 4 hours per day gives null.
		return views.length == 0 || views[0].length <= hour ? null : views[0][hour];
	}

	/**
	 * The panel of the activity's appointment or desired preset in the view of the hour on Monday.
	 */
	private static TimetableElementPanel element(TimetableTable table, int hour, IActivity activity) {
		TimeslotInfoView view = view(table, hour);
		// A view replaced by a rebuild is no longer a child of the table, so its stale panels are
		// ignored.
		if (view == null || view.getParent() != table) {
			return null;
		}
		// The panels sit in the viewport's view. Each is matched by its appointment's activity, or
		// by its desired preset's activity when it has no appointment, compared by identity.
		for (Component c : ((Container) view.getViewport().getView()).getComponents()) {
			TimetableElementPanel p = (TimetableElementPanel) c;
			if ((p.getAppointment() != null ? p.getAppointment().getActivity() : p.getDesired().getActivity()) == activity) {
				return p;
			}
		}
		return null;
	}

	/**
	 * The overlay the table paints (it has no getter).
	 */
	private static Object[][] overlay(TimetableTable table) throws Exception {
		// The field is null while no drag is shown, which the tests wait for after exportDone.
		Field overlay = TimetableTable.class.getDeclaredField("overlay");
		overlay.setAccessible(true);
		return (Object[][]) overlay.get(table);
	}

	private static boolean drop(TimetableTable table, int hour, Transferable t) {
		TimeslotInfoView view = view(table, hour);
		TransferSupport support = new TransferSupport(view, t);
		// Because of the short circuit, importData runs only when canImport accepts; otherwise
		// drop returns false without importing.
		return view.getTransferHandler().canImport(support) && view.getTransferHandler().importData(support);
	}

	private static Void end(TransferHandler handler, JComponent source, Transferable t) {
		((FromTimetableTableTransferHandler) handler).exportDone(source, t, TransferHandler.MOVE);
		return null;
	}

	/**
	 * Starts dragging the activity out of the tree.
	 */
	private static Transferable dragFromTree(ActivityTree tree, IActivity activity) throws Exception {
		return onEdt(() -> {
			tree.setSelectionPath(path(tree, activity));
			return ((FromActivityPanelTransferHandler) tree.getTransferHandler()).createTransferable(tree);
		});
	}

	private static ActivityTree activityTree() throws Exception {
		return onEdt(() -> {
			LinkedList<Component> queue = new LinkedList<Component>();
			// Breadth-first search from the content pane of the "Ereignisse" dockable, returning
			// the first ActivityTree reached.
			queue.add(((DefaultSingleCDockable) Themis.getInstance().getcControl().getSingleDockable("Ereignisse"))
					.getContentPane());
			while (!(queue.peek() instanceof ActivityTree)) {
				Component c = queue.poll();
				if (c instanceof Container) {
					for (Component child : ((Container) c).getComponents()) {
						queue.add(child);
					}
				}
			}
			return (ActivityTree) queue.peek();
		});
	}

	private static TreePath path(ActivityTree tree, IActivity activity) {
		LinkedList<TreeNode> queue = new LinkedList<TreeNode>();
		queue.add((TreeNode) tree.getModel().getRoot());
		// Breadth-first search over the tree model until an ActivityNode holding this exact
		// activity is at the head of the queue.
		while (!(queue.peek() instanceof ActivityNode && ((ActivityNode) queue.peek()).getActivty() == activity)) {
			TreeNode node = queue.poll();
			for (int i = 0; i < node.getChildCount(); i++) {
				queue.add(node.getChildAt(i));
			}
		}
		LinkedList<Object> path = new LinkedList<Object>();
		// Walking the parents up to the root and inserting each at the front gives a path that
		// runs from the root to the node.
		for (TreeNode node = queue.peek(); node != null; node = node.getParent()) {
			path.addFirst(node);
		}
		return new TreePath(path.toArray());
	}
}
