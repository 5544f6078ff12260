/*
 * Gives the program one process-wide entry point for creating and loading scheduling projects and
 * their objects through Hibernate, and for grouping that work into nested transactions.
 * openSession builds the session factory and opens one shared session, and recreates the schema
 * when the project table is empty or cannot be read; closeSession releases both. Each create
 * method checks its arguments, opens a transaction level, saves the new object and any dependent
 * objects through further nested levels, links it into its parent's collections and passes the
 * parent's change-listener tuples to endTransaction. Only the outermost endTransaction commits,
 * and after the commit it notifies the collected delete listeners and then the change listeners. A
 * depth counter, an owner thread and a one-permit semaphore keep one thread's transaction
 * exclusive until it ends.
 */
package de.welvelia.themis.database.datamanagement;

import de.welvelia.themis.database.datamanagement.Utilities.DeleteListenerTuple;
import de.welvelia.themis.database.datamanagement.Utilities.DeleteListenerTuple.ChangeListenerTuple;
import de.welvelia.themis.database.interfaces.IActivity;
import de.welvelia.themis.database.interfaces.IAppointment;
import de.welvelia.themis.database.interfaces.IBlock;
import de.welvelia.themis.database.interfaces.ICSC;
import de.welvelia.themis.database.interfaces.ICourse;
import de.welvelia.themis.database.interfaces.IDatabase;
import de.welvelia.themis.database.interfaces.IDatamanagementChangeListener;
import de.welvelia.themis.database.interfaces.IDatamanagementDeleteListener;
import de.welvelia.themis.database.interfaces.IDatamanagementObject;
import de.welvelia.themis.database.interfaces.IDay;
import de.welvelia.themis.database.interfaces.IExercise;
import de.welvelia.themis.database.interfaces.IMandatoryCSCPreferences;
import de.welvelia.themis.database.interfaces.IModule;
import de.welvelia.themis.database.interfaces.IOptionalCSCPreferences;
import de.welvelia.themis.database.interfaces.IProject;
import de.welvelia.themis.database.interfaces.IProjectCreateListener;
import de.welvelia.themis.database.interfaces.IProjectInfo;
import de.welvelia.themis.database.interfaces.IResource;
import de.welvelia.themis.database.interfaces.IRoom;
import de.welvelia.themis.database.interfaces.ITeacher;
import de.welvelia.themis.database.interfaces.ITimeslot;
import de.welvelia.themis.database.interfaces.ITimeslotDesiredPreset;
import de.welvelia.themis.database.interfaces.ITimeslotForbiddenPreset;
import de.welvelia.themis.database.interfaces.ITimeslotLockedPreset;
import de.welvelia.themis.database.interfaces.ITimetable;
import de.welvelia.themis.database.interfaces.ITutorial;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.concurrent.Semaphore;

import org.hibernate.FlushMode;
import org.hibernate.HibernateException;
import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.hibernate.Transaction;
import org.hibernate.cfg.AnnotationConfiguration;
import org.hibernate.cfg.Configuration;
import org.hibernate.exception.SQLGrammarException;
import org.hibernate.tool.hbm2ddl.SchemaExport;

/**
 * Main Interaktor des Datenbankmanagements. Über diese Klasse werden Projekte
 * und deren Objekte angelegt.
 */
public final class Database implements IDatabase {

	/**
	 * Read only in the constructor, so it must be set before the first getInstance or
	 * getConcreteInstance call to select the test configuration; changing it later does not affect
	 * the existing instance.
	 */
	protected static boolean writeToMemory = false;

	/**
	 * Resource passed to configure when writeToMemory is true; CONFIG_XML is used otherwise.
	 */
	private static final String CONFIG_TEST_XML = "test_hibernate.cfg.xml";

	private static final String CONFIG_XML = "hibernate.cfg.xml";

	/**
	 * Assigned by the constructor itself and null until the first getConcreteInstance call.
	 */
	private static Database instance;

	/**
	 * Returned by getVersion, so the reported database version is this constant.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Returned by getUID.
	 */
	private static final long UID = 1L;

	/**
	 * Während einer Transaktion gesammelte Change-Listener je Datenbankobjekt
	 */
	private Map<IDatamanagementObject, Set<IDatamanagementChangeListener>> changeListenerTupleMap;

	/**
	 * Built once in the constructor. getProjectInfos also reads it through reflection, and
	 * createSchema hands it to SchemaExport.
	 */
	private final AnnotationConfiguration config;

	/**
	 * Während einer Transaktion gesammelte Delete-Listener je Datenbankobjekt
	 */
	private Map<IDatamanagementObject, Set<IDatamanagementDeleteListener>> deleteListenerTupleMap;

	/**
	 * Null while closed; openFactoryOnly refuses to build a second factory, and closeFactoryOnly
	 * refuses to run when this is null.
	 */
	private SessionFactory factory;

	/**
	 * Nesting depth of beginTransaction calls by the owning thread. Only the endTransaction call
	 * that lowers it from 1 to 0 commits and fires listeners.
	 */
	private int numberOfTransactions;

	/**
	 * fireProjectCreate notifies these in insertion order. Duplicates are kept because
	 * LinkedList.add does not check for them.
	 */
	private final LinkedList<IProjectCreateListener> projectCreateListeners;

	/**
	 * The single session that every method shares; null while closed. openSessionOnly sets its
	 * flush mode to COMMIT, so saves and deletes are flushed when the outermost transaction
	 * commits.
	 */
	private Session session;

	/**
	 * Hibernate transaction of the outermost level. beginTransaction sets it when the depth goes
	 * from 0 to 1, endTransaction clears it after the commit, and cleanSession rolls it back.
	 */
	private Transaction transaction;

	/**
	 * Thread der die offene Transaktion begonnen hat
	 */
	private Thread transactionOwner;

	/**
	 * Mutex um nur eine Transaktion gleichzeitig auf die Datenbank zuzulassen
	 */
	private final Semaphore transactionMutex = new Semaphore(1);

	/**
	 * The constructor is private, so the singleton can only come from getConcreteInstance. It
	 * loads the Hibernate configuration from the test or normal file according to writeToMemory
	 * and opens no connection; that happens in openSession.
	 */
	private Database() {
		// getConcreteInstance discards the result of the new expression, so this assignment is
		// what stores the singleton.
		Database.instance = this;// kein Access von New
		config = new AnnotationConfiguration();
		if (Database.writeToMemory) {
			config
					.configure(Database.CONFIG_TEST_XML);
		} else {
			config
					.configure(Database.CONFIG_XML);
		}
		projectCreateListeners = new LinkedList<IProjectCreateListener>();
	}

