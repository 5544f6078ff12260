/*
 * Editing model for one teacher: a per-timeslot availability table inherited from the superclass,
 * plus toggle and spinner models for coherent days, max activities per day and max days per week.
 * Edits to any of them set the modified flag and notify ISubmitable listeners. cancel reloads
 * values from the bound ITeacher. submit only clears the flag, because the page model writes to
 * the database. Entries created from a bare name have no teacher until one is set.
 */
package de.welvelia.themis.gui.model.masterdata.Teachers;

import de.welvelia.themis.database.interfaces.ITeacher;
import de.welvelia.themis.database.interfaces.ITimeslot;
import de.welvelia.themis.gui.interfaces.ISubmitable;
import de.welvelia.themis.gui.interfaces.ISubmitableListener;
import de.welvelia.themis.gui.model.widgets.table.AbstractAvailableTableModel;

import java.util.ArrayList;

import javax.swing.DefaultButtonModel;
import javax.swing.JToggleButton;
import javax.swing.SpinnerNumberModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class TeachersPageEntryModel extends AbstractAvailableTableModel implements ISubmitable, ChangeListener {
	private static final long serialVersionUID = -405396509581046298L;

	private final JToggleButton.ToggleButtonModel coherentDays;

	private final SpinnerNumberModel maxActivitysPerDay;

	private final SpinnerNumberModel maxDaysPerWeek;

	private boolean modified;

	private String name;

	private final ArrayList<ISubmitableListener> submitableListeners = new ArrayList<ISubmitableListener>();

	private ITeacher teacher;

	/**
	 * The name constructor runs first and registers this as listener, so the setValue calls below
	 * can fire stateChanged and mark the entry modified. The page model resets the flag
	 * afterwards.
	 */
	public TeachersPageEntryModel(ITeacher teacher) {
		this(teacher.getName());

		this.teacher = teacher;

		initializeTable();
		maxActivitysPerDay.setValue(teacher.getMaxActivitiesPerDay());
		maxDaysPerWeek.setValue(teacher.getMaxDaysPerWeek());
		coherentDays.setSelected(teacher.getDaysSequenced());
	}

	public TeachersPageEntryModel(String name) {
		this.name = name;

		coherentDays = new JToggleButton.ToggleButtonModel();
		coherentDays.addChangeListener(this);

		// Range 0 to Integer.MAX_VALUE in steps of 1; days per week are limited to 0..7.
		maxActivitysPerDay = new SpinnerNumberModel(0, 0, Integer.MAX_VALUE, 1);
		maxActivitysPerDay.addChangeListener(this);

		maxDaysPerWeek = new SpinnerNumberModel(0, 0, 7, 1);
		maxDaysPerWeek.addChangeListener(this);
	}

	@Override
	public void addSubmitableListener(ISubmitableListener l) {
		submitableListeners.add(l);
		// The new listener is called back at once, so it learns the current state without waiting
		// for a change.
		l.stateChanged(this);
	}

	@Override
	public void cancel() {
		if (teacher != null) {
			maxActivitysPerDay.setValue(teacher.getMaxActivitiesPerDay());
			maxDaysPerWeek.setValue(teacher.getMaxDaysPerWeek());
			coherentDays.setSelected(teacher.getDaysSequenced());
			restore();
		}
		// Runs last, because the setValue and setSelected calls above can mark the entry modified
		// again.
		setModified(false);
	}

	@Override
	public void fireTableCellUpdated(int row, int column) {
		// Any cell edit marks the entry dirty before table listeners are notified.
		setModified(true);
		super.fireTableCellUpdated(row, column);
	}

	public boolean getCoherentDays() {
		return coherentDays.isSelected();
	}

	public DefaultButtonModel getCoherentDaysModel() {
		return coherentDays;
	}

	public int getMaxActivitysPerDay() {
		return (Integer) maxActivitysPerDay.getValue();
	}

	public SpinnerNumberModel getMaxActivitysPerDayModel() {
		return maxActivitysPerDay;
	}

	public int getMaxDaysPerWeek() {
		return (Integer) maxDaysPerWeek.getValue();
	}

	public SpinnerNumberModel getMaxDaysPerWeekModel() {
		return maxDaysPerWeek;
	}

	public String getName() {
		return name;
	}

	public ITeacher getTeacher() {
		return teacher;
	}

	@Override
	public int hashCode() {
		// Bound entries hash like their teacher; unbound ones fall back to the superclass hash.
		if (teacher != null) {
			return teacher.hashCode();
		}
		return super.hashCode();
	}

	@Override
	public boolean isCancelable() {
		return isModified();
	}

	@Override
	public boolean isModified() {
		return modified;
	}

	@Override
	public boolean isSubmitable() {
		return isModified();
	}

	@Override
	public void removeSubmitableListener(ISubmitableListener l) {
		submitableListeners.remove(l);
	}

	@Override
	public void save() {
	}

	public void setModified(boolean modified) {
		this.modified = modified;
		fireStateChanged();
	}

	public void setName(String name) {
		this.name = name;
		setModified(true);
	}

	public void setTeacher(ITeacher teacher) {
		if (teacher == null) {
			throw new IllegalArgumentException("teacher darf nicht null sein.");
		}
		this.teacher = teacher;
		this.name = teacher.getName();
	}

	@Override
	public void stateChanged(ChangeEvent e) {
		Object source = e.getSource();
		// Toggle models also fire events for hover and press. So a button event counts only when
		// the selection differs from its baseline: false when unbound, or the teacher's stored
		// value. Example: the teacher has days sequenced true and the selection is true, so the
		// event is ignored. Every spinner event marks the entry modified.
		if (source instanceof DefaultButtonModel) {
			DefaultButtonModel bm = (DefaultButtonModel) source;
			boolean selected = bm.isSelected();
			if (teacher == null && !selected || teacher != null && teacher.getDaysSequenced() == selected) {
				return;
			}
		}
		setModified(true);
	}

	@Override
	public void submit() {
		setModified(false);
	}

	@Override
	public String toString() {
		return name;
	}

	@Override
	protected int getStateFromDatabase(ITimeslot timeslot) {
		// Codes are 2 for forbidden, 1 for undesired and 0 otherwise. Forbidden is checked first,
		// so a timeslot in both lists reads 2. The page model's submit maps the same codes back.
		if (teacher == null) {
			return 0;
		}
		if (teacher.getTimeslotsForbidden().contains(timeslot)) {
			return 2;
		}
		if (teacher.getTimeslotsUndesired().contains(timeslot)) {
			return 1;
		}
		return 0;
	}

	private void fireStateChanged() {
		for (int i = 0; i < submitableListeners.size(); i++) {
			submitableListeners.get(i).stateChanged(this);
		}
	}
}
