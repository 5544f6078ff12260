/*
 * Holds one persisted activity of a course: its number, the activity it follows, its teachers, its
 * needed and forbidden resources, and per-preplanning-set presets for rooms and timeslots. Each
 * persisted collection is reached only through a raw getter, which hands out a synchronized
 * wrapper and rebuilds it when the field has been swapped. Readers copy these wrappers while
 * holding their locks. edit checks all arguments before it opens a transaction, writes the
 * changes, and passes change-listener tuples to endTransaction only when something changed. delete
 * unlinks followers and appointments, removes the activity from its course, deletes its presets,
 * and reports to both kinds of listener.
 */
package de.welvelia.themis.database.datamanagement;

import de.welvelia.themis.database.datamanagement.Utilities.DeleteListenerTuple;
import de.welvelia.themis.database.datamanagement.Utilities.DeleteListenerTuple.ChangeListenerTuple;
import de.welvelia.themis.database.interfaces.IActivity;
import de.welvelia.themis.database.interfaces.ICourse;
import de.welvelia.themis.database.interfaces.IDatamanagementChangeListener;
import de.welvelia.themis.database.interfaces.IDatamanagementDeleteListener;
import de.welvelia.themis.database.interfaces.IResource;
import de.welvelia.themis.database.interfaces.IRoom;
import de.welvelia.themis.database.interfaces.ITeacher;
import de.welvelia.themis.database.interfaces.ITimeslot;
import de.welvelia.themis.database.interfaces.ITimeslotDesiredPreset;
import de.welvelia.themis.database.interfaces.ITimeslotForbiddenPreset;
import de.welvelia.themis.database.interfaces.ITimeslotLockedPreset;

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
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.JoinTable;
import javax.persistence.ManyToMany;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;

@Entity
final class Activity implements Serializable, IActivity {
	private static final long serialVersionUID = -5203400151312641141L;
	
	// RAW-GET-PUT
	@OneToMany(targetEntity = Preset.class, cascade = { CascadeType.PERSIST })
	private Map<Integer, Preset> presets;
	/**
	 * Synchronized view of presets that the raw getter hands out; null means it must be built
	 * again.
	 */
	private transient Map<Integer, Preset> syncPresets;
	/**
	 * The presets map that syncPresets wraps; a mismatch with presets means the field was replaced
	 * and the wrapper is stale.
	 */
	private transient Map<Integer, Preset> orgPresets;
	
	/**
	 * Persisted teacher set; its sync and org companions below follow the same wrapper-caching
	 * rule as the presets.
	 */
	@ManyToMany(cascade = { CascadeType.PERSIST }, fetch = FetchType.EAGER)
	private Set<Teacher> teachers;
	private transient Set<Teacher> syncTeachers;
	private transient Set<Teacher> orgTeachers;
	
	/**
	 * Resources the activity must not get; edit rejects any overlap with resourcesNeeded.
	 */
	@ManyToMany(cascade = { CascadeType.PERSIST }, fetch = FetchType.EAGER)
	@JoinTable(name = "Activity_resourcesForbidden")
	private Set<Resource> resourcesForbidden;
	private transient Set<Resource> syncResourcesForbidden;
	private transient Set<Resource> orgResourcesForbidden;
	
	@ManyToMany(cascade = { CascadeType.PERSIST }, fetch = FetchType.EAGER)
	@JoinTable(name = "Activity_resourcesNeeded")
	private Set<Resource> resourcesNeeded;
	private transient Set<Resource> syncResourcesNeeded;
	private transient Set<Resource> orgResourcesNeeded;
	
	
	/**
	 * Owning course; edit checks number uniqueness against its activities and delete removes this
	 * activity from them.
	 */
	@ManyToOne(cascade = { CascadeType.PERSIST }, fetch = FetchType.EAGER)
	volatile AbstractCourse course;
	
