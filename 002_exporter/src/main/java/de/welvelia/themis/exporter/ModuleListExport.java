/*
 * Writes a '|'-indented text listing of every project module, in sorted order: the module name,
 * then its lecture if it has one, its exercises and its tutorials, each with number, size and
 * scheduled timeslots, each followed by its blocks one level deeper. blockComparator orders the
 * blocks within a course, and getStringForBlock formats one block line. courseTimes looks up
 * appointments in the application model's current timetable rather than in the currentTimetable
 * argument.
 */
package de.welvelia.themis.exporter;

import de.welvelia.themis.database.interfaces.IActivity;
import de.welvelia.themis.database.interfaces.IAppointment;
import de.welvelia.themis.database.interfaces.IBlock;
import de.welvelia.themis.database.interfaces.ICourse;
import de.welvelia.themis.database.interfaces.IExercise;
import de.welvelia.themis.database.interfaces.IModule;
import de.welvelia.themis.database.interfaces.IProject;
import de.welvelia.themis.database.interfaces.ITimeslot;
import de.welvelia.themis.database.interfaces.ITimetable;
import de.welvelia.themis.database.interfaces.ITutorial;
import de.welvelia.themis.gui.Messages;
import de.welvelia.themis.gui.main.Themis;
import de.welvelia.themis.gui.util.SortedList;
import de.welvelia.themis.gui.widget.table.timetable.TimetableTable;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Comparator;

public class ModuleListExport extends AbstractExport {
	/**
	 * Blocks sort by nature first, then by CSC name ignoring case, then by block number. For
	 * example, two blocks with the same nature and CSC numbered 3 and 1 come out as 1, 3.
	 */
	private static Comparator<IBlock> blockComparator = new Comparator<IBlock>() {
		@Override
		public int compare(IBlock o1, IBlock o2) {
			// Wahl/Pflicht
			if (o1.getNature() != o2.getNature()) {
				return o1.getNature() - o2.getNature();
				// unterschiedlicher Schwerpunkt
			} else if (!o1.getCSCPreferences().getCSC().equals(o2.getCSCPreferences().getCSC())) {
				return o1.getCSCPreferences().getCSC().getName().compareToIgnoreCase(
						o2.getCSCPreferences().getCSC().getName());
				// Gleiche Art, gleicher Schwerpunkt
			} else {
				return Integer.valueOf(o1.getNumber()).compareTo(Integer.valueOf(o2.getNumber()));
			}

		}

	};

	private static final long serialVersionUID = 7624342103339151189L;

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

		for (IModule modul : new SortedList<IModule>(project.getModules())) {
			builder.append(modul.getName());
			builder.append("\n");
			// A module without a lecture gets no lecture line and no lecture blocks.
			if (modul.getLecture() != null) {
				String time = courseTimes(modul.getLecture());
				// When courseTimes finds no scheduled activity it returns an empty string, and the
				// line then ends in ") ".
				builder.append("|" + Messages.getString("ModuleListExport.Lecture") + modul.getLecture().getNumber()
						+ " (" + modul.getLecture().getSize() + ") " + time);
				builder.append("\n");
				// One leading '|' marks a course line and two mark a block line, which gives the
				// nesting in the output.
				for (IBlock block : new SortedList<IBlock>(modul.getLecture().getBlocks(), blockComparator)) {
					builder.append("||" + getStringForBlock(block));
					builder.append("\n");
				}
			}

			for (IExercise exercies : new SortedList<IExercise>(modul.getExercises())) {
				String time = courseTimes(exercies);
				builder.append("|" + Messages.getString("ModuleListExport.Excercise") + exercies.getNumber() + " ("
						+ exercies.getSize() + ") " + time);
				builder.append("\n");
				for (IBlock block : new SortedList<IBlock>(exercies.getBlocks(), blockComparator)) {
					builder.append("||" + getStringForBlock(block));
					builder.append("\n");
				}
			}

			for (ITutorial tutorials : new SortedList<ITutorial>(modul.getTutorials())) {
				String time = courseTimes(tutorials);
				builder.append("|" + Messages.getString("ModuleListExport.Tutorial") + tutorials.getNumber() + " ("
						+ tutorials.getSize() + ") " + time);
				builder.append("\n");
				for (IBlock block : new SortedList<IBlock>(tutorials.getBlocks(), blockComparator)) {
					builder.append("||" + getStringForBlock(block));
					builder.append("\n");
				}
			}
		}

		FileWriter fileWriter = new FileWriter(selectedFile);
		fileWriter.write(builder.toString());
		fileWriter.close();
	}

	public String getName() {
		return Messages.getString("ModuleListExport.Titel");
	}
	
	private String courseTimes(ICourse lecture) {
		StringBuilder b = new StringBuilder();

		// Activities that have no appointment in the current timetable are skipped, so only
		// scheduled ones add a time.
		for (IActivity activity : lecture.getActivities()) {
			IAppointment appointment = Themis.getInstance().getApplicationModel().getCurrentTimetable()
			.getAppointment(activity);
			if (appointment == null)
				continue;

			// The first scheduled activity opens the parenthesis and each later one adds ", ". Two
			// hits give "(A, B)", where A and B are timeslotToString results.
			if (b.length() == 0)
				b.append("(");
			else
				b.append(", ");
			ITimeslot timeslot = appointment.getTimeslot();
			b.append(Themis.getInstance().getTimeslotPropertiesModel().timeslotToString(timeslot));
		}
		// With no scheduled activity nothing was appended, so no empty "()" is produced.
		if (b.length() == 0)
			return "";
		else {
			b.append(")");
			return b.toString();
		}

	}

	/**
	 * Blocks of nature PF show the mandatory label; any other block shows its module's name. Both
	 * are followed by the block-number label, the number and the size in parentheses.
	 */
	private String getStringForBlock(IBlock block) {
		return block.getCSCPreferences().getCSC().getName()
		+ " "
		+ (block.getNature() == IBlock.PF ? Messages.getString("ModuleListExport.Mandatory") : block.getModule()
				.getName())
				+ Messages.getString("ModuleListExport.BlockNumber") + block.getNumber() + " (" + block.getSize()
				+ ")";
	}
}
