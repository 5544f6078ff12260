/*
 * Declares what lectures, exercises and tutorials share: module, number, size, blocks, activities
 * and the number for the next activity.
 */
package de.welvelia.themis.database.interfaces;

import java.util.Collection;

public interface ICourse extends IDatamanagementObject {

    Collection<? extends IActivity> getActivities();

    Collection<? extends IBlock> getBlocks();

    public IModule getModule();
    
    int getNextActivityNumber();

    int getNumber();

    int getSize();
    
}