	/**
	 * Gibt den Globalen Datenbank zugriff
	 */
	public static IDatabase getInstance() {
		// Callers see only the IDatabase interface here; package code uses the package-private
		// getConcreteInstance to reach the class itself.
		return Database.getConcreteInstance();
	}

	/**
	 * Creates the instance on the first call; later calls return the same object.
	 */
	static Database getConcreteInstance() {
		if (Database.instance == null) {
			new Database();
		}
		return Database.instance;
	}

	/**
	 * Static shortcut for package classes that reads the singleton's session. It needs
	 * getConcreteInstance to have run, and it returns null before openSession and after
	 * closeSession.
	 */
	static Session getSession() {
		return Database.instance.session;
	}

	/**
	 * Listeners added here are called by fireProjectCreate after createProject has ended its
	 * transaction.
	 */
	@Override
	public void addProjectCreateListener(IProjectCreateListener l) {
		this.projectCreateListeners.add(l);
	}

	/**
	 * Opens one transaction level. The first level takes the semaphore, records the calling thread
	 * as owner, starts a Hibernate transaction on the shared session and creates fresh listener
	 * maps; deeper levels only raise the depth. Each call needs a matching endTransaction from the
	 * same thread, because only the outermost end commits and lets waiting threads proceed. The
	 * session must already be open. InterruptedException from wait or acquire, and any Hibernate
	 * failure, are rethrown wrapped in DatabaseException.
	 */
	@Override
	public synchronized void beginTransaction() {
		try {
			// A nested call from the thread that holds the transaction only raises the counter;
			// another thread waits, with the lock released, until that transaction has ended.
			while (numberOfTransactions > 0 && transactionOwner != Thread.currentThread()) {
				wait();
			}
			if (numberOfTransactions == 0) {
				// The monitor is held and the depth is 0 here, so this takes the permit that
				// endTransaction and cleanSession give back.
				this.transactionMutex.acquire();
				this.transactionOwner = Thread.currentThread();
				this.numberOfTransactions++;
				this.transaction = session.beginTransaction();
				// These maps collect the tuples of every nested endTransaction until the outermost
				// one fires them.
				this.changeListenerTupleMap = new HashMap<IDatamanagementObject, Set<IDatamanagementChangeListener>>();
				this.deleteListenerTupleMap = new HashMap<IDatamanagementObject, Set<IDatamanagementDeleteListener>>();
			} else {
				this.numberOfTransactions++;
			}
		} catch (Exception e) {
			throw new DatabaseException(e);
		}
	}

	/**
	 * Reverses openSession. Each step throws DatabaseException when its object is already closed,
	 * so a second call fails at the session step.
	 */
	@Override
	public void closeSession() {
		closeSessionOnly();
		closeFactoryOnly();
	}

	/**
	 * The number must be at least 1 and unique among the course's activities, and these checks run
	 * before any transaction opens. For example, a course with activities 1 and 2 rejects 2 and
	 * accepts 3. The course must be an AbstractCourse, and the activity takes that course's
	 * project. The course's change-listener tuples are queued until the outermost commit.
	 */
	@Override
	public IActivity createActivity(ICourse course, int number) {

		if (number < 1) {
			throw new DatabaseException(new IllegalArgumentException(
					"Number muss eine nat\u00fcrliche Zahl sein."));
		}
		if (course == null) {
			throw new DatabaseException(new IllegalArgumentException(
					"Course darf nicht null sein."));
		}

		for (IActivity a : course.getActivities()) {
			if (a.getNumber() == number) {
				throw new DatabaseException(new IllegalArgumentException(String
						.format(
								"Die Nummer der IActivity innerhalb eines ICourses mus eindeutig sein. Sie haben als nummer %1$d angegeben, die bereits existierende Activity %2$s besitzt ebenfalls diese Nummer",
								number, a)));
			}
		}

		beginTransaction();

		Activity a = new Activity();
		a.project = ((AbstractCourse) course).project;
		a.number = number;
		a.course = ((AbstractCourse) course);
		this.saveToSession(a);
		// Runs as a nested level, so the preset is committed together with the activity. Its
		// number is the project's current preplanning set, for example 0 for a new project.
		createPreset(a.project, a);

		a.course.getRawActivities().add(a);

		Collection<ChangeListenerTuple> changedListenerTuples = a.course
				.getChangedListenerTuples();
		this.endTransaction(changedListenerTuples, new HashSet<DeleteListenerTuple>());

		return a;
	}

	/**
	 * Places an activity at a timeslot, with a room, inside a timetable, and takes the project
	 * from the timetable. The appointment is linked into the timeslot's appointments and into the
	 * timetable's map keyed by activity.
	 */
	@Override
	public IAppointment createAppointment(ITimetable timetable,
			IActivity activity, IRoom room, ITimeslot timeslot) {
		if (timetable == null) {
			throw new DatabaseException(new IllegalArgumentException(
					"Timetable darf nicht null sein."));
		}
		if (activity == null) {
			throw new DatabaseException(new IllegalArgumentException(
					"Activity darf nicht null sein."));
		}
		if (timeslot == null) {
			throw new DatabaseException(new IllegalArgumentException(
					"Timesolt darf nicht null sein."));
		}

		beginTransaction();

		Appointment a = new Appointment();

		a.project = ((Timetable) timetable).project;
		a.activity = (Activity) activity;
		a.room = (Room) room;
		a.timeslot = (Timeslot) timeslot;
		this.saveToSession(a);
		a.timeslot.getRawAppointments().add(a);
		((Timetable) timetable).getRawAppointments().put((Activity) activity, a);

		Collection<ChangeListenerTuple> changedListenerTuples = ((Timetable) timetable).getChangedListenerTuples();
		// The timeslot's tuples are added to the timetable's collection, so listeners of both are
		// notified after the commit.
		changedListenerTuples.addAll(a.timeslot.getChangedListenerTuples());

		this.endTransaction(changedListenerTuples, new HashSet<DeleteListenerTuple>());

		return a;

	}

