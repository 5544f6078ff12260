/*
 * Sorted list model holding one entry per teacher of the current project. It listens to each entry
 * and to its own list events, so any edit, addition or removal sets the page flag, and listeners
 * are told only when that flag flips. submit writes every entry inside one database transaction
 * and then reruns the consistency and feasibility checks. cancel drops unsaved entries, re-adds
 * teachers that are missing and reverts each entry.
 */
package de.welvelia.themis.gui.model.masterdata.Teachers;

import de.welvelia.themis.database.interfaces.IProject;
import de.welvelia.themis.database.interfaces.ITeacher;
import de.welvelia.themis.database.interfaces.ITimeslot;
import de.welvelia.themis.gui.interfaces.ISubmitable;
import de.welvelia.themis.gui.interfaces.ISubmitableListener;
import de.welvelia.themis.gui.main.Themis;
import de.welvelia.themis.gui.model.widgets.table.AbstractAvailableTableModel;
import de.welvelia.themis.gui.util.SortedListModel;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import javax.swing.ButtonModel;
import javax.swing.SpinnerModel;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

public class TeachersPageModel extends SortedListModel<TeachersPageEntryModel> implements ISubmitable, ISubmitableListener, ListDataListener {
	private boolean modified;

	private final ArrayList<ISubmitableListener> submitableListeners = new ArrayList<ISubmitableListener>();

	public TeachersPageModel() {
		Themis themis = Themis.getInstance();
		IProject project = themis.getApplicationModel().getCurrentProject();
		// A current project must be open; its teachers are read without a null check.
		Collection<? extends ITeacher> teachers = project.getTeachers();
		ITeacher teacher;
		TeachersPageEntryModel teachersPageEntryModel;
		Iterator<? extends ITeacher> iterator = teachers.iterator();
		while (iterator.hasNext()) {
			teacher = iterator.next();
			teachersPageEntryModel = new TeachersPageEntryModel(teacher);
			addElement(teachersPageEntryModel);
			// Building and adding an entry fires change events that mark both it and this page
			// modified; the flag is reset here and again after the loop.
			teachersPageEntryModel.setModified(false);
		}

		setModified(false);
		// Registered only after loading, so the initial additions raise no list events handled
		// here.
		addListDataListener(this);
	}

	@Override
	public void addElement(TeachersPageEntryModel entry) {
		super.addElement(entry);
		// Registering calls stateChanged immediately, so every added entry marks the page
		// modified.
		entry.addSubmitableListener(this);
	}

	@Override
	public void addSubmitableListener(ISubmitableListener l) {
		submitableListeners.add(l);
		l.stateChanged(this);
	}

	@Override
	public void cancel() {
		// Iterates backwards because removal shifts later indices. An entry with a name but no
		// teacher was added and never saved.
		for (int i = getSize() - 1; i >= 0; i--) {
			TeachersPageEntryModel entry = getElementAt(i);
			if (entry.getTeacher() == null && entry.getName() != null) {
				removeElement(entry);
			}
		}
		Set<TeachersPageEntryModel> set = getValues();
		for (ITeacher teacher : Themis.getInstance().getApplicationModel().getCurrentProject().getTeachers()) {
			boolean contained = false;
			for (TeachersPageEntryModel entry : set) {
				if (teacher.equals(entry.getTeacher())) {
					contained = true;
					// setName marks the entry modified; the entry's cancel below clears that
					// again.
					entry.setName(teacher.getName());
					break;
				}
			}
			if (!contained) {
				addElement(new TeachersPageEntryModel(teacher));
			}
		}
		for (TeachersPageEntryModel teachersPageEntryModel : getValues()) {
			teachersPageEntryModel.cancel();
		}
		setModified(false);
	}

	@Override
	public void contentsChanged(ListDataEvent e) {
		setModified(true);
	}

	public AbstractAvailableTableModel getAvailableTableModel() {
		return null;
	}

	public ButtonModel getCohererntDaysModel() {
		return null;
	}

	public ButtonModel getExactDaysPerWeekModel() {
		return null;
	}

	public SpinnerModel getMaxActivityPerDayModel() {
		return null;
	}

