/*
 * Creates an empty timetable in the current project from a name the user enters. A blank name, or
 * one matching an existing timetable of the project while ignoring case, is refused with a
 * message. Otherwise a background thread creates the timetable and makes it the current one.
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

public class TimetableCreateAction extends AbstractTimetableAction {

	private static final long serialVersionUID = 1872928949977396134L;

	public TimetableCreateAction() {
		super(Messages.getString("TimetableCreateAction.Title"),
				Messages.getString("TimetableCreateAction.Tooltip"),
				IconLoader.createIcon("timetable_create.png"));
	}

	public void actionPerformed(ActionEvent e) {
		final Themis themis = Themis.getInstance();
		final ApplicationModel model = themis.getApplicationModel();
		final IProject project = model.getCurrentProject();

		// This input dialog has no parent frame, unlike the messages below.
		String name = JOptionPane
				.showInputDialog(
						Messages.getString("TimetableCreateAction.TimetableName"),
						Messages.getString("TimetableCreateAction.defaultName"));

		if (name == null) {
			return;
		}

		if ("".equals(name.trim())) {
			JOptionPane
					.showMessageDialog(
							themis.getMainFrame(),
							Messages.getString("TimetableCreateAction.NonWhitespace"));
			return;
		}

		// The comparison ignores case, so with a timetable named "Plan" already present, the name
		// "PLAN" is refused.
		for (ITimetable timetable : project.getTimetables()) {
			if (name.equalsIgnoreCase(timetable.getName())) {
				JOptionPane
						.showMessageDialog(
								themis.getMainFrame(),
								Messages.getString("TimetableCreateAction.AllreadyExist"));
				return;
			}
		}
		//Startet Thread um den creationvorgang nicht im eventhandler zu machen
		new Thread(new Runnable() {
			public void run() {
				ITimetable timetable = Themis.getInstance().getDatabase()
						.createTimetable(project, name);
				// The new timetable becomes current from the background thread, right after it is
				// created.
				model.setCurrentTimetable(timetable);
			}
		}).start();
	}
}
