package de.welvelia.themis.database.datamanagement;

import de.welvelia.themis.database.datamanagement.Utilities.DeleteListenerTuple;
import de.welvelia.themis.database.datamanagement.Utilities.DeleteListenerTuple.ChangeListenerTuple;
import de.welvelia.themis.database.interfaces.IActivity;
import de.welvelia.themis.database.interfaces.IAppointment;
import de.welvelia.themis.database.interfaces.IDatamanagementChangeListener;
import de.welvelia.themis.database.interfaces.IDatamanagementDeleteListener;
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
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.ManyToOne;

/**
 * Termine.
 * 
 * 
 */
@Entity
final class Appointment implements IAppointment, Serializable {

	/** Serialisierungs-ID. */
	private static final long serialVersionUID = -7808950054540917852L;

	/** Aktivität auf die sich der Termin bezieht. */
	@ManyToOne(cascade = { CascadeType.PERSIST }, fetch = FetchType.EAGER, optional = false)
	volatile Activity activity;

	/** Projekt. */
	@ManyToOne(cascade = { CascadeType.PERSIST }, fetch = FetchType.EAGER, optional = false)
	volatile Project project;

	/** Raum, in dem die Aktivität stattfindet. */
	@ManyToOne(cascade = { CascadeType.PERSIST }, fetch = FetchType.EAGER)
	volatile Room room;

	/** Zeitslot, in dem der Termin stattfindet. */
	@ManyToOne(cascade = { CascadeType.PERSIST }, fetch = FetchType.EAGER, optional = false)
	volatile Timeslot timeslot;

	/** Liste von Change-Listenern. */
	private transient Set<IDatamanagementChangeListener> changeListener = Collections
			.newSetFromMap(new WeakHashMap<IDatamanagementChangeListener, Boolean>());

	/** Liste von Delete-Listenern. */
	private transient Set<IDatamanagementDeleteListener> deleteListener = Collections
			.newSetFromMap(new WeakHashMap<IDatamanagementDeleteListener, Boolean>());

	/** ID des Termins. */
	@Id
	@GeneratedValue
	private Integer id;

	/**
	 * Konstruktur für Hibernate.
	 */
	public Appointment() {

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

		// Beginne Transaktion
		Database.getConcreteInstance().beginTransaction();

		// Listtupels zum melden
		final HashSet<ChangeListenerTuple> changeListenertupels = new HashSet<ChangeListenerTuple>();

		// Appointment aus Timeslot entfernen
		timeslot.getRawAppointments().remove(this);
		// Listeners of the timeslot are collected because its appointment set changed.
		changeListenertupels.addAll(timeslot.getChangedListenerTuples());

		// Lookup aus allen Timetables löschen

		Set<Timetable> rawTimetables = project.getRawTimetables();
		// The set is copied while holding its lock so the loop below runs over a snapshot and is
		// unaffected by concurrent changes to the project's timetables.
		synchronized (rawTimetables) {
			rawTimetables = new HashSet<Timetable>(rawTimetables);
		}

		for (final Timetable timetable : rawTimetables) {

			// The timetable map is checked by value to find this appointment, but the entry is
			// removed by its key, the activity.
			if (timetable.getRawAppointments().containsValue(this)) {
				timetable.getRawAppointments().remove(activity);
				changeListenertupels.addAll(timetable.getChangedListenerTuples());
			}
		}

		// Appointment aus Database löschen
		Database.getConcreteInstance().deleteFromSession(this);
		// Listener tuples are collected while the transaction is open and handed to
		// endTransaction, which decides when they are notified.
		Database.getConcreteInstance().endTransaction(changeListenertupels, getDeletelistenerTuples());
	}

