/*
 * Help button action that shows a fixed message, given at construction, in a plain message dialog.
 */
package de.welvelia.themis.gui.control.action;

import de.welvelia.themis.gui.Messages;
import de.welvelia.themis.gui.util.IconLoader;

import java.awt.event.ActionEvent;

import javax.swing.JOptionPane;

/**
 * <p>
 * 
 * Opens a dialog to show the help message
 * </p>
 * 
 */

public class ShowHelpMessageAction extends AbstractExtendedAction {

    private static final long serialVersionUID = 7305179219824403250L;

    private final String message;

    public ShowHelpMessageAction(String message) {
        // A null name leaves the action untitled, so buttons built from it show only the help
        // icon, with the help text as tooltip.
        super(null, Messages.getString("ShowHelpMessageAction.Help"), //$NON-NLS-1$
                IconLoader.createIcon("help.png")); //$NON-NLS-1$
        this.message = message;
    }

    public void actionPerformed(ActionEvent e) {
        // With a null parent, the dialog is centered on screen.
        JOptionPane.showMessageDialog(null, message);
    }
}
