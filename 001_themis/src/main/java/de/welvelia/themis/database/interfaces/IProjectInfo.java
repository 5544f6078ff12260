/*
 * Declares a project's listing entry: id, name, creation time and database UID and version; only
 * the name is settable.
 */
package de.welvelia.themis.database.interfaces;

import java.util.Date;

public interface IProjectInfo {

    Date getCreateionTime();

    long getDatabaseUID();

    long getDatabaseVersion();

    int getId();

    String getName();

    void setName(String name);

}