	public SpinnerModel getMaxDaysPerWeekModel() {
		return null;
	}

	@Override
	public void intervalAdded(ListDataEvent e) {
		setModified(true);
	}

	@Override
	public void intervalRemoved(ListDataEvent e) {
		setModified(true);
	}

	@Override
	public boolean isCancelable() {
		// Only the page flag counts here, while isModified also asks the entries. Entry changes
		// reach this flag through stateChanged, so both usually agree.
		return modified;
	}

	@Override
	public boolean isModified() {
		if (!modified && !isAnyEntryModified()) {
			return false;
		}
		return true;
	}

	@Override
	public boolean isSubmitable() {
		return modified;
	}

	@Override
	public void removeSubmitableListener(ISubmitableListener l) {
		submitableListeners.remove(l);
	}

	public void setModified(boolean modified) {
		// Notifies only on a real transition, so repeated entry edits produce a single event.
		if (this.modified != modified) {
			this.modified = modified;
			fireStateChanged();
		}
	}

	@Override
	public void stateChanged(ISubmitable submitable) {
		setModified(true);
	}

	@Override
	public void submit() {
		Themis themis = Themis.getInstance();
		IProject project = themis.getApplicationModel().getCurrentProject();
		// A copy, so that removing processed teachers never alters the project's collection.
		// Whatever remains afterwards has no entry and is deleted.
		Collection<? extends ITeacher> tachers = new HashSet<ITeacher>(project.getTeachers());

		Themis.getInstance().getDatabase().beginTransaction();
		try {
			for (int i = 0; i < getSize(); i++) {
				TeachersPageEntryModel entry = getElementAt(i);
				// The first pass creates teachers for new named entries, so the second pass can
				// edit a teacher for each of them.
				if (entry.getTeacher() == null && entry.getName() != null) {
					entry.setTeacher(themis.getDatabase().createTeacher(project, entry.getName()));
				}
			}
			for (int i = 0; i < getSize(); i++) {
				TeachersPageEntryModel entry = getElementAt(i);
				String name = entry.getName();
				ITeacher teacher = entry.getTeacher();
				HashSet<ITimeslot> timeslotsUndesired = new HashSet<ITimeslot>();
				for (ITimeslot timeslot : project.getTimeslots()) {
					// Table codes map back to storage: 1 becomes undesired and 2 forbidden, and 0
					// is stored in neither set. A timeslot with value 2 lands only in the
					// forbidden set.
					if (entry.getValueAt(timeslot) == 1) {
						timeslotsUndesired.add(timeslot);
					}
				}
				HashSet<ITimeslot> timeslotsForbidden = new HashSet<ITimeslot>();
				for (ITimeslot timeslot : project.getTimeslots()) {
					if (entry.getValueAt(timeslot) == 2) {
						timeslotsForbidden.add(timeslot);
					}
				}
				teacher.edit(name, entry.getMaxActivitysPerDay(), entry.getMaxDaysPerWeek(), entry.getCoherentDays(), timeslotsUndesired, timeslotsForbidden);
				tachers.remove(entry.getTeacher());
			}
			for (ITeacher teacher : tachers) {
				teacher.delete();
			}
			// Clears each entry's own flag after its data has been written.
			for (TeachersPageEntryModel teachersPageEntryModel : getValues()) {
				teachersPageEntryModel.submit();
			}
		} finally {
			// The transaction is ended on every path, also when an exception occurs inside the loops.
			Themis.getInstance().getDatabase().endTransaction();
		}

		// The checks run after the transaction has ended, and the page flag is cleared only once
		// they return.
		themis.checkConsistency();
		themis.getFeasibilityEvaluationModel().checkFeasibility();
		setModified(false);
	}

	private void fireStateChanged() {
		for (int i = 0; i < submitableListeners.size(); i++) {
			submitableListeners.get(i).stateChanged(this);
		}
	}

	private boolean isAnyEntryModified() {
		// Reads the superclass's backing list directly and stops at the first modified entry.
		for (int i = 0; i < list.size(); i++) {
			if (list.get(i).isModified()) {
				return true;
			}
		}
		return false;
	}
}