	/**
	 * Activity this one follows; edit compares it by reference and forbids self-reference, and
	 * deleting the target clears it.
	 */
	@ManyToOne(cascade = { CascadeType.PERSIST }, fetch = FetchType.EAGER)
	volatile Activity followsTo;
	
	/**
	 * Kept at least 1 and unique within the course by edit.
	 */
	volatile int number;
	
	@Id
	@GeneratedValue
	private Integer id;
	
	/**
	 * Required owner; its currentPreplanningSet is the key for every preset lookup below.
	 */
	@ManyToOne(cascade = { CascadeType.PERSIST }, fetch = FetchType.LAZY, optional = false)
	volatile Project project;
	
	/**
	 * Weak keys let listeners be reclaimed once nothing else references them. Being transient,
	 * these sets are null after Java deserialization, so checkListeners recreates them before use.
	 */
	private transient Set<IDatamanagementChangeListener> changeListener = Collections.newSetFromMap(new WeakHashMap<IDatamanagementChangeListener, Boolean>());
	private transient Set<IDatamanagementDeleteListener> deleteListener = Collections.newSetFromMap(new WeakHashMap<IDatamanagementDeleteListener, Boolean>());
	
	
	/**
	 * Starts every persisted collection empty, so the raw getters have something to wrap on a new
	 * instance.
	 */
	Activity() {
		setRawPresets(new HashMap<Integer, Preset>());
		setRawResourcesForbidden(new HashSet<Resource>());
		setRawResourcesNeeded(new HashSet<Resource>());
		setRawTeachers(new HashSet<Teacher>());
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
		delete(false);
	}
	
