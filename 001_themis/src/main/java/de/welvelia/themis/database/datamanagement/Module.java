/*
 * Represents a module that ties together one lecture, its exercises and tutorials, its mandatory
 * and optional CSC preferences, and one project. It offers read access to these, plus edit and
 * delete. Each collection sits in a persisted field and is reached only through a getRaw method
 * that caches a synchronized view; public getters hand out copies taken under that view's lock.
 * edit and delete do their work between Database beginTransaction and endTransaction, and pass to
 * endTransaction the listener tuples gathered from this module and its neighbours. Listeners are
 * held weakly and re-created by checkListeners when missing.
 */
package de.welvelia.themis.database.datamanagement;

import de.welvelia.themis.database.interfaces.IActivity;
import de.welvelia.themis.database.interfaces.ICourse;
import de.welvelia.themis.database.interfaces.IDatamanagementChangeListener;
import de.welvelia.themis.database.interfaces.IDatamanagementDeleteListener;
import de.welvelia.themis.database.interfaces.IExercise;
import de.welvelia.themis.database.interfaces.ILecture;
import de.welvelia.themis.database.interfaces.IMandatoryCSCPreferences;
import de.welvelia.themis.database.interfaces.IModule;
import de.welvelia.themis.database.interfaces.IOptionalCSCPreferences;
import de.welvelia.themis.database.interfaces.ITutorial;

import java.io.Serializable;
import java.util.ArrayList;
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
import javax.persistence.JoinColumn;
import javax.persistence.JoinTable;
import javax.persistence.ManyToMany;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.OneToOne;

/**
 * Ein Module besteht aus einer Vorlesung, mehreren Tutorien, mehreren
 * Pflichtvorlesungsinfos, mehreren wahlvorlesungsinfos, mehreren Uebungen. Zudem
 * besteht eine 1:N Relation mit {@link Project}.
 * 
 */
@Entity
final class Module implements IModule, Serializable {

	/**
	 * UID für die SerialVersion.
	 */
	private static final long serialVersionUID = 1260386323831770768L;
	/**
	 * One-to-one lecture; getCourses leaves it out when it is null.
	 */
	@OneToOne(cascade = CascadeType.PERSIST, fetch = FetchType.EAGER)
	@JoinColumn
	volatile Lecture lecture;
	/**
	 * Mirror of MandatoryCSCPreferences.modules; the edit and delete methods of both classes
	 * change the two sides together.
	 */
	@ManyToMany(cascade = CascadeType.PERSIST, fetch = FetchType.EAGER)
	@JoinTable(name = "Module_mandatorycscpreferences")
	private Set<MandatoryCSCPreferences> mandatoryCSCPreferences;
	/**
	 * Each optional preference points back through its module field; deleting this module deletes
	 * them outright instead of unlinking them.
	 */
	@OneToMany(cascade = CascadeType.PERSIST, fetch = FetchType.EAGER)
	@JoinTable(name = "Module_optionalcscpreferences")
	private Set<OptionalCSCPreferences> optionalCSCPreferences;
	@OneToMany(cascade = CascadeType.PERSIST, fetch = FetchType.EAGER)
	@JoinColumn
	private Set<Tutorial> tutorials;
	@OneToMany(cascade = CascadeType.PERSIST, fetch = FetchType.EAGER)
	@JoinColumn
	private Set<Exercise> exercises;
	/**
	 * Required parent project; delete removes this module from the project's module set.
	 */
	@ManyToOne(cascade = CascadeType.PERSIST, fetch = FetchType.EAGER, optional = false)
	volatile Project project;

	/**
	 * Generated on persist; equals and hashCode depend on it, and equals throws DatabaseException
	 * when this id is null but the other's is set.
	 */
	@Id
	@GeneratedValue
	private Integer id;

	volatile int maxExerciseSize;

	@Column(nullable = false)
	volatile String name;

	volatile boolean planningEnabled;

