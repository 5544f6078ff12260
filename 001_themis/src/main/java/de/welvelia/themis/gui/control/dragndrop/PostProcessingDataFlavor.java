/*
 * Drag-and-drop flavor for postprocessing transfers, carrying IDatamanagementObject as its
 * representation class. Every PostProcessingDataFlavor instance equals every other, so handlers
 * can compare against the shared POSTPRCESSING_FLAVOR.
 */
package de.welvelia.themis.gui.control.dragndrop;

import de.welvelia.themis.database.interfaces.IDatamanagementObject;

import java.awt.datatransfer.DataFlavor;

public class PostProcessingDataFlavor extends DataFlavor {
    
    public static final PostProcessingDataFlavor POSTPRCESSING_FLAVOR = new PostProcessingDataFlavor();

    public PostProcessingDataFlavor(){
        super(IDatamanagementObject.class, "Postprocessing");
    }

    @Override
    public boolean equals(DataFlavor that) {        
       // Matches on the runtime type alone, so the MIME type and the human-readable name play no
       // part in equality.
       return  (that instanceof PostProcessingDataFlavor);
    }

    @Override
    public boolean equals(Object o) {
       if (o instanceof DataFlavor)
           return equals((DataFlavor)o);
       return super.equals(o);
    }

    @Override
    public int hashCode() {
        return getClass().hashCode();
    }
}
