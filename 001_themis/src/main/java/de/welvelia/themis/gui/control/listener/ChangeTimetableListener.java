package de.welvelia.themis.gui.control.listener;

import de.welvelia.themis.database.interfaces.ITimetable;
import de.welvelia.themis.gui.main.Themis;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComboBox;

/**
 * Listener of the timetable selector in the status bar: the selected timetable becomes the
 * current timetable.
 */
public class ChangeTimetableListener implements ActionListener {

	@Override
	public void actionPerformed(ActionEvent e) {
		Object selected = ((JComboBox) e.getSource()).getSelectedItem();
		// An emptied selector selects nothing; that leaves the current timetable as it is.
		if (selected instanceof ITimetable) {
			Themis.getInstance().getApplicationModel().setCurrentTimetable((ITimetable) selected);
		}
	}
}
