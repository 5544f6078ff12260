/*
 * Writes a reservation list. Each course of the project, sorted by module name and then number,
 * gets a header line with its kind, its number, and the teachers, day and hour of each activity
 * the current timetable schedules. Below it come the logins assigned to the course's blocks, one
 * per line. Logins are taken from CSC names shaped like a bracketed word list and handed out to
 * the CSC's blocks in block order. Count mismatches are collected and shown in a dialog after the
 * file is closed.
 */
package de.welvelia.themis.exporter;

import de.welvelia.themis.database.interfaces.IActivity;
import de.welvelia.themis.database.interfaces.IAppointment;
import de.welvelia.themis.database.interfaces.IBlock;
import de.welvelia.themis.database.interfaces.ICSC;
import de.welvelia.themis.database.interfaces.ICSCPreferences;
import de.welvelia.themis.database.interfaces.ICourse;
import de.welvelia.themis.database.interfaces.IExercise;
import de.welvelia.themis.database.interfaces.ILecture;
import de.welvelia.themis.database.interfaces.IProject;
import de.welvelia.themis.database.interfaces.ITimeslot;
import de.welvelia.themis.database.interfaces.ITimetable;
import de.welvelia.themis.database.interfaces.ITutorial;
import de.welvelia.themis.gui.main.Themis;
import de.welvelia.themis.gui.widget.table.timetable.TimetableTable;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JOptionPane;

public class ExportReservation extends AbstractExport {

    @Override
    public boolean canBeUsed(final IProject currentProject, final ITimetable currentTimetable,
                    final TimetableTable selectedTimetableData) {
        // Allowed only while the consistency model reports the project as consistent.
        return Themis.getInstance().getConsistencyModel().isConsistent();
    }

    @Override
    public void export(final IProject currentProject, final ITimetable currentTimetable,
                    final TimetableTable selectedTimetable,
                    final File selectedFile) throws IOException {

        // Filled during the login pass and shown only after the file has been written.
        ArrayList<String> errors = new ArrayList<String>();
        Collection<? extends ICSC> cscs = currentProject.getCSC();
        // Maps a block to its logins; put replaces any earlier list for the same block.
        HashMap<IBlock, ArrayList<String>> mapOfLogins = new HashMap<IBlock, ArrayList<String>>();
        // reg requires the whole name to be a bracketed, comma-separated list of word tokens, e.g.
        // "[ab1, cd2]"; reg2 then picks out each word token.
        Pattern reg = Pattern.compile("^\\s*\\[\\s*((\\w+)\\s*,\\s*)*(\\w+)\\s*\\]\\s*$");
        Pattern reg2 = Pattern.compile("\\w+");
        for (ICSC csc : cscs) {
            ArrayList<String> cscPersonList = new ArrayList<String>();
            Matcher m = reg.matcher(csc.getName());
            Matcher m2 = reg2.matcher(csc.getName());

            // Names that do not match give an empty list, and that CSC is skipped just below.
            if (m.matches()) {
                while (m2.find()) {
                    String temp = m2.group();
                    if (temp != null && temp.matches("^\\w+$")) {
                        cscPersonList.add(temp);
                    }
                }
            }

            if (cscPersonList.size() == 0) {
                continue;
            }

            // A member count that differs from the number of logins is only reported; the logins
            // are still assigned.
            if (csc.getMembers() != cscPersonList.size()) {
                errors.add("Fehler in csc " + csc.getName()
                                + ". gefundene Logins entspricht nicht der größe der csc");
            }

            // Optional preferences come first in the list and the mandatory one last.
            ArrayList<ICSCPreferences> cscPreferences = new ArrayList<ICSCPreferences>(
                            csc.getOptionalCSCPreferences());
            cscPreferences.add(csc.getMandatoryCSCPreferences());
            // Logins are handed out in block order, so block sizes must fit the list.
            // personCounter starts again at 0 for each preference, so optional and mandatory
            // blocks draw from the same logins. Too few logins leave the later blocks short.
            for (ICSCPreferences cscP : cscPreferences) {
                int personCounter = 0;
                for (Iterator<? extends IBlock> iterator = cscP.getBlocks().iterator(); iterator
                                .hasNext();) {
                    IBlock iBlock = iterator.next();
                    // Each block gets a fresh list with room for its size. E.g. 3 logins and two
                    // blocks of size 2 give the first block two logins and the second one.
                    mapOfLogins.put(iBlock, new ArrayList<String>(iBlock.getSize()));
                    for (int i = 0; i < iBlock.getSize() && personCounter < cscPersonList.size(); i++) {
                        mapOfLogins.get(iBlock).add(cscPersonList.get(personCounter));
                        personCounter++;
                    }
                }
            }

        }

        FileWriter f = new FileWriter(selectedFile);
        Collection<? extends ICourse> courses = currentProject.getCourses();
        ArrayList<ICourse> ac = new ArrayList<ICourse>(courses);
        // Courses are ordered by module name, with the course number breaking ties as an int
        // difference.
        Collections.sort(ac, new Comparator<ICourse>() {
            @Override
            public int compare(final ICourse o1, final ICourse o2) {
                int v1 = o1.getModule().getName().compareTo(o2.getModule().getName());
                if (v1 == 0) {
                    v1 = o1.getNumber() - o2.getNumber();
                }
                return v1;
            }
        });
        for (ICourse course : ac) {
            f.write(course.getModule().getName());
            f.write(", ");
            // The kind is written as a German word; any other course type writes no word and goes
            // straight to the number.
            if (course instanceof ILecture) {
                f.write("Vorlesung ");
            } else if (course instanceof IExercise) {
                f.write("Übung ");
            } else if (course instanceof ITutorial) {
                f.write("Tutorium ");
            }
            f.write(course.getNumber() + "");
            // ";;" closes the course fields; each scheduled activity then adds "teachers, Tag d
            // Stunde h;".
            f.write(";;");
            // Each planned activity writes its teachers and its day and hour. Activities without
            // an appointment in this timetable are skipped, as in the module list.
            for (IActivity act : course.getActivities()) {
                IAppointment appointment = currentTimetable.getAppointment(act);
                if (appointment == null) {
                    continue;
                }
                // The teachers are printed in Arrays.toString form, bracketed and comma-separated.
                f.write(Arrays.toString(act.getTeachers().toArray()));
                f.write(", ");
                ITimeslot timeslot = appointment.getTimeslot();
                // Day and hour are written as the timeslot returns them.
                f.write("Tag " + timeslot.getDay());
                f.write(" Stunde " + timeslot.getHour());
                f.write(";");
            }
            f.write("\n");
            // Every login of every block of the course goes on its own line after a leading ";",
            // so a block shared by several courses lists its logins under each of them.
            for (IBlock b : course.getBlocks()) {
                if (mapOfLogins.containsKey(b)) {
                    for (String login : mapOfLogins.get(b)) {
                        f.write(";" + login + "\n");
                    }
                }
            }
        }

        f.close();

        // The dialog has no parent component and shows each error on its own line.
        if (errors.size() != 0) {
            StringBuilder s = new StringBuilder();
            for (String e : errors) {
                s.append(e + "\n");
            }

            JOptionPane.showMessageDialog(null, s.toString());
        }
    }

    /**
     * The title is a fixed German string rather than a Messages lookup as in the other exporters.
     */
    public String getName() {
        return "Reservierung Exportieren";
    }
}
