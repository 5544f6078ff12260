/*
 * Toolbar button that removes all pre-planning from the current project. When a project and a
 * timetable are selected, it deletes all desired, forbidden and locked presets of every timeslot.
 * It then clears the room assignment of each activity that appears in the current timetable,
 * inside one database transaction. Unlike the lock-all button it creates no new presets.
 */
package de.welvelia.themis.gui.view.dockable;

import bibliothek.gui.dock.common.action.CButton;

import de.welvelia.themis.database.interfaces.IActivity;
import de.welvelia.themis.database.interfaces.IAppointment;
import de.welvelia.themis.database.interfaces.IDay;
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

public class ResetAllPrePlaningsCAction extends CButton {

	public ResetAllPrePlaningsCAction() {
		super(Messages.getString("ResetAllPrePlaningsCAction.Title"), IconLoader.createIcon("preplaning_remove_preset.png")); //$NON-NLS-1$
	}

	@Override
	protected void action() {
		
		// Both a project and a timetable are required; otherwise the method returns before
		// beginTransaction.
		if(Themis.getInstance().getApplicationModel().getCurrentProject() == null || 
				Themis.getInstance().getApplicationModel().getCurrentTimetable() == null)
			return;

		Themis.getInstance().getDatabase().beginTransaction();
		
		// delete old pre saves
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

		// clear the rooms assigned to the activities
		final ITimetable timetable = Themis.getInstance().getApplicationModel()
				.getCurrentTimetable();
		for(IAppointment app : timetable.getAppointments()) {
			IActivity activity = app.getActivity();
			// Passes null as the room and empty sets for both room-set arguments while keeping the
			// other fields; activities with no appointment in this timetable keep their room.
			activity.edit(activity.getNumber(), activity.getFollowsTo(),
					activity.getResourcesNeeded(), activity.getResourcesForbidden(), null, new HashSet<>(), new HashSet<>(), activity.getTeachers());
		}
		
		// Closes the transaction opened before the deletions.
		Themis.getInstance().getDatabase().endTransaction();

	}
}
