/*
 * Persistent entity for one hour slot of a day in a project. It holds a penalty and the sets of
 * appointments and of desired, forbidden and locked presets that point back to it. Each set is
 * reached through a getRaw* accessor that returns a cached synchronized wrapper, and code locks
 * that wrapper and copies the set before iterating. delete and edit run between
 * Database.beginTransaction and endTransaction, gathering listener tuples from the entities they
 * touch and passing them on at the end. Listeners are held weakly and the sets are rebuilt lazily.
 */
package de.welvelia.themis.database.datamanagement;

import de.welvelia.themis.database.datamanagement.Utilities.DeleteListenerTuple;
import de.welvelia.themis.database.datamanagement.Utilities.DeleteListenerTuple.ChangeListenerTuple;
import de.welvelia.themis.database.interfaces.IAppointment;
import de.welvelia.themis.database.interfaces.IDatamanagementChangeListener;
import de.welvelia.themis.database.interfaces.IDatamanagementDeleteListener;
import de.welvelia.themis.database.interfaces.ITimeslot;
import de.welvelia.themis.database.interfaces.ITimeslotDesiredPreset;
import de.welvelia.themis.database.interfaces.ITimeslotForbiddenPreset;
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
import javax.persistence.OneToMany;

/**
 * Implementation eines Timeslots.
 * */
@Entity
final class Timeslot implements ITimeslot, Serializable {                                                                                   
	private static final long serialVersionUID = 7298038861885889109L;

	/**
	 * Inverse side of the link: mappedBy names the owning timeslot field on the preset. PERSIST
	 * saves new entries added here together with this slot, and EAGER loads them with it. The next
	 * three sets are mapped the same way.
	 */
	@OneToMany(cascade = CascadeType.PERSIST, fetch = FetchType.EAGER, mappedBy = "timeslot")
	private Set<TimeslotDesiredPreset>	activitysDesired;
	@OneToMany(cascade = CascadeType.PERSIST, fetch = FetchType.EAGER, mappedBy = "timeslot")
	private Set<TimeslotForbiddenPreset>	activitysForbidden;
	@OneToMany(cascade = CascadeType.PERSIST, fetch = FetchType.EAGER, mappedBy = "timeslot")
	private Set<TimeslotLockedPreset>	activitysLocked;
	@OneToMany(cascade = CascadeType.PERSIST, fetch = FetchType.EAGER, mappedBy = "timeslot")
	private Set<Appointment>	appointments;
	
	/**
	 * WeakHashMap-backed, so registering does not keep a listener alive, and collected listeners
	 * drop out silently. These fields are transient, so every use goes through checkListeners
	 * first.
	 */
	private transient Set<IDatamanagementChangeListener>	changeListener	= Collections.newSetFromMap(new WeakHashMap<IDatamanagementChangeListener, Boolean>());																			
	private transient Set<IDatamanagementDeleteListener>	deleteListener	= Collections.newSetFromMap(new WeakHashMap<IDatamanagementDeleteListener, Boolean>());	

	@Id
	@GeneratedValue
	private Integer								id;
	
	/**
	 * Holds the set last wrapped into the matching sync* field, so the raw getters can tell by
	 * reference that the persistent field was replaced.
	 */
	private transient Set<TimeslotDesiredPreset> orgActivitysDesired;
	private transient Set<TimeslotForbiddenPreset> orgActivitysForbidden;
	private transient Set<TimeslotLockedPreset> orgActivitysLocked;
	private transient Set<Appointment> orgAppointments;
	
	/**
	 * Cached Collections.synchronizedSet wrappers. Such a wrapper is its own lock, so code
	 * synchronizing on it only excludes other code that uses the same cached instance.
	 */
	private transient Set<TimeslotDesiredPreset> syncActivitysDesired;
	private transient Set<TimeslotForbiddenPreset> syncActivitysForbidden;
	private transient Set<TimeslotLockedPreset> syncActivitysLocked;
	private transient Set<Appointment> syncAppointments;
	
	/**
	 * Package-visible and volatile, so unsynchronized reads, such as day.day in getDay, see the
	 * latest write.
	 */
	@ManyToOne(cascade = CascadeType.PERSIST, fetch = FetchType.EAGER, optional = false)
	volatile  Day							day;

