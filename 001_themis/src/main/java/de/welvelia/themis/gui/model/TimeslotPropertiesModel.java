package de.welvelia.themis.gui.model;

import de.welvelia.themis.database.interfaces.IProject;
import de.welvelia.themis.database.interfaces.ITimeslot;
import de.welvelia.themis.gui.Messages;
import de.welvelia.themis.gui.interfaces.IApplicationModelChangeListener;
import de.welvelia.themis.gui.interfaces.ITimeslotPropertiesModelChangeListener;

import java.awt.Point;
import java.util.ArrayList;
import java.util.List;

import javax.swing.ComboBoxModel;
import javax.swing.DefaultComboBoxModel;
import javax.swing.SpinnerNumberModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

/**
 * The grid of the timetables: the shown days (first and last day, which may wrap past Sunday)
 * and the hours per day. Days are numbered 1 (Monday) to 7 (Sunday). The values are taken from
 * the timeslots of the current project when it is opened, and changed on the hours page.
 */
public class TimeslotPropertiesModel implements IApplicationModelChangeListener {

	private final DefaultComboBoxModel fromDayModel = new DefaultComboBoxModel();

	private final DefaultComboBoxModel tillDayModel = new DefaultComboBoxModel();

	/**
	 * Starts at 6 hours; values 1 to 24 in steps of 1.
	 */
	private final SpinnerNumberModel hoursPerDayModel = new SpinnerNumberModel(6, 1, 24, 1);

	private final List<ITimeslotPropertiesModelChangeListener> listeners = new ArrayList<ITimeslotPropertiesModelChangeListener>();

	private IProject project;

	/**
	 * Set while the values are loaded from a project, so the listeners are told only once.
	 */
	private boolean loading;

	public TimeslotPropertiesModel() {
		// Index day - 1 in both lists: index 0 is Monday, index 6 Sunday.
		for (int day = 1; day <= 7; day++) {
			fromDayModel.addElement(getAbsoluteDayName(day));
			tillDayModel.addElement(getAbsoluteDayName(day));
		}
		// Monday to Friday
		fromDayModel.setSelectedItem(fromDayModel.getElementAt(0));
		tillDayModel.setSelectedItem(tillDayModel.getElementAt(4));

		// A selection change in DefaultComboBoxModel comes as contentsChanged; the day lists are
		// not changed after the constructor.
		ListDataListener listDataListener = new ListDataListener() {
			@Override
			public void contentsChanged(ListDataEvent e) {
				fireTimeslotPropertiesModelChanged();
			}

			@Override
			public void intervalAdded(ListDataEvent e) {
			}

			@Override
			public void intervalRemoved(ListDataEvent e) {
			}
		};
		fromDayModel.addListDataListener(listDataListener);
		tillDayModel.addListDataListener(listDataListener);
		hoursPerDayModel.addChangeListener(new ChangeListener() {
			@Override
			public void stateChanged(ChangeEvent e) {
				fireTimeslotPropertiesModelChanged();
			}
		});
	}

	public void addTimeslotPropertiesModelChangeListener(ITimeslotPropertiesModelChangeListener l) {
		listeners.add(l);
	}

