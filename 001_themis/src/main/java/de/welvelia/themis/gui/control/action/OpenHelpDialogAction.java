/*
 * Help action with a localized title, tooltip and help icon, which can also be triggered with the
 * F1 key.
 */
package de.welvelia.themis.gui.control.action;

import de.welvelia.themis.gui.Messages;
import de.welvelia.themis.algorithm.exception.NotImplementedException;
import de.welvelia.themis.gui.util.IconLoader;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.KeyStroke;

/**
 * <p>
 * 
 * Action to open the help (not implemented)
 * </p>
 * 
 */

public class OpenHelpDialogAction extends AbstractExtendedAction {

    private static final long serialVersionUID = -7959769810975282485L;

    public OpenHelpDialogAction() {
        super(Messages.getString("OpenHelpDialogAction.Title"),
                Messages.getString("OpenHelpDialogAction.Tooltip"),
                IconLoader.createIcon("help.png")); //$NON-NLS-1$
        // A modifier value of 0 binds plain F1, with no Ctrl, Shift or Alt held.
        putValue(ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_F1, 0));
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        throw new NotImplementedException();
    }

}
