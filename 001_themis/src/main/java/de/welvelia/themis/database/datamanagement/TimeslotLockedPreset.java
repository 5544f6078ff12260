/*
 * Stores the single locked timeslot of a preset's activity. The Preset points to it through its
 * timeslotLocked field, and the Timeslot lists it among its locked activities. edit requires
 * session membership and a non-null timeslot, then inside a Database transaction moves the entry
 * between the timeslots' locked sets. It makes no conflict check against the preset's other sets.
 * delete clears the preset's reference, unlinks the timeslot, removes the entry from the session
 * and passes the collected change and delete tuples to endTransaction.
 */
package de.welvelia.themis.database.datamanagement;

import de.welvelia.themis.database.datamanagement.Utilities.DeleteListenerTuple;
import de.welvelia.themis.database.datamanagement.Utilities.DeleteListenerTuple.ChangeListenerTuple;
import de.welvelia.themis.database.interfaces.IActivity;
import de.welvelia.themis.database.interfaces.IDatamanagementChangeListener;
import de.welvelia.themis.database.interfaces.IDatamanagementDeleteListener;
import de.welvelia.themis.database.interfaces.ITimeslot;
import de.welvelia.themis.database.interfaces.ITimeslotLockedPreset;

import java.io.Serializable;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Set;
import java.util.WeakHashMap;

import javax.persistence.CascadeType;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.ManyToOne;

@Entity
final class TimeslotLockedPreset implements ITimeslotLockedPreset, Serializable {

	// FOR SERIALIZABLE
	private static final long serialVersionUID = -5261900927672084004L;

	// --------------------Fields--------------------
	@Id
	@GeneratedValue
	private Integer id;

	/**
	 * Referenz auf übergeordneten {@link Preset} .
	 */
	@ManyToOne(cascade = CascadeType.PERSIST, fetch = FetchType.EAGER, optional = false)
	volatile Preset preset;
	/**
	 * Referenz auf {@link Timeslot} .
	 */
	@ManyToOne(cascade = CascadeType.PERSIST, fetch = FetchType.EAGER, optional = false)
	volatile Timeslot timeslot;
	/**
	 * Referenz auf {@link Project} .
	 */
	@ManyToOne(cascade = CascadeType.PERSIST, fetch = FetchType.EAGER, optional = false)
	volatile Project project;

	/**
	 * The sets are weak and transient, so they are re-created by checkListeners when null after
	 * deserialization.
	 */
	private transient Set<IDatamanagementChangeListener> changeListener = Collections
			.newSetFromMap(new WeakHashMap<IDatamanagementChangeListener, Boolean>());
	private transient Set<IDatamanagementDeleteListener> deleteListener = Collections
			.newSetFromMap(new WeakHashMap<IDatamanagementDeleteListener, Boolean>());

	// -------------------Constructors --------------------
	public TimeslotLockedPreset() {
	}

	@Override
	public void addChangeListener(final IDatamanagementChangeListener l) {
		checkListeners();
		changeListener.add(l);
	}

	@Override
	public void addDeleteListener(final IDatamanagementDeleteListener l) {
		checkListeners();
		deleteListener.add(l);
	}

	@Override
	public void delete() {
		Database.getConcreteInstance().beginTransaction();
		Set<ChangeListenerTuple> changeListenerTupels = new HashSet<ChangeListenerTuple>();
		// The preset keeps its locked entry in a single field, so unlinking means setting it to
		// null; the listeners of the preset's activity are then collected.
		preset.timeslotLocked = null;
		changeListenerTupels.addAll(preset.activity.getChangedListenerTuples());

		// Removes the entry from the timeslot side so the timeslot's locked set no longer
		// references the deleted row.
		this.timeslot.getRawActivitysLocked().remove(this);
		changeListenerTupels.addAll(timeslot.getChangedListenerTuples());

		Database.getConcreteInstance().deleteFromSession(this);
		// endTransaction gets the change tuples of the activity and timeslot plus this entry's
		// delete tuples.
		Database.getConcreteInstance().endTransaction(changeListenerTupels,
				getDeletelistenerTuples());
	}