	/**
	 * Takes the grid from the timeslots of a newly opened project: the shortest run of days
	 * holding all its timeslots and its highest hour. A project without timeslots gets Monday to
	 * Friday with 6 hours.
	 */
	@Override
	public void applicationModelChanged(ApplicationModel applicationModel) {
		// The same project again changes nothing, so values set on the hours page stay.
		if (applicationModel.getCurrentProject() == project) {
			return;
		}
		project = applicationModel.getCurrentProject();
		if (project == null) {
			// Closing the project keeps the last grid.
			return;
		}
		// Defaults: first 0 and gap 2 give Monday till (0 + 6 - 2) % 7 = 4, Friday.
		int first = 0;
		int longestGap = 2;
		int maxHour = 6;
		if (!project.getTimeslots().isEmpty()) {
			boolean[] used = new boolean[7];
			// Reset to 1 so the grid fits the highest hour used, even below 6.
			maxHour = 1;
			for (ITimeslot timeslot : project.getTimeslots()) {
				// getDay() must be 1 to 7, or the array index is out of bounds.
				used[timeslot.getDay() - 1] = true;
				maxHour = Math.max(maxHour, timeslot.getHour());
			}
			// The run starts after the longest gap of unused days, e.g. used Sa, Su, Mo gives
			// Sa-Mo.
			longestGap = 0;
			for (int day = 0; day < 7; day++) {
				// A used day whose day before is unused starts a run; gap counts the unused days
				// before it. The loop ends because at least one day is used. With all seven used
				// no day starts a run and the grid is Monday to Sunday.
				if (used[day] && !used[(day + 6) % 7]) {
					int gap = 0;
					while (!used[(day + 6 - gap) % 7]) {
						gap++;
					}
					// Strictly greater: on equal gaps the earlier start wins.
					if (gap > longestGap) {
						longestGap = gap;
						first = day;
					}
				}
			}
		}
		// The three setters below would each tell the listeners; loading holds that back for one
		// event at the end.
		loading = true;
		fromDayModel.setSelectedItem(fromDayModel.getElementAt(first));
		// The last day is the one before the gap: start Saturday (5) and gap 4 give (5 + 6 - 4) %
		// 7 = 0, Monday.
		tillDayModel.setSelectedItem(tillDayModel.getElementAt((first + 6 - longestGap) % 7));
		hoursPerDayModel.setValue(maxHour);
		loading = false;
		fireTimeslotPropertiesModelChanged();
	}

	/**
	 * @param day
	 *            the number of the shown day, 1 being the first day
	 * @return the name of that week day
	 */
	public String getDayName(int day) {
		// With Saturday (6) first, shown day 3 gives (6 + 3 - 2) % 7 + 1 = 1, Monday.
		return getAbsoluteDayName((getFirstDay() + day - 2) % 7 + 1);
	}

	/**
	 * @return the first shown day, 1 (Monday) to 7 (Sunday)
	 */
	public int getFirstDay() {
		return fromDayModel.getIndexOf(fromDayModel.getSelectedItem()) + 1;
	}

	/**
	 * Model of the first day, index 0 being Monday.
	 */
	public ComboBoxModel getFromDayModel() {
		return fromDayModel;
	}

	public SpinnerNumberModel getHoursPerDayModel() {
		return hoursPerDayModel;
	}

	public int getMaxHourOfTimeslot() {
		return (Integer) hoursPerDayModel.getValue();
	}

	/**
	 * @return the number of shown days; Saturday till Monday gives 3
	 */
	public int getNumberOfDays() {
		int from = fromDayModel.getIndexOf(fromDayModel.getSelectedItem());
		int till = tillDayModel.getIndexOf(tillDayModel.getSelectedItem());
		// The same day for both gives 1, never 8.
		return (till - from + 7) % 7 + 1;
	}

	/**
	 * Model of the last day, index 0 being Monday.
	 */
	public ComboBoxModel getTillDayModel() {
		return tillDayModel;
	}

	/**
	 * @return the cell of the timeslot in the grid: x is the column (day), y the row (hour)
	 */
	public Point timeslotToPoint(ITimeslot timeslot) {
		// With Saturday first, Monday hour 2 gives x = (1 - 6 + 7) % 7 = 2, y = 1. A day outside
		// the shown days gets an x of at least the number of days.
		return new Point((timeslot.getDay() - getFirstDay() + 7) % 7, timeslot.getHour() - 1);
	}

	public String timeslotToString(ITimeslot timeslot) {
		return String.format(Messages.getString("TimeslotPropertiesModel.Timeslot"),
				getAbsoluteDayName(timeslot.getDay()), Integer.valueOf(timeslot.getHour()));
	}

	private void fireTimeslotPropertiesModelChanged() {
		if (loading) {
			return;
		}
		// A copy is walked, so listeners may add or remove listeners while they are told.
		for (ITimeslotPropertiesModelChangeListener l : new ArrayList<ITimeslotPropertiesModelChangeListener>(listeners)) {
			l.timeslotPorpertiesModelChanged(this);
		}
	}

	private String getAbsoluteDayName(int day) {
		return Messages.getString("TimeslotPropertiesModel.Day" + day);
	}
}
