/*
 * Declares a teacher with a name, daily and weekly limits, a sequenced-days flag and forbidden and
 * undesired timeslots. edit sets these in one call, and the number of activities is read only.
 */
package de.welvelia.themis.database.interfaces;

import java.util.Collection;
import java.util.Set;

public interface ITeacher extends IDatamanagementObject {

    void delete();
    
    void edit(final String name, final int maxActivitiesPerDay,
            final int maxDaysPerWeek, final boolean daysSequenced,
            final Collection<? extends ITimeslot> timeslotForbidden,
            final Collection<? extends ITimeslot> timeslotsUndesired);

    boolean getDaysSequenced();

    int getMaxActivitiesPerDay();

    int getMaxDaysPerWeek();

    String getName();

    int getNumberOfActivities();

    Set<? extends ITimeslot> getTimeslotsForbidden();

    Collection<? extends ITimeslot> getTimeslotsUndesired();

}
