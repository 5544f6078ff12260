package de.welvelia.themis.gui.widget.component;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Controller for the avaiblityButtons.
 * 
 */
public class AvailableButtonControler implements ActionListener {
	/**
	 * The panel on which the status is set when the button fires.
	 */
	AvailableTablePanel availableTablePanel;
	/**
	 * The status value passed on: 0 desired, 1 undesired, 2 forbidden, as wired in
	 * AvailableTablePanel.
	 */
	int i;

	/**
	 * Create a controller with the infomation its is conntected to.
	 * 
	 * @param availableTablePanel
	 *            the AvailableTablePanel.
	 * @param i
	 *            Value for the selected fielstatus.
	 */
	public AvailableButtonControler(
			AvailableTablePanel availableTablePanel, int i) {
		super();
		this.i = i;
		this.availableTablePanel = availableTablePanel;
	}

	/**
	 * {@inheritDoc}
	 */
	public void actionPerformed(ActionEvent e) {
		// This goes through setSelction, so the matching toggle button is also selected.
		this.availableTablePanel.setSelction(i);
	}
}
