/*
 * Tracks whether the timeslot table holds unsaved edits and drives the submit and cancel cycle for
 * it. Edits to the wrapped table model arrive through tableChanged, or through stateChanged when
 * that table model is the event source, and set the modified flag; each real change of the flag
 * notifies the registered submitable listeners. submit asks for confirmation when saving would
 * delete appointments, saves inside a database transaction, then reruns the consistency and
 * feasibility checks before clearing the flag. cancel restores the table, clears the flag and
 * notifies the listeners.
 */
package de.welvelia.themis.gui.model.masterdata.Timeslot;

import de.welvelia.themis.gui.Messages;
import de.welvelia.themis.gui.interfaces.ISubmitable;
import de.welvelia.themis.gui.interfaces.ISubmitableListener;
import de.welvelia.themis.gui.main.Themis;
import de.welvelia.themis.gui.widget.component.ConfirmDialog;
import de.welvelia.themis.gui.widget.table.timeslot.TimeslotTable;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JOptionPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

/**
 * Model, das einen Überblick über alle eingelesenen Zeiten bereitstellt
 */
public class TimeslotPageModel implements ISubmitable,
		TableModelListener,
		ChangeListener {

	/**
	 * Single source for isModified, isSubmitable and isCancelable, so the submit and cancel
	 * actions are always enabled together.
	 */
	private boolean modified;

	private final List<ISubmitableListener> submitableListener;

	/**
	 * The table model gets this page model as its constructor argument; field initializers run
	 * before the constructor body, so it already exists when the constructor registers for its
	 * table events.
	 */
	private final TimeslotTable.TimeslotTableModel timeslottableModel = new TimeslotTable.TimeslotTableModel(this);

	public TimeslotPageModel() {
		this.timeslottableModel.addTableModelListener(this);
		this.submitableListener = new ArrayList<ISubmitableListener>();
	}

	@Override
	public void addSubmitableListener(final ISubmitableListener l) {
		this.submitableListener.add(l);
	}

	@Override
	public void cancel() {
		this.timeslottableModel.restore();
		// Cleared after restore, so any table events raised while restoring do not leave the page
		// marked as modified.
		this.modified = false;
		// Unlike setModified, this notifies the listeners even when the flag was already false.
		this.fireSubmitableListener();
	}

	/**
	 * @return the timeslottableModel
	 */
	public TimeslotTable.TimeslotTableModel getTimeslottableModel() {
		return this.timeslottableModel;
	}

	@Override
	public boolean isCancelable() {
		return this.isModified();
	}

	@Override
	public boolean isModified() {
		return this.modified;
	}

	@Override
	public boolean isSubmitable() {
		return this.isModified();
	}

	@Override
	public void removeSubmitableListener(final ISubmitableListener l) {
		this.submitableListener.remove(l);
	}

	public void setModified(final boolean modified) {
		// Notifies only on a real transition, so a run of edits fires the listeners once.
		if (modified != this.modified) {
			this.modified = modified;
			fireSubmitableListener();
		}
	}

	@Override
	public void stateChanged(final ChangeEvent e) {
		if (e.getSource() instanceof TimeslotTable.TimeslotTableModel) {
			setModified(true);
		}
	}

	@Override
	public void submit() {

		if (this.timeslottableModel.willAppointmentsBeDeleted()) {
			final int result = ConfirmDialog.showRememberdYesNoDialaog(Messages.getString("TimeslotPageModel.DeleteAppointments"), null,
					"<html><p>" + Messages.getString("TimeslotPageModel.AppointmentsWillBeDeleted") + "</p>"); //$NON-NLS-1$ //$NON-NLS-2$
			// Any answer other than Yes, including closing the dialog, returns with nothing saved
			// and the page still marked modified.
			if (result != JOptionPane.YES_OPTION) {
				return;
			}
		}

		Themis.getInstance().getDatabase().beginTransaction();
		try {
			this.timeslottableModel.save();
		} finally {
			// Runs even when save throws; the exception then propagates, the checks below are
			// skipped and the page stays modified.
			Themis.getInstance().getDatabase().endTransaction();
		}
		// check Consistency and check Feasibility
		final Themis t = Themis.getInstance();
		// The checks run only after the transaction has been closed.
		t.checkConsistency();
		t.getFeasibilityEvaluationModel().checkFeasibility();
		setModified(false);
	}

	@Override
	public void tableChanged(final TableModelEvent e) {
		setModified(true);
	}

	protected void fireSubmitableListener() {
		// Walking backwards by index lets a listener remove itself during notification without any
		// remaining listener being skipped.
		for (int i = this.submitableListener.size() - 1; i >= 0; i--) {
			this.submitableListener.get(i).stateChanged(this);
		}
	}
}
