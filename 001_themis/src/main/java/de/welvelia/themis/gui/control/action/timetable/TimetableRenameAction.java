/*
 * Renames the current timetable. The new name is refused if it is blank or matches another
 * timetable of the current project, ignoring case, and the edit itself runs on a background
 * thread.
 */
package de.welvelia.themis.gui.control.action.timetable;

import de.welvelia.themis.database.interfaces.IProject;
import de.welvelia.themis.database.interfaces.ITimetable;
import de.welvelia.themis.gui.Messages;
import de.welvelia.themis.gui.main.Themis;
import de.welvelia.themis.gui.model.ApplicationModel;
import de.welvelia.themis.gui.util.IconLoader;

import java.awt.event.ActionEvent;

import javax.swing.JOptionPane;

public class TimetableRenameAction extends AbstractTimetableAction {

	private static final long serialVersionUID = 3239622331369949050L;

	public TimetableRenameAction() {
		super(Messages.getString("TimetableRenameAction.Title"),
				Messages.getString("TimetableRenameAction.Tooltip"),
				IconLoader.createIcon("timetable_edit.png"));
	}

	public void actionPerformed(ActionEvent e) {
		final Themis themis = Themis.getInstance();
		final ApplicationModel applicationModel = themis.getApplicationModel();

		final ITimetable currentTimetable = applicationModel
				.getCurrentTimetable();

		final String oldName = currentTimetable.getName();

		final String name = JOptionPane
				.showInputDialog(themis.getMainFrame(), Messages.getString("TimetableRenameAction.NewName"), oldName);

		// Cancel or an unchanged name ends quietly. This check is case-sensitive, so changing
		// "plan" to "Plan" goes on.
		if (name == null || oldName.equals(name)) {
			return;
		}

		if ("".equals(name.trim())) {
			JOptionPane
					.showMessageDialog(
							themis.getMainFrame(),
							Messages.getString("TimetableRenameAction.NonWhiteSpace"));
			return;
		}

		// Check if the name is unique
		IProject project = applicationModel.getCurrentProject();
		for (ITimetable timetable : project.getTimetables()) {
			// The current timetable is skipped, so a change of case alone is not reported as a
			// duplicate.
			if (name.equalsIgnoreCase(timetable.getName())
					&& !currentTimetable.equals(timetable)) {
				JOptionPane
						.showMessageDialog(
								themis.getMainFrame(),
								Messages.getString("TimetableRenameAction.AllreadyExist"));
				return;
			}
		}

		new Thread(new Runnable() {
			public void run() {
				// The timetable is looked up from the model again when the thread runs, rather
				// than taken from currentTimetable.
				Themis.getInstance().getApplicationModel()
						.getCurrentTimetable().edit(name);
			}
		}).start();
	}
}
