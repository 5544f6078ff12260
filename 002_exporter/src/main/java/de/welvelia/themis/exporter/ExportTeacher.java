package de.welvelia.themis.exporter;

import de.welvelia.themis.database.interfaces.IAppointment;
import de.welvelia.themis.database.interfaces.IDay;
import de.welvelia.themis.database.interfaces.IProject;
import de.welvelia.themis.database.interfaces.ITeacher;
import de.welvelia.themis.database.interfaces.ITimeslot;
import de.welvelia.themis.database.interfaces.ITimetable;
import de.welvelia.themis.gui.Messages;
import de.welvelia.themis.gui.main.Themis;
import de.welvelia.themis.gui.util.SortedList;
import de.welvelia.themis.gui.widget.table.timetable.TimetableTable;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

/**
 * Save a '|'-separated lecture plan for every teacher: one row per hour, one
 * column per day.
 */
public class ExportTeacher extends AbstractExport {

	private static final long serialVersionUID = 5155568125908590729L;

	@Override
	public boolean canBeUsed(IProject project, ITimetable currentTimetable, TimetableTable selectedTimetable) {
		if (project != null) {
			return true;
		}
		return false;
	}

	@Override
	public void export(IProject project, ITimetable currentTimetable, TimetableTable selectedTimetable, File file)
	throws IOException {
		File selectedFile = file;
		StringBuilder builder = new StringBuilder();
		// Teachers are written in SortedList order, each plan followed by a blank line.
		for (ITeacher teacher : new SortedList<ITeacher>(project.getTeachers())) {
			builder.append(createLecturePlan(teacher, currentTimetable, project));
			//Leerzeilen trennen die Stundenpläne
			builder.append("\n\n");
		}
		FileWriter fileWriter = new FileWriter(selectedFile);
		fileWriter.write(builder.toString());
		fileWriter.close();
	}

	public String getName() {
		return Messages.getString("ExportLecture.Title");
	}

	private String createLecturePlan(ITeacher teacher, ITimetable timetable, IProject project) {
		IDay[] days = project.getDays().toArray(new IDay[0]);

		// getFirstDay() is 1-based, so subtracting 1 gives a 0-based index into days; lastDay is
		// exclusive. With first day 2 and five days, x runs 1..5.
		int firstDay = Themis.getInstance().getTimeslotPropertiesModel().getFirstDay() - 1;
		int lastDay = Themis.getInstance().getTimeslotPropertiesModel().getNumberOfDays() + firstDay;

		StringBuilder builder = new StringBuilder();
		builder.append(teacher.getName() + "\n");
		builder.append(Messages.getString("ExportLecture.Houre|Time"));
		for (int i = firstDay; i < lastDay; i++) {
			// getDayName counts the shown days from 1, so the first shown day is 1.
			builder.append("|" + Themis.getInstance().getTimeslotPropertiesModel().getDayName(i - firstDay + 1));
		}
		builder.append("\n");

		// cached timeslots of the shown days, indexed relative to firstDay
		ITimeslot[][] timeslots = new ITimeslot[lastDay - firstDay][];

		int maxHour = Themis.getInstance().getTimeslotPropertiesModel().getMaxHourOfTimeslot();
		for (int y = 0; y < maxHour; y++) {
			builder.append((y + 1) + "|");
			builder.append(getHour(y + 1) + "|");
			for (int x = firstDay; x < lastDay; x++) {
				if (timeslots[x - firstDay] == null) {
					// The project's days are in week order; the shown days may wrap past Sunday.
					// Each timeslot goes to the row of its hour.
					timeslots[x - firstDay] = new ITimeslot[maxHour];
					for (ITimeslot timeslot : days[x % days.length].getTimeslots()) {
						if (timeslot.getHour() <= maxHour) {
							timeslots[x - firstDay][timeslot.getHour() - 1] = timeslot;
						}
					}
				}
				// An hour without a timeslot gives an empty cell.
				if (timeslots[x - firstDay][y] != null) {
					String s = getStringForCell(timeslots[x - firstDay][y], teacher, timetable);
					builder.append(s);
				}
				// No separator after the last shown day, so a row has one cell per day with no
				// trailing '|'.
				if (x < (lastDay - 1)) {
					builder.append("|");
				}
			}
			builder.append("\n");
		}

		return builder.toString();
	}

	/**
	 * 
	 * @param timeslot
	 *            Zelle im Stundenplan
	 * @param teacher
	 * @param timetable
	 * @return Label mit den Aktivitäten des Dozenten in dieser Zelle
	 */
	private String getStringForCell(ITimeslot timeslot, ITeacher teacher, ITimetable timetable) {
		StringBuilder builder = new StringBuilder();
		// Only appointments of the given timetable whose activity lists this teacher are shown;
		// several in one cell are joined with "<br /> <br />".
		for (IAppointment appointment : timeslot.getAppointments()) {
			if (timetable.getAppointments().contains(appointment)) {
				if (appointment.getActivity().getTeachers().contains(teacher)) {
					if (builder.length() != 0) {
						builder.append("<br /> <br />");
					}
					builder.append(generateAktivityName(appointment));
					builder.append(generateRoomString(appointment));
				}
			}
		}
		return builder.toString();
	}

}