	/**
	 * Block numbers must be at least 1 and unique within these preferences; for example, existing
	 * blocks 1 and 2 make 2 fail. The size starts at 1, and the project comes from the
	 * preferences.
	 */
	@Override
	public IBlock createBlock(
			IMandatoryCSCPreferences mandatoryCSCPreferences, int number) {
		if (mandatoryCSCPreferences == null) {
			throw new DatabaseException(new IllegalArgumentException(
					"MandatoryCSCPreferences darf nicht null sein."));
		}
		if (number < 1) {
			throw new DatabaseException(new IllegalArgumentException(
					"Number muss eine nat\u00fcrliche Zahl sein."));
		}
		for (IBlock i : mandatoryCSCPreferences.getBlocks()) {
			if (i.getNumber() == number) {
				throw new DatabaseException(new IllegalArgumentException(
						"Die Blocknummer muss innerhalb einer SSK eindeutig sein."));
			}
		}

		beginTransaction();

		Block b = new Block();

		b.number = number;
		b.size = 1;
		b.cscPreferences = (AbstractCSCPreferences) mandatoryCSCPreferences;
		b.project = ((MandatoryCSCPreferences) mandatoryCSCPreferences).project;
		// Blocks of mandatory preferences get nature PF; those of optional preferences get nature WPF
		// and also carry the module.
		b.nature = IBlock.PF;

		this.saveToSession(b);

		((MandatoryCSCPreferences) mandatoryCSCPreferences).getRawBlocks().add(
				b);

		Collection<ChangeListenerTuple> changedListenerTuples = ((MandatoryCSCPreferences) mandatoryCSCPreferences).getChangedListenerTuples();
		this.endTransaction(changedListenerTuples, new HashSet<DeleteListenerTuple>());

		return b;

	}

	/**
	 * Same checks as the mandatory variant. The block also copies the preferences' module.
	 */
	@Override
	public IBlock createBlock(
			IOptionalCSCPreferences optionalCSCPreferences, int number) {
		if (optionalCSCPreferences == null) {
			throw new DatabaseException(new IllegalArgumentException(
					"OptionalCSCPreferences darf nicht null sein."));
		}
		if (number < 1) {
			throw new DatabaseException(new IllegalArgumentException(
					"Number muss eine nat\u00fcrliche Zahl sein."));
		}
		for (IBlock i : optionalCSCPreferences.getBlocks()) {
			if (i.getNumber() == number) {
				throw new DatabaseException(new IllegalArgumentException(
						"Die Blocknummer muss innerhalb einer SSK eindeutig sein."));
			}
		}

		beginTransaction();

		Block b = new Block();

		b.number = number;
		b.project = ((OptionalCSCPreferences) optionalCSCPreferences).project;
		b.size = 1;
		b.cscPreferences = (AbstractCSCPreferences) optionalCSCPreferences;
		b.module = ((OptionalCSCPreferences) optionalCSCPreferences).module;
		b.nature = IBlock.WPF;

		this.saveToSession(b);

		((OptionalCSCPreferences) optionalCSCPreferences).getRawBlocks().add(b);

		Collection<ChangeListenerTuple> changedListenerTuples = ((OptionalCSCPreferences) optionalCSCPreferences).getChangedListenerTuples();
		this.endTransaction(changedListenerTuples, new HashSet<DeleteListenerTuple>());

		return b;
	}

	/**
	 * The name must not be null, and members starts at 1. The CSC is registered in the project's
	 * CSC set, and the project's listeners are queued.
	 */
	@Override
	public ICSC createCSC(IProject project, String name) {
		if (project == null) {
			throw new DatabaseException(new IllegalArgumentException(
					"Project darf nicht null sein"));
		}
		if (name == null) {
			throw new DatabaseException(new IllegalArgumentException(
					"Name darf nicht null sein"));
		}
		beginTransaction();

		CSC csc = new CSC();
		csc.project = (Project) project;
		csc.name = name;
		csc.members = 1;

		this.saveToSession(csc);

		// Runs after the CSC is saved, so the new preferences are saved pointing at an object
		// already in the session. Each CSC created here therefore comes with its mandatory
		// preferences, all in one commit.
		createMandatoryCSCPreferences(csc);

		((Project) project).getRawCsc().add(csc);

		Collection<ChangeListenerTuple> changedListenerTuple = ((Project) project).getChangedListenerTuple();
		this.endTransaction(changedListenerTuple, new HashSet<DeleteListenerTuple>());

		return csc;

	}

	/**
	 * The number must be at least 1 and unique among the module's exercises; for example, with
	 * exercises 1 and 2, number 2 is rejected. The exercise takes its project from the module.
	 */
	@Override
	public IExercise createExercise(int number, IModule module) {

		if (number < 1) {
			throw new DatabaseException(new IllegalArgumentException(
					"Number muss eine nat\u00fcrliche Zahl sein."));
		}

		if (module == null) {
			throw new DatabaseException(new IllegalArgumentException(
					"Module darf nicht null sein"));
		}
		for (IExercise e : module.getExercises()) {
			if (e.getNumber() == number) {
				throw new DatabaseException(
						new IllegalArgumentException(
								String
										.format(
												"Number darf nicht doppelt vergeben werden. Fergebene Nummer %1$d.",
												number)));
			}
		}

		beginTransaction();

		Exercise e = new Exercise();
		e.module = (Module) module;
		e.number = number;
		e.project = e.module.project;
		this.saveToSession(e);

		// The exercise is passed as the course, so each new exercise starts with an activity
		// numbered 1 and that activity's preset.
		createActivity(e, 1);

		e.module.getRawExercises().add(e);

		Collection<ChangeListenerTuple> changedListenerTuple = e.module.getChangedListenerTuple();
		this.endTransaction(changedListenerTuple, new HashSet<DeleteListenerTuple>());

		return e;
	}

	/**
	 * maxExerciseSize starts at 1. The nested createLecture call creates lecture 1, which in turn
	 * creates activity 1 and its preset. One call therefore yields a module, a lecture, an
	 * activity and a preset, all committed by the outermost end.
	 */
	@Override
	public IModule createModule(IProject project, String name) {
		if (project == null) {
			throw new DatabaseException(new IllegalArgumentException(
					"Project darf nicht null sein."));
		}
		if (name == null) {
			throw new DatabaseException(new IllegalArgumentException(
					"Der Name darf nicht null sein."));
		}

		beginTransaction();
		Module m = new Module();
		m.project = (Project) project;
		m.name = name;
		m.maxExerciseSize = 1;

		this.saveToSession(m);

		createLecture(1, m);

		((Project) project).getRawModules().add(m);

		Collection<ChangeListenerTuple> changedListenerTuple = ((Project) project).getChangedListenerTuple();
		this.endTransaction(changedListenerTuple, new HashSet<DeleteListenerTuple>());

		return m;
	}

