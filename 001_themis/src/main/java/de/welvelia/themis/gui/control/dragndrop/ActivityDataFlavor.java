/*
 * Drag-and-drop flavor for activities. It carries IDatamanagementObject as its representation
 * class, and any two instances of this type compare equal, so the shared ACTIVITY_FLAVOR matches
 * each new ActivityDataFlavor.
 */
package de.welvelia.themis.gui.control.dragndrop;

import de.welvelia.themis.database.interfaces.IDatamanagementObject;

import java.awt.datatransfer.DataFlavor;

public class ActivityDataFlavor extends DataFlavor {
    
    public static final ActivityDataFlavor ACTIVITY_FLAVOR = new ActivityDataFlavor();

    public ActivityDataFlavor(){
        super(IDatamanagementObject.class, "Activity");
    }

    @Override
    public boolean equals(DataFlavor that) {        
       // Equality depends only on the runtime type and ignores the MIME type. A flavor of another
       // class never matches, even when it has the same representation class.
       return  (that instanceof ActivityDataFlavor);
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
