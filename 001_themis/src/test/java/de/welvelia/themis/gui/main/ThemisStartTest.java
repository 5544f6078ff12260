/*
 * Checks the state right after the program starts. The project chooser must already be showing,
 * and the main frame is waited for until it shows. The menu bar must then hold six menus, the
 * docking control six dockables, and a database must exist.
 */
package de.welvelia.themis.gui.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import de.welvelia.themis.gui.AbstractGuiTest;
import de.welvelia.themis.gui.view.dialog.ManageProjectsDialog;

import java.util.concurrent.Callable;

import org.junit.Test;

/**
 * The start: main window with its dockables, menus and status bar, and the project chooser.
 */
public class ThemisStartTest extends AbstractGuiTest {

	@Test
	public void startShowsMainWindowAndProjectChooser() throws Exception {
		assertTrue(onEdt(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return ManageProjectsDialog.getInstance().isShowing();
			}
		}));
		// The frame is polled through waitFor rather than asserted once, so it may come up some
		// time after the chooser.
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return Themis.getInstance().getMainFrame().isShowing();
			}
		});
		// Both counts are read inside an onEdt callable and unboxed to int before comparison with
		// 6.
		assertEquals(6, (int) onEdt(new Callable<Integer>() {
			@Override
			public Integer call() {
				return Themis.getInstance().getMainFrame().getJMenuBar().getMenuCount();
			}
		}));
		assertEquals(6, (int) onEdt(new Callable<Integer>() {
			@Override
			public Integer call() {
				return Themis.getInstance().getcControl().getCDockableCount();
			}
		}));
		assertNotNull(Themis.getInstance().getDatabase());
	}
}