	@Override
	public void edit(int number, IActivity followsTo, Collection<? extends IResource> resourcesNeeded, Collection<? extends IResource> resourcesForbidden, IRoom roomLocked, Collection<? extends IRoom> roomsDesired, Collection<? extends IRoom> roomsForbidden, Collection<? extends ITeacher> teachers) {
		boolean changed = false;
		
		// Every check runs before beginTransaction, so invalid input throws without touching any
		// state.
		if(!Database.getSession().contains(this))
			throw new DatabaseException(new IllegalArgumentException("Object nicht mit Session verknüpft."));
			
		if(number < 1)
			throw new DatabaseException(new IllegalArgumentException("Number muss > 0 sein."));
			
		if(resourcesNeeded == null)
			throw new DatabaseException(new IllegalArgumentException("NeededResources darf nicht null sein."));
			
		if(resourcesForbidden == null)
			throw new DatabaseException(new IllegalArgumentException("ForbiddenResources darf nicht null sein."));
			
		if(roomsDesired == null)
			throw new DatabaseException(new IllegalArgumentException("DesiredRooms darf nicht null sein."));
			
		if(roomsForbidden == null)
			throw new DatabaseException(new IllegalArgumentException("ForbiddenRooms darf nicht null sein."));
			
		if(teachers == null)
			throw new DatabaseException(new IllegalArgumentException("Teachers darf nicht null sein."));
			
		if(Utilities.intersect(resourcesForbidden, resourcesNeeded).size() > 0)
			throw new DatabaseException(new IllegalArgumentException("Die Schnittmenge von resourcesForbidden und resourcesNeeded muss die leere Menge sein."));
		if(Utilities.intersect(roomsDesired, roomsForbidden).size() > 0)
			throw new DatabaseException(new IllegalArgumentException("Die Schnittmenge von roomsForbidden und roomsDesired muss die leere Menge sein."));
		// A locked room excludes preferences: roomLocked set together with one desired room is
		// rejected.
		if(roomLocked != null && (roomsDesired.size() > 0 || roomsForbidden.size() > 0))
			throw new DatabaseException(new IllegalArgumentException("Wenn roomLocked gesetzt ist müssen die Mengen roomsDesired und roomsForbidden leer sein."));
		if(this.equals(followsTo))
			throw new DatabaseException(new IllegalArgumentException("Ein Ereignis darf nicht auf sich selbst folgen."));
		
		// The activity set is copied under its own lock, so the duplicate scan runs on a snapshot
		// that other threads cannot change.
		Set<Activity> activities = course.getRawActivities();
		
		synchronized(activities) {
			activities = new HashSet<Activity>(activities);
		}
		
		for(Activity activity : activities) {
			// Keeping this activity's own number passes the check. Example: with siblings numbered
			// 1 and 2, editing activity 2 to number 2 succeeds, but editing it to 1 throws.
			if(activity.getNumber() == number && activity != this)
				throw new DatabaseException(new IllegalArgumentException(String.format("Number darf nicht doppelt vergeben werden. Fergebene Nummer %1$d.", number)));
		}
		
		Database.getConcreteInstance().beginTransaction();
		
		if(this.number != number) {
			this.number = number;
			changed = true;
		}
		
		// Compared by reference, so an equal but distinct instance still counts as a change.
		if(this.followsTo != followsTo) {
			this.followsTo = (Activity) followsTo;
			changed = true;
		}
		
		Set<Resource> set = getRawResourcesNeeded();
		synchronized(set) {
			// The boolean returned by each transfer is or-ed into changed, so any transfer that
			// reports true triggers notification.
			changed |= Utilities.transferCollections(resourcesNeeded, set);
		}
		
		set = getRawResourcesForbidden();
		synchronized(set) {
			changed |= Utilities.transferCollections(resourcesForbidden, set);
		}
		
		// The lines below read the preset for the current preplanning set, so one is created when
		// the map has no entry for that key.
		if(!getRawPresets().containsKey(project.currentPreplanningSet))
			Database.getConcreteInstance().createPreset(project, this);
		
		if(getRawPresets().get(project.currentPreplanningSet).roomLocked != roomLocked) {
			getRawPresets().get(project.currentPreplanningSet).roomLocked = (Room) roomLocked;
			changed = true;
		}
		
		Set<Room> set2 = getRawPresets().get(project.currentPreplanningSet).getRawRoomsDesired();
		synchronized(set2) {
			changed |= Utilities.transferCollections(roomsDesired,set2);
		}
		
		set2 = getRawPresets().get(project.currentPreplanningSet).getRawRoomsForbidden();
		synchronized(set2) {
			changed |= Utilities.transferCollections(roomsForbidden, set2);
		}
		
		Set<Teacher> set3 = getRawTeachers();
		synchronized(set3) {
			changed |= Utilities.transferCollections(teachers, set3);
		}
		
		// With no change, an empty list goes to endTransaction, and no change listener is told.
		Collection<ChangeListenerTuple> changeCollection = new LinkedList<ChangeListenerTuple>();
		if(changed)
			changeCollection = getChangedListenerTuples();
			
		Database.getConcreteInstance().endTransaction(changeCollection, new HashSet<DeleteListenerTuple>());
	}
	
	@Override
	public boolean equals(Object obj) {
		if(this == obj)
			return true;
			
		if(obj == null)
			return false;
			
		if(!(obj instanceof Activity))
			return false;
			
		Activity other = (Activity) obj;
		
		// Equality rests only on the database id. Two instances whose ids are both null count as
		// equal. If only this one's id is null, the method throws instead of returning false.
		if(id == null) {
			if(other.id != null)
				throw new DatabaseException(new IllegalArgumentException("Einer von beiden Werten ist nicht mit der Datenbank verknüpft. Daher ist die ID null."));
		}
		else if(!id.equals(other.id))
			return false;
			
		return true;
	}
	
	@Override
	public ICourse getCourse() {
		return course;
	}
	
	@Override
	public IActivity getFollowsTo() {
		return followsTo;
	}
	
	@Override
	public int getNumber() {
		return number;
	}
	
