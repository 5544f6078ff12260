package de.welvelia.themis.database.datamanagement;

import de.welvelia.themis.database.datamanagement.Utilities.DeleteListenerTuple;
import de.welvelia.themis.database.datamanagement.Utilities.DeleteListenerTuple.ChangeListenerTuple;
import de.welvelia.themis.database.interfaces.IActivity;
import de.welvelia.themis.database.interfaces.IAppointment;
import de.welvelia.themis.database.interfaces.IDatamanagementChangeListener;
import de.welvelia.themis.database.interfaces.IDatamanagementDeleteListener;
import de.welvelia.themis.database.interfaces.ITimetable;

import java.io.Serializable;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;

@Entity
final class Timetable implements ITimetable, Serializable {

	/* Persistente Attribute */
	@Id
	@GeneratedValue
	private Integer id;

	/**
	 * Name des Timetables.
	 */
	@Column(nullable = false)
	volatile String name;

	/**
	 * Nummer des Timetables.
	 */
	volatile int number;

	/**
	 * Referenz auf übergeordnetes {@link Project} .*
	 */
	@ManyToOne(cascade = CascadeType.PERSIST, fetch = FetchType.EAGER, optional = false)
	volatile Project project;

	/**
	 * Map mit den {@link Appointment} Objekten je {@link Activity}.*
	 */
	@OneToMany(cascade = CascadeType.PERSIST, fetch = FetchType.EAGER)
	@JoinColumn
	private Map<Activity, Appointment> appointments;

	/** FOR SERIALIZABLE * */
	private static final long serialVersionUID = -3029632675129602660L;

	/** Kann {@link IDatamanagementChangeListener} enthalten. */
	private transient Set<IDatamanagementChangeListener> changeListener = Collections
			.newSetFromMap(new WeakHashMap<IDatamanagementChangeListener, Boolean>());

	/** Kann {@link IDatamanagementDeleteListener} enthalten. */
	private transient Set<IDatamanagementDeleteListener> deleteListener = Collections
			.newSetFromMap(new WeakHashMap<IDatamanagementDeleteListener, Boolean>());

	/* Transiente Attribute */
	private transient Map<Activity, Appointment> syncAppointments;
	/**
	 * Remembers which map syncAppointments wraps, so getRawAppointments can notice when the
	 * persistence layer swaps in its own collection and rewrap it.
	 */
	private transient Map<Activity, Appointment> orgAppointments;

	// -------------------- Default ----------------------

	public Timetable() {
		// Set through the setter so the synchronized wrapper is reset and built lazily for the new
		// map.
		this.setRawAppointments(new HashMap<Activity, Appointment>());

	}

	// -------------------- ITimetable --------------------

	/**
	 * Methode, um einen Listener für Änderungen zu registrieren.
	 * 
	 * @param l
	 *            Der Listener
	 */
	@Override
	public void addChangeListener(final IDatamanagementChangeListener l) {
		checkListeners();
		changeListener.add(l);
	}

	/**
	 * Methode, um den Listener für Löschevents zu registrieren.
	 * 
	 * @param l
	 *            Der Listener
	 */
	@Override
	public void addDeleteListener(final IDatamanagementDeleteListener l) {
		checkListeners();
		deleteListener.add(l);
	}

	/**
	 * Methode, um den Stundenplan samt seiner {@link Appointment}s aus der
	 * Datenbank zu löschen und aus dem {@link Project} zu entfernen.
	 */
	@Override
	public void delete() {
		Database.getConcreteInstance().beginTransaction();
		Set<ChangeListenerTuple> changeListenerTupels = new HashSet<ChangeListenerTuple>();
		this.project.getRawTimetables().remove(this);
		// The project's tuples are taken after removal, so its listeners see the timetable already
		// gone.
		changeListenerTupels.addAll(project.getChangedListenerTuple());

		Collection<Appointment> values = this.getRawAppointments().values();
		// Each appointment's delete may change this map, so a snapshot is taken under the map's
		// lock and iterated instead of the live view.
		synchronized (this.getRawAppointments()) {
			values = new HashSet<Appointment>(values);
		}
		for (Appointment a : values)
			a.delete();

		Database.getConcreteInstance().deleteFromSession(this);
		Database.getConcreteInstance().endTransaction(changeListenerTupels,
				this.getDeletelistenerTuples());
	}

