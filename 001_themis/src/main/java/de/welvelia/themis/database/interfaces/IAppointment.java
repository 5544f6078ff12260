/*
 * Declares an activity placed in one room at one timeslot; edit takes the new room and timeslot
 * together.
 */
package de.welvelia.themis.database.interfaces;

public interface IAppointment extends IDatamanagementObject {
    
    public void delete();
    public void edit(final IRoom room, final ITimeslot timeslot);
    public IActivity getActivity();
    public IRoom getRoom();
    public ITimeslot getTimeslot();
    
}