	/**
	 * Weak keys let a listener be collected once nothing else refers to it; being transient, these
	 * sets can be null, which checkListeners repairs.
	 */
	private transient Set<IDatamanagementChangeListener> changeListener = Collections
			.newSetFromMap(new WeakHashMap<IDatamanagementChangeListener, Boolean>());
	private transient Set<IDatamanagementDeleteListener> deleteListener = Collections
			.newSetFromMap(new WeakHashMap<IDatamanagementDeleteListener, Boolean>());

	/**
	 * Konstruktor für {@link Module}.
	 */
	Module() {

		// Collections are installed through the setters so each cached view is reset; planning
		// starts enabled.
		this.setRawExercises(new HashSet<Exercise>());
		this.setRawMandatoryCSCPreferences(new HashSet<MandatoryCSCPreferences>());
		this.setRawOptionalCSCPreferences(new HashSet<OptionalCSCPreferences>());
		this.setRawTutorials(new HashSet<Tutorial>());
		this.planningEnabled = true;
	}

	@Override
	public void addChangeListener(IDatamanagementChangeListener l) {

		// checkListeners runs first because the transient listener sets may be null.
		this.checkListeners();
		this.changeListener.add(l);
	}

	@Override
	public void addDeleteListener(IDatamanagementDeleteListener l) {

		this.checkListeners();
		this.deleteListener.add(l);
	}

	@Override
	public void delete() {

		// Opens the transaction; dependents are deleted or unlinked below, and the module leaves
		// the session last.
		Database.getConcreteInstance().beginTransaction();

		// 1.Kommunikation zu allen Exs und Tuts
		Set<Exercise> rawExercises = this.getRawExercises();
		// Each loop walks a copy taken under the set's lock, so the delete calls do not run over
		// the live set.
		synchronized (rawExercises) {
			rawExercises = new HashSet<Exercise>(rawExercises);
		}
		for (Exercise ex : rawExercises) {
			ex.delete();
		}
		Set<Tutorial> rawTutorials = this.getRawTutorials();
		synchronized (rawTutorials) {
			rawTutorials = new HashSet<Tutorial>(rawTutorials);
		}
		for (Tutorial tu : rawTutorials) {
			tu.delete();
		}

		HashSet<Utilities.DeleteListenerTuple.ChangeListenerTuple> changeListenerTupels = new HashSet<Utilities.DeleteListenerTuple.ChangeListenerTuple>();

		// 2.Lecture
		lecture.delete();

		// 3. MCSC
		Set<MandatoryCSCPreferences> rawMandatoryCSCPreferences = this
				.getRawMandatoryCSCPreferences();
		synchronized (rawMandatoryCSCPreferences) {
			rawMandatoryCSCPreferences = new HashSet<MandatoryCSCPreferences>(
					rawMandatoryCSCPreferences);
		}
		// Mandatory preferences outlive the module: only their link to it is removed, and their
		// change listeners are reported.
		for (MandatoryCSCPreferences preferences : rawMandatoryCSCPreferences) {
			preferences.getRawModules().remove(this);
			changeListenerTupels.addAll(preferences.getChangedListenerTuples());
		}

		// 4.OCSC
		Set<OptionalCSCPreferences> rawOptionalCSCPreferences = this
				.getRawOptionalCSCPreferences();
		synchronized (rawOptionalCSCPreferences) {
			rawOptionalCSCPreferences = new HashSet<OptionalCSCPreferences>(
					rawOptionalCSCPreferences);
		}
		// Optional preferences belong to this module alone, so each is deleted;
		// OptionalCSCPreferences.delete removes itself from this module's live set, which is why a
		// copy is walked.
		for (OptionalCSCPreferences cscPreferences : rawOptionalCSCPreferences) {
			cscPreferences.delete();
		}

		// 5.Verknüpfung mit Projekt
		project.getRawModules().remove(this);
		// The project's change listeners learn of its altered module set.
		changeListenerTupels.addAll(project.getChangedListenerTuple());

		// 6. Session
		Database.getConcreteInstance().deleteFromSession(this);
		// Delete listeners of this module are passed here, after all links are gone.
		Database.getConcreteInstance().endTransaction(changeListenerTupels,
				this.getDeletelistenerTuples());

	}

