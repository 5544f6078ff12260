/*
 * Action with a localized title, tooltip and icon that makes the application's project management
 * dialog visible. It can also be triggered with Ctrl+P.
 */
package de.welvelia.themis.gui.control.action;

import de.welvelia.themis.gui.Messages;
import de.welvelia.themis.gui.main.Themis;
import de.welvelia.themis.gui.util.IconLoader;

import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

import javax.swing.KeyStroke;

/**
 * <p>
 * 
 * Action to open the Dialog to Manage the projects
 * </p>
 * 
 */

public class OpenManageProjectsAction extends AbstractExtendedAction {

    private static final long serialVersionUID = 1401096155991050198L;

    public OpenManageProjectsAction() {
        super(Messages.getString("OpenManageProjectsAction.Title"), //$NON-NLS-1$
                Messages.getString("OpenManageProjectsAction.Tooltip"), //$NON-NLS-1$
                IconLoader.createIcon("project_manage.png")); //$NON-NLS-1$
        // Binds Ctrl+P; menu items built from this action display the shortcut next to their
        // title.
        putValue(ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_P,
                InputEvent.CTRL_MASK));
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // Unlike the options action, no dialog is built here; the application object supplies the
        // dialog to show.
        Themis.getInstance().getManageProjectsDialog().setVisible(true);
    }

}
