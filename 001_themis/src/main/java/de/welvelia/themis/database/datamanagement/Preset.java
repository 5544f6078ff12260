/*
 * Preset is a persisted entity that ties an activity and a project to optional locked room and
 * timeslot choices, plus sets of desired and forbidden rooms and timeslots. Package code reaches
 * the collections through the raw getters, which hand out synchronized wrappers cached against the
 * identity of the backing set. Listeners register through the add and remove methods and are held
 * weakly. delete() runs in one database transaction: it detaches the preset from its activity,
 * deletes the dependent timeslot presets, removes itself from the session and hands the collected
 * listener tuples to endTransaction.
 */
package de.welvelia.themis.database.datamanagement;

import de.welvelia.themis.database.interfaces.IDatamanagementChangeListener;
import de.welvelia.themis.database.interfaces.IDatamanagementDeleteListener;
import de.welvelia.themis.database.interfaces.IDatamanagementObject;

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
import javax.persistence.JoinColumn;
import javax.persistence.JoinTable;
import javax.persistence.ManyToMany;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.OneToOne;

@Entity
final class Preset implements IDatamanagementObject, Serializable {
	private static final long serialVersionUID = -3327456683440030276L;

	@ManyToOne(cascade = { CascadeType.PERSIST }, fetch = FetchType.EAGER, optional = false)
	@JoinColumn
	volatile Activity activity;

	/**
	 * Boxed and passed to the activity's raw presets remove call when this preset is deleted.
	 */
	volatile int numberOfPreset;

	@ManyToOne(cascade = { CascadeType.PERSIST }, fetch = FetchType.EAGER, optional = false)
	volatile Project project;
	@ManyToOne(cascade = { CascadeType.PERSIST }, fetch = FetchType.EAGER)
	volatile Room roomLocked;
	@OneToOne(cascade = { CascadeType.PERSIST }, fetch = FetchType.EAGER)
	volatile TimeslotLockedPreset timeslotLocked;

	/**
	 * Backed by a WeakHashMap, so a listener held nowhere else can drop out without being removed.
	 * Being transient, these sets can be null on an instance built without field initializers,
	 * which is why every accessor calls checkListeners first.
	 */
	private transient Set<IDatamanagementChangeListener> changeListener = Collections
			.newSetFromMap(new WeakHashMap<IDatamanagementChangeListener, Boolean>());
	private transient Set<IDatamanagementDeleteListener> deleteListener = Collections
			.newSetFromMap(new WeakHashMap<IDatamanagementDeleteListener, Boolean>());

	@Id
	@GeneratedValue
	private Integer id;
	/**
	 * Records which backing set the cached wrapper was built from, so a getter can detect that the
	 * field now points to a different set.
	 */
	private transient Set<Room> orgRoomsDesired;
	private transient Set<Room> orgRoomsForbidden;

	private transient Set<TimeslotDesiredPreset> orgTimeslotsDesired;
	private transient Set<TimeslotForbiddenPreset> orgTimeslotsForbidden;
	@ManyToMany(cascade = { CascadeType.PERSIST }, fetch = FetchType.EAGER)
	@JoinTable(name = "Preset_RoomsDesired")
	private Set<Room> roomsDesired;
	@ManyToMany(cascade = { CascadeType.PERSIST }, fetch = FetchType.EAGER)
	@JoinTable(name = "Preset_RoomsForbidden")
	private Set<Room> roomsForbidden;
	private transient Set<Room> syncRoomsDesired;

	private transient Set<Room> syncRoomsForbidden;

	private transient Set<TimeslotDesiredPreset> syncTimeslotsDesired;

	private transient Set<TimeslotForbiddenPreset> syncTimeslotsForbidden;

	/**
	 * mappedBy makes the timeslot entity's preset field the owning side, so the link is stored
	 * through that entity rather than through this set.
	 */
	@OneToMany(cascade = CascadeType.PERSIST, fetch = FetchType.EAGER, mappedBy = "preset")
	private Set<TimeslotDesiredPreset> timeslotsDesired;

