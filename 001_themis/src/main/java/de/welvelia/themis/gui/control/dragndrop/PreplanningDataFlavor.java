/*
 * Drag-and-drop flavor for preplanning transfers of appointments and presets. It uses
 * IDatamanagementObject as its representation class, and all instances are equal to one another.
 */
package de.welvelia.themis.gui.control.dragndrop;

import de.welvelia.themis.database.interfaces.IDatamanagementObject;

import java.awt.datatransfer.DataFlavor;

public class PreplanningDataFlavor extends DataFlavor {
    
    public static final PreplanningDataFlavor PREPLANING_FLAVOR = new PreplanningDataFlavor();

    public PreplanningDataFlavor(){
        super(IDatamanagementObject.class, "Preplaning");
    }

    @Override
    public boolean equals(DataFlavor that) {        
       // Matches on the runtime type alone. Handlers therefore tell preplanning apart from
       // postprocessing by class, even though both share a representation class.
       return  (that instanceof PreplanningDataFlavor);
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
