/*
 * Declares one schedulable activity: its course, its number, the activity it follows and its
 * teachers. It also exposes the rooms, resources and timeslots that are locked, desired or
 * forbidden for it, plus the timeslot presets that refer to it. delete removes it, and a single
 * edit call takes all the room, resource and teacher relations at once.
 */
package de.welvelia.themis.database.interfaces;

import java.util.Collection;
import java.util.Set;

public interface IActivity extends IDatamanagementObject {

    void delete();

    /**
     * followsTo is an int here while getFollowsTo returns an IActivity; resrouces1, rooms1 and
     * locked stand as named, and no timeslot arguments are taken.
     */
    void edit(final int followsTo, final IActivity activity, final Collection<? extends IResource> resources,
            final Collection<? extends IResource> resrouces1, final IRoom locked, final Collection<? extends IRoom> rooms,
            final Collection<? extends IRoom> rooms1, final Collection<? extends ITeacher> teachers);

    ICourse getCourse();

    IActivity getFollowsTo();

    int getNumber();

    Collection<? extends IResource> getResourcesForbidden();

    Collection<? extends IResource> getResourcesNeeded();

    IRoom getRoomLocked();

    Collection<? extends IRoom> getRoomsDesired();

    Set<? extends IRoom> getRoomsForbidden();

    Set<? extends ITeacher> getTeachers();

    ITimeslot getTimeslotLocked();

    Collection<? extends ITimeslot> getTimeslotsDesired();

    Collection<? extends ITimeslotDesiredPreset> getTimeslotsDesiredPreset();

    Set<? extends ITimeslot> getTimeslotsForbidden();

    Collection<? extends ITimeslotForbiddenPreset> getTimeslotsForbiddenPreset();

    ITimeslotLockedPreset getTimeslotsLockedPreset();

}
