/*
 * Project is the persisted root entity of a planning project: it holds the sets of days, modules,
 * CSC, resources, rooms, teachers and timetables, plus a map from preplanning set numbers to
 * names. Each mutating method opens a transaction on the concrete Database, changes state, and
 * closes the transaction with listener tuples built from the registered change or delete
 * listeners. Readers never hand out the live collections. They copy them while holding the lock of
 * a synchronized view, and that view is cached per underlying collection and rebuilt whenever the
 * collection field is replaced. The listener sets hold listeners weakly, are transient, and are
 * recreated lazily by checkListeners.
 */
package de.welvelia.themis.database.datamanagement;

import de.welvelia.themis.database.datamanagement.Utilities.DeleteListenerTuple;
import de.welvelia.themis.database.datamanagement.Utilities.DeleteListenerTuple.ChangeListenerTuple;
import de.welvelia.themis.database.interfaces.IActivity;
import de.welvelia.themis.database.interfaces.IBlock;
import de.welvelia.themis.database.interfaces.ICSC;
import de.welvelia.themis.database.interfaces.ICourse;
import de.welvelia.themis.database.interfaces.IDatabase;
import de.welvelia.themis.database.interfaces.IDatamanagementChangeListener;
import de.welvelia.themis.database.interfaces.IDatamanagementDeleteListener;
import de.welvelia.themis.database.interfaces.IDay;
import de.welvelia.themis.database.interfaces.IExercise;
import de.welvelia.themis.database.interfaces.ILecture;
import de.welvelia.themis.database.interfaces.IModule;
import de.welvelia.themis.database.interfaces.IProject;
import de.welvelia.themis.database.interfaces.IResource;
import de.welvelia.themis.database.interfaces.IRoom;
import de.welvelia.themis.database.interfaces.ITeacher;
import de.welvelia.themis.database.interfaces.ITimeslot;
import de.welvelia.themis.database.interfaces.ITimetable;
import de.welvelia.themis.database.interfaces.ITutorial;

import java.io.IOException;
import java.io.Serializable;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Map;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.WeakHashMap;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.ElementCollection;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.OneToMany;

import org.hibernate.annotations.Sort;
import org.hibernate.annotations.SortType;
import org.hibernate.cfg.NotYetImplementedException;

/**
 * Die Klasse Project speichert alle Elemente des Projektes ab.
 * 
 */
@Entity
final class Project implements IProject, Serializable {

	/**
	 * Only the non-transient state is covered by serialization; listener sets and synchronized
	 * views are rebuilt on demand afterwards.
	 */
	private static final long	serialVersionUID	= 3576859650626080548L;

	/**
	 * Generated by the persistence layer, so it stays null until the project is persisted; equals
	 * and hashCode rely on it.
	 */
	@Id
	@GeneratedValue
	private Integer				id;
	
	/**
	 * Volatile so a reader without the lock sees the name last written by edit.
	 */
	@Column(nullable=false)
	volatile String				name;
	/**
	 * Copied from the database instance when the project is constructed and never changed
	 * afterwards.
	 */
	private final long			databaseUID;
	
	private final long			databaseVersion;
	
	/**
	 * Set once in the constructor; loaded projects keep the stored value.
	 */
	private final Date			creationTime;
	
	/**
	 * PERSIST cascade means a newly added CSC is saved along with the project; the relationship is
	 * owned by the project field of CSC, and eager fetching loads all CSC together with the
	 * project.
	 */
	@OneToMany(mappedBy="project", cascade={CascadeType.PERSIST}, fetch=FetchType.EAGER)
	private Set<CSC>						csc;

	/**
	 * Kept in natural Day order both when loaded and in the TreeSet created by the constructor, so
	 * getDays and delete see days sorted.
	 */
	@OneToMany(mappedBy="project", cascade={CascadeType.PERSIST}, fetch=FetchType.EAGER)
	@Sort(type= SortType.NATURAL)
	private SortedSet<Day>						days;
	@OneToMany(mappedBy="project", cascade={CascadeType.PERSIST}, fetch=FetchType.EAGER)
	private Set<Module>							modules;

	/**
	 * Maps each preplanning set number to its display name; the constructor seeds key 0.
	 */
	@ElementCollection
	private Map<Integer, String>				preplanningSetNameMap;

