/*
 * Carries one database object for drag and drop, under a single flavor fixed at construction.
 * Activities get ACTIVITY_FLAVOR. Appointments get a caller-chosen postprocessing or preplanning
 * flavor. Desired, forbidden and locked presets get the preplanning flavor.
 */
package de.welvelia.themis.gui.control.dragndrop;

import de.welvelia.themis.database.interfaces.IActivity;
import de.welvelia.themis.database.interfaces.IAppointment;
import de.welvelia.themis.database.interfaces.ITimeslotDesiredPreset;
import de.welvelia.themis.database.interfaces.ITimeslotForbiddenPreset;
import de.welvelia.themis.database.interfaces.ITimeslotLockedPreset;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;

public class TimetableTableTransferable implements Transferable {
    private IActivity activity;
    private ITimeslotForbiddenPreset iTimeslotForbiddenPreset;
    private ITimeslotDesiredPreset iTimeslotDesiredPreset;
    private ITimeslotLockedPreset iTimeslotLockedPreset;
    private IAppointment iAppointment;
    /**
     * Exactly one flavor per transfer; it is the only one that getTransferDataFlavors and
     * isDataFlavorSupported report.
     */
    private final DataFlavor flavor;
    
    
    public TimetableTableTransferable(IActivity activity) {
        flavor = ActivityDataFlavor.ACTIVITY_FLAVOR;
        this.activity = activity;
    }

    public TimetableTableTransferable(IAppointment appointment, DataFlavor flavor) {
        // Any other flavor would make the appointment unreadable by the drop handlers, which look
        // only for these two.
        if (!(flavor instanceof PostProcessingDataFlavor) &&
                !(flavor instanceof PreplanningDataFlavor))
            throw new IllegalArgumentException("flavor muss Postprocessing oder Preplaning sein.");
        this.flavor = flavor;
        this.iAppointment = appointment;
    }

    
    public TimetableTableTransferable(ITimeslotDesiredPreset desired) {
        flavor = PreplanningDataFlavor.PREPLANING_FLAVOR;
        this.iTimeslotDesiredPreset = desired;
    }

    public TimetableTableTransferable(ITimeslotForbiddenPreset forbidden) {
        flavor = PreplanningDataFlavor.PREPLANING_FLAVOR;
        this.iTimeslotForbiddenPreset = forbidden;
    }

    public TimetableTableTransferable(ITimeslotLockedPreset locekd) {
        flavor = PreplanningDataFlavor.PREPLANING_FLAVOR;
        this.iTimeslotLockedPreset = locekd;
    }

    public Object getTransferData(DataFlavor flavor)  {
        // The check uses the flavor classes' type-based equals, so any instance of the same flavor
        // class passes. Other flavors raise IllegalArgumentException.
        if (!flavor.equals(this.flavor)) {
            throw new IllegalArgumentException("Unsuported Flavor");
        }
        // Returns the first non-null field in a fixed order. A transferable built with a null
        // object ends in the IllegalStateException below.
        if (iAppointment != null)
            return iAppointment;
        else if (activity != null)
            return activity;
        else if (iTimeslotDesiredPreset != null)
            return iTimeslotDesiredPreset;
        else if (iTimeslotForbiddenPreset != null)
            return iTimeslotForbiddenPreset;
        else if (iTimeslotLockedPreset != null)
            return iTimeslotLockedPreset;
        else
            throw new IllegalStateException("Ein Atribut muss gesetzt sein in Transfable");
    }

    public DataFlavor[] getTransferDataFlavors() {

        return new DataFlavor[] { flavor };
    }


    public boolean isDataFlavorSupported(DataFlavor flavor) {
        return flavor.equals(this.flavor);
    }

 
}