	/**
	 * The module must not be among the CSC's mandatory modules, and the CSC must not already have
	 * optional preferences for it. blockSizeMin, blockSizeMax and memberRestriction start at 1.
	 * The object is registered at both the module and the CSC, and the tuples of both are merged.
	 */
	@Override
	public IOptionalCSCPreferences createOptionalCSCPreferences(
			ICSC csc,
			IModule module) {
		if (csc == null) {
			throw new DatabaseException(new IllegalArgumentException(
					"CSC darf nicht null sein."));
		}
		if (module == null) {
			throw new DatabaseException(new IllegalArgumentException(
					"Module darf nicht null sein."));
		}
		if (((CSC) csc).mandatoryCSCPreferences.getRawModules().contains(module)) {
			throw new DatabaseException(new IllegalArgumentException(
					"Die Schnittmenge aus den PF und WPF Modulen muss die leere Menge sein."));
		}

		Set<OptionalCSCPreferences> rawOptionalCSCPreferences = ((CSC) csc).getRawOptionalCSCPreferences();
		// The copy is made while holding the set's monitor, and the loop then runs over the copy,
		// not the live set.
		synchronized (rawOptionalCSCPreferences) {
			rawOptionalCSCPreferences = new HashSet<OptionalCSCPreferences>(rawOptionalCSCPreferences);
		}

		for (OptionalCSCPreferences o : rawOptionalCSCPreferences) {
			if (o.module.equals(module)) {
				throw new DatabaseException(new IllegalArgumentException(
						"Es existiert bereits ein OptionalCSCPreference mit diesem Modul."));
			}
		}

		beginTransaction();

		OptionalCSCPreferences o = new OptionalCSCPreferences();
		o.csc = (CSC) csc;
		o.project = ((CSC) csc).project;
		o.module = (Module) module;
		o.blockSizeMin = 1;
		o.blockSizeMax = 1;
		o.memberRestriction = 1;

		this.saveToSession(o);

		o.module.getRawOptionalCSCPreferences().add(o);
		o.csc.getRawOptionalCSCPreferences().add(o);

		Collection<ChangeListenerTuple> changedListenerTuple = o.module.getChangedListenerTuple();
		changedListenerTuple.addAll(o.csc.getChangedListenerTuples());

		this.endTransaction(changedListenerTuple, new HashSet<DeleteListenerTuple>());

		return o;
	}

	/**
	 * currentPreplanningSet starts at 0, so the first presets in the project get number 0. After
	 * endTransaction, the listeners receive a ProjectInfo with the name, creation time, database
	 * UID and version. When no outer transaction is open, the project has already been committed
	 * by then.
	 */
	@Override
	public IProject createProject(String name) {
		if (name == null) {
			throw new DatabaseException(new IllegalArgumentException(
					"Name darf nicht null sein."));
		}
		beginTransaction();
		Project p = new Project();
		p.name = name;
		p.currentPreplanningSet = 0;
		Database.instance.saveToSession(p);

		// i + 1 yields days 1 through 7, and each day is created as a nested level.
		for (int i = 0; i < 7; i++) {
			createDay(p, i + 1);
		}
		this.endTransaction(new HashSet<ChangeListenerTuple>(), new HashSet<DeleteListenerTuple>());

		fireProjectCreate(new ProjectInfo(p.hashCode(), name, p
				.getCreationTime(), p.getDatabaseUID(), p.getDatabaseVersion()));

		return p;
	}

	/**
	 * The resource is added to the project's resources, and the project's listeners are queued.
	 */
	@Override
	public IResource createResource(IProject project, String name) {
		if (project == null) {
			throw new DatabaseException(new IllegalArgumentException(
					"Project darf nicht null sein."));
		}
		if (name == null) {
			throw new DatabaseException(new IllegalArgumentException(
					"Name darf nicht null sein."));
		}

		beginTransaction();

		Resource r = new Resource();
		r.project = (Project) project;
		r.name = name;

		this.saveToSession(r);

		r.project.getRawResources().add(r);

		Collection<ChangeListenerTuple> changedListenerTuple = r.project.getChangedListenerTuple();
		this.endTransaction(changedListenerTuple, new HashSet<DeleteListenerTuple>());

		return r;
	}

	/**
	 * Capacity starts at 1, and every timeslot the project already has becomes available in the
	 * new room. createTimeslot does the reverse, so rooms and timeslots created through these two
	 * methods start out available to each other. Listeners of both the room and the project are
	 * queued.
	 */
	@Override
	public IRoom createRoom(IProject project, String name) {
		if (project == null) {
			throw new DatabaseException(new IllegalArgumentException(
					"Project darf nicht null sein."));
		}
		if (name == null) {
			throw new DatabaseException(new IllegalArgumentException(
					"Name darf nicht null sein."));
		}

		beginTransaction();

		Room r = new Room();
		r.project = (Project) project;
		r.name = name;
		r.capacity = 1;

		this.saveToSession(r);

		for (ITimeslot t : r.project.getTimeslots()) {
			r.getRawTimeslotsAvailable().add((Timeslot) t);
		}
		Collection<ChangeListenerTuple> changedListenerTuples = r.getChangedListenerTuples();

		r.project.getRawRooms().add(r);
		changedListenerTuples.addAll(r.project.getChangedListenerTuple());

		this.endTransaction(changedListenerTuples, new HashSet<DeleteListenerTuple>());

		return r;
	}

	/**
	 * The teacher is added to the project's teachers, and the project's listeners are queued.
	 */
	@Override
	public ITeacher createTeacher(IProject project, String name) {
		if (project == null) {
			throw new DatabaseException(new IllegalArgumentException(
					"Project darf nicht null sein."));
		}
		if (name == null) {
			throw new DatabaseException(new IllegalArgumentException(
					"Name darf nicht null sein."));
		}

		beginTransaction();

		Teacher t = new Teacher();
		t.project = (Project) project;
		t.name = name;

		this.saveToSession(t);

		((Project) project).getRawTeachers().add(t);

		Collection<ChangeListenerTuple> changedListenerTuple = ((Project) project).getChangedListenerTuple();
		this.endTransaction(changedListenerTuple, new HashSet<DeleteListenerTuple>());

		return t;

	}

