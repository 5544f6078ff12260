/*
 * Teacher is a JPA entity for a teacher: a name, a per-day activity limit, a per-week day limit, a
 * days-sequenced flag, and two timeslot sets (forbidden and undesired), and it belongs to exactly
 * one Project. The edit and delete methods each open a Database transaction, change state, and
 * pass the collected change and delete listener tuples to endTransaction so registered listeners
 * are notified. Listeners are held weakly, and after deserialization they are recreated lazily.
 * Each timeslot set is reached through a synchronized wrapper that is rebuilt whenever the
 * underlying set reference changes. The edit method requires the teacher to be attached to the
 * current session.
 */
package de.welvelia.themis.database.datamanagement;

import de.welvelia.themis.database.datamanagement.Utilities.DeleteListenerTuple;
import de.welvelia.themis.database.datamanagement.Utilities.DeleteListenerTuple.ChangeListenerTuple;
import de.welvelia.themis.database.interfaces.IActivity;
import de.welvelia.themis.database.interfaces.IDatamanagementChangeListener;
import de.welvelia.themis.database.interfaces.IDatamanagementDeleteListener;
import de.welvelia.themis.database.interfaces.ITeacher;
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
import javax.persistence.JoinTable;
import javax.persistence.ManyToMany;
import javax.persistence.ManyToOne;

@Entity
final class Teacher implements ITeacher, Serializable {

	private static final long		serialVersionUID	= -2367977842414518531L;

	volatile boolean				daysSequenced;

	volatile int					maxActivitiesPerDay;

	volatile int					maxDaysPerWeek;

	@Column(nullable = false)
	volatile String					name;

	/**
	 * The project is required (optional = false) and is loaded eagerly; persisting a teacher
	 * cascades the persist to its project.
	 */
	@ManyToOne(cascade = CascadeType.PERSIST, fetch = FetchType.EAGER, optional = false)
	volatile Project				project;

	/**
	 * The set is backed by a WeakHashMap, so registering here does not keep a listener reachable.
	 * The field is transient and so is null after deserialization, which is why every access first
	 * calls checkListeners.
	 */
	private transient Set<IDatamanagementChangeListener>		changeListener	= Collections
			.newSetFromMap(new WeakHashMap<IDatamanagementChangeListener, Boolean>());

	private transient Set<IDatamanagementDeleteListener>		deleteListener	= Collections
			.newSetFromMap(new WeakHashMap<IDatamanagementDeleteListener, Boolean>());

	@Id
	@GeneratedValue
	private Integer					id;

	/**
	 * Remembers which set instance syncTimeslotsForbidden currently wraps, so
	 * getRawTimeslotsForbidden can tell when the persistent field has been replaced.
	 */
	private transient Set<Timeslot>	orgTimeslotsForbidden;

	private transient Set<Timeslot>	orgTimeslotsUndesired;

	/**
	 * A cached Collections.synchronizedSet view of timeslotsForbidden; null means it must be
	 * rebuilt on next access.
	 */
	private transient Set<Timeslot>	syncTimeslotsForbidden;

	private transient Set<Timeslot>	syncTimeslotsUndesired;

	/**
	 * The persistent set of forbidden timeslots, stored in its own join table. Code should reach
	 * it through getRawTimeslotsForbidden rather than directly.
	 */
	@ManyToMany(cascade = CascadeType.PERSIST, fetch = FetchType.EAGER)
	@JoinTable(name = "Teacher_TimeslotsForbidden")
	private Set<Timeslot>			timeslotsForbidden;

	@ManyToMany(cascade = CascadeType.PERSIST, fetch = FetchType.EAGER)
	@JoinTable(name = "Teacher_TimeslotsUndesired")
	private Set<Timeslot>			timeslotsUndesired;