	/**
	 * Methode, um den Namen des Stundenplans zu ändern.
	 * 
	 * @param name
	 *            Der neue Name
	 */
	@Override
	public void edit(final String name) {
		boolean changed = false;

		if (!Database.getSession().contains(this))
			throw new DatabaseException(new IllegalArgumentException(
					"Object nicht mit Session verknüpft."));

		if (name == null)
			throw new DatabaseException(new IllegalArgumentException(
					"Name darf nicht null sein."));

		Database.getConcreteInstance().beginTransaction();

		// Compared by reference: an equal but distinct string still counts as a change and
		// notifies listeners.
		if (this.name != name) {
			this.name = name;
			changed = true;
		}

		// An unchanged name still opens and closes a transaction, just with no change notices.
		Collection<ChangeListenerTuple> changedListenerTuples = new HashSet<ChangeListenerTuple>();
		if (changed) {
			changedListenerTuples = this.getChangedListenerTuples();
		}
		Database.getConcreteInstance().endTransaction(changedListenerTuples,
				new HashSet<DeleteListenerTuple>());

	}

	/**
	 * Gleichheitskriterium ist hier die ID.
	 * 
	 * @param obj
	 *            Objekt zu dem das Compare gemacht wird.
	 * @return Entsprechend ob die Primärschlüssel gleich sind (bzw. es das
	 *         gleiche Objekt ist).
	 */
	@Override
	public boolean equals(final Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (!(obj instanceof Timetable))
			return false;
		Timetable other = (Timetable) obj;
		// Ids null on both sides count as equal; a null id against a non-null one throws rather
		// than returning false.
		if (id == null) {
			if (other.id != null)
				throw new DatabaseException(new IllegalArgumentException(
						"Einer von beiden Werten ist nicht mit der Datenbank verknüpft. Daher ist die ID null."));
		} else if (!id.equals(other.id))
			return false;
		return true;
	}

	/**
	 * Gibt das {@link Appointment} Objekt für die übergebene {@link Activity}
	 * zurück.
	 * 
	 * @param activity
	 *            die Activity
	 * @return das gefundene {@link Appointment} Objekt
	 */
	@Override
	public IAppointment getAppointment(final IActivity activity) {
		// Returns null when the activity has no appointment in this timetable.
		return getRawAppointments().get(activity);
	}

	/**
	 * Methode, um eine Liste von Timetableeinträgen eines Stundenplans zu
	 * bekommen.
	 * 
	 * @return Kopie der IAppointment Objekte
	 */
	@Override
	public Collection<? extends IAppointment> getAppointments() {
		Set<Appointment> temp;
		synchronized (getRawAppointments()) {
			temp = new HashSet<Appointment>(getRawAppointments().values());
		}
		return temp;
	}

	/**
	 * Liefert den Namen des Timetables.
	 * 
	 * @return {@link #name}
	 */
	@Override
	public String getName() {
		return name;
	}

	/**
	 * Liefert die Nummer des Timetables.
	 * 
	 * @return {@link #number}
	 */
	@Override
	public int getNumber() {
		return number;
	}

	/**
	 * @return Hashwert der ID des Timetables
	 */
	@Override
	public int hashCode() {
		// Fails with NullPointerException until the entity has an id.
		return id.hashCode();
	}

	/**
	 * Methode, um einen Listener für Änderungen zu entfernen.
	 * 
	 * @param l
	 *            Der Listener
	 */
	@Override
	public void removeChangeListener(final IDatamanagementChangeListener l) {
		checkListeners();
		changeListener.remove(l);
	}

	/**
	 * Methode, um den Listener für Löschevents zu entfernen
	 * 
	 * @param l
	 *            Der Listener.
	 */
	@Override
	public void removeDeleteListener(final IDatamanagementDeleteListener l) {
		checkListeners();
		deleteListener.remove(l);
	}

	@Override
	@Deprecated
	public String toString() {
		return name;
	}

	// -------------------------------------------------- //

	protected Collection<ChangeListenerTuple> getChangedListenerTuples() {
		checkListeners();
		Collection<ChangeListenerTuple> list = new LinkedList<ChangeListenerTuple>();
		for (final IDatamanagementChangeListener d : new LinkedList<IDatamanagementChangeListener>(
				changeListener))
			list.add(new ChangeListenerTuple(d, this));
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

	synchronized Map<Activity, Appointment> getRawAppointments() {
		// Rewraps when the underlying map object was replaced, for instance by the persistence
		// provider on load, so the wrapper never guards a stale map.
		if (syncAppointments == null || orgAppointments != appointments) {
			syncAppointments = Collections.synchronizedMap(appointments);
			orgAppointments = appointments;
		}
		return syncAppointments;
	}

	synchronized void setRawAppointments(
			final Map<Activity, Appointment> appointments) {
		// Clearing the wrapper forces the next getRawAppointments call to wrap the new map.
		syncAppointments = null;
		this.appointments = appointments;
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
