package de.welvelia.themis.database.datamanagement;

import de.welvelia.themis.database.datamanagement.Utilities.DeleteListenerTuple;
import de.welvelia.themis.database.datamanagement.Utilities.DeleteListenerTuple.ChangeListenerTuple;
import de.welvelia.themis.database.interfaces.IActivity;
import de.welvelia.themis.database.interfaces.IDatamanagementChangeListener;
import de.welvelia.themis.database.interfaces.IDatamanagementDeleteListener;
import de.welvelia.themis.database.interfaces.IResource;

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
import javax.persistence.ManyToOne;

/**
 * Interne Klasse zur Implementierung des Interfaces {@link IResource}.
 * 
 */
@Entity
final class Resource implements IResource, Serializable {

	private static final long serialVersionUID = 3035210950335781919L;

	@Column(nullable = false)
	volatile String name;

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

	/**
	 * Null until the entity is persisted; equals and hashCode depend on it.
	 */
	@Id
	@GeneratedValue
	private Integer id;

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
	 * Detaches this resource from every room, course activity and the project in one transaction,
	 * then notifies the change listeners of each touched owner and this object's delete listeners.
	 */
	@Override
	public void delete() {
		Database.getConcreteInstance().beginTransaction();

		final Collection<ChangeListenerTuple> changeListenerTupels = new HashSet<ChangeListenerTuple>();
		{
			// Iterates over a copy taken under the set's lock, so the loop does not hold the lock
			// or meet concurrent modification.
			Set<Room> rawRooms = this.project.getRawRooms();
			synchronized (rawRooms) {
				rawRooms = new HashSet<Room>(rawRooms);
			}
			for (final Room room : rawRooms) {
				room.getRawResources().remove(this);
				changeListenerTupels.addAll(room.getChangedListenerTuples());
			}
		}
		for (final IActivity iActivity : this.project.getCourseActivities()) {
			final Activity activity = (Activity) iActivity;
			activity.getRawResourcesForbidden().remove(this);
			activity.getRawResourcesNeeded().remove(this);
			changeListenerTupels.addAll(activity.getChangedListenerTuples());
		}
		this.project.getRawResources().remove(this);
		// Project listeners are added last so they hear of the removal together with the rooms and
		// activities.
		changeListenerTupels.addAll(this.project.getChangedListenerTuple());

		// Removal from the session happens only after all references are cleared, inside the same
		// transaction.
		Database.getConcreteInstance().deleteFromSession(this);
		Database.getConcreteInstance().endTransaction(changeListenerTupels,
				this.getDeletelistenerTuples());
	}

	@Override
	public void edit(final String name) {
		boolean changed = false;

		// Only objects attached to the current session may be edited.
		if (!Database.getSession().contains(this)) {
			throw new DatabaseException(new IllegalArgumentException(
					"Object nicht mit Session verknüpft."));
		}

		if (name == null) {
			throw new DatabaseException(new IllegalArgumentException(
					"Name darf nicht null sein."));
		}

		Database.getConcreteInstance().beginTransaction();

		// Compares by reference, so an equal but distinct string still counts as a change and
		// fires listeners.
		if (this.name != name) {
			this.name = name;
			changed = true;
		}

		// Without a change the transaction ends with no listener tuples, so nobody is notified.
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
	 * {@link Resource}-Objekten gelten als gleich, wenn ihre IDs gleich sind.
	 */
	@Override
	public boolean equals(final Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		if (!(obj instanceof Resource)) {
			return false;
		}
		final Resource other = (Resource) obj;
		// Two unsaved objects compare equal, one saved and one unsaved throws instead of returning
		// false.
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
	public String getName() {
		return this.name;
	}

	/**
	 * {@inheritDoc}
	 * </p>
	 * Der Hashcode des aktuellen Objektes entspricht hier dem der ID.
	 */
	@Override
	public int hashCode() {
		// Throws a NullPointerException before the entity has an id, so unsaved objects cannot go
		// into hash-based collections.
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
		// Iterates over a copy so the weak set can change while the tuples are built.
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
	 * The listener sets are transient, so after deserialization they are null and are recreated
	 * here.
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
