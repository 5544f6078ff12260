package de.welvelia.themis.gui.view.frame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import bibliothek.gui.dock.common.CControl;
import bibliothek.gui.dock.common.intern.CDockable;
import bibliothek.gui.dock.common.mode.ExtendedMode;

import de.welvelia.themis.algorithm.utility.test.ReflectUtils;
import de.welvelia.themis.gui.AbstractGuiTest;
import de.welvelia.themis.gui.Messages;
import de.welvelia.themis.gui.main.Themis;
import de.welvelia.themis.gui.view.dockable.ResultDockable;

import java.awt.Component;
import java.awt.KeyboardFocusManager;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.concurrent.Callable;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.AfterClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The main frame's Fenster menu, result view and default layout, its key words, the error report
 * question and quitting (by name the last test: it disposes the frame).
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MainFrameTest extends AbstractGuiTest {

	private static final File LAYOUT = new File("layout.cfg");

	@AfterClass
	public static void removeLayout() {
		LAYOUT.delete();
	}

	/**
	 * Fenster > Ansichten: the item of Strafpunkte, clicked with the mouse, closes it and opens it
	 * again.
	 */
	@Test
	public void ansichtenItemClosesAndReopensPenalties() throws Exception {
		// "Penalety" is the dockable's id as registered.
		final CDockable penalties = Themis.getInstance().getcControl().getSingleDockable("Penalety");
		clickViewsItem(Messages.getString("MainFrame.Peneletys"));
		assertFalse(onEdt(penalties::isVisible));
		clickViewsItem(Messages.getString("MainFrame.Peneletys"));
		assertTrue(onEdt(penalties::isVisible));
	}

	/**
	 * Opens Fenster > Ansichten and clicks the item as the mouse does: the menus close, then the
	 * item acts.
	 */
	private static void clickViewsItem(final String text) throws Exception {
		// Menu 3, item 1 is Fenster > Ansichten; the text check fails here first if the menus are
		// reordered.
		final JMenu views = (JMenu) Themis.getInstance().getMainFrame().getJMenuBar().getMenu(3).getMenuComponent(1);
		assertEquals(Messages.getString("MenuFactory.Views"), views.getText());
		onEdt(() -> {
			views.doClick();
			return null;
		});
		// The popup must be showing before the item gets mouse events, as with a real click.
		waitFor(() -> views.getPopupMenu().isShowing());
		onEdt(() -> {
			for (Component c : views.getMenuComponents()) {
				if (text.equals(((JMenuItem) c).getText())) {
					// Press with the button-down modifier, release without it, at the same point,
					// as a real mouse sends them.
					c.dispatchEvent(new MouseEvent(c, MouseEvent.MOUSE_PRESSED, 0, InputEvent.BUTTON1_DOWN_MASK, 5, 5, 1, false, MouseEvent.BUTTON1));
					c.dispatchEvent(new MouseEvent(c, MouseEvent.MOUSE_RELEASED, 0, 0, 5, 5, 1, false, MouseEvent.BUTTON1));
				}
			}
			return null;
		});
	}

	/**
	 * A new result view, moved into the centre as its button does, is in the main window.
	 */
	@Test
	public void centredResultViewIsInMainWindow() throws Exception {
		final MainFrame frame = Themis.getInstance().getMainFrame();
		Window window = onEdt(() -> {
			CControl control = Themis.getInstance().getcControl();
			frame.createResultDocable();
			// The new result view is the last dockable.
			CDockable view = control.getCDockable(control.getCDockableCount() - 1);
			assertTrue(view instanceof ResultDockable);
			// NORMALIZED is the mode the centre button sets; the view is hidden afterwards so
			// later tests don't see it.
			view.setExtendedMode(ExtendedMode.NORMALIZED);
			Window w = SwingUtilities.getWindowAncestor(view.intern().getComponent());
			view.setVisible(false);
			return w;
		});
		assertSame(frame, window);
	}

	/**
	 * Without layout.cfg the start loads the default layout of the class path; it shows Strafpunkte.
	 */
	@Test
	public void defaultLayoutLoadedWithoutLayoutCfg() throws Exception {
		// Without layout.cfg, loadLayout falls back to the default layout on the class path.
		LAYOUT.delete();
		final CDockable penalties = Themis.getInstance().getcControl().getSingleDockable("Penalety");
		onEdt(() -> {
			penalties.setVisible(false);
			// what MainFrame.initialize does at the start
			assertTrue((Boolean) ReflectUtils.callMethod(MainFrame.class, Themis.getInstance().getMainFrame(),
					"loadLayout"));
			return null;
		});
		assertTrue(onEdt(penalties::isVisible));
	}

	/**
	 * The words start and stop the music; without a sound device nothing plays, and nothing
	 * throws.
	 */
	@Test
	public void keyWordsAdamaAndCylon() throws Exception {
		onEdt(new Callable<Void>() {
			@Override
			public Void call() {
				for (char c : "adamacylon".toCharArray()) {
					// Pressed, typed and released for each character; a KEY_TYPED event must carry
					// VK_UNDEFINED.
					for (int id : new int[] { KeyEvent.KEY_PRESSED, KeyEvent.KEY_TYPED, KeyEvent.KEY_RELEASED }) {
						KeyboardFocusManager.getCurrentKeyboardFocusManager().dispatchEvent(
								new KeyEvent(Themis.getInstance().getMainFrame(), id, System.currentTimeMillis(), 0,
										id == KeyEvent.KEY_TYPED ? KeyEvent.VK_UNDEFINED : KeyEvent.getExtendedKeyCodeForChar(c), c));
					}
				}
				return null;
			}
		});
	}

	@Test
	public void errorReportQuestionOnUncaughtException() throws Exception {
		// Thrown on the event thread, where nothing catches it.
		later(new Runnable() {
			@Override
			public void run() {
				throw new IllegalStateException("test");
			}
		});
		assertEquals(Messages.getString("ErrorReporter.GenerateReportQuestion"), waitForOptionPane().getMessage());
		// no report: nothing is mailed
		answer(JOptionPane.NO_OPTION);
		assertTrue(onEdt(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return Themis.getInstance().getMainFrame().isShowing();
			}
		}));
	}

	/**
	 * Quitting disposes the main frame, which saves the layout to layout.cfg; the next start reads it.
	 */
	@Test
	public void quitSavesLayoutReadAtNextStart() throws Exception {
		LAYOUT.delete();
		final CDockable penalties = Themis.getInstance().getcControl().getSingleDockable("Penalety");
		onEdt(new Callable<Void>() {
			@Override
			public Void call() {
				penalties.setVisible(false);
				// Disposing the frame writes layout.cfg while Strafpunkte is hidden.
				Themis.getInstance().getMainFrame().dispose();
				return null;
			}
		});
		assertTrue(LAYOUT.length() > 0);

		onEdt(new Callable<Void>() {
			@Override
			public Void call() {
				// Shown again first, so the hidden state after loadLayout can only come from the
				// saved file.
				penalties.setVisible(true);
				// what MainFrame.initialize does at the start
				assertTrue((Boolean) ReflectUtils.callMethod(MainFrame.class, Themis.getInstance().getMainFrame(),
						"loadLayout"));
				return null;
			}
		});
		assertFalse(penalties.isVisible());
	}
}
