/*
 * Action with a localized title, tooltip and icon that opens the algorithm options dialog.
 */
package de.welvelia.themis.gui.control.action;

import de.welvelia.themis.gui.Messages;
import de.welvelia.themis.gui.util.IconLoader;
import de.welvelia.themis.gui.view.dialog.algorithmDialog.AlgorithmOptionDialog;

import java.awt.event.ActionEvent;

import javax.swing.JDialog;

/**
 * <p>
 * 
 * Opens the option dialog
 * </p>
 * 
 */

public class OpenOptionsDialogAction extends AbstractExtendedAction {

    private static final long serialVersionUID = 6799705457891841955L;

    public OpenOptionsDialogAction() {
        super(Messages.getString("OpenOptionsDialogAction.Title"), //$NON-NLS-1$
                Messages.getString("OpenOptionsDialogAction.Tooltip"), //$NON-NLS-1$
                IconLoader.createIcon("options.png")); //$NON-NLS-1$
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // A new dialog is built each time the action fires, so this action carries no dialog state
        // from one opening to the next.
        JDialog d = new AlgorithmOptionDialog();
        d.setVisible(true);
    }
}
