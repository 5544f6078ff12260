/*
 * Declares deletable optional CSC preferences bound to one module, editable in capacity and both
 * block size limits.
 */
package de.welvelia.themis.database.interfaces;

public interface IOptionalCSCPreferences extends IDatamanagementObject, ICSCPreferences {

    void delete();
    
    void edit(int capacity, int blockSizeMin, final int blockSizeMax);
    
    IModule getModule();
    
}