	@Override
	public void edit(int maxExersiseSize, String name, boolean planningEnabled) {

		// Tracks whether any field differs, so change listeners are only reported for a real edit.
		boolean changed = false;

		// The session must contain this object; checks precede beginTransaction, so a rejected
		// edit opens no transaction.
		if (!Database.getSession().contains(this)) {
			throw new DatabaseException(new IllegalArgumentException(
					"Object nicht mit Session verknüpft."));
		}

		// Example: 0 or a negative size fails here; 1 is the smallest accepted value.
		if (maxExersiseSize < 1) {
			throw new DatabaseException(new IllegalArgumentException(
					"MaxExersiseSize muss größer Null sein."));
		}

		if (name == null) {
			throw new DatabaseException(new IllegalArgumentException(
					"Name darf nicht null sein."));
		}

		Database.getConcreteInstance().beginTransaction();

		if (this.planningEnabled != planningEnabled) {
			this.planningEnabled = planningEnabled;
			changed = true;
		}

		if (maxExerciseSize != maxExersiseSize) {
			maxExerciseSize = maxExersiseSize;
			changed = true;
		}

		if (this.name != name) {
			this.name = name;
			changed = true;
		}

		// An unchanged edit passes an empty set and still closes the transaction.
		Collection<Utilities.DeleteListenerTuple.ChangeListenerTuple> changedListenerTuple = new HashSet<Utilities.DeleteListenerTuple.ChangeListenerTuple>();
		if (changed) {
			changedListenerTuple = this.getChangedListenerTuple();
		}

		Database.getConcreteInstance().endTransaction(changedListenerTuple,
				new HashSet<Utilities.DeleteListenerTuple>());
	}

	@Override
	public boolean equals(Object obj) {

		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		if (!(obj instanceof Module)) {
			return false;
		}
		Module other = (Module) obj;
		// Equal non-null ids give true; a non-null id against a null one gives false; two null ids
		// also give true.
		if (id == null) {
			if (other.id != null) {
				throw new DatabaseException(
						new IllegalArgumentException(
								"Einer von beiden Werten ist nicht mit der Datenbank verknüpft. Daher ist die ID null."));
			}
		} else if (!id.equals(other.id)) {
			return false;
		}
		return true;
	}

	@Override
	public Collection<? extends IActivity> getCourseActivities() {
		// Union of the activities of every course from getCourses, with duplicates merged by the
		// set.
		Set<IActivity> set = new HashSet<IActivity>();
		Collection<? extends ICourse> courses = this.getCourses();
		synchronized (courses) {
			courses = new HashSet<ICourse>(courses);
		}
		for (ICourse cour : courses) {
			set.addAll(cour.getActivities());
		}
		return set;
	}

	@Override
	public Collection<? extends ICourse> getCourses() {

		// Gathers the lecture, if present, and all exercises and tutorials into a fresh set,
		// reading each raw set under its lock.
		Set<ICourse> set = new HashSet<ICourse>();
		if (lecture != null) {
			set.add(lecture);
		}
		synchronized (this.getRawExercises()) {
			set.addAll(this.getRawExercises());
		}
		synchronized (this.getRawTutorials()) {
			set.addAll(this.getRawTutorials());
		}
		return set;
	}

	@Override
	public Collection<? extends IActivity> getExerciseActivities() {
		Set<IActivity> set = new HashSet<IActivity>();

		Set<Exercise> rawExercises = this.getRawExercises();
		synchronized (rawExercises) {
			rawExercises = new HashSet<Exercise>(rawExercises);
		}
		for (Exercise exe : rawExercises) {
			set.addAll(exe.getRawActivities());
		}
		return set;
	}

	@Override
	public Collection<? extends IExercise> getExercises() {

		synchronized (this.getRawExercises()) {
			return new HashSet<Exercise>(this.getRawExercises());
		}
	}

	@Override
	public ILecture getLecture() {
		return lecture;
	}

