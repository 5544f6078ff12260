/*
 * Lets activities be dragged out of the activity tree and lets timetable items be dropped back
 * onto it for deletion. createTransferable wraps the first selected activity and prepares the
 * postprocessing table before the drag starts. canImport and importData accept appointments in the
 * postprocessing flavor, and appointments or presets in the preplanning flavor, and delete the
 * dropped object. The constructor hands the postprocessing flavor to the inherited timetable
 * handlers. exportDone is inherited and clears the overlays once the drag ends.
 */
package de.welvelia.themis.gui.control.dragndrop;

import de.welvelia.themis.database.interfaces.IActivity;
import de.welvelia.themis.database.interfaces.IAppointment;
import de.welvelia.themis.database.interfaces.ITimeslotDesiredPreset;
import de.welvelia.themis.database.interfaces.ITimeslotForbiddenPreset;
import de.welvelia.themis.database.interfaces.ITimeslotLockedPreset;
import de.welvelia.themis.gui.main.Themis;
import de.welvelia.themis.gui.widget.tree.ActivityNode;
import de.welvelia.themis.gui.widget.tree.ActivityTree;

import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;
import java.util.LinkedList;

import javax.swing.JComponent;
import javax.swing.JTree;
import javax.swing.TransferHandler;
import javax.swing.tree.TreePath;

public class FromActivityPanelTransferHandler extends
        FromTimetableTableTransferHandler {

    private static final long serialVersionUID = 815111499068448615L;

    public FromActivityPanelTransferHandler() {
        super(PostProcessingDataFlavor.POSTPRCESSING_FLAVOR);
    }

    @Override
    public boolean canImport(TransferSupport support) {
        // Because && binds tighter than ||, a postprocessing transfer is accepted only on a drop.
        // A preplanning transfer is accepted whenever the source offers MOVE, whether or not this
        // is a drop.
        if (support.isDrop()
                && support
                        .isDataFlavorSupported(PostProcessingDataFlavor.POSTPRCESSING_FLAVOR)

                || (support
                        .isDataFlavorSupported(PreplanningDataFlavor.PREPLANING_FLAVOR) && (support
                        .getSourceDropActions() & MOVE) == MOVE))
            return true;
        return false;
    }

    @Override
    public int getSourceActions(JComponent c) {
        // This widens the parent's MOVE-only setting, so a drag from the tree may offer copy, move
        // or link.
        return COPY | MOVE | LINK;
    }

    @Override
    public boolean importData(TransferSupport support) {
        try {
            // Preplanning is checked first, so a transfer that offers both flavors is handled as
            // preplanning. Each known type is deleted. Any other object returns false without any
            // change.
            if (support
                    .isDataFlavorSupported(PreplanningDataFlavor.PREPLANING_FLAVOR)) {
                Object obj = support.getTransferable().getTransferData(
                        PreplanningDataFlavor.PREPLANING_FLAVOR);
                if (obj instanceof IAppointment) {
                    IAppointment app = (IAppointment) obj;
                    app.delete();
                } else if (obj instanceof ITimeslotLockedPreset) {
                	ITimeslotLockedPreset app = (ITimeslotLockedPreset) obj;
                    app.delete();
                } else if (obj instanceof ITimeslotDesiredPreset) {
                	ITimeslotDesiredPreset app = (ITimeslotDesiredPreset) obj;
                    app.delete();
                } else if (obj instanceof ITimeslotForbiddenPreset) {
                	ITimeslotForbiddenPreset app = (ITimeslotForbiddenPreset) obj;
                    app.delete();
                }else {
                    return false;
                }
                return true;
            } else if (support
                    .isDataFlavorSupported(PostProcessingDataFlavor.POSTPRCESSING_FLAVOR)) {
                Object obj = support.getTransferable().getTransferData(
                        PostProcessingDataFlavor.POSTPRCESSING_FLAVOR);
                 // Only appointments can be removed in the postprocessing flavor.
                 if (obj instanceof IAppointment) {
                    IAppointment app = (IAppointment) obj;
                    app.delete();
                } else {
                    return false;
                }
                return true;
            } else
                return false;
        } catch (UnsupportedFlavorException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }catch(Throwable e){
            e.printStackTrace();
        }
        return false;
    }
    @Override
    protected Transferable createTransferable(JComponent c) {
       // Returning null cancels the drag, which also happens when nothing is selected or no
       // activity node is selected.
       if (!(c instanceof JTree))
            return null;
        LinkedList<IActivity> list = new LinkedList<IActivity>();
        ActivityTree tree = (ActivityTree) c;
        if (tree.getSelectionPaths() == null)
            return null;
        // Selected nodes that are not ActivityNode are skipped, and only the first activity found
        // is transferred. For example, selecting two activities and one folder node drags just the
        // first activity.
        for (TreePath path : tree.getSelectionPaths()) {
            Object obj = path.getLastPathComponent();
            if (obj instanceof ActivityNode) {
                ActivityNode actNode = (ActivityNode) obj;
                list.add(actNode.getActivty());
            }
        }
        if (list.size() == 0)
            return null;
        // Prepares the overlay of the postprocessing table for this activity before the
        // transferable exists; exportDone clears it again.
        prepareTable(Themis.getInstance().getMainFrame().getPostprocessingPanel().getTable(), list.get(0));
        // This constructor fixes ACTIVITY_FLAVOR, not the postprocessing flavor given to the
        // parent.
        return new TimetableTableTransferable(list.get(0));
    }
    
}
