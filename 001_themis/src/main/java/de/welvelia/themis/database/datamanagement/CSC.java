/*
 * Persisted group entity of a project with a name, a member count, a desired minimum of
 * collision-free optional modules, one mandatory preferences object and a set of optional
 * preferences. delete deletes the mandatory and every optional preferences through their own
 * delete methods. It then removes the group from the project and notifies the project's change
 * listeners. The optional-activity accessors derive their results from the optional preferences:
 * lectures come from every optional module, while exercises and tutorials count only when they
 * share a block with the preferences. Access to the optional preferences goes through a cached
 * synchronized wrapper that is rebuilt whenever the underlying set object is replaced.
 */
package de.welvelia.themis.database.datamanagement;

import de.welvelia.themis.database.datamanagement.Utilities.DeleteListenerTuple;
import de.welvelia.themis.database.datamanagement.Utilities.DeleteListenerTuple.ChangeListenerTuple;
import de.welvelia.themis.database.interfaces.IActivity;
import de.welvelia.themis.database.interfaces.ICSC;
import de.welvelia.themis.database.interfaces.IDatamanagementChangeListener;
import de.welvelia.themis.database.interfaces.IDatamanagementDeleteListener;
import de.welvelia.themis.database.interfaces.IExercise;
import de.welvelia.themis.database.interfaces.IMandatoryCSCPreferences;
import de.welvelia.themis.database.interfaces.IModule;
import de.welvelia.themis.database.interfaces.IOptionalCSCPreferences;
import de.welvelia.themis.database.interfaces.ITutorial;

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
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.OneToOne;

@Entity
final class CSC implements ICSC, Serializable {
	volatile int desiredMinimalCollisionFreeOptionalModules;

	/**
	 * One mandatory preferences object per group, loaded eagerly; persisting the group also
	 * persists a new preferences object.
	 */
	@OneToOne(cascade = CascadeType.PERSIST, fetch = FetchType.EAGER)
	volatile MandatoryCSCPreferences mandatoryCSCPreferences;

	volatile int members;

	// Names made of students' logins (MRT import) exceed the default length of 255.
	@Column(nullable = false, length = 65535)
	volatile String name;

	@ManyToOne(cascade = CascadeType.PERSIST, fetch = FetchType.EAGER, optional = false)
	volatile Project project;
	private static final long serialVersionUID = 3093773339239842360L;

	/**
	 * The join column puts the foreign key on the optional preferences' table. The field is read
	 * and written only through getRawOptionalCSCPreferences and setRawOptionalCSCPreferences, so
	 * the synchronized wrapper stays matched to it.
	 */
	@OneToMany(cascade = { CascadeType.PERSIST, }, fetch = FetchType.EAGER)
	@JoinColumn
	private Set<OptionalCSCPreferences> optionalCSCPreferences;

	/**
	 * Weak, transient listener sets, recreated by checkListeners after deserialization.
	 */
	private transient Set<IDatamanagementChangeListener> changeListener = Collections
			.newSetFromMap(new WeakHashMap<IDatamanagementChangeListener, Boolean>());

	private transient Set<IDatamanagementDeleteListener> deleteListener = Collections
			.newSetFromMap(new WeakHashMap<IDatamanagementDeleteListener, Boolean>());

	@Id
	@GeneratedValue
	private Integer id;

	/**
	 * Goes through the setter so that the wrapper cache starts cleared and the field starts as an
	 * empty mutable set.
	 */
	public CSC() {
		setRawOptionalCSCPreferences(new HashSet<OptionalCSCPreferences>());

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
		// One transaction spans the nested deletes of the mandatory and the optional preferences,
		// the removal from the project and the session delete.
		Database.getConcreteInstance().beginTransaction();
		HashSet<ChangeListenerTuple> changeListenerTupels = new HashSet<>();

		this.mandatoryCSCPreferences.delete();
		// The loop runs over a copy taken under the set's lock, so pref.delete may change the live
		// set without disturbing the iteration.
		Set<OptionalCSCPreferences> rawOptionalCSCPreferences = getRawOptionalCSCPreferences();
		synchronized (rawOptionalCSCPreferences) {
			rawOptionalCSCPreferences = new HashSet<>(rawOptionalCSCPreferences);
		}

		for (OptionalCSCPreferences pref : rawOptionalCSCPreferences) {
			pref.delete();
		}

		this.project.getRawCsc().remove(this);
		// Only the project's change listeners are notified of the change; this group's own
		// listeners receive delete tuples instead.
		changeListenerTupels.addAll(this.project.getChangedListenerTuple());

		Database.getConcreteInstance().deleteFromSession(this);
		Database.getConcreteInstance().endTransaction(changeListenerTupels,
				this.getDeletelistenerTuples());

	}