	@OneToMany(cascade = CascadeType.PERSIST, fetch = FetchType.EAGER, mappedBy = "preset")
	private Set<TimeslotForbiddenPreset> timeslotsForbidden;

	/**
	 * Starts with empty sets so the raw getters have a set to wrap on a new instance.
	 */
	public Preset() {
		setRawRoomsDesired(new HashSet<Room>());
		setRawRoomsForbidden(new HashSet<Room>());
		setRawTimeslotsForbidden(new HashSet<TimeslotForbiddenPreset>());
		setRawTimeslotsDesired(new HashSet<TimeslotDesiredPreset>());
	}

	@Override
	public void addChangeListener(IDatamanagementChangeListener l) {
		checkListeners();
		changeListener.add(l);
	}

	@Override
	public void addDeleteListener(IDatamanagementDeleteListener l) {
		checkListeners();
		deleteListener.add(l);
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (!(obj instanceof Preset))
			return false;
		Preset other = (Preset) obj;
		// Equality is by id alone: two presets that both have a null id count as equal, while a
		// null id compared with a non-null id throws DatabaseException instead of returning false.
		if (id == null) {
			if (other.id != null)
				throw new DatabaseException(new IllegalArgumentException(
						"Einer von beiden Werten ist nicht mit der Datenbank verknüpft. Daher ist die ID null."));
		} else if (!id.equals(other.id))
			return false;
		return true;
	}

	@Override
	public int hashCode() {
		// Derived from id, matching equals for presets that have an id.
		return id.hashCode();
	}

	@Override
	public void removeChangeListener(IDatamanagementChangeListener l) {
		checkListeners();
		changeListener.remove(l);
	}

	@Override
	public void removeDeleteListener(IDatamanagementDeleteListener l) {
		checkListeners();
		deleteListener.remove(l);
	}

	protected Collection<Utilities.DeleteListenerTuple.ChangeListenerTuple> getChangeListenerTuples() {
		checkListeners();
		Collection<Utilities.DeleteListenerTuple.ChangeListenerTuple> list = new LinkedList<Utilities.DeleteListenerTuple.ChangeListenerTuple>();
		// Iterates a snapshot copy, so the weak set can change during the loop without disturbing
		// it.
		for (IDatamanagementChangeListener c : new LinkedList<IDatamanagementChangeListener>(
				changeListener)) {
			list.add(new Utilities.DeleteListenerTuple.ChangeListenerTuple(c, this));
		}

		return list;
	}

	protected Collection<Utilities.DeleteListenerTuple> getDeletelistenerTuples() {
		checkListeners();
		Collection<Utilities.DeleteListenerTuple> list = new LinkedList<Utilities.DeleteListenerTuple>();
		for (IDatamanagementDeleteListener d : new LinkedList<IDatamanagementDeleteListener>(
				deleteListener)) {
			list.add(new Utilities.DeleteListenerTuple(d, this));
		}
		return list;
	}

