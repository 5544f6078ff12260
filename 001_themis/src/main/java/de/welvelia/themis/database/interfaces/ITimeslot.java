/*
 * Declares a comparable timeslot at a day and hour with a penalty, its appointments and the
 * presets referring to it; only the penalty is editable.
 */
package de.welvelia.themis.database.interfaces;

import java.util.Collection;

public interface ITimeslot extends IDatamanagementObject, Comparable<ITimeslot> {

    void delete();

    void edit(final int penalty);

    Collection<? extends IAppointment> getAppointments();

    int getDay();

    int getHour();

    int getLastHourOfDay();

    int getPenalty();

    Collection<? extends ITimeslotDesiredPreset> getTimeslotDesiredPresets();

    Collection<? extends ITimeslotLockedPreset> getTimeslotLockedPresets();

    Collection<? extends ITimeslotForbiddenPreset> getTimeslotsForbiddenPresets();

    public int getTimeslotsPerDay();

}