	@Override
	public void edit(String name, int desiredMinimalCollisionFreeOptionalModules,
			int members) {
		boolean changed = false;
		// Rules: the object must be in the session, name must be non-null, the desired count must
		// be at least 0 and members at least 1. All are checked before beginTransaction.
		if (!Database.getSession().contains(this))
			throw new DatabaseException(new IllegalArgumentException(
					"Object nicht mit Session verknüpft."));
		if (name == null)
			throw new DatabaseException(new IllegalArgumentException(
					"Name darf nicht null sein."));
		if (desiredMinimalCollisionFreeOptionalModules < 0)
			throw new DatabaseException(
					new IllegalArgumentException(
							"DesiredMinimalCollisionFreeOptionalModules muss größer gleich Null sein."));
		if (members < 1)
			throw new DatabaseException(new IllegalArgumentException(
					"Members muss größer Null sein."));
		Database.getConcreteInstance().beginTransaction();
		// name is known to be non-null here. If the stored name is still null, equals returns
		// false and the name counts as changed.
		if (!name.equals(this.name)) {
			this.name = name;
			changed = true;
		}
		if (this.desiredMinimalCollisionFreeOptionalModules != desiredMinimalCollisionFreeOptionalModules) {
			this.desiredMinimalCollisionFreeOptionalModules = desiredMinimalCollisionFreeOptionalModules;
			changed = true;
		}
		if (this.members != members) {
			this.members = members;
			changed = true;
		}

		// Listener tuples are gathered only when at least one of the three fields actually
		// changed.
		Collection<ChangeListenerTuple> changedListenerTuples = new HashSet<>();
		if (changed)
			changedListenerTuples = this.getChangedListenerTuples();

		Database.getConcreteInstance().endTransaction(changedListenerTuples,
				new HashSet<DeleteListenerTuple>());

	}

	/**
	 * Identity is the database id: two groups without ids are equal, and a mixed pair throws.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (!(obj instanceof CSC))
			return false;
		CSC other = (CSC) obj;
		if (id == null) {
			if (other.id != null)
				throw new DatabaseException(
						new IllegalArgumentException(
								"Einer von beiden Werten ist nicht mit der Datenbank verknüpft. Daher ist die ID null."));
		} else if (!id.equals(other.id))
			return false;
		return true;
	}

	@Override
	public int getDesiredMinimalCollisionFreeOptionalModules() {
		return this.desiredMinimalCollisionFreeOptionalModules;
	}

	@Override
	public IMandatoryCSCPreferences getMandatoryCSCPreferences() {
		return this.mandatoryCSCPreferences;
	}

	@Override
	public Collection<? extends IModule> getMandatoryModules() {
		// The copy is made while holding the lock of the mandatory preferences' module set, so
		// callers get an independent snapshot.
		synchronized (this.mandatoryCSCPreferences.getRawModules()) {
			return new HashSet<>(this.mandatoryCSCPreferences.getRawModules());
		}

	}

	@Override
	public int getMembers() {
		return this.members;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public Collection<? extends IActivity> getOptionalActivities() {
		// A set union, so an activity reached through more than one category appears once.
		Set<IActivity> set = new HashSet<>();
		set.addAll(this.getOptionalLectureActivities());
		set.addAll(this.getOptionalExerciseActivities());
		set.addAll(this.getOptionalTutorialActivities());
		return set;
	}

	@Override
	public Collection<? extends IOptionalCSCPreferences> getOptionalCSCPreferences() {
		synchronized (getRawOptionalCSCPreferences()) {
			return new HashSet<>(this.getRawOptionalCSCPreferences());
		}

	}

	/**
	 * An exercise contributes its activities only if its blocks share at least one block with the
	 * preferences' blocks. Example: an exercise in blocks A and B with preferences holding B gives
	 * an intersection of size 1, so its activities are added; with preferences holding only C,
	 * nothing is added.
	 */
	@Override
	public Collection<? extends IActivity> getOptionalExerciseActivities() {
		Set<IActivity> set = new HashSet<>();
		Set<OptionalCSCPreferences> rawOptionalCSCPreferences2 = this.getRawOptionalCSCPreferences();
		synchronized (rawOptionalCSCPreferences2) {
			rawOptionalCSCPreferences2 = new HashSet<OptionalCSCPreferences>(rawOptionalCSCPreferences2);
		}

		for (OptionalCSCPreferences cscPreferences : rawOptionalCSCPreferences2) {
			for (IExercise exercise : cscPreferences.module.getExercises()) {
				if (Utilities.intersect(exercise.getBlocks(),
						cscPreferences.getBlocks()).size() > 0) {
					set.addAll(exercise.getActivities());
				}
			}
		}
		return set;
	}

