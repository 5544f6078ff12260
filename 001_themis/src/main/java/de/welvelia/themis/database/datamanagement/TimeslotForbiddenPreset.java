/*
 * Stores one forbidden pairing of a preset's activity with a timeslot. The entry is linked from
 * both the owning Preset's forbidden-timeslot set and the Timeslot's forbidden-activity set. edit
 * checks session membership and a non-null timeslot, and rejects a timeslot already in the
 * preset's desired or forbidden sets. Only after those checks does it open a Database transaction
 * and move the entry from the old timeslot's set to the new one. Both edit and delete gather
 * change-listener tuples from every object they touch and hand them to endTransaction; delete also
 * passes this entry's delete-listener tuples.
 */
package de.welvelia.themis.database.datamanagement;

import de.welvelia.themis.database.datamanagement.Utilities.DeleteListenerTuple;
import de.welvelia.themis.database.datamanagement.Utilities.DeleteListenerTuple.ChangeListenerTuple;
import de.welvelia.themis.database.interfaces.IActivity;
import de.welvelia.themis.database.interfaces.IDatamanagementChangeListener;
import de.welvelia.themis.database.interfaces.IDatamanagementDeleteListener;
import de.welvelia.themis.database.interfaces.ITimeslot;
import de.welvelia.themis.database.interfaces.ITimeslotForbiddenPreset;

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
final class TimeslotForbiddenPreset implements ITimeslotForbiddenPreset, Serializable {

	/** FOR SERIALIZABLE * */
	private static final long serialVersionUID = -8925141867767535813L;

	/**
	 * DB Index.
	 */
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
	 * The sets are backed by WeakHashMap, so a listener that nothing else references drops out
	 * without removal. Being transient, they are null after deserialization, which is why every
	 * accessor calls checkListeners first.
	 */
	private transient Set<IDatamanagementChangeListener> changeListener = Collections
			.newSetFromMap(new WeakHashMap<IDatamanagementChangeListener, Boolean>());
	private transient Set<IDatamanagementDeleteListener> deleteListener = Collections
			.newSetFromMap(new WeakHashMap<IDatamanagementDeleteListener, Boolean>());

	public TimeslotForbiddenPreset() {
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
		// The transaction opens before unlinking, so both removals and the session delete are
		// closed together by endTransaction.
		Database.getConcreteInstance().beginTransaction();
		Set<ChangeListenerTuple> changeListenerTupels = new HashSet<ChangeListenerTuple>();

		// Unlinks the entry from the preset side, then collects the listeners of the preset's
		// activity to be notified.
		preset.getRawTimeslotsForbidden().remove(this);
		changeListenerTupels.addAll(preset.activity.getChangedListenerTuples());

		// Unlinks the timeslot side too, so neither collection still holds the deleted entry.
		timeslot.getRawActivitysForbidden().remove(this);
		changeListenerTupels.addAll(timeslot.getChangedListenerTuples());

		Database.getConcreteInstance().deleteFromSession(this);
		Database.getConcreteInstance().endTransaction(changeListenerTupels,
				this.getDeletelistenerTuples());
	}

	@Override
	public void edit(ITimeslot timeslot) {
		boolean changed = false;
		// These are collected before any check, so the tuples start with this entry's own change
		// listeners even when nothing ends up changing.
		Collection<ChangeListenerTuple> changedListenerTuples = this
				.getChangedListenerTuples();

		// Validation runs before beginTransaction, so a rejected call throws without opening a
		// transaction.
		if (!Database.getSession().contains(this))
			throw new DatabaseException(new IllegalArgumentException(
					"Object nicht mit Session verknüpft."));

		if (timeslot == null)
			throw new DatabaseException(new IllegalArgumentException(
					"Timeslot darf nicht null sein."));

		Set<TimeslotDesiredPreset> tempList = this.preset
				.getRawTimeslotsDesired();
		// Copying while holding the set's monitor gives the loop a snapshot that other threads
		// locking the same set cannot alter mid-iteration.
		synchronized (tempList) {
			tempList = new HashSet<TimeslotDesiredPreset>(tempList);
		}
		// Example: if the preset desires timeslot T, edit(T) throws here, which keeps the desired
		// and forbidden sets disjoint.
		for (TimeslotDesiredPreset ap : tempList)
			if (ap.timeslot.equals(timeslot))
				throw new DatabaseException(new IllegalArgumentException(
						"Ein timeslot darf nicht gleichzeitig in timeslotsDesired und timeslotsForbidden sein."));

		Set<TimeslotForbiddenPreset> tempList2 = this.preset
				.getRawTimeslotsForbidden();
		synchronized (tempList2) {
			tempList2 = new HashSet<TimeslotForbiddenPreset>(tempList2);
		}
		// The this == ap test skips the entry itself, so re-editing to its current timeslot
		// passes, while another forbidden entry already on T makes edit(T) fail.
		for (TimeslotForbiddenPreset ap : tempList2)
			if (ap.timeslot.equals(timeslot) && !(this == ap))
				throw new DatabaseException(new IllegalArgumentException(
						"Ein timeslot darf nicht zweimal in timeslotsForbidden sein."));

		Database.getConcreteInstance().beginTransaction();
		// This is a reference comparison: the same Timeslot object changes nothing, but a
		// different instance is moved even if it is equal.
		if (this.timeslot != timeslot) {
			this.timeslot.getRawActivitysForbidden().remove(this);
			changedListenerTuples.addAll(this.timeslot
					.getChangedListenerTuples());
			// The cast accepts only Timeslot; any other ITimeslot implementation raises
			// ClassCastException.
			this.timeslot = (Timeslot) timeslot;
			this.timeslot.getRawActivitysForbidden().add(this);
			changedListenerTuples.addAll(this.timeslot
					.getChangedListenerTuples());
			changed = true;
		}
		if (changed) {
			changedListenerTuples.addAll(this.getChangedListenerTuples());
		}
		// An edit notifies no delete listeners, hence the empty set.
		Database.getConcreteInstance().endTransaction(changedListenerTuples,
				new HashSet<DeleteListenerTuple>());

	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (!(obj instanceof TimeslotForbiddenPreset))
			return false;
		TimeslotForbiddenPreset other = (TimeslotForbiddenPreset) obj;
		// When this id is null and the other's is not, the method throws DatabaseException; the
		// reverse case returns false, and two null ids count as equal.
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
		// The activity is reached through the owning preset; the entry holds no activity field of
		// its own.
		return this.preset.activity;
	}

	@Override
	public ITimeslot getTimeslot() {
		return this.timeslot;
	}

	/**
	 * Uses the generated id directly, so hashing before the entry is persisted throws
	 * NullPointerException.
	 */
	@Override
	public int hashCode() {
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
	 * Each call builds a fresh list pairing every registered change listener with this entry,
	 * iterating a copy of the weak set.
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