	@OneToMany(mappedBy="project", cascade={CascadeType.PERSIST}, fetch=FetchType.EAGER)
	private Set<Resource>						resources;

	@OneToMany(mappedBy="project", cascade={CascadeType.PERSIST}, fetch=FetchType.EAGER)
	private Set<Room>							rooms;

	@OneToMany(mappedBy="project", cascade={CascadeType.PERSIST}, fetch=FetchType.EAGER)
	private Set<Teacher>						teachers;

	@OneToMany(mappedBy="project", cascade={CascadeType.PERSIST}, fetch=FetchType.EAGER)
	private Set<Timetable>						timetables;

	/**
	 * Number of the active preplanning set; its initial 0 matches the key seeded in the
	 * constructor, and deletePreplanningSet refuses to remove it.
	 */
	volatile int								currentPreplanningSet;
	
	/**
	 * Weak keys mean registering a listener does not keep it alive; an otherwise unreachable
	 * listener silently drops out. Being transient, the set is null after deserialization, which
	 * checkListeners repairs.
	 */
	private transient Set<IDatamanagementChangeListener>	changeListener = Collections.newSetFromMap(new WeakHashMap<>());
	private transient Set<IDatamanagementDeleteListener>	deleteListener = Collections.newSetFromMap(new WeakHashMap<>());

	/*
	 * Synchronisierte Sichten auf die Sammlungen. "org..." merkt sich die
	 * Sammlung, zu der die Sicht "sync..." erzeugt wurde; wurde die Sammlung
	 * ersetzt, wird die Sicht neu erzeugt.
	 */
	private transient Set<CSC>					orgCsc;
	private transient SortedSet<Day>					orgDays;
	private transient Set<Module>				orgModules;
	private transient Map<Integer, String>		orgPreplanningSetNameMap;
	private transient Set<Resource>				orgResources;
	private transient Set<Room>					orgRooms;
	private transient Set<Teacher>				orgTeachers;
	private transient Set<Timetable>			orgTimetables;
	/**
	 * Null until the first getRaw call and reset to null by each setRaw method; a null view forces
	 * the next getRaw call to wrap the current collection.
	 */
	private transient Set<CSC>					syncCsc;
	private transient SortedSet<Day>					syncDays;
	private transient Set<Module>				syncModules;
	private transient Map<Integer, String>		syncPreplanningSetNameMap;
	private transient Set<Resource>				syncResources;
	private transient Set<Room>					syncRooms;
	private transient Set<Teacher>				syncTeachers;
	private transient Set<Timetable>			syncTimetables;

	/**
	 * Standardkonstruktor. Initialisiert alles mit leeren Sammlungen.
	 */
	public Project() {
		// Construction needs the database singleton, because UID and version are taken from it
		// here.
		IDatabase db = Database.getInstance();
		databaseUID = db.getUID();
		databaseVersion = db.getVersion();
		// The setters are used instead of direct assignment so the cached synchronized views are
		// cleared together with the field.
		setRawCsc(new HashSet<CSC>());
		setRawDays(new TreeSet<Day>());
		setRawModules(new HashSet<Module>());
		setRawPreplanningSetNameMap(new HashMap<Integer, String>());
		setRawResources(new HashSet<Resource>());
		setRawRooms(new HashSet<Room>());
		setRawTeachers(new HashSet<Teacher>());
		setRawTimetables(new HashSet<Timetable>());
		// Seeding set 0 makes the initial currentPreplanningSet refer to an existing entry.
		getRawPreplanningSetNameMap().put(0, "Standard");

		creationTime = new Date();

	}


	@Override
	public void addChangeListener(IDatamanagementChangeListener l) {
		// Called first because after deserialization both transient listener sets are null.
		checkListeners();
		changeListener.add(l);
	}

	@Override
	public void addDeleteListener(IDatamanagementDeleteListener l) {
		checkListeners();
		deleteListener.add(l);
	}

