/*
 * Copies the current timetable under a new name the user enters. The default name is built from
 * the current timetable, and the name is refused if it is blank or matches any timetable name in
 * the current project, ignoring case. A background thread then creates the new timetable,
 * recreates every appointment of the source in it, and makes the copy current on the Swing event
 * thread. This action is enabled by a current timetable alone, without also checking for a current
 * project.
 */
package de.welvelia.themis.gui.control.action.timetable;

import de.welvelia.themis.database.interfaces.IAppointment;
import de.welvelia.themis.database.interfaces.IDatabase;
import de.welvelia.themis.database.interfaces.IProject;
import de.welvelia.themis.database.interfaces.ITimetable;
import de.welvelia.themis.gui.Messages;
import de.welvelia.themis.gui.control.action.AbstractExtendedAction;
import de.welvelia.themis.gui.interfaces.IApplicationModelChangeListener;
import de.welvelia.themis.gui.main.Themis;
import de.welvelia.themis.gui.model.ApplicationModel;
import de.welvelia.themis.gui.util.IconLoader;

import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

import javax.swing.JOptionPane;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

public class TimetableCopyAction extends AbstractExtendedAction implements
		IApplicationModelChangeListener {

	private static final long serialVersionUID = 4578888562652453015L;

	public TimetableCopyAction() {
		super(Messages.getString("TimetableCopyAction.Title"),
				Messages.getString("TimetableCopyAction.Tooltip"),
				IconLoader.createIcon("timetable_copy.png"));
		// Bound to Ctrl+Shift+S.
		putValue(ACCELERATOR_KEY, KeyStroke.getKeyStroke(
				KeyEvent.VK_S, InputEvent.SHIFT_DOWN_MASK | InputEvent.CTRL_DOWN_MASK));

		// Registers itself so that applicationModelChanged keeps the enabled state in step with
		// the model.
		Themis.getInstance().getApplicationModel().addListener(this);
	}

	public void actionPerformed(ActionEvent e) {
		final Themis themis = Themis.getInstance();
		final ApplicationModel applicationModel = themis.getApplicationModel();

		String name = JOptionPane
				.showInputDialog(
						themis.getMainFrame(),
						Messages.getString("TimetableCopyAction.TimetableName"),
						String.format(
								Messages.getString("TimetableCopyAction.defaultName"),
								applicationModel.getCurrentTimetable()));

		if (name == null) {
			return;
		}

		// Trimming makes a name made only of spaces count as empty.
		if ("".equals(name.trim())) {
			JOptionPane
					.showMessageDialog(
							themis.getMainFrame(),
							Messages.getString("TimetableCopyAction.NonWhiteSpace"));
			return;
		}

		// Check if the name is unique
		IProject project = applicationModel.getCurrentProject();
		for (ITimetable timetable : project.getTimetables()) {
			if (name.equalsIgnoreCase(timetable.getName())) {
				JOptionPane
						.showMessageDialog(
								themis.getMainFrame(),
								Messages.getString(
										"TimetableCopyAction.AllreadyExist"));
				return;
			}
		}

		// Read before the thread starts, so the source stays the timetable that was current when
		// the name was confirmed.
		final ITimetable sourceTimetable = applicationModel.getCurrentTimetable();

		new Thread(new Runnable() {
			public void run() {
				IDatabase db = themis.getDatabase();
				// The copy is created in the project that was checked for a unique name.
				final ITimetable timetable = db.createTimetable(project, name);

				for (IAppointment appointment : sourceTimetable.getAppointments()) {
					// Each copy keeps the activity, room and timeslot of its source appointment.
					db.createAppointment(timetable, appointment.getActivity(),
							appointment.getRoom(), appointment.getTimeslot());
				}
				// The switch of the current timetable is posted to the event thread only after all
				// appointments are copied.
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						applicationModel.setCurrentTimetable(timetable);
					}
				});
			}
		}).start();
	}

	public void applicationModelChanged(ApplicationModel applicationModel) {
		setEnabled(applicationModel.getCurrentTimetable() != null);
	}
}
