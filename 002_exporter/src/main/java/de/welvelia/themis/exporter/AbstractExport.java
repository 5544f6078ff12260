/*
 * Base for the exporters. Each subclass decides in canBeUsed whether its export applies to the
 * current project, timetable and table, then writes the file in export. The shared helpers turn
 * one appointment into the text pieces the exporters join into a field: the activity label, the
 * teacher text and the room text, plus the clock range of a numbered hour.
 */
package de.welvelia.themis.exporter;

import de.welvelia.themis.database.interfaces.IAppointment;
import de.welvelia.themis.database.interfaces.IExercise;
import de.welvelia.themis.database.interfaces.ILecture;
import de.welvelia.themis.database.interfaces.IProject;
import de.welvelia.themis.database.interfaces.ITimetable;
import de.welvelia.themis.database.interfaces.ITutorial;
import de.welvelia.themis.gui.Messages;
import de.welvelia.themis.gui.view.dialog.plugin.IExport;
import de.welvelia.themis.gui.widget.table.timetable.TimetableTable;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;

public abstract class AbstractExport implements IExport {

    /**
     * 
     * 
     * @param currentProject
     * @param currentTimetable
     * @param selectedTimetable
     * @return
     *         true if the selectedTimetable an object where this
     *         data can be used
     */
    public abstract boolean canBeUsed(final IProject currentProject, final ITimetable currentTimetable,
                    final TimetableTable selectedTimetable);

    /**
     * The subclasses build the whole text in memory and write it with one FileWriter, except
     * ExportReservation, which writes course by course as it goes.
     */
    public abstract void export(
                    final IProject currentProject,
                    final ITimetable currentTimetable,
                    final TimetableTable selectedTimetable,
                    final File selectedFile) throws IOException;

    /**
     * Hilfsmethode um eine Leiste beschreibung zu erzeugen.
     * @param appointment
     * @return
     */
    protected String generateAktivityName(final IAppointment appointment) {
        // The course type picks the label. A lecture gives only the module name. An exercise or
        // tutorial appends the localized group word and the course number, e.g. module name, group
        // text and 2. Any other course type ends in IllegalStateException, so callers may only
        // pass appointments of these three kinds.
        if (appointment.getActivity().getCourse() instanceof ILecture) {
            return appointment.getActivity().getCourse().getModule().getName();
        } else if (appointment.getActivity().getCourse() instanceof IExercise) {
            return appointment.getActivity().getCourse().getModule().getName() + Messages.getString("ExportCSC.ExerciseGroup") + "" + appointment.getActivity().getCourse().getNumber();
        } else if (appointment.getActivity().getCourse() instanceof ITutorial) {
            return appointment.getActivity().getCourse().getModule().getName() + Messages.getString("ExportCSC.TutorialGroup") + appointment.getActivity().getCourse().getNumber();
        }
        throw new IllegalStateException("Curse muss Lecture, Exercise oder Tutorial sein");
    }

    /**
     * Hilfmittel um den String der für Raum zu erzeugen.
     * @param appointment
     * @return
     */
    protected String generateRoomString(final IAppointment appointment) {
        String roomString;
        // A set room becomes " [room]" with a leading space, so it can follow the name directly.
        // Without a room the localized no-room text is used instead.
        if (appointment.getRoom() != null) {
            roomString = " [" + appointment.getRoom() + "]";
        } else {
            roomString = Messages.getString("ExportCSC.NoRoom");
        }
        return roomString;
    }

    /**
     * Hilfsmittel um den String für Dozent zu erzeugen.
     * @param appointment
     * @return
     */
    protected String generateTeacherString(final IAppointment appointment) {
        String teacherString;
        // There are three cases. No teacher gives the localized text. Several teachers give the
        // Arrays.toString form, which is already bracketed and comma-separated. One teacher is
        // wrapped in brackets by hand, so both bracketed cases look alike.
        if (appointment.getActivity().getTeachers().isEmpty()) {
            teacherString = Messages.getString("ExportCSC.NoTeacher");
        } else if (appointment.getActivity().getTeachers().size() > 1) {
            teacherString = " " + Arrays.toString(appointment.getActivity().getTeachers().toArray());
        } else {
            teacherString = " [" + appointment.getActivity().getTeachers().iterator().next().toString() + "]";
        }
        return teacherString;
    }

    /**
     * Maps a 1-based hour number to its clock range: hour 1 gives 08:00-09:30, hour 6 gives
     * 17:30-19:00, and hour 7 or above gives "-". The argument must be at least 1, since it is
     * used as an index minus one.
     */
    protected String getHour(final int hour) {
        String[] array = { "08:00-09:30", "09:45-11:15", "11:30-13:00", "14:00-15:30", "15:45-17:15", "17:30-19:00" };
        if (hour - 1 < array.length) {
            return array[hour - 1];
        }
        return "-";

    }
}
