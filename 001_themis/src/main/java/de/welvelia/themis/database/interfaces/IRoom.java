/*
 * Declares a room with a name, capacity, penalty, available timeslots and resources; edit takes
 * all of them in one call.
 */
package de.welvelia.themis.database.interfaces;

import java.util.Collection;
import java.util.Set;

public interface IRoom extends IDatamanagementObject {

    void delete();
    
    void edit(final String name, final int capacity, final int penalty,
            final Collection<? extends ITimeslot> timeslotsAvailable,
            final Collection<? extends IResource> resources);

    int getCapacity();

    String getName();

    int getPenalty();

    Set<? extends IResource> getResources();

    Set<? extends ITimeslot> getTimeslotsAvailable();
    
}
