/*
 * Declares a named resource that can be renamed or deleted.
 */
package de.welvelia.themis.database.interfaces;

public interface IResource extends IDatamanagementObject {

    void delete();

    void edit(String name);

    String getName();

}