	volatile int							hour;
	volatile int							penalty;
	@ManyToOne(cascade = CascadeType.PERSIST, fetch = FetchType.EAGER, optional = false)
	volatile Project						project;

	/**
	 * Installs the empty sets through the setters so the sync caches start reset as well.
	 */
	public Timeslot() {
		setRawActivitysDesired(new HashSet<TimeslotDesiredPreset>());
		setRawActivitysForbidden(new HashSet<TimeslotForbiddenPreset>());
		setRawActivitysLocked(new HashSet<TimeslotLockedPreset>());
		setRawAppointments(new HashSet<Appointment>());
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
	public int compareTo(ITimeslot o) {
		final int daydiference = day.compareTo(((Timeslot) o).day);
		if (daydiference != 0) {
			return daydiference;
		}
		if (hour < o.getHour()) {
			return -1;
		}
		if (hour > o.getHour()) {
			return 1;
		}
		return 0;
	}

	/**
	 * Inside one transaction it unlinks the slot from its day and from every room and teacher of
	 * the project, and deletes each of its appointments and presets. Change tuples of the day,
	 * rooms and teachers are gathered and handed to endTransaction along with this slot's delete
	 * tuples.
	 */
	@Override
	public void delete() {
		Database.getConcreteInstance().beginTransaction();
		HashSet<ChangeListenerTuple> changeListenerTupels = new HashSet<ChangeListenerTuple>();

		day.getRawTimeslots().remove(this);
		changeListenerTupels.addAll(day.getChangedListenerTuplrs());
		
		{
			// The copy is made under the wrapper's lock and then iterated, so the loop is not
			// disturbed when a delete call removes entries from the raw set, as
			// TimeslotDesiredPreset.delete does for the desired set.
			Set<Appointment> rawAppointments = getRawAppointments();
			synchronized(rawAppointments) {
				rawAppointments = new HashSet<Appointment>(rawAppointments);
			} 

			for (Appointment appointment : rawAppointments) {
				appointment.delete();
			}
		}
		{
			// Rooms and teachers are scanned project-wide, because the slot holds no reference to
			// them. remove on a set without this slot leaves it unchanged.
			Set<Room> rawRooms = project.getRawRooms();
			synchronized(rawRooms) {
				rawRooms = new HashSet<Room>(rawRooms);
			}
	
			for (Room room : rawRooms) {
				room.getRawTimeslotsAvailable().remove(this);
				changeListenerTupels.addAll(room.getChangedListenerTuples());
			}
		}

		{
			Set<Teacher> rawTeachers = project.getRawTeachers();
			synchronized(rawTeachers) {
				rawTeachers = new HashSet<Teacher>(rawTeachers);
			}

			for (Teacher teacher : rawTeachers) {
				teacher.getRawTimeslotsForbidden().remove(this);
				teacher.getRawTimeslotsUndesired().remove(this);
				
				changeListenerTupels.addAll(teacher.getChangedListenerTuples());
			}
		}
		
		{
			Set<TimeslotDesiredPreset> rawActivitysDesired = getRawActivitysDesired();
			synchronized(rawActivitysDesired) {
				rawActivitysDesired = new HashSet<TimeslotDesiredPreset>(rawActivitysDesired);
			} 

			for (TimeslotDesiredPreset desiredPreset : rawActivitysDesired) {
				desiredPreset.delete();
			}
		}	
		{
			Set<TimeslotForbiddenPreset> rawActivitysForbidden = getRawActivitysForbidden();
			synchronized(rawActivitysForbidden) {
				rawActivitysForbidden = new HashSet<TimeslotForbiddenPreset>(rawActivitysForbidden);
			} 

			for (TimeslotForbiddenPreset forbiddenPreset : rawActivitysForbidden) {
				forbiddenPreset.delete();
			}
		}	
		{
			Set<TimeslotLockedPreset> rawActivitysLocked = getRawActivitysLocked();
			synchronized(rawActivitysLocked) {
				rawActivitysLocked = new HashSet<TimeslotLockedPreset>(rawActivitysLocked);
			} 

			for (TimeslotLockedPreset lockedPreset : rawActivitysLocked) {
				lockedPreset.delete();
			}
		}
		
		// The session removal comes only after every reference is cleared.
		Database.getConcreteInstance().deleteFromSession(this);
		
		
		Database.getConcreteInstance().endTransaction(changeListenerTupels, getDeletelistenerTuples());
	}

	/**
	 * penalty must lie in 0..10 and the slot must be in the session. Both checks throw
	 * DatabaseException before any transaction opens. Listeners are collected only on a real
	 * change, so editing 3 to 3 ends the transaction with two empty sets.
	 */
	@Override
	public void edit(int penalty) {
		boolean changed = false;
		if (!Database.getSession().contains(this)) { throw new DatabaseException(
				new IllegalArgumentException("Object nicht mit Session verknüpft.")); }
		if ((penalty < 0) || (penalty > 10)) { throw new DatabaseException(
				new IllegalArgumentException("Penalty muss im Intervall [0,10] liegen.")); }
		
		Database.getConcreteInstance().beginTransaction();
		
		if (this.penalty != penalty) {
			this.penalty = penalty;
			changed = true;
		}
		
		Collection<ChangeListenerTuple> changedListenerTuples = new HashSet<ChangeListenerTuple>();
		if(changed) {
			changedListenerTuples = getChangedListenerTuples();
		}
		Database.getConcreteInstance().endTransaction(changedListenerTuples, new HashSet<DeleteListenerTuple>());
	}

	/**
	 * Identity is the database id. Two null ids count as equal, a null id here against a non-null
	 * one throws DatabaseException, and the reverse case returns false.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj) { return true; }
		if (obj == null) { return false; }
		if (!(obj instanceof Timeslot)) { return false; }
		final Timeslot other = (Timeslot) obj;
		if (id == null) {
			if (other.id != null) { throw new DatabaseException(
					new IllegalArgumentException("Einer von beiden Werten ist "
							+ "nicht mit der Datenbank verknüpft."
							+ " Daher ist die ID null."));
			}
		} else if (!id.equals(other.id)) { return false; }
		return true;
	}

	@Override
	public Collection<? extends IAppointment> getAppointments() {
		
		  // Returns a copy taken under the wrapper lock, so the caller iterates it independently
		  // of later changes. The other collection getters work the same way.
		  synchronized(getRawAppointments()){ return new HashSet<Appointment>(getRawAppointments()); 
		  }
		 
		
	}

	@Override
	public int getDay() {
		return day.day;
	}

	@Override
	public int getHour() {
		return hour;
	}

	@Override
	public int getLastHourOfDay() {
		// Hour of the element that last() returns from the day's slot set, not the hour of this
		// slot.
		return day.getRawTimeslots().last().hour;
	}

	@Override
	public int getPenalty() {
		return penalty;
	}

	@Override
	public Collection<? extends ITimeslotDesiredPreset> getTimeslotDesiredPresets() {
		
		  synchronized(getRawActivitysDesired()){ return new HashSet<TimeslotDesiredPreset>
		  (getRawActivitysDesired()); }
		 
	}

	@Override
	public Collection<? extends ITimeslotLockedPreset> getTimeslotLockedPresets() {
		
		  synchronized(getRawActivitysLocked()){ return new HashSet<TimeslotLockedPreset>( 
		  getRawActivitysLocked()); }
		 
	}

	@Override
	public Collection<? extends ITimeslotForbiddenPreset> getTimeslotsForbiddenPresets() {
		
		  synchronized(getRawActivitysForbidden()){ return new HashSet<TimeslotForbiddenPreset>
		  (getRawActivitysForbidden()); }
		 
		
	}

	@Override
	public int getTimeslotsPerDay() {
		
		return day.getRawTimeslots().size();
	}

	@Override
	public int hashCode() {
		// Needs a non-null id, that is, a generated key.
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
		// Maps day 1..7 to a weekday name and throws for any other value. Example: day 3, hour 4
		// gives "wednesdays, timeslot 4".
		String acDay = null;
		// Tage sind von 1 (Montag) bis 7 (Sonntag) nummeriert
		switch (day.day) {
		case 1:
			acDay = "mondays";
			break;
		case 2:
			acDay = "tuesdays";
			break;
		case 3:
			acDay = "wednesdays";
			break;
		case 4:
			acDay = "thursdays";
			break;
		case 5:
			acDay = "fridays";
			break;
		case 6:
			acDay = "saturdays";
			break;
		case 7:
			acDay = "sundays";
			break;
		}
		if (acDay == null) { throw new RuntimeException(
				"Tag eines Stundenplans ist nicht im Intervall [1,7]"); }
		return new StringBuilder(acDay).append(", timeslot ").append(hour)
					.toString();
	}

	/**
	 * Rebuilds the transient listener sets when they are null, as after Java deserialization,
	 * which skips field initializers.
	 */
	private void checkListeners() {
		if(changeListener == null) {
			changeListener	= Collections.newSetFromMap(new WeakHashMap<IDatamanagementChangeListener, Boolean>());
		}
		if(deleteListener == null) {
			deleteListener	= Collections.newSetFromMap(new WeakHashMap<IDatamanagementDeleteListener, Boolean>());
		}
	}

	/**
	 * Builds one tuple per registered listener from a snapshot list of the weak set. The delete
	 * variant below does the same.
	 */
	protected Collection<ChangeListenerTuple> getChangedListenerTuples() {
		checkListeners();
		Collection<ChangeListenerTuple> list = new LinkedList<Utilities.DeleteListenerTuple.ChangeListenerTuple>();
		for(IDatamanagementChangeListener c : new LinkedList<IDatamanagementChangeListener>(changeListener)) {
			list.add(new ChangeListenerTuple(c, this));
		}
		return list;
	}

	protected Collection<DeleteListenerTuple> getDeletelistenerTuples() {
		checkListeners();
		Collection<DeleteListenerTuple> list = new LinkedList<Utilities.DeleteListenerTuple>();
		for(IDatamanagementDeleteListener d : new LinkedList<IDatamanagementDeleteListener>(deleteListener)) {
			list.add(new DeleteListenerTuple(d,this));
		}
		return list;
	}

	/**
	 * Rebuilds the wrapper when none exists or when the field now holds a different set than the
	 * one wrapped. The method is synchronized so two threads cannot build separate wrappers and
	 * end up with different locks. The three getters below follow the same pattern.
	 */
	synchronized Set<TimeslotDesiredPreset> getRawActivitysDesired() {
		if(syncActivitysDesired == null || orgActivitysDesired != activitysDesired) {
			syncActivitysDesired = Collections.synchronizedSet(activitysDesired);
			orgActivitysDesired = activitysDesired;
		}
		return syncActivitysDesired;
	}

	synchronized Set<TimeslotForbiddenPreset> getRawActivitysForbidden() {
		if(syncActivitysForbidden == null || orgActivitysForbidden != activitysForbidden) {
			syncActivitysForbidden = Collections.synchronizedSet(activitysForbidden);
			orgActivitysForbidden = activitysForbidden;
		}
		return syncActivitysForbidden;
	}

	synchronized Set<TimeslotLockedPreset> getRawActivitysLocked() {
		if(syncActivitysLocked == null || orgActivitysLocked != activitysLocked) {
			syncActivitysLocked = Collections.synchronizedSet(activitysLocked);
			orgActivitysLocked = activitysLocked;
		}
		return syncActivitysLocked;
	}

	synchronized Set<Appointment> getRawAppointments() {
		if(syncAppointments == null || orgAppointments != appointments) {
			syncAppointments = Collections.synchronizedSet(appointments);
			orgAppointments = appointments;
		}
		return syncAppointments;
	}

	/**
	 * Swaps the backing set and drops the cached wrapper, so the next getter wraps the new set.
	 * The other setters do the same.
	 */
	synchronized void setRawActivitysDesired(final Set<TimeslotDesiredPreset> activitysDesired) {
		this.syncActivitysDesired = null;
		this.activitysDesired = activitysDesired;
	}

	synchronized void setRawActivitysForbidden(
			final Set<TimeslotForbiddenPreset> activitysForbidden) {
		this.syncActivitysForbidden = null;
		this.activitysForbidden = activitysForbidden;
		
	}

	synchronized void setRawActivitysLocked(final Set<TimeslotLockedPreset> activitysLocked) {
		this.syncActivitysLocked = null;
		this.activitysLocked = activitysLocked;
	}

	synchronized void setRawAppointments(final Set<Appointment> appointments) {
		this.syncAppointments = null;
		this.appointments = appointments;
	}

}
