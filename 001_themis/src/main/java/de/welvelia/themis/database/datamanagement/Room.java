package de.welvelia.themis.database.datamanagement;

import de.welvelia.themis.database.datamanagement.Utilities.DeleteListenerTuple;
import de.welvelia.themis.database.datamanagement.Utilities.DeleteListenerTuple.ChangeListenerTuple;
import de.welvelia.themis.database.interfaces.IActivity;
import de.welvelia.themis.database.interfaces.IDatamanagementChangeListener;
import de.welvelia.themis.database.interfaces.IDatamanagementDeleteListener;
import de.welvelia.themis.database.interfaces.IResource;
import de.welvelia.themis.database.interfaces.IRoom;
import de.welvelia.themis.database.interfaces.ITimeslot;

import java.io.Serializable;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Set;
import java.util.WeakHashMap;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.ManyToMany;
import javax.persistence.ManyToOne;

/**
 * Room entity; its JPA-managed sets are reached through synchronized wrappers that are rebuilt
 * whenever JPA replaces the underlying set.
 */
@Entity
final class Room implements IRoom, Serializable {

	private static final long serialVersionUID = 2286928300676537652L;

	volatile int capacity;

	@Column(nullable = false)
	volatile String name;

	volatile int penalty;

	@ManyToOne(cascade = { CascadeType.PERSIST }, fetch = FetchType.EAGER, optional = false)
	volatile Project project;

	/**
	 * Die Liste der Listener, denen Änderungn am Objekt weitergeleitet werden.
	 */
	private transient Set<IDatamanagementChangeListener> changeListener = Collections
			.newSetFromMap(new WeakHashMap<IDatamanagementChangeListener, Boolean>());

	/**
	 * Die Liste der Listener, denen Löschvorgänge am Objekt weitergeleitet
	 * werden.
	 */
	private transient Set<IDatamanagementDeleteListener> deleteListener = Collections
			.newSetFromMap(new WeakHashMap<IDatamanagementDeleteListener, Boolean>());

	@Id
	@GeneratedValue
	private Integer id;

	/**
	 * Dieses Feld wird intern von JPA verwendet, um die Verbindung zu verwalten.
	 * </p>
	 * Der Zugriff auf die Verbindung erfolgt über die öffentliche Methode
	 * {@link #getResources()}.
	 * 
	 * @see #getRawResources()
	 */
	@ManyToMany(cascade = { CascadeType.PERSIST }, fetch = FetchType.EAGER)
	private Set<Resource> resources;

	/**
	 * Records which set the cached wrapper was built for, so getRawResources can detect
	 * replacement.
	 */
	private transient Set<Resource> orgResources;

	private transient Set<Timeslot> orgTimeslotsAvailable;

	/**
	 * Dieses Feld wird intern von JPA verwendet, um die Verbindung zu verwalten.
	 * </p>
	 * Der Zugriff auf die Verbindung erfolgt über die öffentliche Methode
	 * {@link #getTimeslotsAvailable()}.
	 * 
	 * @see #getRawTimeslotsAvailable()
	 */
	@ManyToMany(cascade = { CascadeType.PERSIST }, fetch = FetchType.EAGER)
	private Set<Timeslot> timeslotsAvailable;

	/**
	 * Cached synchronized view of resources; all access through getRawResources shares its lock.
	 */
	private transient Set<Resource> syncResources;

	private transient Set<Timeslot> syncTimeslotsAvailable;

	/**
	 * Starts with empty sets so the raw accessors never wrap null for a new room.
	 */
	public Room() {
		this.setRawTimeslotsAvailable(new HashSet<Timeslot>());
		this.setRawResources(new HashSet<Resource>());
	}

	@Override
	public void addChangeListener(final IDatamanagementChangeListener l) {
		this.checkListeners();
		this.changeListener.add(l);
	}

	@Override
	public void addDeleteListener(final IDatamanagementDeleteListener l) {
		this.checkListeners();
		this.deleteListener.add(l);
	}