	/**
	 * The hour must be at least 1 and unique within the day; for example, a day with hours 1, 2
	 * and 3 rejects 3 and accepts 4. The timeslot takes the day's project and is added to the day
	 * and to every room of the project. The tuples of the day and each room are merged.
	 */
	@Override
	public ITimeslot createTimeslot(IDay day, int hour) {
		if (day == null) {
			throw new DatabaseException(new IllegalArgumentException(
					"Day darf nicht null sein."));
		}
		if (hour < 1) {
			throw new DatabaseException(new IllegalArgumentException(
					"Hour muss gr\u00f6\u00dfer >= 1 sein."));
		}

		for (ITimeslot t : day.getTimeslots()) {
			if (t.getHour() == hour) {
				throw new DatabaseException(
						new IllegalArgumentException(
								String
										.format(
												"Hour muss pro Tag eindeutig sein. Es existiert bereits ein Timeslot mit hour = %1$d.",
												hour)));
			}
		}

		beginTransaction();

		Timeslot t = new Timeslot();

		t.project = ((Day) day).project;
		t.hour = hour;
		t.day = (Day) day;
		this.saveToSession(t);

		t.day.getRawTimeslots().add(t);

		Collection<ChangeListenerTuple> changedListenerTuplrs = t.day.getChangedListenerTuplrs();

		// The room set is copied under its monitor, and the loop then changes each room through
		// the copy.
		Set<Room> rawRooms = ((Day) day).project.getRawRooms();
		synchronized (rawRooms) {
			rawRooms = new HashSet<Room>(rawRooms);
		}

		for (Room r : rawRooms) {
			r.getRawTimeslotsAvailable().add(t);
			changedListenerTuplrs.addAll(r.getChangedListenerTuples());
		}

		this.endTransaction(changedListenerTuplrs, new HashSet<DeleteListenerTuple>());

		return t;
	}

	/**
	 * Works on the activity's preset for the project's current preplanning set. For example, if
	 * the set is 2 and only preset 0 exists, preset 2 is created first; outside an outer
	 * transaction, that creation commits on its own. The call is rejected when the preset has a
	 * locked timeslot, when the timeslot is already forbidden there, or when the activity already
	 * lists it as desired.
	 */
	@Override
	public ITimeslotDesiredPreset createTimeslotDesiredPreset(
			ITimeslot timeslot,
			IActivity activity) {
		if (timeslot == null) {
			throw new DatabaseException(new IllegalArgumentException(
					"Timeslot darf nicht null sein."));
		}
		if (activity == null) {
			throw new DatabaseException(new IllegalArgumentException(
					"Activity darf nicht null sein."));
		}
		Project project = ((Timeslot) timeslot).project;
		if (!((Activity) activity).getRawPresets().containsKey(
				project.currentPreplanningSet)) {
			createPreset(project, (Activity) activity);
		}
		Preset preset = ((Activity) activity).getRawPresets().get(
				project.currentPreplanningSet);
		if (preset.timeslotLocked != null) {
			throw new DatabaseException(new IllegalArgumentException(
					"Wenn timeslotLocked gesetzt ist m\u00fcssen die Mengen timeslotsFrobidden und timeslotsDesired leer sein."));
		}

		Set<TimeslotForbiddenPreset> rawTimeslotsForbidden = preset.getRawTimeslotsForbidden();
		synchronized (rawTimeslotsForbidden) {
			rawTimeslotsForbidden = new HashSet<TimeslotForbiddenPreset>(rawTimeslotsForbidden);
		}

		for (TimeslotForbiddenPreset preset2 : rawTimeslotsForbidden) {
			if (preset2.timeslot.equals(timeslot)) {
				throw new DatabaseException(new IllegalArgumentException(
						"Ein timeslot darf nicht in timeslotsForbidden und timeslotsDesired gleichzeitig sein."));
			}
		}
		for (ITimeslot timeslotDesired : activity.getTimeslotsDesired()) {
			if (timeslotDesired.equals(timeslot)) {
				throw new DatabaseException(
						new IllegalArgumentException(
								"Es Existiert bereits ein Preset mit dem Timeslot Activity paar."));
			}
		}
		beginTransaction();

		TimeslotDesiredPreset t = new TimeslotDesiredPreset();
		t.project = project;
		t.timeslot = (Timeslot) timeslot;
		t.preset = preset;
		Database.instance.saveToSession(t);
		// The new object is linked from both the preset and the timeslot, and the tuples of the
		// activity and the timeslot are queued.
		t.preset.getRawTimeslotsDesired().add(t);
		Collection<ChangeListenerTuple> changedListenerTuples = t.preset.activity.getChangedListenerTuples();
		t.timeslot.getRawActivitysDesired().add(t);
		changedListenerTuples.addAll(t.timeslot.getChangedListenerTuples());

		this.endTransaction(changedListenerTuples, new HashSet<DeleteListenerTuple>());

		return t;
	}

	/**
	 * Mirrors createTimeslotDesiredPreset. The timeslot must not already be desired in the preset,
	 * must not already be forbidden for the activity, and no lock may be set.
	 */
	@Override
	public ITimeslotForbiddenPreset createTimeslotForbiddenPreset(
			ITimeslot timeslot,
			IActivity activity) {
		if (timeslot == null) {
			throw new DatabaseException(new IllegalArgumentException(
					"Timeslot darf nicht null sein."));
		}
		if (activity == null) {
			throw new DatabaseException(new IllegalArgumentException(
					"Activity darf nicht null sein."));
		}
		Project project = ((Timeslot) timeslot).project;
		if (!((Activity) activity).getRawPresets().containsKey(
				project.currentPreplanningSet)) {
			createPreset(project, (Activity) activity);
		}
		Preset preset = ((Activity) activity).getRawPresets().get(
				project.currentPreplanningSet);
		if (preset.timeslotLocked != null) {
			throw new DatabaseException(new IllegalArgumentException(
					"Wenn timeslotLocked gesetzt ist m\u00fcssen die Mengen timeslotsFrobidden und timeslotsDesired leer sein."));
		}

		Set<TimeslotDesiredPreset> rawTimeslotsDesired = preset.getRawTimeslotsDesired();
		synchronized (rawTimeslotsDesired) {
			rawTimeslotsDesired = new HashSet<TimeslotDesiredPreset>(rawTimeslotsDesired);
		}

		for (TimeslotDesiredPreset preset2 : rawTimeslotsDesired) {
			if (preset2.timeslot.equals(timeslot)) {
				throw new DatabaseException(new IllegalArgumentException(
						"Ein timeslot darf nicht in timeslotsForbidden und timeslotsDesired gleichzeitig sein."));
			}
		}
		for (ITimeslot timeslotForbidden : activity.getTimeslotsForbidden()) {
			if (timeslotForbidden.equals(timeslot)) {
				throw new DatabaseException(
						new IllegalArgumentException(
								"Es Existiert bereits ein Preset mit dem Timeslot Activity paar."));
			}
		}

		beginTransaction();

		TimeslotForbiddenPreset t = new TimeslotForbiddenPreset();
		t.project = project;
		t.timeslot = (Timeslot) timeslot;
		t.preset = preset;
		Database.instance.saveToSession(t);
		// Linked into the preset's forbidden set and the timeslot's forbidden set, and the tuples
		// of the activity and the timeslot are queued.
		t.preset.getRawTimeslotsForbidden().add(t);
		Collection<ChangeListenerTuple> changedListenerTuples = t.preset.activity.getChangedListenerTuples();
		t.timeslot.getRawActivitysForbidden().add(t);
		changedListenerTuples.addAll(t.timeslot.getChangedListenerTuples());

		this.endTransaction(changedListenerTuples, new HashSet<DeleteListenerTuple>());

		return t;
	}