	@Override
	public void addPreplanningSet(String name) {
		Database.getConcreteInstance().beginTransaction();
		if (name == null) {
			throw new DatabaseException(new IllegalArgumentException("Name darf nicht null sein."));
		}
		
		// A synchronized map must be locked by hand while it is iterated, so the keys are copied
		// under its lock and scanned without it.
		Map<Integer, String> rawPreplanningSetNameMap = getRawPreplanningSetNameMap();
		synchronized (rawPreplanningSetNameMap) {
			rawPreplanningSetNameMap = new HashMap<>(rawPreplanningSetNameMap);
		}
		Set<Integer> keySet = rawPreplanningSetNameMap.keySet();
		// The new number is the highest existing key plus one, for example keys {0, 2, 5} give 6;
		// an empty map gives 1.
		int number = 0; 
		for(Integer i : keySet){
			number = Math.max(number, i);
		}
		number++;
		// The new set becomes the current one at once.
		currentPreplanningSet = number;
		// The name is written to the live map, not to the copy used for the scan.
		getRawPreplanningSetNameMap().put(number, name);
		
		// Every registered change listener is paired with this project and handed to
		// endTransaction; no delete listeners are involved.
		Collection<ChangeListenerTuple> changedListenerTuple = getChangedListenerTuple();
		Database.getConcreteInstance().endTransaction(changedListenerTuple, new HashSet<DeleteListenerTuple>());
	}

	@Override
	public IProject cloneProject(String name) throws IOException {
		// Copying a project is not supported; every call throws NotYetImplementedException.
		throw new NotYetImplementedException(
				"Momentan k\u00f6nnen keine Projekte Kopiert werden.");
	}


	@Override
	public void delete() {
		Database.getConcreteInstance().beginTransaction();
		// Each child collection is copied under its lock before the loop, so iteration runs over a
		// snapshot that stays unchanged if a child's delete alters the live set.
		SortedSet<Day> rawDays = getRawDays();
		synchronized (rawDays) {
			rawDays = new TreeSet<>(rawDays);
		}
		
		// Children are deleted in a fixed order: days, teachers, timetables, rooms, resources,
		// CSC, and finally modules.
		for (Day day : rawDays) {
			day.delete();
		}
		
		Set<Teacher> rawTeachers = getRawTeachers();
		synchronized (rawTeachers) {
			rawTeachers = new HashSet<>(rawTeachers);
		}
		for (Teacher teacher : rawTeachers) {
			teacher.delete();
		}
		
		Set<Timetable> rawTimetables = getRawTimetables();
		synchronized (rawTimetables) {
			rawTimetables = new HashSet<>(rawTimetables);
		}
		for (Timetable timetable : rawTimetables) {
			timetable.delete();
		}
		
		Set<Room> rawRooms = getRawRooms();
		synchronized (rawRooms) {
			rawRooms = new HashSet<>(rawRooms);
		}
		for (Room room : rawRooms) {
			room.delete();
		}
		
		
		Set<Resource> rawResources = getRawResources();
		rawResources = new HashSet<>(rawResources);
		for (Resource resource : rawResources) {
			resource.delete();
		}

		Set<CSC> rawCsc = getRawCsc();
		synchronized (rawCsc) {
			rawCsc = new HashSet<>(rawCsc);
		}
		for(CSC csc : rawCsc){
			csc.delete();
		}
		
		
		Set<Module> rawModules = getRawModules();
		synchronized (rawModules) {
			rawModules = new HashSet<>(rawModules);
		}
		for (Module module : rawModules) {
			module.delete();
		}

		// The project itself leaves the session only after all children are deleted; the
		// transaction then notifies delete listeners and passes no change listeners.
		Database.getConcreteInstance().deleteFromSession(this);
		Database.getConcreteInstance().endTransaction(new HashSet<ChangeListenerTuple>(), getDeletelistenerTuples());
	}

	@Override
	public void deletePreplanningSet(int presetNumber) {
		Database.getConcreteInstance().beginTransaction();
		// The active set cannot be removed; a caller must first switch to another one with
		// setCurrentPreplanningSet.
		if (presetNumber == currentPreplanningSet) {
			throw new DatabaseException(new IllegalArgumentException("Man darf das aktuelle Preset nicht l\u00f6schen."));
		}

		// Unknown numbers are rejected as well; both checks wrap an IllegalArgumentException in a
		// DatabaseException.
		if (!getRawPreplanningSetNameMap().containsKey(presetNumber)) {
			throw new DatabaseException(new IllegalArgumentException("Preset existiert nicht."));
		}

		getRawPreplanningSetNameMap().remove(presetNumber);

		// For every course activity, the preset stored under the removed number is deleted;
		// activities without one are skipped.
		for (IActivity iActivity : getCourseActivities()) {
			final Activity activity = (Activity) iActivity;
			final Preset preset = activity.getRawPresets().get(presetNumber);
			if (preset != null) {
				preset.delete();
			}
		}
		Collection<ChangeListenerTuple> changedListenerTuple = getChangedListenerTuple();
		Database.getConcreteInstance().endTransaction(changedListenerTuple, new HashSet<DeleteListenerTuple>());
	}

