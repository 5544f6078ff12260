/*
 * Writes one week grid per CSC of the project, with a blank line after each, in the same layout as
 * the block plan: the CSC name, a header of the shown day names and one line per hour. A field
 * lists each appointment of the current timetable in that timeslot whose course shares at least
 * one block with the CSC's mandatory or optional preferences. Days and hours come from the project
 * and the global timeslot properties model.
 */
package de.welvelia.themis.exporter;

import de.welvelia.themis.database.interfaces.IAppointment;
import de.welvelia.themis.database.interfaces.IBlock;
import de.welvelia.themis.database.interfaces.ICSC;
import de.welvelia.themis.database.interfaces.IDay;
import de.welvelia.themis.database.interfaces.IOptionalCSCPreferences;
import de.welvelia.themis.database.interfaces.IProject;
import de.welvelia.themis.database.interfaces.ITimeslot;
import de.welvelia.themis.database.interfaces.ITimetable;
import de.welvelia.themis.gui.Messages;
import de.welvelia.themis.gui.main.Themis;
import de.welvelia.themis.gui.util.SortedList;
import de.welvelia.themis.gui.widget.table.timetable.TimetableTable;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Collection;
import java.util.HashSet;

public class ExportCSC extends AbstractExport {

    private static final long serialVersionUID = -5454559820402012012L;

    @Override
    public boolean canBeUsed(final IProject currentProject, final ITimetable currentTimetable,
                    final TimetableTable selectedTimetable) {
        // Only the project is checked; the selected table is never read here.
        if (currentProject != null) {
            return true;
        }
        return false;
    }

    @Override
    public void export(final IProject currentProject, final ITimetable currentTimetable,
                    final TimetableTable selectedTimetable,
                    final File selectedFile) throws IOException {
        StringBuilder output = new StringBuilder();
        // CSCs are ordered by SortedList without a comparator, unlike the description-based order
        // of the block plan.
        Collection<ICSC> cscs = new SortedList<ICSC>(currentProject.getCSC());
        for (ICSC c : cscs) {
            output.append(createCSCPlan(c, currentTimetable, currentProject));
            output.append("\n\n");
        }

        FileWriter fw = new FileWriter(selectedFile);
        fw.write(output.toString());
        fw.close();
    }

    public String getName() {
        return Messages.getString("ExportCSC.Title");
    }

    private String createCSCPlan(final ICSC csc, final ITimetable timetable, final IProject project) {
        IDay[] days = project.getDays().toArray(new IDay[0]);
        // 1-based first day converted to a 0-based index into days.
        final int firstDay = Themis.getInstance().getTimeslotPropertiesModel().getFirstDay() - 1;
        final int dayCount = Themis.getInstance().getTimeslotPropertiesModel().getNumberOfDays();
        final int lastday = firstDay + dayCount;
        StringBuilder output = new StringBuilder();
        // The CSC name stands on its own line above the day header.
        output.append(csc.getName() + "\n");
        output.append(Messages.getString("ExportCSC.Houre|Time"));
        for (int i = firstDay; i < lastday; i++) {
            // getDayName counts the shown days from 1, so the first shown day is 1.
            output.append("|" + Themis.getInstance().getTimeslotPropertiesModel().getDayName(i - firstDay + 1));
        }

        output.append("\n");

        // Index relativ zum ersten angezeigten Tag
        ITimeslot[][] hourTimeline = new ITimeslot[(lastday - firstDay)][];
        // Iteriere über die stunden im tag
        int maxHour = Themis.getInstance().getTimeslotPropertiesModel().getMaxHourOfTimeslot();
        // One line per hour from 1 to maxHour, each starting with the hour number and the clock
        // range from getHour.
        for (int hour = 0; hour < maxHour; hour++) {
            output.append(hour + 1 + "|");
            output.append(getHour(hour + 1) + "|");
            // iterate über die tage in der woche
            for (int day = firstDay; day < lastday; day++) {
                // konvertiere von timelodts array in timeslots
                if (hourTimeline[day - firstDay] == null) {
                    // The project's days are in week order; the shown days may wrap past Sunday.
                    // Each timeslot goes to the row of its hour.
                    hourTimeline[day - firstDay] = new ITimeslot[maxHour];
                    // The same modulo wrap as in the block plan maps each shown day to a project
                    // day.
                    for (ITimeslot timeslot : days[day % days.length].getTimeslots()) {
                        // Slots above maxHour are dropped; a slot of hour h fills row h-1.
                        if (timeslot.getHour() <= maxHour) {
                            hourTimeline[day - firstDay][timeslot.getHour() - 1] = timeslot;
                        }
                    }
                }

                // An hour without a timeslot gives an empty field.
                if (hourTimeline[day - firstDay][hour] != null) {
                    String cellOutput = getStringForCell(
                                    hourTimeline[day - firstDay][hour], csc, timetable);
                    output.append(cellOutput);
                }
                // A pipe goes only between days, never after the last one.
                if (day < lastday - 1) {
                    output.append("|");
                }

            }

            output.append("\n");
        }
        return output.toString();
    }

    /**
     * Diese hilfs methode erzeugt den typ prarsbares HTML um die
     * aktivitäten richtig darzustellen
     * 
     * @param timeslot
     * @return
     */
    private String getStringForCell(final ITimeslot timeslot, final ICSC csc, final ITimetable timetable) {
        StringBuilder celloutput = new StringBuilder();
        // iteriere über die Einträge
        for (IAppointment appointment : timeslot.getAppointments()) {
            // Only appointments of the given timetable count, even when other appointments share
            // the timeslot.
            if (timetable.getAppointments().contains(appointment)) {

                // Blöcke der CSC, die auch zum Kurs des Termins gehören
                Collection<IBlock> bSet = new HashSet<IBlock>();
                appointment.getActivity().getCourse().getBlocks();
                // The CSC's blocks are those of its mandatory preference plus those of every
                // optional preference; the set keeps each block once.
                bSet.addAll(csc.getMandatoryCSCPreferences().getBlocks());
                for (IOptionalCSCPreferences optcsc : csc.getOptionalCSCPreferences()) {
                    bSet.addAll(optcsc.getBlocks());
                }
                // retainAll keeps only the blocks also found on the appointment's course, so a
                // non-empty set means the course is taken in one of this CSC's blocks. E.g. CSC
                // blocks {B1, B2} and course blocks {B2, B3} leave {B2}, and the appointment is
                // printed.
                bSet.retainAll(appointment.getActivity().getCourse().getBlocks());
                if (!bSet.isEmpty()) {

                    if (celloutput.length() != 0) {
                        celloutput.append("<br /> <br />");
                    }
                    celloutput.append(generateAktivityName(appointment));

                    celloutput.append(generateTeacherString(appointment));

                    celloutput.append(generateRoomString(appointment));

                }
            }
        }
        return celloutput.toString();
    }
}
