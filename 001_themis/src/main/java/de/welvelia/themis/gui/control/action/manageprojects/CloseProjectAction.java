/*
 * Closes the open project by clearing the application model's current project, and stays enabled
 * only while a project is open.
 */
package de.welvelia.themis.gui.control.action.manageprojects;

import de.welvelia.themis.gui.Messages;
import de.welvelia.themis.gui.control.action.AbstractExtendedAction;
import de.welvelia.themis.gui.interfaces.IApplicationModelChangeListener;
import de.welvelia.themis.gui.main.Themis;
import de.welvelia.themis.gui.model.ApplicationModel;
import de.welvelia.themis.gui.util.IconLoader;

import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

import javax.swing.KeyStroke;

public class CloseProjectAction extends AbstractExtendedAction implements
		IApplicationModelChangeListener {

	private static final long serialVersionUID = -2156722552975941163L;

	public CloseProjectAction() {
		super(Messages.getString("CloseProjectAction.Title"), Messages
				.getString("CloseProjectAction.Tooltip"), IconLoader
				.createIcon("project_close.png"));
		// Registering here requires the application singleton and its model to exist before this
		// action is created. The enabled state is recomputed only when the model calls
		// applicationModelChanged.
		Themis.getInstance().getApplicationModel().addListener(this);
		putValue(ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_W,
				InputEvent.CTRL_MASK));
	}

	public void actionPerformed(final ActionEvent e) {
		// Passing null is how the project is closed; nothing is saved or confirmed here.
		Themis.getInstance().getApplicationModel().setCurrentProject(null);
	}

	public void applicationModelChanged(final ApplicationModel applicationModel) {
		setEnabled(applicationModel.getCurrentProject() != null);
	}

}
