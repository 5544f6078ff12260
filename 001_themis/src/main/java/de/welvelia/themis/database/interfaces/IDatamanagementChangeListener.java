/*
 * Receives the changed data object as its one argument.
 */
package de.welvelia.themis.database.interfaces;

public interface IDatamanagementChangeListener {

    public void datamanagemetChanged(final IDatamanagementObject datamanagementObject);

}