	/**
	 * Requires the preset's desired and forbidden sets to be empty and no lock to be set yet. The
	 * lock is stored in the preset's single timeslotLocked field and in the timeslot's locked set.
	 * Through these three preset methods, a preset therefore holds either a lock or desired and
	 * forbidden entries, not both.
	 */
	@Override
	public ITimeslotLockedPreset createTimeslotLockedPreset(
			ITimeslot iTimeslot,
			IActivity iActivity) {
		if (iTimeslot == null) {
			throw new DatabaseException(new IllegalArgumentException(
					"Timeslot darf nicht null sein."));
		}
		if (iActivity == null) {
			throw new DatabaseException(new IllegalArgumentException(
					"Activity darf nicht null sein."));
		}

		Project project = ((Timeslot) iTimeslot).project;
		Activity activity = (Activity) iActivity;
		// As for desired and forbidden presets, a missing preset for the current set is created
		// here before locking.
		if (!activity.getRawPresets().containsKey(
				project.currentPreplanningSet)) {
			createPreset(project, activity);
		}
		Preset preset = activity.getRawPresets().get(
				project.currentPreplanningSet);

		if (preset.getRawTimeslotsDesired().size() > 0
				|| preset.getRawTimeslotsForbidden().size() > 0) {
			throw new DatabaseException(new IllegalArgumentException(
					"Wenn timeslotLocked gesetzt wird m\u00fcssen die Mengen timeslotsFrobidden und timeslotsDesired leer sein."));
		}
		if (preset.timeslotLocked != null) {
			throw new DatabaseException(new IllegalArgumentException(
					"TimeslotLocked darf nicht gesetzt sein."));
		}

		beginTransaction();

		TimeslotLockedPreset t = new TimeslotLockedPreset();
		t.project = project;
		t.timeslot = (Timeslot) iTimeslot;
		t.preset = preset;
		Database.instance.saveToSession(t);
		t.preset.timeslotLocked = t;
		Collection<ChangeListenerTuple> changedListenertuples = t.preset.activity.getChangedListenerTuples();
		t.timeslot.getRawActivitysLocked().add(t);
		changedListenertuples.addAll(t.timeslot.getChangedListenerTuples());

		this.endTransaction(changedListenertuples, new HashSet<DeleteListenerTuple>());

		return t;
	}

	/**
	 * The timetable gets the next number after the highest existing one and is added to the
	 * project's timetables.
	 */
	@Override
	public ITimetable createTimetable(IProject project, String name) {
		if (project == null) {
			throw new DatabaseException(new IllegalArgumentException(
					"Project darf nicht null sein."));
		}

		if (name == null) {
			throw new DatabaseException(new IllegalArgumentException(
					"Name darf nicht null sein."));
		}

		// Example: timetables numbered 1 and 3 give 4; with no timetables, the loop leaves 0 and
		// the new number is 1.
		int number = 0;
		for (ITimetable timetable : project.getTimetables()) {
			number = Math.max(number, timetable.getNumber());
		}
		number++;

		beginTransaction();

		Timetable t = new Timetable();
		t.name = name;
		t.project = (Project) project;
		t.number = number;
		Database.instance.saveToSession(t);

		((Project) project).getRawTimetables().add(t);

		Collection<ChangeListenerTuple> changedListenerTuple = ((Project) project).getChangedListenerTuple();
		this.endTransaction(changedListenerTuple, new HashSet<DeleteListenerTuple>());

		return t;
	}

	/**
	 * Same number rules as createExercise: at least 1 and unique among the module's tutorials. The
	 * tutorial takes its project from the module.
	 */
	@Override
	public ITutorial createTutorial(int number, IModule module) {

		if (module == null) {
			throw new DatabaseException(new IllegalArgumentException(
					"Module darf nicht null sein."));
		}
		if (number < 1) {
			throw new DatabaseException(new IllegalArgumentException(
					"Number darf nicht kleiner eins sein."));
		}
		for (ITutorial e : module.getTutorials()) {
			if (e.getNumber() == number) {
				throw new DatabaseException(
						new IllegalArgumentException(
								String
										.format(
												"Number darf nicht doppelt vergeben werden. Fergebene Nummer %1$d.",
												number)));
			}
		}

		beginTransaction();

		Tutorial t = new Tutorial();
		t.module = (Module) module;
		t.number = number;
		t.project = t.module.project;

		Database.instance.saveToSession(t);

		t.module.getRawTutorials().add(t);

		Collection<ChangeListenerTuple> changedListenerTuple = t.module.getChangedListenerTuple();

		// The tutorial is passed as the course, so it starts with activity 1. Tuples queued by
		// that nested call fire together with the module's after the outermost commit.
		createActivity(t, 1);

		this.endTransaction(changedListenerTuple, new HashSet<DeleteListenerTuple>());

		return t;
	}

	/**
	 * Passes null for both collections, so nothing is queued. At depth 1 it commits and fires the
	 * tuples that earlier nested ends queued.
	 */
	@Override
	public void endTransaction() {
		endTransaction(null, null);
	}

	/**
	 * Reads the configuration of the singleton through reflection and derives the query name for
	 * the Project class from its naming strategy. It then selects five columns per project, with
	 * no transaction. Each row is cast in select order: Integer id, String name, Date
	 * creationTime, and Long databaseUID and databaseVersion. Only the caught exception types are
	 * wrapped; other Hibernate exceptions pass through unchanged.
	 */
	@Override
	public List<? extends IProjectInfo> getProjectInfos() {
		List<Object[]> l = null;
		try {
			Field cf = Database.class.getDeclaredField("config");
			cf.setAccessible(true);
			Configuration c = (Configuration) cf.get(Database
					.getConcreteInstance());
			cf.setAccessible(false);
			String t = c.getNamingStrategy().classToTableName(
					Project.class.getName());
			l = Database.getSession().createQuery(
					"select id,name,creationTime"
							+ ", databaseUID, databaseVersion from " + t).list();
			List<IProjectInfo> set = new ArrayList<IProjectInfo>();
			for (Object[] object : l) {
				set.add(new ProjectInfo((Integer) object[0],
						(String) object[1], (Date) object[2],
						(Long) object[3], (Long) object[4]));
			}
			return set;
		} catch (SQLGrammarException e) {
			throw new DatabaseException(e);
		} catch (SecurityException e) {
			throw new DatabaseException(e);
		} catch (IllegalArgumentException e) {
			throw new DatabaseException(e);
		} catch (NoSuchFieldException e) {
			throw new DatabaseException(e);
		} catch (IllegalAccessException e) {
			throw new DatabaseException(e);
		}
	}

