/*
 * Declares a link from an activity to a desired timeslot, whose timeslot is editable.
 */
package de.welvelia.themis.database.interfaces;

public interface ITimeslotDesiredPreset extends IDatamanagementObject {

    void delete();
    
    void edit(final ITimeslot timeslot);
    
    IActivity getActivity();
    ITimeslot getTimeslot();
    
}