	@Override
	public Collection<? extends IActivity> getLectureActivities() {
		// Copies the lecture's activities under the lock of its raw activity set.
		synchronized (lecture.getRawActivities()) {
			return new HashSet<Activity>(lecture.getRawActivities());
		}
	}

	@Override
	public Collection<? extends IMandatoryCSCPreferences> getMandatoryCSCPreferences() {
		synchronized (this.getRawMandatoryCSCPreferences()) {
			return new HashSet<MandatoryCSCPreferences>(
					this.getRawMandatoryCSCPreferences());
		}
	}

	@Override
	public int getMaxExerciseSize() {

		return maxExerciseSize;
	}

	@Override
	public String getName() {

		return name;
	}

	@Override
	public int getNextExerciseNumber() {
		// Highest existing number plus one, so gaps are never filled. Example: exercises numbered
		// 1, 2 and 5 give 6, and no exercises give 1.
		int number = 0;
		Set<Exercise> rawExercises = getRawExercises();
		synchronized (rawExercises) {
			rawExercises = new HashSet<Exercise>(rawExercises);
		}
		for (IExercise exercise : rawExercises) {
			number = Math.max(number, exercise.getNumber());
		}

		number++;

		return number;
	}

	@Override
	public int getNextTutorialNumber() {

		// Same rule for tutorials: max number plus one, and 1 when there are none.
		int number = 0;
		Set<Tutorial> rawTutorials = this.getRawTutorials();
		synchronized (rawTutorials) {
			rawTutorials = new HashSet<Tutorial>(rawTutorials);
		}
		for (ITutorial tutorial : rawTutorials) {
			number = Math.max(number, tutorial.getNumber());
		}
		number++;

		return number;
	}

	@Override
	public Collection<? extends IOptionalCSCPreferences> getOptionalCSCPreferences() {
		synchronized (this.getRawOptionalCSCPreferences()) {
			return new HashSet<OptionalCSCPreferences>(
					this.getRawOptionalCSCPreferences());
		}
	}

	@Override
	public Collection<? extends IActivity> getTutorialActivities() {
		Set<IActivity> set = new HashSet<IActivity>();

		Set<Tutorial> rawTutorials = this.getRawTutorials();
		synchronized (rawTutorials) {
			rawTutorials = new HashSet<Tutorial>(rawTutorials);
		}
		for (Tutorial tutorial : rawTutorials) {
			set.addAll(tutorial.getRawActivities());
		}
		return set;
	}

	@Override
	public Collection<? extends ITutorial> getTutorials() {

		synchronized (this.getRawTutorials()) {
			return new HashSet<Tutorial>(this.getRawTutorials());
		}
	}

	@Override
	public int hashCode() {
		// Hashes the id alone, matching equals.
		return id.hashCode();
	}

	@Override
	public boolean isPlanningEnabled() {

		return planningEnabled;
	}

	@Override
	public void removeChangeListener(IDatamanagementChangeListener l) {

		this.checkListeners();
		this.changeListener.remove(l);
	}

	@Override
	public void removeDeleteListener(IDatamanagementDeleteListener l) {

		this.checkListeners();
		this.deleteListener.remove(l);
	}

	@Override
	@Deprecated
	public String toString() {
		return name;
	}

	protected Collection<Utilities.DeleteListenerTuple.ChangeListenerTuple> getChangedListenerTuple() {
		this.checkListeners();

		Collection<Utilities.DeleteListenerTuple.ChangeListenerTuple> list = new ArrayList<Utilities.DeleteListenerTuple.ChangeListenerTuple>();
		// The weak set is copied before iterating, as entries can vanish when listeners are
		// collected; each tuple pairs one listener with this module.
		for (IDatamanagementChangeListener c : new LinkedList<IDatamanagementChangeListener>(
				changeListener)) {
			list.add(new Utilities.DeleteListenerTuple.ChangeListenerTuple(c, this));
		}
		return list;

	}

