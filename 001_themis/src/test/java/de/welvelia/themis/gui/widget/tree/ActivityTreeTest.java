/*
 * Checks the Ereignisse dockable's activity tree on a minimal project. One activity is planned,
 * the project made current, and the tree's activities are counted by walking its model from the
 * root. Planning a second activity must drop it from the tree and keep the expanded rows.
 * Switching the dockable's first action off must show all six activities again.
 */
package de.welvelia.themis.gui.widget.tree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import bibliothek.gui.dock.action.ButtonDockAction;
import bibliothek.gui.dock.common.DefaultSingleCDockable;

import de.welvelia.themis.algorithm.feasibility.tcatest.TimetableCreationTestInstanceMinimal;
import de.welvelia.themis.database.interfaces.IActivity;
import de.welvelia.themis.gui.AbstractGuiTest;
import de.welvelia.themis.gui.main.Themis;
import de.welvelia.themis.gui.view.dialog.ManageProjectsDialog;

import java.awt.Component;
import java.awt.Container;
import java.util.HashSet;
import java.util.Set;

import javax.swing.JScrollPane;
import javax.swing.tree.TreeNode;

import org.junit.Test;

/**
 * The Ereignisse dockable: the activity tree of the current project and its "only unplanned"
 * switch.
 */
public class ActivityTreeTest extends AbstractGuiTest {

	@Test
	public void onlyUnplannedSwitchHidesPlannedActivities() throws Exception {
		// Builds the fixture on the program's database, plans m1LeAc1 in ro1 at ts1 and closes the
		// project chooser.
		final TimetableCreationTestInstanceMinimal f = onEdt(() -> {
			TimetableCreationTestInstanceMinimal x = new TimetableCreationTestInstanceMinimal(
					Themis.getInstance().getDatabase());
			x.timetable = x.db.createTimetable(x.project, "tt");
			x.db.createAppointment(x.timetable, x.m1LeAc1, x.ro1, x.ts1);
			Themis.getInstance().getApplicationModel().setCurrentProject(x.project);
			ManageProjectsDialog.getInstance().dispose();
			return x;
		});
		final DefaultSingleCDockable events = (DefaultSingleCDockable) Themis.getInstance().getcControl()
				.getSingleDockable("Ereignisse");
		// the switch is on at start: only the unplanned activities, by module
		waitFor(() -> shownActivities(events).size() == 5);
		assertTrue(onEdt(() -> !shownActivities(events).contains(f.m1LeAc1)
				&& shownActivities(events).contains(f.m2LeAc1) && shownActivities(events).contains(f.m1TuAc1)));
		// The root's second child is the node of module mo2, as the tree groups activities by
		// module.
		assertEquals("mo2", onEdt(() -> shownTree(events.getContentPane()).getModel().getChild(
				shownTree(events.getContentPane()).getModel().getRoot(), 1).toString()));

		// planning an activity removes it from the tree; the rebuilt tree keeps the expanded nodes
		onEdt(() -> {
			// getRowCount is read on each pass, so rows that an expansion reveals are expanded
			// too.
			for (int row = 0; row < shownTree(events.getContentPane()).getRowCount(); row++) {
				shownTree(events.getContentPane()).expandRow(row);
			}
			return f.db.createAppointment(f.timetable, f.m2LeAc1, f.ro2, f.ts2);
		});
		waitFor(() -> shownActivities(events).size() == 4 && !shownActivities(events).contains(f.m2LeAc1));
		// Sixteen rows after the rebuild show that the expanded nodes stayed expanded.
		assertEquals(16, (int) onEdt(() -> shownTree(events.getContentPane()).getRowCount()));

		// switched off, the tree shows all activities again
		onEdt(() -> {
			((ButtonDockAction) events.getAction(0).intern()).action(events.intern());
			return null;
		});
		// With the switch off, both planned activities return: six in all.
		waitFor(() -> shownActivities(events).size() == 6);
	}

	/**
	 * The activity tree on the card the dockable's panel shows.
	 */
	private static ActivityTree shownTree(Container c) {
		for (Component child : c.getComponents()) {
			if (child instanceof ActivityTree) {
				return (ActivityTree) child;
			}
			// Hidden scroll panes are skipped so the tree on a card not shown is not found; other
			// containers are searched even when hidden.
			if (child instanceof Container && (child.isVisible() || !(child instanceof JScrollPane))) {
				ActivityTree tree = shownTree((Container) child);
				if (tree != null) {
					return tree;
				}
			}
		}
		return null;
	}

	private static Set<IActivity> shownActivities(DefaultSingleCDockable events) {
		Set<IActivity> activities = new HashSet<IActivity>();
		// The model is walked from its root, not through rows, so activities under collapsed nodes
		// count as well.
		collect((TreeNode) shownTree(events.getContentPane()).getModel().getRoot(), activities);
		return activities;
	}

	private static void collect(TreeNode node, Set<IActivity> activities) {
		// The set drops an activity reached through more than one node.
		if (node instanceof ActivityNode) {
			activities.add(((ActivityNode) node).getActivty());
		}
		for (int i = 0; i < node.getChildCount(); i++) {
			collect(node.getChildAt(i), activities);
		}
	}
}