	void delete() {
		// Every step below runs between beginTransaction and endTransaction.
		Database.getConcreteInstance().beginTransaction();
		HashSet<Utilities.DeleteListenerTuple.ChangeListenerTuple> changeListenerTupels = new HashSet<Utilities.DeleteListenerTuple.ChangeListenerTuple>();
		// Integer.valueOf makes Java pick the remove(Object) overload with the preset number as
		// the argument.
		activity.getRawPresets().remove(Integer.valueOf(numberOfPreset));
		// Collected after the removal so the activity's listeners are notified when the
		// transaction ends.
		changeListenerTupels.addAll(activity.getChangedListenerTuples());

		Set<TimeslotDesiredPreset> rawTimeslotsDesired = this
				.getRawTimeslotsDesired();
		// A synchronizedSet locks on the wrapper itself, so the copy is made under that lock. The
		// loop then walks the copy, so the set may change while the timeslots are deleted without
		// upsetting the loop.
		synchronized (rawTimeslotsDesired) {
			rawTimeslotsDesired = new HashSet<TimeslotDesiredPreset>(
					rawTimeslotsDesired);
		}
		for (TimeslotDesiredPreset desiredPreset : rawTimeslotsDesired) {
			desiredPreset.delete();
		}
		Set<TimeslotForbiddenPreset> rawTimeslotsForbidden = this
				.getRawTimeslotsForbidden();
		synchronized (rawTimeslotsForbidden) {
			rawTimeslotsForbidden = new HashSet<TimeslotForbiddenPreset>(
					rawTimeslotsForbidden);
		}
		for (TimeslotForbiddenPreset desiredPreset : rawTimeslotsForbidden) {
			desiredPreset.delete();
		}
		// The locked timeslot is optional, so it is deleted only when one is set.
		if (timeslotLocked != null)
			timeslotLocked.delete();

		// The preset itself is removed only after all of its dependent timeslot presets.
		Database.getConcreteInstance().deleteFromSession(this);
		// Passes the activity's change tuples and this preset's own delete tuples, gathered just
		// before the transaction ends.
		Database.getConcreteInstance().endTransaction(changeListenerTupels,
				getDeletelistenerTuples());
	}

	// The synchronized wrapper is rebuilt whenever the underlying set was replaced
	synchronized Set<Room> getRawRoomsDesired() {
		// Compares by reference, not by content. For example, after setRawRoomsDesired(s) the
		// wrapper is null and gets rebuilt around s; when the field is pointed at a new set by
		// other means, orgRoomsDesired no longer matches and the wrapper is rebuilt as well.
		if (syncRoomsDesired == null || orgRoomsDesired != roomsDesired) {
			syncRoomsDesired = Collections.synchronizedSet(roomsDesired);
			orgRoomsDesired = roomsDesired;
		}
		return syncRoomsDesired;
	}

	synchronized Set<Room> getRawRoomsForbidden() {
		if (syncRoomsForbidden == null || orgRoomsForbidden != roomsForbidden) {
			syncRoomsForbidden = Collections.synchronizedSet(roomsForbidden);
			orgRoomsForbidden = roomsForbidden;
		}
		return syncRoomsForbidden;
	}

	synchronized Set<TimeslotDesiredPreset> getRawTimeslotsDesired() {
		if (syncTimeslotsDesired == null
				|| orgTimeslotsDesired != timeslotsDesired) {
			syncTimeslotsDesired = Collections
					.synchronizedSet(timeslotsDesired);
			orgTimeslotsDesired = timeslotsDesired;
		}
		return syncTimeslotsDesired;
	}

	Set<TimeslotForbiddenPreset> getRawTimeslotsForbidden() {
		if (syncTimeslotsForbidden == null
				|| orgTimeslotsForbidden != timeslotsForbidden) {
			syncTimeslotsForbidden = Collections
					.synchronizedSet(timeslotsForbidden);
			orgTimeslotsForbidden = timeslotsForbidden;
		}
		return syncTimeslotsForbidden;
	}

	synchronized void setRawRoomsDesired(Set<Room> roomsDesired) {
		// Clearing the wrapper makes the next getRawRoomsDesired call wrap the new set.
		syncRoomsDesired = null;
		this.roomsDesired = roomsDesired;
	}

	synchronized void setRawRoomsForbidden(Set<Room> roomsForbidden) {
		syncRoomsForbidden = null;
		this.roomsForbidden = roomsForbidden;
	}

	synchronized void setRawTimeslotsDesired(
			Set<TimeslotDesiredPreset> timeslotsDesired) {
		syncTimeslotsDesired = null;
		this.timeslotsDesired = timeslotsDesired;
	}

	void setRawTimeslotsForbidden(
			Set<TimeslotForbiddenPreset> timeslotsForbidden) {
		syncTimeslotsForbidden = null;
		this.timeslotsForbidden = timeslotsForbidden;
	}

	/**
	 * Recreates whichever listener set is null, each empty and weakly keyed, so callers never
	 * touch a null set.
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