	@Override
	public Collection<? extends IResource> getResourcesForbidden() {
		// Returns a copy taken under the wrapper's lock, so callers can iterate it and changes to
		// it leave the entity untouched.
		Set<Resource> set;
		
		synchronized(getRawResourcesForbidden()) {
			set = new HashSet<Resource>(getRawResourcesForbidden());
		}
		
		return set;
	}
	
	@Override
	public Collection<? extends IResource> getResourcesNeeded() {
		Set<Resource> set;
		
		synchronized(getRawResourcesNeeded()) {
			set = new HashSet<Resource>(getRawResourcesNeeded());
		}
		
		return set;
	}
	
	@Override
	public IRoom getRoomLocked() {
		// Yields null when the current preplanning set has no preset yet.
		return getRawPresets().get(project.currentPreplanningSet) == null ? null : getRawPresets().get(project.currentPreplanningSet).roomLocked;
	}
	
	@Override
	public Collection<? extends IRoom> getRoomsDesired() {
		// A missing preset for the current preplanning set yields an empty set rather than null.
		Preset preset = getRawPresets().get(project.currentPreplanningSet);
		
		if(preset == null)
			return new HashSet<IRoom>();
		else {
			Set<Room> set;
			
			synchronized(preset.getRawRoomsDesired()) {
				set = new HashSet<Room>(preset.getRawRoomsDesired());
			}
			
			return set;
		}
	}
	
	@Override
	public Set<? extends IRoom> getRoomsForbidden() {
		Preset preset = getRawPresets().get(project.currentPreplanningSet);
		
		if(preset == null)
			return new HashSet<IRoom>();
		else {
			Set<Room> set;
			
			synchronized(preset.getRawRoomsForbidden()) {
				set = new HashSet<Room>(preset.getRawRoomsForbidden());
			}
			
			return set;
		}
	}
	
	@Override
	public Set<? extends ITeacher> getTeachers() {
		Set<Teacher> set;
		
		synchronized(getRawTeachers()) {
			set = new HashSet<Teacher>(getRawTeachers());
		}
		
		return set;
	}
	
	@Override
	public ITimeslot getTimeslotLocked() {
		// Null when either the preset or its locked timeslot is absent; otherwise the timeslot
		// held by the locked preset.
		return getRawPresets().get(project.currentPreplanningSet) == null || getRawPresets().get(project.currentPreplanningSet).timeslotLocked == null ? null : getRawPresets().get(project.currentPreplanningSet).timeslotLocked.timeslot;
	}
	
	@Override
	public Collection<? extends ITimeslot> getTimeslotsDesired() {
		// Unwraps each desired preset into its timeslot, collecting into a new set under the
		// preset's lock.
		Preset preset = getRawPresets().get(project.currentPreplanningSet);
		
		if(preset == null)
			return new HashSet<ITimeslot>();
		else {
			Set<ITimeslot> result = new HashSet<ITimeslot>();
			
			synchronized(preset.getRawTimeslotsDesired()) {
				for(TimeslotDesiredPreset tdp : preset.getRawTimeslotsDesired())
					result.add(tdp.timeslot);
				
				return result;
			}
		}
	}
	
	@Override
	public Collection<? extends ITimeslotDesiredPreset> getTimeslotsDesiredPreset() {
		// Also treats a null desired collection as empty, then copies the preset objects
		// themselves under their lock.
		if(getRawPresets().get(project.currentPreplanningSet) == null || getRawPresets().get(project.currentPreplanningSet).getRawTimeslotsDesired() == null)
			return new HashSet<ITimeslotDesiredPreset>();
		else {
			Set<TimeslotDesiredPreset> set;
			
			synchronized(getRawPresets().get(project.currentPreplanningSet).getRawTimeslotsDesired()) {
				set = new HashSet<TimeslotDesiredPreset>(getRawPresets().get(project.currentPreplanningSet).getRawTimeslotsDesired());
			}
			
			return set;
		}
	}
	