	protected Collection<Utilities.DeleteListenerTuple> getDeletelistenerTuples() {
		this.checkListeners();

		Collection<Utilities.DeleteListenerTuple> list = new LinkedList<Utilities.DeleteListenerTuple>();
		// Same copying for delete listeners; each tuple pairs the listener with this module.
		for (IDatamanagementDeleteListener d : new LinkedList<IDatamanagementDeleteListener>(
				deleteListener)) {
			list.add(new Utilities.DeleteListenerTuple(d, this));
		}
		return list;

	}

	synchronized Set<Exercise> getRawExercises() {
		
		// Re-wraps when no view exists or the exercises field now holds another set than the one
		// last wrapped; the three getRaw methods below follow the same rule.
		if (syncExercises == null || orgExercises != exercises) {
			syncExercises = Collections.synchronizedSet(exercises);
			orgExercises = exercises;
		}
		return syncExercises;
	}

	synchronized Set<MandatoryCSCPreferences> getRawMandatoryCSCPreferences() {
		
		if (syncMandatoryCSCPreferences == null || orgMandatoryCSCPreferences != mandatoryCSCPreferences) {
			syncMandatoryCSCPreferences = Collections.synchronizedSet(mandatoryCSCPreferences);
			orgMandatoryCSCPreferences = mandatoryCSCPreferences;
		}
		return syncMandatoryCSCPreferences;
	}

	synchronized Set<OptionalCSCPreferences> getRawOptionalCSCPreferences() {
		
		if (syncOptionalCSCPreferences == null || orgOptionalCSCPreferences != optionalCSCPreferences) {
			syncOptionalCSCPreferences = Collections.synchronizedSet(optionalCSCPreferences);
			orgOptionalCSCPreferences = optionalCSCPreferences;
		}
		return syncOptionalCSCPreferences;
	}

	synchronized Set<Tutorial> getRawTutorials() {
		
		if (syncTutorials == null || orgTutorials != tutorials) {
			this.syncTutorials = Collections.synchronizedSet(tutorials);
			orgTutorials = tutorials;
		}
		return syncTutorials;
	}

	/**
	 * Each setter drops the cached view so the next getRaw call wraps the new set.
	 */
	synchronized void setRawExercises(Set<Exercise> exercises) {
		syncExercises = null;
		this.exercises = exercises;
	}

	synchronized void setRawMandatoryCSCPreferences(
			Set<MandatoryCSCPreferences> mandatoryCSCPreferences) {
		syncMandatoryCSCPreferences = null;
		this.mandatoryCSCPreferences = mandatoryCSCPreferences;
	}

	synchronized void setRawOptionalCSCPreferences(
			Set<OptionalCSCPreferences> optionalCSCPreferences) {
		syncOptionalCSCPreferences = null;
		this.optionalCSCPreferences = optionalCSCPreferences;
	}

	synchronized void setRawTutorials(Set<Tutorial> tutorials) {
		syncTutorials = null;
		this.tutorials = tutorials;
	}

	/**
	 * Re-creates the weak listener sets when null, as after Java deserialization, which leaves
	 * transient fields null and skips field initializers.
	 */
	private void checkListeners() {
		if (this.changeListener == null) {
			this.changeListener = Collections
					.newSetFromMap(new WeakHashMap<IDatamanagementChangeListener, Boolean>());
		}
		if (this.deleteListener == null) {
			this.deleteListener = Collections
					.newSetFromMap(new WeakHashMap<IDatamanagementDeleteListener, Boolean>());
		}
	}
	

	/**
	 * Cached synchronized views and the sets they wrap, compared by identity in the getRaw
	 * methods.
	 */
	private transient Set<Tutorial> syncTutorials;
	private transient Set<Tutorial> orgTutorials;
	
	private transient Set<MandatoryCSCPreferences> syncMandatoryCSCPreferences;
	private transient Set<MandatoryCSCPreferences> orgMandatoryCSCPreferences;
	
	private transient Set<OptionalCSCPreferences> syncOptionalCSCPreferences;
	private transient Set<OptionalCSCPreferences> orgOptionalCSCPreferences;
	
	private transient Set<Exercise> syncExercises;
	private transient Set<Exercise> orgExercises;
	
	
}