	/**
	 * Starts with empty sets through the setters, so the wrapper caches are reset together with
	 * the fields.
	 */
	public Teacher() {
		setRawTimeslotsForbidden(new HashSet<Timeslot>());
		setRawTimeslotsUndesired(new HashSet<Timeslot>());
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
	public void delete() {
		// Removes this teacher from the teacher set of every course activity and then from the
		// project, collecting the change listener tuples of each touched object. Only after that
		// is the entity deleted from the session. endTransaction then receives those change tuples
		// plus this teacher's own delete tuples.
		Database.getConcreteInstance().beginTransaction();
		HashSet<ChangeListenerTuple> changeListenerTupels = new HashSet<Utilities.DeleteListenerTuple.ChangeListenerTuple>();
		for (IActivity iActivity : project.getCourseActivities()) {
			Activity activity = (Activity) iActivity;
			activity.getRawTeachers().remove(this);
			changeListenerTupels.addAll(activity.getChangedListenerTuples());
		}
		project.getRawTeachers().remove(this);
		changeListenerTupels.addAll(project.getChangedListenerTuple());
		
		Database.getConcreteInstance().deleteFromSession(this);
		
		Database.getConcreteInstance().endTransaction(changeListenerTupels, getDeletelistenerTuples());

	}

	@Override
	public void edit(String name,
			int maxActivitiesPerDay,
			int maxDaysPerWeek,
			boolean daysSequenced,
			Collection<? extends ITimeslot> timeslotsUndesired,
			Collection<? extends ITimeslot> timeslotsForbidden) {
		// Accumulates whether any value actually differed; listeners are notified only when it
		// ends up true.
		boolean chaned = false;

		// Edits are only accepted on an instance attached to the current session.
		if (!Database.getSession().contains(this)) {
			throw new DatabaseException(new IllegalArgumentException("Object nicht mit Session verknüpft."));
		}
		if (name == null) {
			throw new DatabaseException(new IllegalArgumentException("Name darf nicht null sein."));
		}
		if (maxActivitiesPerDay < 0) {
			throw new DatabaseException(new IllegalArgumentException("MayActivitiesPerDay darf nicht kleiner Null sein."));
		}
		// The accepted range is 0 to 7 inclusive; for example, 8 or -1 is rejected.
		if (maxDaysPerWeek < 0 || maxDaysPerWeek > 7) {
			throw new DatabaseException(new IllegalArgumentException("MaxDaysPerWeek darf nicht kleiner Null sein, oder größer 7."));
		}
		if (timeslotsUndesired == null) {
			throw new DatabaseException(new IllegalArgumentException("TimeslotsUndesired darf nicht null sein."));
		}
		if (timeslotsForbidden == null) {
			throw new DatabaseException(new IllegalArgumentException("TimeslotsForbidden darf nicht null sein."));
		}
		// A timeslot may be forbidden or undesired, but not both.
		if (Utilities.intersect(timeslotsForbidden, timeslotsUndesired).size() != 0) {
			throw new DatabaseException(new IllegalArgumentException("TimeslotForbidden und timslotsUndesired sind nicht Disjunkt."));
		}
		
		if(Utilities.intersect(timeslotsForbidden, timeslotsUndesired).size() > 0) {
			throw new DatabaseException(new IllegalArgumentException("Die Schnittmenge von timeslotsForbidden und timeslotsUndesired muss die leere Menge sein."));
		}

		// The transaction is opened only after all checks pass, so invalid input throws before any
		// transaction exists.
		Database.getConcreteInstance().beginTransaction();

		// The name is already known to be non-null, so calling equals on it is fine even when
		// this.name is still null.
		if (!name.equals(this.name)) {
			this.name = name;
			chaned = true;
		}
		if (this.maxActivitiesPerDay != maxActivitiesPerDay) {
			this.maxActivitiesPerDay = maxActivitiesPerDay;
			chaned = true;
		}
		if (this.maxDaysPerWeek != maxDaysPerWeek) {
			this.maxDaysPerWeek = maxDaysPerWeek;
			chaned = true;
		}
		if (this.daysSequenced != daysSequenced) {
			this.daysSequenced = daysSequenced;
			chaned = true;
		}
		{
			Set<Timeslot> rawTimeslotsForbidden = getRawTimeslotsForbidden();
			// Holding the wrapper's lock, which is the lock synchronizedSet uses, makes the
			// transfer atomic with respect to the copies made in getTimeslotsForbidden. The
			// boolean result of the transfer is ORed into chaned.
			synchronized (rawTimeslotsForbidden) {
				chaned |= Utilities.transferCollections(timeslotsForbidden, rawTimeslotsForbidden);
			}
		}
		{
			Set<Timeslot> rawTimeslotsUndesired = getRawTimeslotsUndesired();
			synchronized (rawTimeslotsUndesired) {
				chaned |= Utilities.transferCollections(timeslotsUndesired, rawTimeslotsUndesired);
			}
		}
		
		// When nothing changed, empty collections are passed, so endTransaction gets no listener
		// tuples.
		Collection<ChangeListenerTuple> changedListenerTuples = new HashSet<ChangeListenerTuple>();
		if (chaned) {
			changedListenerTuples = getChangedListenerTuples();
		}
		Database.getConcreteInstance().endTransaction(changedListenerTuples, new HashSet<DeleteListenerTuple>());

	}

	@Override
	public boolean equals(Object obj) {
		// Equality is by database id. Two unsaved teachers, both with a null id, compare equal. If
		// only this id is null, an exception is thrown. If only the other id is null,
		// id.equals(null) yields false.
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		if (!(obj instanceof Teacher)) {
			return false;
		}
		Teacher other = (Teacher) obj;
		if (id == null) {
			if (other.id != null) {
				throw new DatabaseException(new IllegalArgumentException("Einer von beiden Werten ist nicht mit der Datenbank verknüpft. Daher ist die ID null."));
			}
		}
		else if (!id.equals(other.id)) {
			return false;
		}
		return true;
	}

	@Override
	public boolean getDaysSequenced() {
		return daysSequenced;
	}

	@Override
	public int getMaxActivitiesPerDay() {
		return maxActivitiesPerDay;
	}

	@Override
	public int getMaxDaysPerWeek() {
		return maxDaysPerWeek;
	}

	@Override
	public String getName() {

		return name;
	}

	@Override
	public int getNumberOfActivities() {
		// Counts the project's course activities whose teacher collection contains this teacher,
		// matched by the id-based equals.
		Collection<? extends IActivity> courseActivities = project.getCourseActivities();
		int numOfAct = 0;
		for (IActivity iActivity : courseActivities) {
			if(iActivity.getTeachers().contains(this)) {
				numOfAct++;
			}
		}
		return numOfAct;
	}

	@Override
	public Set<? extends ITimeslot> getTimeslotsForbidden() {
		// The copy is made under the wrapper's lock, so callers can iterate it freely and changes
		// to it do not affect the teacher.
		synchronized (getRawTimeslotsForbidden()) {
			return new HashSet<Timeslot>(getRawTimeslotsForbidden());
		}
	}

	@Override
	public Collection<? extends ITimeslot> getTimeslotsUndesired() {
		synchronized (getRawTimeslotsUndesired()) {
			return new HashSet<Timeslot>(getRawTimeslotsUndesired());
		}
	}

	@Override
	public int hashCode() {
		// This requires a non-null id, so a teacher that has never been saved cannot be hashed.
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

	@Override
	@Deprecated
	public String toString() {
		return name;
	}

	/**
	 * Builds one tuple pairing each current change listener with this teacher. The loop iterates
	 * over a LinkedList copy rather than the live weak set.
	 */
	protected Collection<ChangeListenerTuple> getChangedListenerTuples() {
		checkListeners();
		Collection<ChangeListenerTuple> list = new LinkedList<Utilities.DeleteListenerTuple.ChangeListenerTuple>();
		for (IDatamanagementChangeListener c : new LinkedList<IDatamanagementChangeListener>(changeListener)) {
			list.add(new ChangeListenerTuple(c, this));
		}
		return list;
	}

	/**
	 * Same as getChangedListenerTuples, but for the delete listeners.
	 */
	protected Collection<DeleteListenerTuple> getDeletelistenerTuples() {
		checkListeners();
		Collection<DeleteListenerTuple> list = new LinkedList<Utilities.DeleteListenerTuple>();
		for (IDatamanagementDeleteListener d : new LinkedList<IDatamanagementDeleteListener>(deleteListener)) {
			list.add(new DeleteListenerTuple(d, this));
		}
		return list;
	}

	/**
	 * Synchronized on the teacher so that at most one wrapper is built at a time. The identity
	 * check (!=) rebuilds the wrapper when the field now points to a different set than the one
	 * last wrapped.
	 */
	synchronized Set<Timeslot> getRawTimeslotsForbidden() {
		// Refresh syncTimeslotsForbidden with current timeslotsForbidden
		if (syncTimeslotsForbidden == null || orgTimeslotsForbidden != timeslotsForbidden) {
			syncTimeslotsForbidden = Collections.synchronizedSet(timeslotsForbidden);
			orgTimeslotsForbidden = timeslotsForbidden;
		}
		return syncTimeslotsForbidden;
	}

	synchronized Set<Timeslot> getRawTimeslotsUndesired() {

		// Refresh syncTimeslotsUndesired with current timeslotsUndesired
		if (syncTimeslotsUndesired == null || orgTimeslotsUndesired != timeslotsUndesired) {
			syncTimeslotsUndesired = Collections.synchronizedSet(timeslotsUndesired);
			orgTimeslotsUndesired = timeslotsUndesired;
		}
		return syncTimeslotsUndesired;
	}

	/**
	 * Clearing the cached wrapper makes the next getRawTimeslotsForbidden call wrap the new set.
	 */
	synchronized void setRawTimeslotsForbidden(Set<Timeslot> timeslotsForbidden) {
		syncTimeslotsForbidden = null; // Force refresh
		this.timeslotsForbidden = timeslotsForbidden;
	}

	synchronized void setRawTimeslotsUndesired(Set<Timeslot> timeslotsUndesired) {
		syncTimeslotsUndesired = null; // Force refresh
		this.timeslotsUndesired = timeslotsUndesired;
	}

	/**
	 * Recreates either listener set if it is null, as it is after deserialization.
	 */
	private void checkListeners() {
		if (changeListener == null) {
			changeListener = Collections.newSetFromMap(new WeakHashMap<IDatamanagementChangeListener, Boolean>());
		}
		if (deleteListener == null) {
			deleteListener = Collections.newSetFromMap(new WeakHashMap<IDatamanagementDeleteListener, Boolean>());
		}
	}

}