	@Override
	public void edit(String name) {
		// Listeners are notified only when this flag is set; otherwise the transaction is closed
		// with no change tuples.
		boolean changed = false;
		// The project must be attached to the current session; this check and the null check run
		// before any transaction is opened.
		if(!Database.getSession().contains(this)){
			throw new DatabaseException(new IllegalArgumentException("Object nicht mit Session verknüpft."));
		}
		if (name == null) {
			throw new DatabaseException(new IllegalArgumentException("Name darf nicht null sein."));
		}
		Database.getConcreteInstance().beginTransaction();
		
		if (this.name != name) {
			this.name = name;
			changed = true;
		}
		
		// Starts as an empty collection so endTransaction is still called, and the transaction
		// closed, when nothing changed.
		Collection<ChangeListenerTuple> changedListenerTuple = new HashSet<>();
		if(changed){
			changedListenerTuple = getChangedListenerTuple();
		}
		Database.getConcreteInstance().endTransaction(changedListenerTuple, new HashSet<DeleteListenerTuple>());
	}

	@Override
	public boolean equals(Object obj) {
		// Equality rests solely on the persistence id. Two unsaved projects (both ids null)
		// compare equal, while a null id compared with a non-null one throws a DatabaseException.
		if (this == obj) {
			return true;
		}
		
		if (obj == null) {
			return false;
		}
		
		if (!(obj instanceof Project)) {
			return false;
		}
		
		Project other = (Project)obj;
		if(id == null){
			if(other.id != null){
				throw new DatabaseException(new IllegalArgumentException("Einer von beiden Werten ist nicht mit der Datenbank verknüpft. Daher ist die ID null."));
			}
		} else if (!id.equals(other.id)) {
			return false;
		}
		
		return true;
	}


	@Override
	public Collection<? extends IBlock> getBlocks() {
		// Gathers the union of the mandatory blocks and the blocks of every optional preference
		// across all CSC; the result is a new set, so a block shared by several preferences
		// appears once.
		Set<IBlock> set = new HashSet<>();
		Set<CSC> rawCsc = getRawCsc();
		synchronized (rawCsc) {
			rawCsc = new HashSet<>(rawCsc);
		}
		for (CSC csc : rawCsc) {
			// Each blocks collection is locked while addAll iterates it.
			synchronized (csc.mandatoryCSCPreferences.getRawBlocks()) {
				set.addAll(csc.mandatoryCSCPreferences.getRawBlocks());
			}
			Set<OptionalCSCPreferences> rawOptionalCSCPreferences = csc.getRawOptionalCSCPreferences();
			synchronized (rawOptionalCSCPreferences) {
				rawOptionalCSCPreferences = new HashSet<>(rawOptionalCSCPreferences);
			}
			for (OptionalCSCPreferences optionalCSCPreferences : rawOptionalCSCPreferences) {
				synchronized (optionalCSCPreferences.getRawBlocks()) {
					set.addAll(optionalCSCPreferences.getRawBlocks());
				}
			}
		}
		return set;
	}

	@Override
	public Collection<? extends IActivity> getCourseActivities() {
		// Collects the course activities of every module into a fresh set, locking each module's
		// collection during the copy.
		Set<IActivity> set = new HashSet<>();
		Set<Module> rawModules = getRawModules();
		synchronized (rawModules) {
			rawModules = new HashSet<>(rawModules);
		}
		for (Module module : rawModules) {
			synchronized (module.getCourseActivities()) {
				set.addAll(module.getCourseActivities());
			}
		}
		return set;
	}

	@Override
	public Collection<? extends ICourse> getCourses() {
		Set<ICourse> set = new HashSet<>();
		Set<Module> rawModules = getRawModules();
		synchronized (rawModules) {
			rawModules = new HashSet<>(rawModules);
		}
		for (Module module : rawModules) {
			synchronized (module.getCourses()) {
				set.addAll(module.getCourses());
			}
		}
		return set;
	}

