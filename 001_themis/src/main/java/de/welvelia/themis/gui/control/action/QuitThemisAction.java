/*
 * Quit action bound to Ctrl+Q that hands shutdown to the application's main object.
 */
package de.welvelia.themis.gui.control.action;

import de.welvelia.themis.gui.Messages;
import de.welvelia.themis.gui.main.Themis;
import de.welvelia.themis.gui.util.IconLoader;

import java.awt.EventQueue;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

import javax.swing.KeyStroke;

/**
 * <p>
 * 
 * Closes Themis
 * </p>
 * 
 */

public class QuitThemisAction extends AbstractExtendedAction {

    private static final long serialVersionUID = -6520548225507377942L;

    /**
     * Captured when the action is constructed, so Themis.getInstance must already be usable at
     * that point.
     */
    Themis instance = Themis.getInstance();

    public QuitThemisAction() {
        super(Messages.getString("QuitThemisAction.Title"), Messages
                .getString("QuitThemisAction.Tooltip"), IconLoader
                .createIcon("quit.png")); //$NON-NLS-1$
        putValue(ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_Q,
                InputEvent.CTRL_MASK));
    }

    public void actionPerformed(ActionEvent e) {
        // Deferring with invokeLater lets the current event, such as the menu click, finish
        // dispatching before quit runs on the event dispatch thread.
        EventQueue.invokeLater(new Runnable() {
            public void run() {
                instance.quit();
            }
        });
    }
}
