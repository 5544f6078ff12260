/*
 * A TransferHandler that resets Swing drag and drop when export completion is reported during a
 * new drag gesture. When exportDone is called from within
 * TransferHandler$DragHandler.dragGestureRecognized, it clears the drag-in-progress flag of
 * SunDragSourceContextPeer and throws an IllegalStateException. Otherwise it defers to the default
 * exportDone.
 */
package de.welvelia.themis.gui.util;

import java.awt.datatransfer.Transferable;
import java.awt.dnd.InvalidDnDOperationException;

import javax.swing.JComponent;
import javax.swing.TransferHandler;

import sun.awt.dnd.SunDragSourceContextPeer;

public class RepairTransferHandler extends TransferHandler {
    private static final long serialVersionUID = 4393017372323196282L;

    @Override
    protected void exportDone(final JComponent source,
            final Transferable data,
            final int action) {

        // Inspects the current thread's call stack to tell whether exportDone runs during gesture
        // recognition rather than after a drop.
        final StackTraceElement[] stackTraceElements = Thread.currentThread()
                .getStackTrace();
        for (final StackTraceElement stackTraceElement : stackTraceElements) {
            if ("dragGestureRecognized".equals(stackTraceElement
                    .getMethodName())
                    && "javax.swing.TransferHandler$DragHandler"
                            .equals(stackTraceElement.getClassName())) {
                try {
                    // Clears the static flag so the next drag can start. The following
                    // IllegalStateException, whose message reports the reset, is not caught here
                    // and leaves exportDone, so super.exportDone is skipped on this path.
                    SunDragSourceContextPeer.setDragDropInProgress(false);
                    throw new IllegalStateException(
                            "Scheinbar ist im letzten Drag & Drop Vorgagn, Selbiger nicht beendet worden. Daraufhin wurde Drag und Drop Wieder zurückgesetzt und sollte nun wieder Funktioniren.");
                } catch (final InvalidDnDOperationException e) {
                }
            }
        }
        // The normal path uses the default export cleanup.
        super.exportDone(source, data, action);
    }
}
