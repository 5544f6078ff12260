/*
 * Deletes the current timetable after a yes/no confirmation, then makes the remaining timetable
 * with the highest number current. The action also listens to the current project for data
 * changes. It is enabled only while the base conditions hold and the project has more than one
 * timetable, so the last timetable cannot be deleted through it.
 */
package de.welvelia.themis.gui.control.action.timetable;

import de.welvelia.themis.database.interfaces.IDatamanagementChangeListener;
import de.welvelia.themis.database.interfaces.IDatamanagementObject;
import de.welvelia.themis.database.interfaces.IProject;
import de.welvelia.themis.database.interfaces.ITimetable;
import de.welvelia.themis.gui.Messages;
import de.welvelia.themis.gui.main.Themis;
import de.welvelia.themis.gui.model.ApplicationModel;
import de.welvelia.themis.gui.util.IconLoader;

import java.awt.EventQueue;
import java.awt.event.ActionEvent;
import java.util.Arrays;
import java.util.Comparator;

import javax.swing.JOptionPane;

public class TimetableDeleteAction extends AbstractTimetableAction implements
		IDatamanagementChangeListener {

	private static final long serialVersionUID = -696428914398794291L;

	public TimetableDeleteAction() {
		super(Messages.getString("TimetableDeleteAction.Title"),
				Messages.getString("TimetableDeleteAction.Tooltip"),
				IconLoader.createIcon("timetable_discard.png"));
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		final Themis themis = Themis.getInstance();

		int option = JOptionPane
				.showConfirmDialog(
						themis.getMainFrame(),
						Messages.getString("TimetableDeleteAction.ShuldBeDeleted"),
						Messages.getString("TimetableDeleteAction.DeleteTimetable"),
						JOptionPane.YES_NO_OPTION);

		if (option != JOptionPane.YES_OPTION) {
			return;
		}

		new Thread(new Runnable() {
			public void run() {
				ApplicationModel applicationModel = themis
						.getApplicationModel();
				applicationModel.getCurrentTimetable().delete();
				// Timetables are sorted by number in ascending order, so the last element has the
				// highest number: with 1, 3 and 2 left, timetable 3 becomes current.
				ITimetable timetables[] = applicationModel.getCurrentProject()
						.getTimetables().toArray(new ITimetable[0]);
				Arrays.sort(timetables, new Comparator<ITimetable>() {

					public int compare(ITimetable o1, ITimetable o2) {
						return Integer.valueOf(o1.getNumber()).compareTo(
								o2.getNumber());
					}

				});
				applicationModel.setCurrentTimetable(timetables[timetables.length - 1]);
			}
		}).start();
		

	}

	@Override
	public void applicationModelChanged(ApplicationModel applicationModel) {
		super.applicationModelChanged(applicationModel);
		IProject project = applicationModel.getCurrentProject();
		if (project != null) {
			// Removing first avoids adding this action again on every model change.
			project.removeChangeListener(this);
			project.addChangeListener(this);
		}

		// Narrows the base enabled state, so a project with a single timetable disables the
		// action.
		setEnabled(isEnabled() && project.getTimetables().size() > 1);
	}

	public void datamanagemetChanged(final IDatamanagementObject l) {
		// Runs on the event thread and treats the changed object as a project. Because the new
		// state is combined with the current one, this handler can only disable the action;
		// re-enabling happens in applicationModelChanged.
		EventQueue.invokeLater(new Runnable() {

			@Override
			public void run() {
				IProject project = (IProject) l;
				int size = project.getTimetables().size();
				setEnabled(isEnabled() && size > 1);

			}

		});
	}
}
