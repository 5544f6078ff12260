/*
 * Exports the timetable table shown on screen as pipe-separated text: a header of day names, then
 * one line per table row with the row number, its clock range and the text of each day's field.
 * Field text is read back from the Swing panels inside the table's timeslot views, so the file
 * lists exactly the appointments the table currently holds. Rooms or teachers are left out when
 * the table's filter has a concrete room or teacher selected.
 */
package de.welvelia.themis.exporter;

import de.welvelia.themis.database.interfaces.IAppointment;
import de.welvelia.themis.database.interfaces.IProject;
import de.welvelia.themis.database.interfaces.IRoom;
import de.welvelia.themis.database.interfaces.ITeacher;
import de.welvelia.themis.database.interfaces.ITimetable;
import de.welvelia.themis.gui.Messages;
import de.welvelia.themis.gui.main.Themis;
import de.welvelia.themis.gui.widget.table.timetable.TimetableElementPanel;
import de.welvelia.themis.gui.widget.table.timetable.TimetableTable;
import de.welvelia.themis.gui.widget.table.timetable.TimetableTableCellEditor;

import java.awt.Component;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

import javax.swing.JPanel;

public class CurrentTimetable2CSV extends AbstractExport {

    private static final long serialVersionUID = 5157139312343595054L;

    @Override
    public boolean canBeUsed(final IProject currentProject, final ITimetable currentTimetable,
                    final TimetableTable selectedTimetable) {
        // Needs a table to read the fields from and a project; the timetable argument is not
        // checked.
        if (selectedTimetable != null && currentProject != null) {
            return true;
        }
        return false;
    }

    @Override
    public void export(final IProject currentProject, final ITimetable currentTimetable,
                    final TimetableTable selectedTimetable,
                    final File selectedFile) throws IOException {
        // Rooms are printed only when the room filter's selected item is not an IRoom; the teacher
        // flag on the next line follows the same rule with ITeacher.
        boolean printRooms = !  (selectedTimetable.getFilter().getRoomFilterModel().getSelectedItem() instanceof IRoom);
        boolean printDozent = !  (selectedTimetable.getFilter().getTeacherFilterModel().getSelectedItem() instanceof ITeacher);
        StringBuilder output = new StringBuilder();
        output.append(Messages.getString("CurrentTimetable2CVS.Houre|Time"));

        // One day name per table column; getDayName takes 1-based indexes, so column 0 asks for
        // day 1.
        for (int i = 0; i < selectedTimetable.getColumnCount(); i++) {
            output.append("|" + Themis.getInstance().getTimeslotPropertiesModel().getDayName(i+1));
        }

        output.append("\n");

        // Each model row becomes one line starting with its 1-based number and clock range, e.g.
        // row 0 writes "1|08:00-09:30|".
        for (int row = 0; row < selectedTimetable.getModel().getRowCount(); row++) {
            output.append(row + 1 + "|");
            output.append(getHour(row + 1) + "|");

            for (int col = 0; col < selectedTimetable.getModel().getColumnCount(); col++) {

                // The view array is indexed column first, then row; a missing view yields an empty
                // field.
                String cellOutput = getStringForCell(
                                selectedTimetable.getTimeslotInfoViews()[col][row],
                                printRooms, printDozent);
                output.append(cellOutput);
                // Pipes go only between columns, so a line with five day columns holds four after
                // the hour fields.
                if (col < selectedTimetable.getModel().getColumnCount() - 1) {
                    output.append("|");
                }
            }
            output.append("\n");
        }

        // The file is written in one call after the full text has been built.
        FileWriter fw = new FileWriter(selectedFile);
        fw.write(output.toString());
        fw.close();
    }

    public String getName() {
        return Messages.getString("CurrentTimetable2CVS.Title");
    }

    /**
     * Diese hilfs methode erzeugt den typ prarsbares HTML um die
     * aktivitäten richtig darzustellen
     * 
     * @param timeslot
     * @param showRooms ob die Rämme gezeigt werden sollen
     * @param showDozent ob die Dozenten gezeigt werden sollen
     * @return
     */
    private String getStringForCell(final TimetableTableCellEditor.TimeslotInfoView timeslot, final boolean showRooms, final boolean showDozent) {
        // An empty slot still produces a field, just an empty one.
        if (timeslot == null) {
            return "";
        }
        StringBuilder celloutput = new StringBuilder();
        // Das JPanel enthält die ganzen einzelnen Eintrage
        final JPanel mainPanel = (JPanel) timeslot.getViewport().getComponent(0);
        // iteriere über die Einträge
        for (Component o : mainPanel.getComponents()) {
            // Only TimetableElementPanel children carry appointments; other components, and panels
            // without an appointment, add nothing.
            if (o instanceof TimetableElementPanel) {
                TimetableElementPanel timePanel = (TimetableElementPanel) o;
                IAppointment appointment = timePanel.getAppointment();
                if (appointment != null) {
                    // Entries within one field are joined by "<br /> <br />", placed only between
                    // entries and never before the first.
                    if (celloutput.length() != 0) {
                        celloutput.append("<br /> <br />");
                    }
                    celloutput.append(generateAktivityName(appointment));

                    if (showDozent) {
                        celloutput.append(generateTeacherString(appointment));
                    }
                    if (showRooms) {
                        celloutput.append(generateRoomString(appointment));
                    }

                }
            }
        }
        return celloutput.toString();
    }

}