	@Override
	public void edit(ITimeslot timeslot) {
		boolean changed = false;
		// Gathered up front, so this entry's own change listeners are in the list even when the
		// timeslot stays the same.
		Collection<ChangeListenerTuple> changedListenerTuples = this
				.getChangedListenerTuples();

		// Both checks throw before the transaction begins.
		if (!Database.getSession().contains(this))
			throw new DatabaseException(new IllegalArgumentException(
					"Object nicht mit Session verknüpft."));

		if (timeslot == null)
			throw new DatabaseException(new IllegalArgumentException(
					"Timeslot darf nicht null sein."));

		Database.getConcreteInstance().beginTransaction();
		// Reference inequality decides the move; passing the current Timeslot object leaves the
		// links untouched.
		if (this.timeslot != timeslot) {
			this.timeslot.getRawActivitysLocked().remove(this);
			// Listeners of the old timeslot are taken after removal and those of the new one after
			// adding, so both ends of the move are notified.
			changedListenerTuples.addAll(this.timeslot
					.getChangedListenerTuples());
			// Only Timeslot instances pass this cast; other ITimeslot implementations raise
			// ClassCastException.
			this.timeslot = (Timeslot) timeslot;
			this.timeslot.getRawActivitysLocked().add(this);
			changedListenerTuples.addAll(this.timeslot
					.getChangedListenerTuples());
			changed = true;
		}
		if (changed) {
			changedListenerTuples.addAll(this.getChangedListenerTuples());
		}
		Database.getConcreteInstance().endTransaction(changedListenerTuples,
				new HashSet<DeleteListenerTuple>());
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (!(obj instanceof TimeslotLockedPreset))
			return false;
		TimeslotLockedPreset other = (TimeslotLockedPreset) obj;
		// A null id against a non-null one throws DatabaseException, the reverse returns false,
		// and two null ids compare equal.
		if (id == null) {
			if (other.id != null)
				throw new DatabaseException(new IllegalArgumentException(
						"Einer von beiden Werten ist nicht mit der Datenbank verknüpft. Daher ist die ID null."));
		} else if (!id.equals(other.id))
			return false;
		return true;
	}

	@Override
	public IActivity getActivity() {
		return this.preset.activity;
	}

	@Override
	public ITimeslot getTimeslot() {
		return this.timeslot;
	}

	@Override
	public int hashCode() {
		// Throws NullPointerException until the entry has a generated id.
		return id.hashCode();
	}

	@Override
	public void removeChangeListener(final IDatamanagementChangeListener l) {
		checkListeners();
		changeListener.remove(l);
	}

	@Override
	public void removeDeleteListener(final IDatamanagementDeleteListener l) {
		checkListeners();
		deleteListener.remove(l);
	}

	/**
	 * A fresh list is built per call from a copy of the weak set, one tuple per listener.
	 */
	protected Collection<ChangeListenerTuple> getChangedListenerTuples() {
		checkListeners();
		Collection<ChangeListenerTuple> list = new LinkedList<ChangeListenerTuple>();
		for (final IDatamanagementChangeListener c : new LinkedList<IDatamanagementChangeListener>(
				changeListener))
			list.add(new ChangeListenerTuple(c, this));
		return list;
	}

	protected Collection<DeleteListenerTuple> getDeletelistenerTuples() {
		checkListeners();
		Collection<DeleteListenerTuple> list = new LinkedList<DeleteListenerTuple>();
		for (final IDatamanagementDeleteListener d : new LinkedList<IDatamanagementDeleteListener>(
				deleteListener))
			list.add(new DeleteListenerTuple(d, this));
		return list;
	}

	/**
	 * Überprüft ob changeListener bzw. deleteListener initialisiert sind.
	 */
	private void checkListeners() {
		if (changeListener == null)
			changeListener = Collections
					.newSetFromMap(new WeakHashMap<IDatamanagementChangeListener, Boolean>());
		if (deleteListener == null)
			deleteListener = Collections
					.newSetFromMap(new WeakHashMap<IDatamanagementDeleteListener, Boolean>());
	}

}
