/*
 * Action that tells its submitable component to cancel, and enables or disables itself from the
 * component's cancelable state whenever that component reports a change.
 */
package de.welvelia.themis.gui.control.action;

import de.welvelia.themis.gui.Messages;
import de.welvelia.themis.gui.interfaces.ISubmitable;

import java.awt.event.ActionEvent;

import javax.swing.Icon;

/**
 * <p>
 * 
 * Action to cancel an operation on the submitable
 * </p>
 * 
 */

public class CancelAction extends AbstractSubmitableAction {

    private static final long serialVersionUID = 5388505778581920874L;

    public CancelAction(ISubmitable iSubmitable) {
        // The default label comes from the message bundle, so it follows the active locale.
        super(iSubmitable, Messages.getString("CancelAction.Cancel")); //$NON-NLS-1$
    }

    public CancelAction(ISubmitable iSubmitable, String text) {
        super(iSubmitable, text);
    }

    public CancelAction(ISubmitable iSubmitable, String string, Icon icon) {
        super(iSubmitable, string, icon);
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        iSubmitable.cancel();
    }

    @Override
    public void stateChanged(ISubmitable submitable) {
        // Queries the stored component rather than the one passed in, because the stored one is
        // the component this action was registered with.
        setEnabled(iSubmitable.isCancelable());
    }

}
