/*
 * Turns a left-button press into a MOVE drag through the transfer handler of the pressed
 * component, deferring the start to a later event-queue task.
 */
package de.welvelia.themis.gui.control.dragndrop;

import java.awt.EventQueue;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JComponent;
import javax.swing.TransferHandler;

/**
 * Startet das Drag asynchron und wiederholt den Start bei
 * Laufzeitfehlern mehrmals, bevor der Fehler weitergegeben wird.
 *
 */
public class TimetableTableDragStartMouseListener extends MouseAdapter {

    @Override
    public void mousePressed(final MouseEvent e) {
        // Presses of other buttons are ignored.
        if (e.getButton() == MouseEvent.BUTTON1) {
            // The drag starts only after the current press event has been processed.
            EventQueue.invokeLater(new Runnable() {

                public void run() {
                    int i = 0;
                    while (true) {
                        try {
                            i++;
                            // The source must be a JComponent. A missing transfer handler raises a
                            // RuntimeException here, which is retried like any other.
                            JComponent jc = (JComponent) e.getSource();
                            TransferHandler th = jc.getTransferHandler();
                            th.exportAsDrag(jc, e, TransferHandler.MOVE);
                            break;
                        } catch (RuntimeException e1) {
                            // i counts attempts, so up to six tries are made. For example, the
                            // sixth failure (i = 6) is rethrown on the event thread.
                            if (i > 5)
                                throw e1;
                        }
                    }

                }

            });
        }
    }
}
