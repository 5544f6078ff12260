/*
 * Writes one week grid per block of the project, blocks sorted by their one-line description, with
 * a blank line after each grid. A grid holds the block description, a header of the shown day
 * names and one line per hour up to the largest timeslot hour. Each field lists the appointments
 * of that day and hour that are in the current timetable and whose course includes the block. Days
 * and hours come from the project and the global timeslot properties model, not from the selected
 * table.
 */
package de.welvelia.themis.exporter;

import de.welvelia.themis.database.interfaces.IAppointment;
import de.welvelia.themis.database.interfaces.IBlock;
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
import java.util.Comparator;

public class ExportBlockPlan extends AbstractExport {

    private static final long serialVersionUID = 2937825203234832373L;

    @Override
    public boolean canBeUsed(final IProject currentProject, final ITimetable currentTimetable,
                    final TimetableTable selectedTimetable) {
        // Only the project is checked; the selected table is never read by this export.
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
        // Blocks are ordered by comparing their description strings with SortedList's standard
        // comparator, so the file order follows the printed titles.
        Collection<IBlock> blocks = new SortedList<IBlock>(currentProject.getBlocks(),
                        
                        new Comparator<IBlock>() {
                            @Override
                            public int compare(final IBlock o1, final IBlock o2) {
                                return SortedList.STD_COMPERATOR
                                                .compare(getNameFromBlock(o1),
                                                                getNameFromBlock(o2));
                            }
                        });
        for (IBlock b : blocks) {
            output.append(createBlockPlan(b, currentTimetable, currentProject));
            output.append("\n\n");
        }

        FileWriter fw = new FileWriter(selectedFile);
        fw.write(output.toString());
        fw.close();
    }

    public String getName() {
        return Messages.getString("ExportBlockPlan.Title");
    }

    private String createBlockPlan(final IBlock block, final ITimetable timetable, final IProject project) {
        IDay[] days = project.getDays().toArray(new IDay[0]);
        // getFirstDay is 1-based, so subtracting 1 gives an index into days, and lastday is
        // exclusive. E.g. first day 1 and five days cover indexes 0 to 4.
        final int firstDay = Themis.getInstance().getTimeslotPropertiesModel().getFirstDay() - 1;
        final int dayCount = Themis.getInstance().getTimeslotPropertiesModel().getNumberOfDays();
        final int lastday = firstDay + dayCount;
        StringBuilder output = new StringBuilder();
        String blockName = getNameFromBlock(block);

        // The block name ends with a newline, so the header starts on its own line.
        output.append(blockName);
        // Tabellen header

        output.append(Messages.getString("ExportBlockPlan.Hour|Time"));
        for (int i = firstDay; i < lastday; i++) {
            // getDayName counts the shown days from 1, so the first shown day is 1.
            output.append("|" + Themis.getInstance().getTimeslotPropertiesModel().getDayName(i - firstDay + 1));
        }

        output.append("\n");

        // Index relativ zum ersten angezeigten Tag
        ITimeslot[][] hourTimeline = new ITimeslot[(lastday - firstDay)][];
        // Iteriere über die stunden im tag
        int maxHour = Themis.getInstance().getTimeslotPropertiesModel().getMaxHourOfTimeslot();
        // Each day's column of hourTimeline is filled on the first hour and reused for the later
        // hours, so a day's timeslots are scanned once per block.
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
                    // Worked wrap: with 7 project days, first day 6 (index 5) and 3 shown days,
                    // the indexes used are 5, 6 and then 0.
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
                                    hourTimeline[day - firstDay][hour], block, timetable);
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
     * 
     * @param block Block von dem die Identifizierung erzeugt werden soll
     * @return einzeillige Beschreibung
     */
    private String getNameFromBlock(final IBlock block) {
        // The description is the CSC name, then the module for an optional preference or else the
        // localized mandatory text, then the block-number text with the number, then the block
        // size in parentheses, ending in a newline. E.g. mandatory block 2 of size 15 ends in "2
        // (15)" and a newline.
        String blockName = block.getCSCPreferences().getCSC().getName()
                        + " "
                        + (block.getCSCPreferences() instanceof IOptionalCSCPreferences ? block.getModule() : Messages.getString("ExportBlockPlan.Mandatory"))
                        + Messages.getString("ExportBlockPlan.BlockNumber") + block.getNumber()
                        + " ("
                        + block.getSize()
                        + ")\n";
        return blockName;
    }

    /**
     * Diese hilfs methode erzeugt den typ prarsbares HTML um die
     * aktivitäten richtig darzustellen
     * 
     * @param timeslot
     * @return
     */
    private String getStringForCell(final ITimeslot timeslot, final IBlock block, final ITimetable timetable) {
        StringBuilder celloutput = new StringBuilder();
        // iteriere über die Einträge
        for (IAppointment appointment : timeslot.getAppointments()) {
            // Appointments in the slot that belong to another timetable are skipped. Of the rest,
            // only those whose course lists this block are printed, always with teacher and room
            // text.
            if (timetable.getAppointments().contains(appointment)) {
                if (appointment.getActivity().getCourse().getBlocks().contains(block)) {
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
