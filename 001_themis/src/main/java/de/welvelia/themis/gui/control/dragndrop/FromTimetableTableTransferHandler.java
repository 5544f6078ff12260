/*
 * Drag source for single elements shown in the timetable. createTransferable wraps the element's
 * appointment or preset, and importData forwards a drop to the inherited
 * ToTimetableTableTransferHandler. exportDone resets the feasibility overlay and the static
 * timetableTable shared with that parent, so each drag starts without stale overlays.
 */
package de.welvelia.themis.gui.control.dragndrop;

import de.welvelia.themis.gui.main.Themis;
import de.welvelia.themis.gui.model.FeasibilityEvaluationModel;
import de.welvelia.themis.gui.widget.table.timetable.TimetableElementPanel;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;

import javax.swing.JComponent;
import javax.swing.TransferHandler;

public class FromTimetableTableTransferHandler extends ToTimetableTableTransferHandler {
    
    private static final long serialVersionUID = 944935163074245078L;
    
    public FromTimetableTableTransferHandler(DataFlavor dataFlavor) {
        super(dataFlavor);
    }

    @Override
    public int getSourceActions(JComponent c) {
        // Elements can only be moved, not copied or linked.
        return MOVE;
    }
    
    @Override
    public boolean importData(TransferSupport support) {
        // Re-targets the drop to the ancestor three levels up, so the parent handler works on that
        // container and not on the element. The element must be nested at least that deep.
        return super.importData(new TransferSupport(support.getComponent().getParent().getParent().getParent(), support.getTransferable()));
    }

    @Override
    protected Transferable createTransferable(JComponent c) {
        TimetableElementPanel p = (TimetableElementPanel) c;
        TimetableTableTransferable t ;
        // Elementtyp: 0 Termin, 1 Wunsch, 2 Verbot, 3 Sperre
        switch (p.getType()) {
        case TimetableElementPanel.APPOINTMENT:
            // Only appointments use the flavor given to this handler; the preset cases below
            // always get the preplanning flavor.
            t = new TimetableTableTransferable(p.getAppointment(), dataFlavor);
            // Only appointment drags prepare the postprocessing table overlay.
            prepareTable(Themis.getInstance().getMainFrame().getPostprocessingPanel().getTable(), p.getAppointment() );
            break;
        case TimetableElementPanel.DESIRED:
            t = new TimetableTableTransferable(p.getDesired());
           
            break;
        case TimetableElementPanel.FORBIDDEN:
            t = new TimetableTableTransferable(p.getForbidden());
            break;
        case TimetableElementPanel.LOCKED:
            t = new TimetableTableTransferable(p.getLocekd());
            break;
        default:
            // An unknown element type yields null, so no drag starts.
            return null;

        }
        return t;
        
    }
    
    @Override
    protected void exportDone(JComponent source, Transferable data, int action) {
        // Runs for every finished drag, whether it was dropped or cancelled.
        super.exportDone(source, data, action);
        FeasibilityEvaluationModel feasibilityEvaluationModel = Themis.getInstance().getFeasibilityEvaluationModel();
        feasibilityEvaluationModel.setFeasabilityOverlay(null, null);
        
        if (ToTimetableTableTransferHandler.timetableTable != null) {
            ToTimetableTableTransferHandler.timetableTable.setTableOverlay(null);
            // Clearing the shared reference keeps a later drag from resetting an overlay on a
            // table it did not prepare.
            ToTimetableTableTransferHandler.timetableTable = null;
        }
        
    }
}