	@Override
	public Collection<? extends IActivity> getOptionalLectureActivities() {
		Set<IActivity> set = new HashSet<>();
		Set<OptionalCSCPreferences> rawOptionalCSCPreferences2 = this.getRawOptionalCSCPreferences();
		synchronized (rawOptionalCSCPreferences2) {
			rawOptionalCSCPreferences2 = new HashSet<OptionalCSCPreferences>(rawOptionalCSCPreferences2);
		}

		for (OptionalCSCPreferences cscPreferences : rawOptionalCSCPreferences2) {
			// Unlike exercises and tutorials, lecture activities of every optional module are
			// added with no block filter.
			set.addAll(cscPreferences.module.getLectureActivities());
		}

		return set;
	}

	@Override
	public Collection<? extends IModule> getOptionalModules() {
		Set<IModule> set = new HashSet<>();

		// Iterates the live set while holding its lock instead of copying it. Two preferences with
		// the same module yield it once.
		synchronized (this.getRawOptionalCSCPreferences()) {
			for (OptionalCSCPreferences cscPreferences : this
					.getRawOptionalCSCPreferences()) {
				set.add(cscPreferences.module);
			}
			return set;
		}
	}

	@Override
	public Collection<? extends IActivity> getOptionalTutorialActivities() {
		Set<IActivity> set = new HashSet<>();
		Set<OptionalCSCPreferences> rawOptionalCSCPreferences2 = this.getRawOptionalCSCPreferences();
		synchronized (rawOptionalCSCPreferences2) {
			rawOptionalCSCPreferences2 = new HashSet<OptionalCSCPreferences>(rawOptionalCSCPreferences2);
		}

		for (OptionalCSCPreferences cscPreferences : rawOptionalCSCPreferences2) {
			// Same block-intersection rule as for exercises, applied to tutorials.
			for (ITutorial tutorial : cscPreferences.module.getTutorials()) {
				if (Utilities.intersect(tutorial.getBlocks(),
						cscPreferences.getBlocks()).size() > 0) {
					set.addAll(tutorial.getActivities());
				}
			}
		}
		return set;
	}

	@Override
	public int hashCode() {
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
		return this.name;
	}

	protected Collection<ChangeListenerTuple> getChangedListenerTuples() {
		checkListeners();
		Collection<ChangeListenerTuple> list = new LinkedList<>();
		for (IDatamanagementChangeListener c : new LinkedList<>(changeListener)) {
			list.add(new ChangeListenerTuple(c, this));
		}
		return list;
	}

	protected Collection<DeleteListenerTuple> getDeletelistenerTuples() {
		checkListeners();
		Collection<DeleteListenerTuple> list = new LinkedList<DeleteListenerTuple>();
		for (IDatamanagementDeleteListener d : new LinkedList<>(deleteListener)) {
			list.add(new DeleteListenerTuple(d, this));
		}
		return list;
	}

	/**
	 * Cache pair: the synchronized wrapper and the exact set object it wraps.
	 */
	private transient Set<OptionalCSCPreferences> syncOptionalCSCPreferences;
	private transient Set<OptionalCSCPreferences> orgOptionalCSCPreferences;

	/**
	 * The wrapper is rebuilt when none exists yet or when the field now refers to a different set
	 * object, compared by reference. The method is synchronized on this, so the check and the
	 * rebuild happen together. Callers that iterate must hold the returned wrapper's lock, as the
	 * methods above do.
	 */
	synchronized Set<OptionalCSCPreferences> getRawOptionalCSCPreferences() {
		if (syncOptionalCSCPreferences == null || orgOptionalCSCPreferences != optionalCSCPreferences) {
			syncOptionalCSCPreferences = Collections.synchronizedSet(optionalCSCPreferences);
			orgOptionalCSCPreferences = optionalCSCPreferences;
		}
		return syncOptionalCSCPreferences;
	}

	synchronized void setRawOptionalCSCPreferences(
			Set<OptionalCSCPreferences> optionalCSCPreferences) {
		// Clearing the wrapper makes the next getRawOptionalCSCPreferences call wrap the new set.
		syncOptionalCSCPreferences = null;
		this.optionalCSCPreferences = optionalCSCPreferences;
	}

	/**
	 * Recreates the transient listener sets when deserialization has left them null.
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