	@Override
	public void edit(final IRoom room, final ITimeslot timeslot) {

		// Wurde was geändert?
		boolean changed = false;

		// Changelistener-Tuple zum melden
		final Collection<ChangeListenerTuple> changedListenerTuples = new HashSet<ChangeListenerTuple>();

		// Prüfe ob Referenz auf Timeslot null
		if (timeslot == null) {
			// The timeslot is mandatory, matching optional = false on the mapping; a null room is
			// accepted and clears the room.
			throw new DatabaseException(new IllegalArgumentException("Timeslot darf nicht null sein."));
		}

		// Prüfe ob Objekt mir Session verknüpft
		if (!Database.getSession().contains(this)) {
			// Edits are only allowed on an instance attached to the current session, so changes to
			// managed fields reach the database.
			throw new DatabaseException(new DatabaseException(new IllegalArgumentException(
					"Object nicht mit Session verknüpft.")));
		}

		// Beginne Transaktion
		Database.getConcreteInstance().beginTransaction();

		// Prüfe ob Room sich geändert hat und ändere ihn
		if (this.room != room) {

			this.room = (Room) room;
			changed = true;
		}

		// Prüfe ob Timeslot geändert wurde und ändere ihn
		if (this.timeslot != timeslot) {

			// Entferne Appointment aus Timeslot.Appointments
			this.timeslot.getRawAppointments().remove(this);
			// The old timeslot's listeners are collected before the field is replaced; after
			// reassignment only the new timeslot is reachable.
			changedListenerTuples.addAll(this.timeslot.getChangedListenerTuples());

			// Setze neuen Timeslot
			this.timeslot = (Timeslot) timeslot;
			this.timeslot.getRawAppointments().add(this);
			changedListenerTuples.addAll(this.timeslot.getChangedListenerTuples());

			changed = true;
		}

		// Falls etwas geändert wurde, getChangedListenerTupeln
		if (changed) {
			// Own listeners are notified only if room or timeslot actually changed; the timeslot
			// listeners were already added above.
			changedListenerTuples.addAll(getChangedListenerTuples());
		}

		// Beende Transaktion
		Database.getConcreteInstance().endTransaction(changedListenerTuples, new HashSet<DeleteListenerTuple>());

	}

	@Override
	public boolean equals(final Object obj) {

		// Check Pointer - Equals ok?
		if (this == obj) {
			return true;
		}
		// NULL - Equals notok?
		if (obj == null) {
			return false;
		}

		// Check Instance - Equals notok?
		if (!(obj instanceof Appointment)) {
			return false;
		}

		// Objekt Castingh
		final Appointment other = (Appointment) obj;

		// IDs prüfen
		if (id == null) {
			if (other.id != null) {
				throw new DatabaseException(new IllegalArgumentException(
						"Einer von beiden Werten ist nicht mit der Datenbank verknüpft. Daher ist die ID null."));
			}
		} else if (!id.equals(other.id)) {
			return false;
		}

		// Ok?
		return true;
	}

	@Override
	public IActivity getActivity() {
		return activity;
	}

	@Override
	public IRoom getRoom() {

		return room;
	}

	@Override
	public ITimeslot getTimeslot() {
		return timeslot;
	}

	@Override
	public int hashCode() {
		// Throws a NullPointerException for an appointment that has not been saved yet, since the
		// generated id is still null.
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

	@Override
	@Deprecated
	public String toString() {
		// Fails if no activity has been set.
		return new StringBuilder("Activity ").append(getActivity().toString()).toString();
	}

	/** Holt eine Liste von Tupeln, um die Change-Listener zu melden. */
	protected Collection<ChangeListenerTuple> getChangedListenerTuples() {
		checkListeners();
		final Collection<ChangeListenerTuple> list = new LinkedList<ChangeListenerTuple>();
		// Iterating over a copy keeps the weak set stable while the loop runs, even if entries are
		// cleared or listeners added.
		for (final IDatamanagementChangeListener c : new LinkedList<IDatamanagementChangeListener>(changeListener)) {
			list.add(new ChangeListenerTuple(c, this));
		}
		return list;
	}

	/** Holt eine Liste von Tupeln, um die Delete-Listener zu melden. */
	protected Collection<DeleteListenerTuple> getDeletelistenerTuples() {
		checkListeners();
		final Collection<DeleteListenerTuple> list = new LinkedList<DeleteListenerTuple>();
		for (final IDatamanagementDeleteListener d : new LinkedList<IDatamanagementDeleteListener>(deleteListener)) {
			list.add(new DeleteListenerTuple(d, this));
		}
		return list;
	}

	/**
	 * Legt die transienten Listener-Mengen neu an, falls sie nach dem Laden
	 * null sind.
	 */
	private void checkListeners() {
		// The listener sets are transient, so after deserialization they may be null and are
		// recreated here; every accessor calls this first.
		if (changeListener == null) {
			changeListener = Collections.newSetFromMap(new WeakHashMap<IDatamanagementChangeListener, Boolean>());
		}
		if (deleteListener == null) {
			deleteListener = Collections.newSetFromMap(new WeakHashMap<IDatamanagementDeleteListener, Boolean>());
		}
	}

}
