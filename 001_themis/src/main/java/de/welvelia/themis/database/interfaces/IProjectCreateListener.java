/*
 * Receives the info record of a newly created project; registered through IDatabase.
 */
package de.welvelia.themis.database.interfaces;

public interface IProjectCreateListener {
    
    public void projectCreated(final IProjectInfo projectInfo);

}
