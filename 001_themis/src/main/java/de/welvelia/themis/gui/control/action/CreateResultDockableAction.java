/*
 * Action with a localized title, tooltip and icon that asks the application's main frame to add a
 * result dockable each time it fires.
 */
package de.welvelia.themis.gui.control.action;

import de.welvelia.themis.gui.Messages;
import de.welvelia.themis.gui.main.Themis;
import de.welvelia.themis.gui.util.IconLoader;

import java.awt.event.ActionEvent;

/**
 * <p>
 * 
 * Action that creates a Dockable of Result.
 * </p>
 * 
 */

public class CreateResultDockableAction extends AbstractExtendedAction {

    private static final long serialVersionUID = -7959769810975282485L;

    public CreateResultDockableAction() {
        super(Messages.getString("CreateResultDockableAction.Title"), //$NON-NLS-1$
                Messages.getString("CreateResultDockableAction.Tooltip"), //$NON-NLS-1$
                IconLoader.createIcon("result_view_add.png")); //$NON-NLS-1$
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // No state is kept here, so repeated clicks send repeated creation requests to the main
        // frame.
        Themis.getInstance().getMainFrame().createResultDocable();
    }

}