	@Override
	public long getUID() {
		return Database.UID;
	}

	@Override
	public long getVersion() {
		return Database.serialVersionUID;
	}

	/**
	 * Builds the query from the same derived name, with the numeric id appended. It throws when no
	 * row matches and otherwise returns the first row. It opens no transaction.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public IProject loadProject(int i) {
		String t = this.config.getNamingStrategy().classToTableName(
				Project.class.getName());
		List<Project> l = Database.getSession().createQuery(
				"from " + t + " where id=" + i).list();

		if (l.size() == 0) {
			throw new DatabaseException(new IllegalArgumentException(
					"Project mit deiser ID existiert nicht."));
		}
		IProject p = l.get(0);
		return p;
	}

	/**
	 * The factory must exist before openSessionOnly calls factory.openSession, so the order
	 * matters.
	 */
	@Override
	public void openSession() {
		openFactoryOnly();
		openSessionOnly();
	}

	/**
	 * LinkedList.remove drops only the first entry equal to l.
	 */
	@Override
	public void removeProjectCreateListener(IProjectCreateListener l) {
		this.projectCreateListeners.remove(l);
	}

	/**
	 * Runs on the caller's thread in registration order. An exception from one listener stops the
	 * rest and reaches the createProject caller.
	 */
	protected void fireProjectCreate(ProjectInfo p) {
		for (IProjectCreateListener l : projectCreateListeners) {
			l.projectCreated(p);
		}
	}

	/**
	 * Löscht alle nicht gesicherten Änderungen
	 */
	synchronized void cleanSession() {
		if (session == null) {
			throw new DatabaseException(new IllegalStateException(
					"Es ist keine Verbindung offen"));
		}
		// At any depth, rolls back the open transaction, sets the depth to 0, returns the permit
		// and wakes threads waiting in beginTransaction. Any endTransaction call still pending
		// from nested callers then finds depth 0 and throws.
		if (numberOfTransactions > 0) {
			transaction.rollback();
			numberOfTransactions = 0;
			transactionMutex.release();
			notifyAll();
		}
		// Objects loaded through the old session are not attached to the new one, and
		// openSessionOnly may recreate the schema when the project table is empty.
		closeSessionOnly();
		openSessionOnly();
	}

	/**
	 * Setting the field to null lets openFactoryOnly build a new factory later.
	 */
	void closeFactoryOnly() {
		if (factory == null) {
			throw new DatabaseException(new IllegalStateException(
					"Es existiert keine Factory"));
		}
		factory.close();
		factory = null;
	}

	/**
	 * Setting the field to null lets openSessionOnly and isSessionOpen see the closed state.
	 */
	void closeSessionOnly() {
		if (session == null) {
			throw new DatabaseException(new IllegalStateException(
					"Es existiert keine Session"));
		}
		session.close();
		session = null;
	}

	/**
	 * The day must be at least 1. createProject calls this for days 1 to 7, and the project's
	 * listeners are queued.
	 */
	IDay createDay(IProject project, int day) {

		if (project == null) {
			throw new DatabaseException(new IllegalArgumentException(
					"Project darf nicht null sein."));
		}
		if (day < 1) {
			throw new DatabaseException(new IllegalArgumentException(
					"Day darf nicht kleiner eins sein."));
		}

		beginTransaction();

		Day d = new Day();
		d.project = (Project) project;
		d.day = day;
		Database.instance.saveToSession(d);

		((Project) project).getRawDays().add(d);

		Collection<ChangeListenerTuple> changedListenerTuple = ((Project) project).getChangedListenerTuple();
		this.endTransaction(changedListenerTuple, new HashSet<DeleteListenerTuple>());

		return d;
	}

	/**
	 * The lecture is stored in the module's single lecture field and gets activity 1 through
	 * createActivity. No change tuples are queued here; createModule queues the project's tuples.
	 */
	Lecture createLecture(int number, IModule module) {
		if (number < 1) {
			throw new DatabaseException(new IllegalArgumentException(
					"Number darf nicht kleiner 1 sein"));
		}
		if (module == null) {
			throw new DatabaseException(new IllegalArgumentException(
					"Module darf nicht null sein."));
		}

		beginTransaction();

		Lecture l = new Lecture();
		l.module = (Module) module;
		l.project = l.module.project;
		l.number = number;

		this.saveToSession(l);

		createActivity(l, 1);

		l.module.lecture = l;

		this.endTransaction(new HashSet<ChangeListenerTuple>(), new HashSet<DeleteListenerTuple>());

		return l;
	}

	/**
	 * Block sizes start at 1 and 1. The object is attached to the CSC before it is saved.
	 */
	MandatoryCSCPreferences createMandatoryCSCPreferences(ICSC csc) {
		if (csc == null) {
			throw new DatabaseException(new IllegalArgumentException(
					"Csc darf nicht null sein."));
		}

		beginTransaction();

		MandatoryCSCPreferences m = new MandatoryCSCPreferences();

		m.project = ((CSC) csc).project;
		m.csc = (CSC) csc;
		m.blockSizeMin = 1;
		m.blockSizeMax = 1;
		((CSC) csc).mandatoryCSCPreferences = m;

		this.saveToSession(m);

		this.endTransaction(new HashSet<ChangeListenerTuple>(), new HashSet<DeleteListenerTuple>());

		return m;
	}

	/**
	 * Legt ein neues Preset an. Die Nummer des Presets hängt vom aktuellen
	 * Vorplanungsset des Projekts ab.
	 */
	Preset createPreset(Project project, Activity activity) {
		if (project == null) {
			throw new DatabaseException(new IllegalArgumentException(
					"Projekt darf nicht null sein."));
		}
		if (activity == null) {
			throw new DatabaseException(new IllegalArgumentException(
					"Activity darf nicht null sein."));
		}

		beginTransaction();

		Preset p = new Preset();
		p.project = project;
		p.activity = activity;
		p.numberOfPreset = p.project.currentPreplanningSet;

		this.saveToSession(p);

		activity.getRawPresets().put(p.numberOfPreset, p);

		this.endTransaction(new HashSet<ChangeListenerTuple>(), new HashSet<DeleteListenerTuple>());
		return p;
	}

