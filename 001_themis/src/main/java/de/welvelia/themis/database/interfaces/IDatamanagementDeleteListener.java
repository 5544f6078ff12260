/*
 * Receives the deleted data object as its one argument.
 */
package de.welvelia.themis.database.interfaces;

public interface IDatamanagementDeleteListener {
    
    public void datamanagemetDeleted(final IDatamanagementObject datamanagementObject);
    
}
