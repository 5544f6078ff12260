package de.welvelia.themis.gui.control.listener;

import de.welvelia.themis.gui.main.Themis;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * Closing the main frame quits Themis, which saves the layout first.
 */
public class MainFrameWindowListener extends WindowAdapter {

	@Override
	public void windowClosing(WindowEvent e) {
		Themis.getInstance().quit();
	}
}