	@Override
	public Set<? extends ITimeslot> getTimeslotsForbidden() {
		// Same lookup as for desired timeslots, but over the forbidden presets.
		Preset preset = getRawPresets().get(project.currentPreplanningSet);
		
		if(preset == null)
			return new HashSet<ITimeslot>();
		else {
			Set<ITimeslot> result = new HashSet<ITimeslot>();
			
			synchronized(preset.getRawTimeslotsForbidden()) {
				for(TimeslotForbiddenPreset tfp : preset.getRawTimeslotsForbidden())
					result.add(tfp.timeslot);
				
				return result;
			}
		}
	}
	
	@Override
	public Collection<? extends ITimeslotForbiddenPreset> getTimeslotsForbiddenPreset() {
		// Treats a missing preset or a null forbidden collection as empty, otherwise copies the
		// forbidden preset objects under their lock.
		if(getRawPresets().get(project.currentPreplanningSet) == null || getRawPresets().get(project.currentPreplanningSet).getRawTimeslotsForbidden() == null)
			return new HashSet<ITimeslotForbiddenPreset>();
		else {
			Set<TimeslotForbiddenPreset> set;
			
			synchronized(getRawPresets().get(project.currentPreplanningSet).getRawTimeslotsForbidden()) {
				set = new HashSet<TimeslotForbiddenPreset>(getRawPresets().get(project.currentPreplanningSet).getRawTimeslotsForbidden());
			}
			
			return set;
		}
	}
	
	@Override
	public ITimeslotLockedPreset getTimeslotsLockedPreset() {
		int key = project.currentPreplanningSet;
		
		// Returns the preset object rather than its timeslot, and null under the same two
		// conditions as getTimeslotLocked.
		return getRawPresets().get(project.currentPreplanningSet) == null || getRawPresets().get(project.currentPreplanningSet).timeslotLocked == null ? null : getRawPresets().get(key).timeslotLocked;
	}
	
	@Override
	public int hashCode() {
		// Derived from the id alone, consistent with equals.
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
		return course + " event " + number;
	}
	
	/**
	 * Pairs each registered change listener with this activity for endTransaction. It iterates a
	 * copy, so the weak set is not walked directly while the tuples are built.
	 */
	protected Collection<Utilities.DeleteListenerTuple.ChangeListenerTuple> getChangedListenerTuples() {
		checkListeners();
		
		Collection<Utilities.DeleteListenerTuple.ChangeListenerTuple> result = new LinkedList<Utilities.DeleteListenerTuple.ChangeListenerTuple>();
		
		for(IDatamanagementChangeListener changeListener : new LinkedList<IDatamanagementChangeListener>(changeListener)) {
			result.add(new Utilities.DeleteListenerTuple.ChangeListenerTuple(changeListener, this));
		}
		
		return result;
	}
	
	/**
	 * Builds the delete-listener tuples the same way, over a copy of the weak set.
	 */
	protected Collection<DeleteListenerTuple> getDeletelistenerTuples() {
		checkListeners();
		
		Collection<DeleteListenerTuple> result = new LinkedList<Utilities.DeleteListenerTuple>();
		
		for(IDatamanagementDeleteListener deleteListener : new LinkedList<IDatamanagementDeleteListener>(deleteListener))
			result.add(new Utilities.DeleteListenerTuple(deleteListener, this));
			
		return result;
	}
	