	@Override
	public Collection<? extends ICSC> getCSC() {
		// The lock is held for the whole copy, so the returned set reflects a single consistent
		// state.
		synchronized (getRawCsc()) {
			return new HashSet<ICSC>(getRawCsc());
		}
	}

	@Override
	public int getCurrentPreplanningSet() {
		return currentPreplanningSet;
	}

	@Override
	public long getDatabaseUID() {
		return databaseUID;
	}


	@Override
	public long getDatabaseVersion() {
		return databaseVersion;
	}

	@Override
	public Collection<? extends IDay> getDays() {
		synchronized (getRawDays()) {
			return new TreeSet<IDay>(getRawDays());
		}
	}

	@Override
	public Collection<? extends IActivity> getExerciseActivities() {
		Set<IActivity> set = new HashSet<>();
		Set<Module> rawModules = getRawModules();
		// The modules are copied into a snapshot before the loop, as in the other collectors.
		rawModules = new HashSet<>(rawModules);
		for (Module module : rawModules) {
			synchronized (module.getExerciseActivities()) {
				set.addAll(module.getExerciseActivities());
			}
		}
		return set;
	}

	@Override
	public Collection<? extends IExercise> getExercises() {
		Set<IExercise> set = new HashSet<>();
		Set<Module> rawModules = getRawModules();
		synchronized (rawModules) {
			rawModules = new HashSet<>(rawModules);
		}
		for (Module module : rawModules) {
			synchronized (module.getRawExercises()) {
				set.addAll(module.getRawExercises());
			}
		}
		return set;
	}

	@Override
	public Collection<? extends IActivity> getLectureActivities() {
		Set<IActivity> set = new HashSet<>();
		Set<Module> rawModules = getRawModules();
		synchronized (rawModules) {
			rawModules = new HashSet<>(rawModules);
		}
		for (Module module : rawModules) {
			synchronized (module.getLectureActivities()) {
				set.addAll(module.getLectureActivities());
			}
		}
		return set;
	}

	@Override
	public Collection<? extends ILecture> getLectures() {
		Set<ILecture> set = new HashSet<>();
		Set<Module> rawModules = getRawModules();
		synchronized (rawModules) {
			rawModules = new HashSet<>(rawModules);
		}
		for (Module module : rawModules) {
			// Each module contributes its single lecture field rather than a collection.
			set.add(module.lecture);
		}
		return set;
	}
	@Override
	public Collection<? extends IBlock> getMandatoryBlocks() {
		// Same walk as getBlocks but limited to the mandatory preference of each CSC.
		Set<IBlock> set = new HashSet<>();
		Set<CSC> rawCsc = getRawCsc();
		synchronized (rawCsc) {
			rawCsc = new HashSet<>(rawCsc);
		}
		for (CSC csc : rawCsc) {
			synchronized (csc.mandatoryCSCPreferences.getRawBlocks()) {
				set.addAll(csc.mandatoryCSCPreferences.getRawBlocks());
			}
		}
		return set;
	}

