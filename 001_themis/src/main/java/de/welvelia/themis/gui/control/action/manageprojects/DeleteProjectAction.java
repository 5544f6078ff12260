/*
 * Deletes the project selected in the manage-projects dialog after a yes/no confirmation. The
 * dialog is fetched once when the action is created, and the action registers as its submitable
 * listener, so its enabled state follows the dialog's submitable state. If the project being
 * deleted is the open one, the current project is cleared first. The database deletion and the
 * table row removal then run on a new thread.
 */
package de.welvelia.themis.gui.control.action.manageprojects;

import de.welvelia.themis.database.interfaces.IProject;
import de.welvelia.themis.database.interfaces.IProjectInfo;
import de.welvelia.themis.gui.Messages;
import de.welvelia.themis.gui.control.action.AbstractExtendedAction;
import de.welvelia.themis.gui.interfaces.ISubmitable;
import de.welvelia.themis.gui.interfaces.ISubmitableListener;
import de.welvelia.themis.gui.main.Themis;
import de.welvelia.themis.gui.model.ApplicationModel;
import de.welvelia.themis.gui.util.IconLoader;
import de.welvelia.themis.gui.view.dialog.ManageProjectsDialog;

import java.awt.event.ActionEvent;

import javax.swing.JOptionPane;

public class DeleteProjectAction extends AbstractExtendedAction implements
		ISubmitableListener {

	private static final long serialVersionUID = -6945388412294546044L;

	/**
	 * This field is initialised before the constructor body runs, so the application singleton
	 * must already provide the dialog when the action is built.
	 */
	private final ManageProjectsDialog dialog = Themis.getInstance()
			.getManageProjectsDialog();

	public DeleteProjectAction() {
		super(Messages.getString("DeleteProjectAction.Title"), Messages
				.getString("DeleteProjectAction.Tooltip"), IconLoader
				.createIcon("project_delete.png"));
		dialog.addSubmitableListener(this);
	}

	public void actionPerformed(final ActionEvent event) {
		final IProjectInfo info = dialog.getSelectedProjectInfo();
		// With no selection there is nothing to delete, so no confirmation is shown.
		if (info == null) {
			return;
		}

		// The message template is filled with the info object through String.format, so its string
		// form appears in the prompt. Closing the dialog counts as not confirming.
		final int option = JOptionPane.showConfirmDialog(dialog,
				String.format(Messages
						.getString("DeleteProjectAction.ShuldBeDeleted"), info),
				Messages.getString("DeleteProjectAction.deleteProject"),
				JOptionPane.YES_NO_OPTION);
		if (option == JOptionPane.YES_OPTION) {
			final ApplicationModel model = Themis.getInstance()
					.getApplicationModel();
			final IProject currentProject = model.getCurrentProject();

			// The open project is matched by comparing the selected id with the current project's
			// hashCode. On a match, the project is closed before deletion starts.
			if (currentProject != null && info.getId() == currentProject.hashCode()) {
				model.setCurrentProject(null);
			}

			// Das Löschen wird in einem eigenen Thread ausgeführt.
			new Thread(new Runnable() {
				public void run() {
					Themis.getInstance().getDatabase().loadProject(info
							.getId()).delete();
					// The row is removed only after delete() returns. If delete() throws, the
					// thread ends and the row stays.
					dialog.removeSelectedRow();
				}
			}).start();
		}
	}

	@Override
	public void stateChanged(final ISubmitable submitable) {
		setEnabled(dialog.isSubmitable());
	}
}