	/**
	 * force skips the rule that a course keeps at least one activity. Example: when the course
	 * holds only this activity, delete() throws, while delete(true) goes on.
	 */
	void delete(boolean force) {
		if(!force && course.getRawActivities().size() == 1)
			throw new DatabaseException(new IllegalStateException("Lehrveranstaltungen müssen mindestens ein Ereignis haben."));
			
		HashSet<ChangeListenerTuple> listeners = new HashSet<ChangeListenerTuple>();
		
		Database.getConcreteInstance().beginTransaction();
		
		// Followers lose their link to this activity, and their change listeners join the
		// notification set.
		for(IActivity activity : project.getCourseActivities())
			if(activity.getFollowsTo() == this) {
				((Activity) activity).followsTo = null;
				listeners.addAll(((Activity) activity).getChangedListenerTuples());
			}
			
		for(Timetable timetable : project.getRawTimetables()) {
			// Loops over a copy of the appointment values, so changes to the map during the loop
			// cannot disturb iteration.
			for(Appointment appointment : new HashSet<Appointment>(timetable.getRawAppointments().values()))
				if(appointment.activity == this)
					appointment.delete();
		}
		
		course.getRawActivities().remove(this);
		
		// The course's listeners are notified because its activity set shrank.
		listeners.addAll(course.getChangedListenerTuples());
		
		for(Preset preset : getRawPresets().values())
			preset.delete();
			
		Database.getConcreteInstance().deleteFromSession(this);
		
		// Delete-listener tuples are collected at this point, after all other work inside the
		// transaction.
		Database.getConcreteInstance().endTransaction(listeners, getDeletelistenerTuples());
	}
	
	// Wraps the persisted collection and rewraps it whenever the persistence layer replaces it
	Map<Integer, Preset> getRawPresets() {
		if(syncPresets == null || orgPresets != presets) {
			syncPresets = Collections.synchronizedMap(presets);
			orgPresets = presets;
		}
		
		return syncPresets;
	}
	
	/**
	 * Rewraps when the field no longer matches the wrapped reference. Callers lock the returned
	 * wrapper to copy or update it, because it is the wrapper's own lock that guards these
	 * operations.
	 */
	synchronized Set<Resource> getRawResourcesForbidden() {
		if(syncResourcesForbidden == null || orgResourcesForbidden != resourcesForbidden) {
			syncResourcesForbidden = Collections.synchronizedSet(resourcesForbidden);
			orgResourcesForbidden = resourcesForbidden;
		}
		
		return syncResourcesForbidden;
	}
	
	/**
	 * Same rewrapping rule as the other raw getters, for needed resources.
	 */
	synchronized Set<Resource> getRawResourcesNeeded() {
		if(syncResourcesNeeded == null || orgResourcesNeeded != resourcesNeeded) {
			syncResourcesNeeded = Collections.synchronizedSet(resourcesNeeded);
			orgResourcesNeeded = resourcesNeeded;
		}
		
		return syncResourcesNeeded;
	}
	
	/**
	 * Same rewrapping rule, for teachers.
	 */
	synchronized Set<Teacher> getRawTeachers() {
		if(syncTeachers == null || orgTeachers != teachers) {
			syncTeachers = Collections.synchronizedSet(teachers);
			orgTeachers = teachers;
		}
		
		return syncTeachers;
	}
	
	// PUT
	synchronized void setRawPresets(Map<Integer, Preset> presets) {
		syncPresets = null;
		this.presets = presets;
	}
	
	/**
	 * Same invalidation, for forbidden resources.
	 */
	synchronized void setRawResourcesForbidden(Set<Resource> resourcesForbidden) {
		syncResourcesForbidden = null;
		this.resourcesForbidden = resourcesForbidden;
	}
	
	synchronized void setRawResourcesNeeded(Set<Resource> resourcesNeeded) {
		syncResourcesNeeded = null;
		this.resourcesNeeded = resourcesNeeded;
	}
	
	synchronized void setRawTeachers(Set<Teacher> teachers) {
		syncTeachers = null;
		this.teachers = teachers;
	}
	
	/**
	 * Lazily rebuilds listener sets that are null, as they are after Java deserialization; every
	 * listener method calls this first.
	 */
	private void checkListeners() {
		if(changeListener == null)
			changeListener = Collections.newSetFromMap(new WeakHashMap<IDatamanagementChangeListener, Boolean>());
			
		if(deleteListener == null)
			deleteListener = Collections.newSetFromMap(new WeakHashMap<IDatamanagementDeleteListener, Boolean>());
	}
}
