/*
 * Declares a comparable day with a number, its last hour and a sorted set of its timeslots.
 */
package de.welvelia.themis.database.interfaces;

import java.util.SortedSet;

public interface IDay extends IDatamanagementObject, Comparable<IDay> {
    
    int getDay();

    int getLastHourOfDay();

    SortedSet<? extends ITimeslot> getTimeslots();
    
}
