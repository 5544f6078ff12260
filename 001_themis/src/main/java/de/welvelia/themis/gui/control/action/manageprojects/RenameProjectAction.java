/*
 * Renames the project selected in the manage-projects dialog after validating the new name, writes
 * it to the database and updates the shown project info. Like the delete action, it fetches the
 * dialog on creation and sets its enabled state from the dialog's submitable state.
 */
package de.welvelia.themis.gui.control.action.manageprojects;

import de.welvelia.themis.database.interfaces.IDatabase;
import de.welvelia.themis.database.interfaces.IProjectInfo;
import de.welvelia.themis.gui.Messages;
import de.welvelia.themis.gui.control.action.AbstractExtendedAction;
import de.welvelia.themis.gui.interfaces.ISubmitable;
import de.welvelia.themis.gui.interfaces.ISubmitableListener;
import de.welvelia.themis.gui.main.Themis;
import de.welvelia.themis.gui.util.IconLoader;
import de.welvelia.themis.gui.view.dialog.ManageProjectsDialog;

import java.awt.event.ActionEvent;
import java.util.List;

import javax.swing.JOptionPane;

public class RenameProjectAction extends AbstractExtendedAction implements
		ISubmitableListener {

	private static final long serialVersionUID = 4465807729241012895L;

	private final ManageProjectsDialog dialog = Themis.getInstance()
			.getManageProjectsDialog();

	public RenameProjectAction() {
		super(Messages.getString("RenameProjectAction.Title"), Messages
				.getString("RenameProjectAction.Tooltip"), IconLoader
				.createIcon("project_rename.png"));
		dialog.addSubmitableListener(this);
	}

	public void actionPerformed(final ActionEvent event) {
		final IProjectInfo info = dialog.getSelectedProjectInfo();
		if (info == null) {
			return;
		}
		// No parent component is given, so the prompt is not tied to the manage-projects dialog.
		// The info object supplies the initial value, shown as its string form.
		final String name = JOptionPane.showInputDialog(Messages
				.getString("RenameProjectAction.ProjectName"), info);
		final String oldName = info.getName();

		// Cancel or an unchanged name ends silently. The equality check is case-sensitive, so
		// changing "plan" to "Plan" continues on.
		if (name == null || name.equals(oldName)) {
			return;
		}

		if ("".equals(name.trim())) {
			JOptionPane.showMessageDialog(dialog, Messages
					.getString("RenameProjectAction.NonWhiteSpace"));
			return;
		}

		final IDatabase db = Themis.getInstance().getDatabase();
		final List<? extends IProjectInfo> projectInfos = db.getProjectInfos();
		// Matches on the project's own id are skipped. A case-only rename such as "plan" to "Plan"
		// is therefore allowed, while a name equal to another project's, ignoring case, is
		// refused.
		for (final IProjectInfo iProjectInfo : projectInfos) {
			if (name.equalsIgnoreCase(iProjectInfo.getName())
					&& info.getId() != iProjectInfo.getId()) {
				JOptionPane.showMessageDialog(dialog, Messages
						.getString("RenameProjectAction.AllredyExist"));
				return;
			}
		}

		// The database is updated first, then the cached info, so if edit throws the info keeps
		// its old name. invalidate then marks the dialog's layout as needing validation.
		Themis.getInstance().getDatabase().loadProject(info.getId()).edit(name);
		info.setName(name);
		dialog.invalidate();
	}

	public void stateChanged(final ISubmitable submitable) {
		setEnabled(dialog.isSubmitable());
	}

}