	@Override
	public Collection<? extends IModule> getModules() {
		synchronized (getRawModules()) {
			return new HashSet<>(getRawModules());
		}
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public int getNextTimetableNumber() {
		// The next number is the highest existing timetable number plus one, for example numbers
		// {1, 4} give 5; with no timetables it is 1.
		int number = 0;
		Set<Timetable> rawTimetables = getRawTimetables();
		synchronized (rawTimetables) {
			rawTimetables = new HashSet<>(rawTimetables);
		}
		for (ITimetable timetable : rawTimetables) {
			number = Math.max(number, timetable.getNumber());
		}
		number++;
		return number;
	}
	@Override
	public Collection<? extends IBlock> getOptionalBlocks() {
		// Same walk as getBlocks but limited to the optional preferences of each CSC.
		Set<IBlock> set = new HashSet<>();
		Set<CSC> rawCsc = getRawCsc();
		synchronized (rawCsc) {
			rawCsc = new HashSet<>(rawCsc);
		}
		for (CSC csc : rawCsc) {
			Set<OptionalCSCPreferences> rawOptionalCSCPreferences = csc.getRawOptionalCSCPreferences();
			synchronized (rawOptionalCSCPreferences) {
				rawOptionalCSCPreferences = new HashSet<>(rawOptionalCSCPreferences);
			}
			for (OptionalCSCPreferences optionalCSCPreferences : rawOptionalCSCPreferences) {
				synchronized (optionalCSCPreferences.getRawBlocks()) {
					set.addAll(optionalCSCPreferences.getRawBlocks());
				}
			}
		}
		return set;
	}

	@Override
	public Collection<? extends Integer> getPreplaningSets() {
		synchronized (getRawPreplanningSetNameMap()) {
			// Returns a copy of the set numbers, taken under the map lock.
			return new HashSet<>(getRawPreplanningSetNameMap().keySet());
		}
	}

	@Override
	public String getPreplanningSetName(int presetNumber) {
		// Returns null for a number that has no entry.
		return getRawPreplanningSetNameMap().get(presetNumber);
	}

	@Override
	public Collection<? extends IResource> getResources() {
		synchronized (getRawResources()) {
			return new HashSet<IResource>(getRawResources());
		}
	}

	@Override
	public Collection<? extends IRoom> getRooms() {
		synchronized (getRawRooms()) {
			return new HashSet<IRoom>(getRawRooms());
		}
	}

	@Override
	public Collection<? extends ITeacher> getTeachers() {
		synchronized (getRawTeachers()) {
			return new HashSet<ITeacher>(getRawTeachers());
		}
	}

	@Override
	public Collection<? extends ITimeslot> getTimeslots() {
		// A TreeSet orders timeslots by their natural order across all days.
		Set<ITimeslot> set = new TreeSet<>();
		SortedSet<Day> rawDays = getRawDays();
		synchronized (rawDays) {
			rawDays = new TreeSet<>(getRawDays());
		}
		for (Day day : rawDays) {
			synchronized (day.getRawTimeslots()) {
				set.addAll(day.getRawTimeslots());
			}
		}
		return set;
	}

	@Override
	public Collection<? extends ITimetable> getTimetables() {
		synchronized (getRawTimetables()) {
			return new HashSet<ITimetable>(getRawTimetables());
		}
	}

	@Override
	public Collection<? extends IActivity> getTutorialActivities() {
		Set<IActivity> set = new HashSet<>();
		Set<Module> rawModules =  getRawModules();
		synchronized (rawModules) {
			rawModules = new HashSet<>(rawModules);
		}
		for (Module module : rawModules) {
			synchronized (module.getTutorialActivities()) {
				set.addAll(module.getTutorialActivities());
			}
		}
		return set;
	}

	@Override
	public Collection<? extends ITutorial> getTutorials() {
		Set<ITutorial> set = new HashSet<>();
		Set<Module> rawModules = getRawModules();
		synchronized (rawModules) {
			rawModules = new HashSet<>(rawModules);
		}
		for (Module module : rawModules) {
			synchronized (module.getTutorials()) {
				set.addAll(module.getTutorials());
			}
		}
		return set;
	}

	@Override
	public int hashCode() {
		// Derived from the id, the same value equals compares.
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
	public void setCurrentPreplanningSet(int presetNumber) {
		Database.getConcreteInstance().beginTransaction();
		// Only existing numbers are accepted; listeners are notified even when the number equals
		// the current set.
		if (!getRawPreplanningSetNameMap().containsKey(presetNumber)) {
			throw new DatabaseException(new IllegalArgumentException("Presetnummer Existiert nicht."));
		}
		currentPreplanningSet = presetNumber;
		Collection<ChangeListenerTuple> changedListenerTuple = getChangedListenerTuple();
		Database.getConcreteInstance().endTransaction(changedListenerTuple, new HashSet<DeleteListenerTuple>());
	}

	@Override
	@Deprecated
	public String toString() {
		return name;
	}

	protected Collection<ChangeListenerTuple> getChangedListenerTuple() {
		// The listener set is copied into a LinkedList before the loop, so weak-key cleanup or a
		// concurrent add or remove does not disturb the iteration; each listener is paired with
		// this project.
		checkListeners();
		Collection<ChangeListenerTuple> list = new LinkedList<>();
		for(IDatamanagementChangeListener c: new LinkedList<>(changeListener)){
			list.add(new ChangeListenerTuple(c, this));
		}
		return list;
	}

	protected Collection<DeleteListenerTuple> getDeletelistenerTuples() {
		// Built the same way as the change tuples; delete uses it to notify delete listeners.
		checkListeners();
		Collection<DeleteListenerTuple> list = new LinkedList<>();
		for(IDatamanagementDeleteListener d: new LinkedList<>(deleteListener)){
			list.add(new DeleteListenerTuple(d, this));
		}
		return list;
	}
	
	Date getCreationTime(){
		return creationTime;
	}

	
	/**
	 * Synchronized on the project so only one view is built at a time. The view is rebuilt when
	 * none exists or when the field now points at another collection, for example after a setter
	 * call or after persistence loading replaces it. Callers must lock the returned view while
	 * iterating it.
	 */
	synchronized Set<CSC> getRawCsc() {
		if(syncCsc == null || orgCsc != csc){
			syncCsc = Collections.synchronizedSet(csc);
			orgCsc = csc;
		}
		return syncCsc;
	}

	synchronized SortedSet<Day> getRawDays() {
		if(syncDays == null || orgDays != days){
			syncDays = Collections.synchronizedSortedSet(days);
			orgDays = days;
		}
		return syncDays;
	}

	synchronized Set<Module> getRawModules() {
		if(syncModules == null || orgModules != modules){
			syncModules = Collections.synchronizedSet(modules);
			orgModules = modules;
		}
		return syncModules;
	}

	synchronized Map<Integer, String> getRawPreplanningSetNameMap() {
		if(syncPreplanningSetNameMap == null || orgPreplanningSetNameMap != preplanningSetNameMap){
			syncPreplanningSetNameMap = Collections.synchronizedMap(preplanningSetNameMap);
			orgPreplanningSetNameMap = preplanningSetNameMap;
		}
		return syncPreplanningSetNameMap;
	}

	synchronized Set<Resource> getRawResources() {
		if(syncResources == null || orgResources != resources){
			syncResources = Collections.synchronizedSet(resources);
			orgResources = resources;
		}
		return syncResources;
	}

	synchronized Set<Room> getRawRooms() {
		if(syncRooms == null || orgRooms != rooms){
			syncRooms = Collections.synchronizedSet(rooms);
			orgRooms = rooms;
		}
		return syncRooms;
	}

	synchronized Set<Teacher> getRawTeachers() {
		if(syncTeachers == null || orgTeachers != teachers){
			syncTeachers = Collections.synchronizedSet(teachers);
			orgTeachers = teachers;
		}
		return syncTeachers;
	}

	synchronized Set<Timetable> getRawTimetables() {
		if(syncTimetables == null || orgTimetables != timetables){
			syncTimetables = Collections.synchronizedSet(timetables);
			orgTimetables = timetables;
		}
		return syncTimetables;
	}

	/**
	 * Clearing the cached view forces the next getRaw call to wrap the new collection.
	 */
	synchronized void setRawCsc(Set<CSC> csc) {
		syncCsc = null;
		this.csc = csc;
	}

	synchronized void setRawDays(SortedSet<Day> days) {
		syncDays = null;
		this.days = days;
	}

	synchronized void setRawModules(Set<Module> modules) {
		syncModules = null;
		this.modules = modules;
	}

	synchronized void setRawPreplanningSetNameMap(
			Map<Integer, String> preplanningSetNameMap) {
		syncPreplanningSetNameMap = null;
		this.preplanningSetNameMap = preplanningSetNameMap;
	}

	synchronized void setRawResources(Set<Resource> resources) {
		syncResources = null;
		this.resources = resources;
	}

	synchronized void setRawRooms(Set<Room> rooms) {
		syncRooms = null;
		this.rooms = rooms;
	}

	synchronized void setRawTeachers(Set<Teacher> teachers) {
		syncTeachers = null;
		this.teachers = teachers;
	}

	synchronized void setRawTimetables(Set<Timetable> timetables) {
		syncTimetables = null;
		this.timetables = timetables;
	}

	//wegen Serializable
	private void checkListeners(){
		// Field initializers do not run during deserialization, so a null set is replaced here
		// with an empty weakly keyed one; any listeners registered before serialization are not
		// restored.
		if(changeListener == null){
			changeListener = Collections.newSetFromMap(new WeakHashMap<IDatamanagementChangeListener, Boolean>());
		}
		if(deleteListener == null){
			deleteListener = Collections.newSetFromMap(new WeakHashMap<IDatamanagementDeleteListener, Boolean>());
		}
	}
}