	/**
	 * Clears this room from all appointments and presets of the project, removes it from the
	 * project, and notifies listeners in one transaction.
	 */
	@Override
	public void delete() {
		Database.getConcreteInstance().beginTransaction();

		final Collection<ChangeListenerTuple> changeListenerTupels = new HashSet<ChangeListenerTuple>();
		{
			// Copies the timetable set under its lock so the loop runs without holding it.
			Set<Timetable> rawTimetables = this.project.getRawTimetables();
			synchronized (rawTimetables) {
				rawTimetables = new HashSet<Timetable>(rawTimetables);
			}
			for (final Timetable timetable : rawTimetables) {
				for (final Appointment appointment : timetable
						.getRawAppointments().values()) {
					// Appointments in this room lose their room rather than being deleted; no
					// change listener is collected for them.
					if (this.equals(appointment.room)) {
						appointment.room = null;
					}
				}
			}
		}
		for (final IActivity iActivity : this.project.getCourseActivities()) {
			final Activity activity = (Activity) iActivity;
			for (final Preset preset : activity.getRawPresets().values()) {
				// The room is passed as receiver so a null roomLocked simply gives false.
				if (this.equals(preset.roomLocked)) {
					preset.roomLocked = null;
				}
				preset.getRawRoomsDesired().remove(this);
				preset.getRawRoomsForbidden().remove(this);
				changeListenerTupels.addAll(preset.getChangeListenerTuples());
			}
		}
		this.project.getRawRooms().remove(this);
		changeListenerTupels.addAll(this.project.getChangedListenerTuple());

		// Deleted from the session only after every reference is cleared within the transaction.
		Database.getConcreteInstance().deleteFromSession(this);
		Database.getConcreteInstance().endTransaction(changeListenerTupels,
				this.getDeletelistenerTuples());

	}

	/**
	 * Validation happens before the transaction begins, so a rejected argument leaves nothing
	 * started.
	 */
	@Override
	public void edit(final String name, final int penalty, final int capacity,
			final Collection<? extends ITimeslot> timeslotsAvailable,
			final Collection<? extends IResource> resources) {
		boolean changed = false;

		if (!Database.getSession().contains(this)) {
			throw new DatabaseException(new IllegalArgumentException(
					"Object nicht mit Session verknüpft."));
		}

		if (name == null) {
			throw new DatabaseException(new IllegalArgumentException(
					"Name darf nicht null sein."));
		}

		// Example: penalty 10 is accepted, 11 and -1 are rejected.
		if (penalty < 0 || penalty > 10) {
			throw new DatabaseException(new IllegalArgumentException(
					"Penalty muss im Intervall [0,10] sein."));
		}

		if (capacity < 1) {
			throw new DatabaseException(new IllegalArgumentException(
					"Capacity darf nicht kleiner eins sein."));
		}

		if (timeslotsAvailable == null) {
			throw new DatabaseException(new IllegalArgumentException(
					"TimeslotsAvailable darf nicht null sein."));
		}

		if (resources == null) {
			throw new DatabaseException(new IllegalArgumentException(
					"Resources darf nicht null sein."));
		}

		Database.getConcreteInstance().beginTransaction();

		// Reference comparison: an equal but distinct string still counts as a change.
		if (this.name != name) {
			this.name = name;
			changed = true;
		}

		if (this.penalty != penalty) {
			this.penalty = penalty;
			changed = true;
		}

		if (this.capacity != capacity) {
			this.capacity = capacity;
			changed = true;
		}

		{
			// Resource and timeslot updates do not set changed, so altering only those sets
			// notifies no change listeners.
			final Set<Resource> rawResources = this.getRawResources();
			synchronized (rawResources) {
				// Holds the wrapper's lock so other readers see the set either before or after the
				// transfer.
				Utilities.transferCollections(resources, rawResources);
			}
		}

		{
			final Set<Timeslot> rawTimeslotsAvailable = this
					.getRawTimeslotsAvailable();
			synchronized (rawTimeslotsAvailable) {
				Utilities.transferCollections(timeslotsAvailable,
						rawTimeslotsAvailable);
			}
		}

		Collection<ChangeListenerTuple> changedListenerTuples = new HashSet<ChangeListenerTuple>();
		if (changed) {
			changedListenerTuples = this.getChangedListenerTuples();
		}

		Database.getConcreteInstance().endTransaction(changedListenerTuples,
				new HashSet<DeleteListenerTuple>());
	}

	/**
	 * {@inheritDoc}
	 * </p>
	 * Objekten gelten als gleich, wenn ihre IDs gleich sind.
	 */
	@Override
	public boolean equals(final Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		if (!(obj instanceof Room)) {
			return false;
		}
		final Room other = (Room) obj;
		// Two unsaved rooms compare equal; one saved and one unsaved throws.
		if (this.id == null) {
			if (other.id != null) {
				throw new DatabaseException(new IllegalArgumentException(
						"Einer von beiden Werten ist nicht mit der Datenbank"
								+ " verknüpft. Daher ist die ID null."));
			}
		} else if (!this.id.equals(other.id)) {
			return false;
		}
		return true;
	}

	@Override
	public int getCapacity() {
		return this.capacity;
	}

	@Override
	public String getName() {
		return this.name;
	}

	@Override
	public int getPenalty() {
		return this.penalty;
	}

