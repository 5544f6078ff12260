/*
 * Toolbar button that turns the current timetable into hard presets. After checking that a project
 * and a timetable are selected, it deletes every desired, forbidden and locked preset on each
 * timeslot of each day of the current project. It then pins the activity of each appointment in
 * the timetable to the appointment's room. It also adds a locked preset for that appointment's
 * timeslot and activity, all between beginTransaction and endTransaction.
 */
package de.welvelia.themis.gui.view.dockable;

import bibliothek.gui.dock.common.action.CButton;

import de.welvelia.themis.database.interfaces.IActivity;
import de.welvelia.themis.database.interfaces.IAppointment;
import de.welvelia.themis.database.interfaces.IDay;
import de.welvelia.themis.database.interfaces.IRoom;
import de.welvelia.themis.database.interfaces.ITimeslot;
import de.welvelia.themis.database.interfaces.ITimeslotDesiredPreset;
import de.welvelia.themis.database.interfaces.ITimeslotForbiddenPreset;
import de.welvelia.themis.database.interfaces.ITimeslotLockedPreset;
import de.welvelia.themis.database.interfaces.ITimetable;
import de.welvelia.themis.gui.Messages;
import de.welvelia.themis.gui.main.Themis;
import de.welvelia.themis.gui.util.IconLoader;

import java.util.Collection;
import java.util.HashSet;

public class PlanEverythingHardCAction extends CButton {

	public PlanEverythingHardCAction() {
		super(Messages.getString("PlanEverythingHardCAction.Title"), IconLoader.createIcon("preplaning_lockall.png"));
	}

	@Override
	protected void action() {
		// Without a current project and timetable there is nothing to read, so the action returns
		// before opening a transaction.
		if(Themis.getInstance().getApplicationModel().getCurrentProject() == null || 
				Themis.getInstance().getApplicationModel().getCurrentTimetable() == null) 
			return;
			
		Themis.getInstance().getDatabase().beginTransaction();
		
		// Vorbuchungen loeschen
		final Collection<? extends IDay> days = Themis.getInstance()
				.getApplicationModel().getCurrentProject().getDays();
		for(IDay day : days) {
			for(ITimeslot timeslot : day.getTimeslots()) {
				
				for(ITimeslotDesiredPreset desired : timeslot.getTimeslotDesiredPresets()) {
					desired.delete();
				}
				for(ITimeslotForbiddenPreset forbidden : timeslot.getTimeslotsForbiddenPresets()) {
					forbidden.delete();
				}
				for(ITimeslotLockedPreset locked: timeslot.getTimeslotLockedPresets()) {
					locked.delete();
				}
			}
		}
		
		// Add new fixed ones
		final ITimetable timetable = Themis.getInstance().getApplicationModel()
				.getCurrentTimetable();
		for(IAppointment app : timetable.getAppointments()) {
			IRoom room = app.getRoom();
			ITimeslot timeslot = app.getTimeslot();
			IActivity activity = app.getActivity();
			// Keeps number, successor, resources and teachers, sets the appointment's room and
			// passes empty sets for both room-set arguments.
			activity.edit(activity.getNumber(), activity.getFollowsTo(),
					activity.getResourcesNeeded(), activity.getResourcesForbidden(), room, new HashSet<IRoom>(), new HashSet<IRoom>(), activity.getTeachers());
			// Example: an appointment in room A at some timeslot T yields activity room A plus a
			// locked preset binding the activity to T.
			Themis.getInstance().getDatabase().createTimeslotLockedPreset(timeslot, activity);
		}
		
		Themis.getInstance().getDatabase().endTransaction();
	}
}