	/**
	 * Throws when the object is not attached to the shared session. The delete is flushed at the
	 * outermost commit, and no listener tuples are queued here.
	 */
	void deleteFromSession(IDatamanagementObject o) {
		beginTransaction();
		if (!session.contains(o)) {
			throw new DatabaseException(new IllegalArgumentException(
					"Object nicht mit Session verkn\u00fcpft."));
		}
		session.delete(o);

		this.endTransaction(new HashSet<ChangeListenerTuple>(), new HashSet<DeleteListenerTuple>());
	}

	/**
	 * Sammelt die Listener und benachrichtigt sie nach dem Commit der
	 * äußersten Transaktion.
	 */
	synchronized void endTransaction(
			Collection<ChangeListenerTuple> changeListeners,
			Collection<DeleteListenerTuple> deleteListeners) {
		try {
			// Tuples are grouped by sender into HashSets, so a listener given twice for the same
			// sender in one transaction is called once.
			if (deleteListeners != null) {
				for (DeleteListenerTuple deleteListenerTuple : deleteListeners) {
					if (!deleteListenerTupleMap.containsKey(deleteListenerTuple
							.getSender())) {
						deleteListenerTupleMap
								.put(
										deleteListenerTuple.getSender(),
										new HashSet<IDatamanagementDeleteListener>());
					}
					deleteListenerTupleMap.get(deleteListenerTuple.getSender())
							.add(deleteListenerTuple.getListener());
				}
			}
			if (changeListeners != null) {
				for (ChangeListenerTuple changeListenerTuple : changeListeners) {
					if (!changeListenerTupleMap
							.containsKey(changeListenerTuple.getSender())) {
						changeListenerTupleMap
								.put(
										changeListenerTuple.getSender(),
										new HashSet<IDatamanagementChangeListener>());
					}
					changeListenerTupleMap.get(changeListenerTuple.getSender())
							.add(changeListenerTuple.getListener());
				}

			}
			// Inner levels only lower the depth; for example, 3 becomes 2 and nothing is committed
			// or fired.
			if (numberOfTransactions > 1) {
				numberOfTransactions--;
			} else if (numberOfTransactions == 0) {
				throw new DatabaseException(new IllegalStateException(
						"Es existiert kein Transaction die Geschlossen werden k\u00f6nnte"));
			} else {
				// Outermost level: the depth goes from 1 to 0 before commit. The finally block
				// returns the permit and wakes threads waiting in beginTransaction even when
				// commit throws; those threads continue once this synchronized method returns.
				numberOfTransactions--;
				try {
					transaction.commit();
				} finally {
					transaction = null;
					transactionMutex.release();
					notifyAll();
				}
				// The mutex is held again while listeners run and is released after the maps
				// are cleared or a listener fails.
				transactionMutex.acquire();
				try {
					// Senders deleted in this transaction lose their change entries, so a deleted
					// object gets only delete notifications.
					for (IDatamanagementObject deleteSender : deleteListenerTupleMap
							.keySet()) {
						changeListenerTupleMap.remove(deleteSender);
					}
					// Delete listeners are all called before any change listener.
					for (Entry<IDatamanagementObject, Set<IDatamanagementDeleteListener>> deleteEntrySet : deleteListenerTupleMap
							.entrySet()) {
						for (IDatamanagementDeleteListener deleteListener : deleteEntrySet
								.getValue()) {
							deleteListener.datamanagemetDeleted(deleteEntrySet
									.getKey());
						}
					}
					for (Entry<IDatamanagementObject, Set<IDatamanagementChangeListener>> changeEntrySet : changeListenerTupleMap
							.entrySet()) {
						for (IDatamanagementChangeListener changeListener : changeEntrySet
								.getValue()) {
							changeListener.datamanagemetChanged(changeEntrySet
									.getKey());
						}
					}
					// The maps are cleared only when every listener returned normally;
					// beginTransaction replaces them at the next outermost level either way.
					this.deleteListenerTupleMap = null;
					this.changeListenerTupleMap = null;
				} finally {
					transactionMutex.release();
				}
			}
		} catch (Exception e) {
			// Failures are printed to standard error and rethrown wrapped. After a failed commit
			// or listener, the depth is already 0.
			e.printStackTrace();
			System.err.println(e.getMessage());
			throw new DatabaseException(e);
		}
	}

	/**
	 * Gives package code the configuration built in the constructor.
	 */
	AnnotationConfiguration getConfig() {
		return this.config;
	}

	/**
	 * Ermittelt ob die Datenbankverbindung geöffnet wurde
	 */
	boolean isSessionOpen() {
		if (this.session != null) {
			return true;
		}
		return false;

	}

	/**
	 * Builds the factory from the configuration. It throws when one already exists, so openSession
	 * needs a closeSession in between before it can run again.
	 */
	void openFactoryOnly() {
		if (factory == null) {
			factory = this.config.buildSessionFactory();
		} else {
			throw new DatabaseException(new IllegalStateException(
					"Es ist betreits ein Factory offen"));

		}
	}

	/**
	 * Needs openFactoryOnly to have run first. The COMMIT flush mode defers writes until a
	 * transaction commits.
	 */
	void openSessionOnly() {
		if (session != null) {
			throw new DatabaseException(new IllegalStateException(
					"Es ist bereits eine Verbindung offen"));
		}

		session = factory.openSession();
		session.setFlushMode(FlushMode.COMMIT);

		// Leere oder fehlende Projekttabelle: Schema neu anlegen
		try {
			// The same naming-strategy name that getProjectInfos and loadProject use for the
			// Project class.
			String s = config.getNamingStrategy().classToTableName(
					Project.class.getName());
			if (session.createQuery("select id from " + s).list().size() == 0) {
				createSchema();
			}
		} catch (HibernateException e) {
			createSchema();
		}
	}

	/**
	 * Wraps the save in its own level, so it works alone or inside an outer transaction.
	 * Hibernate's save assigns the identifier, and any failure is rethrown as DatabaseException.
	 */
	void saveToSession(IDatamanagementObject o) {
		try {
			this.beginTransaction();
			session.save(o);

			this.endTransaction(new HashSet<ChangeListenerTuple>(), new HashSet<DeleteListenerTuple>());
		} catch (Exception e) {
			throw new DatabaseException(e);
		}

	}

	/**
	 * In SchemaExport.create, false suppresses printing the DDL script and true runs it against
	 * the database configured in config.
	 */
	private void createSchema() {
		SchemaExport exp = new SchemaExport(this.config);
		exp.create(false, true);
	}
}