	@Override
	public Set<? extends IResource> getResources() {
		// Returns a copy made under the lock, so callers cannot alter the stored set.
		synchronized (this.getRawResources()) {
			return new HashSet<Resource>(this.getRawResources());
		}
	}

	@Override
	public Set<? extends ITimeslot> getTimeslotsAvailable() {
		synchronized (this.getRawTimeslotsAvailable()) {
			return new HashSet<Timeslot>(this.getRawTimeslotsAvailable());
		}
	}

	/**
	 * {@inheritDoc}
	 * </p>
	 * Der Hashcode des aktuellen Objektes entspricht hier dem der ID.
	 */
	@Override
	public int hashCode() {
		// Throws a NullPointerException until the room has been persisted.
		return this.id.hashCode();
	}

	@Override
	public void removeChangeListener(final IDatamanagementChangeListener l) {
		this.checkListeners();
		this.changeListener.remove(l);
	}

	@Override
	public void removeDeleteListener(final IDatamanagementDeleteListener l) {
		this.checkListeners();
		this.deleteListener.remove(l);
	}

	@Override
	@Deprecated
	public String toString() {
		return this.name;
	}

	/**
	 * Erstellt eine Liste von Listener-Kombinationen, wobei jede Kombination
	 * des aktuellen Objekt mit einem Listener aus der Liste von Listenern
	 * besteht, die für das aktuelle Objekt zum Zeitpunkt des Aufrufs registriert
	 * sind.
	 * </p>
	 * Diese Methode prüft (via {@link #checkListeners()}), ob die Listenerliste
	 * gültig ist.
	 * 
	 * @return Die Liste von Listener-Kombinationen
	 */
	protected Collection<ChangeListenerTuple> getChangedListenerTuples() {
		this.checkListeners();

		final Collection<ChangeListenerTuple> list = new LinkedList<ChangeListenerTuple>();
		for (final IDatamanagementChangeListener c : new LinkedList<IDatamanagementChangeListener>(
				this.changeListener)) {
			list.add(new ChangeListenerTuple(c, this));
		}
		return list;
	}

	/**
	 * Erstellt eine Liste von Listener-Kombinationen, wobei jede Kombination
	 * des aktuellen Objekt mit einem Listener aus der Liste von Listenern
	 * besteht, die für das aktuelle Objekt zum Zeitpunkt des Aufrufs registriert
	 * sind.
	 * </p>
	 * Diese Methode prüft (via {@link #checkListeners()}), ob die Listenerliste
	 * gültig ist.
	 * 
	 * @return Die Liste von Listener-Kombinationen
	 */
	protected Collection<DeleteListenerTuple> getDeletelistenerTuples() {
		this.checkListeners();

		final Collection<DeleteListenerTuple> list = new LinkedList<DeleteListenerTuple>();
		for (final IDatamanagementDeleteListener d : new LinkedList<IDatamanagementDeleteListener>(
				this.deleteListener)) {
			list.add(new DeleteListenerTuple(d, this));
		}
		return list;
	}

	/**
	 * Rebuilds the wrapper when none exists or JPA swapped the field for another set, so callers
	 * never lock a stale wrapper.
	 */
	synchronized Set<Resource> getRawResources() {
		if (this.syncResources == null || this.orgResources != this.resources) {
			this.syncResources = Collections.synchronizedSet(this.resources);
			this.orgResources = this.resources;
		}
		return this.syncResources;
	}

	synchronized Set<Timeslot> getRawTimeslotsAvailable() {
		if (this.syncTimeslotsAvailable == null
				|| this.orgTimeslotsAvailable != this.timeslotsAvailable) {
			this.syncTimeslotsAvailable = Collections
					.synchronizedSet(this.timeslotsAvailable);
			this.orgTimeslotsAvailable = this.timeslotsAvailable;
		}
		return this.syncTimeslotsAvailable;
	}

	/**
	 * Clearing the cache forces the next getRawResources to wrap the new set.
	 */
	synchronized void setRawResources(final Set<Resource> resources) {
		this.syncResources = null;
		this.resources = resources;
	}

	synchronized void setRawTimeslotsAvailable(
			final Set<Timeslot> timeslotsAvailable) {
		this.syncTimeslotsAvailable = null;
		this.timeslotsAvailable = timeslotsAvailable;
	}

	/**
	 * Transient sets are null after deserialization and are recreated on first use.
	 */
	private void checkListeners() {
		if (this.changeListener == null) {
			this.changeListener = Collections.newSetFromMap(new WeakHashMap<IDatamanagementChangeListener, Boolean>());
		}
		if (this.deleteListener == null) {
			this.deleteListener = Collections
					.newSetFromMap(new WeakHashMap<IDatamanagementDeleteListener, Boolean>());
		}
	}
}
