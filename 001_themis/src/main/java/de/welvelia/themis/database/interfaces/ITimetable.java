/*
 * Declares a named, numbered timetable holding appointments, with a lookup of the appointment for
 * a given activity.
 */
package de.welvelia.themis.database.interfaces;

import java.util.Collection;

public interface ITimetable extends IDatamanagementObject {

    void delete();

    void edit(String name);

    IAppointment getAppointment(IActivity activity);

    Collection<? extends IAppointment> getAppointments();

    String getName();

    int getNumber();

}
