/*
 * Creates a new project from a name the user enters, refusing blank names and names already used
 * by another project, ignoring case. Through the database from the application singleton, it then
 * creates one timetable for the project and timeslots on its days.
 */
package de.welvelia.themis.gui.control.action.manageprojects;

import de.welvelia.themis.database.interfaces.IDatabase;
import de.welvelia.themis.database.interfaces.IDay;
import de.welvelia.themis.database.interfaces.IProject;
import de.welvelia.themis.database.interfaces.IProjectInfo;
import de.welvelia.themis.database.interfaces.ITimeslot;
import de.welvelia.themis.gui.Messages;
import de.welvelia.themis.gui.control.action.AbstractExtendedAction;
import de.welvelia.themis.gui.main.Themis;
import de.welvelia.themis.gui.util.IconLoader;
import de.welvelia.themis.gui.view.dialog.ManageProjectsDialog;

import java.awt.event.ActionEvent;
import java.util.Collection;
import java.util.List;

import javax.swing.JOptionPane;

public class NewProjectAction extends AbstractExtendedAction {

	private static final long serialVersionUID = 3273244952340412216L;

	public NewProjectAction() {
		super(Messages.getString("NewProjectAction.Title"), Messages
				.getString("NewProjectAction.Tooltip"), IconLoader
				.createIcon("project_new.png"));
	}

	public void actionPerformed(final ActionEvent event) {
		final ManageProjectsDialog dialog = Themis.getInstance()
				.getManageProjectsDialog();
		final String name = JOptionPane.showInputDialog(dialog, Messages
				.getString("NewProjectAction.ProjectName"));
		// A null name means the input dialog was cancelled.
		if (name == null) {
			return;
		}
		// The name is trimmed only for this check, so a name with surrounding spaces passes and is
		// stored untrimmed.
		if ("".equals(name.trim())) {
			JOptionPane.showMessageDialog(dialog, Messages
					.getString("NewProjectAction.NonWhiteSpace"));
			return;
		}

		final IDatabase db = Themis.getInstance().getDatabase();
		final List<? extends IProjectInfo> projectInfos = db.getProjectInfos();
		// The comparison ignores case, so "Plan" is rejected when "plan" already exists.
		for (final IProjectInfo iProjectInfo : projectInfos) {
			if (name.equalsIgnoreCase(iProjectInfo.getName())) {
				JOptionPane.showMessageDialog(dialog, Messages
						.getString("NewProjectAction.AllredyExist"));
				return;
			}
		}

		final IProject project = db.createProject(name);
		// The timetable gets a localized default name from the message bundle.
		db.createTimetable(project, Messages.getString("NewProjectAction.TT"));
		final Collection<? extends IDay> days = project.getDays();
		// timeslots 1 to 6 for every day before day 6; first and last are edited with 1
		for (final IDay iDay : days) {
			final int day = iDay.getDay();
			// This is break, not continue. Iteration stops at the first day numbered 6, so days
			// after it in the collection's order get no timeslots. If days 1 to 5 come before it,
			// 5 × 6 = 30 timeslots are created and 10 of them are edited.
			if (day == 6) {
				break;
			}
			for (int i = 1; i <= 6; i++) {
				final ITimeslot timeslot = db.createTimeslot(iDay, i);
				if (i == 6 || i == 1) {
					timeslot.edit(1);
				}
			}
		}
	}
}
