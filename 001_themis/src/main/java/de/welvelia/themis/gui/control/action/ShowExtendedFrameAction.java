/*
 * Action that shows one frame shared by all instances of this class; the frame is created and
 * sized to 800 by 600 when the class is first loaded.
 */
package de.welvelia.themis.gui.control.action;

import de.welvelia.themis.gui.Messages;
import de.welvelia.themis.gui.util.IconLoader;
import de.welvelia.themis.gui.view.frame.ExtendedFrame;

import java.awt.event.ActionEvent;

/**
 * <p>
 * 
 * Action to create a frame and show it
 * </p>
 * 
 */

public class ShowExtendedFrameAction extends AbstractExtendedAction {

    /**
     * Static, so every instance shows the same frame; it is created at class loading, before any
     * constructor runs.
     */
    private static ExtendedFrame frame;

    static {
        frame = new ExtendedFrame();
        frame.setSize(800, 600);
    }

    private static final long serialVersionUID = 4875632087482005263L;

    public ShowExtendedFrameAction() {
        super(Messages.getString("CreateExtendedFrameAction.Title"), //$NON-NLS-1$
                Messages.getString("CreateExtendedFrameAction.Tooltip"), //$NON-NLS-1$
                IconLoader.createIcon("windowAdd.png")); //$NON-NLS-1$
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        frame.setVisible(true);
        // Centering after setVisible moves the frame back to the screen center on every trigger,
        // even if the user has moved it.
        frame.setLocationRelativeTo(null);
    }
}
