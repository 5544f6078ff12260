/*
 * Persisted block entity that belongs to a project and may be tied to a module and to a set of
 * preferences; it carries a size, a number and a nature. delete removes the block from every
 * course of its project and from the mandatory and optional preferences of every CSC in that
 * project. It collects the change listeners of each container it touches and passes them, with its
 * own delete listeners, to the closing endTransaction call. edit checks its input outside any
 * transaction, then opens one, updates the size, and reports change listeners only when the size
 * differed. Listeners are held weakly in transient sets that are rebuilt on demand.
 */
package de.welvelia.themis.database.datamanagement;

import de.welvelia.themis.database.datamanagement.Utilities.DeleteListenerTuple;
import de.welvelia.themis.database.datamanagement.Utilities.DeleteListenerTuple.ChangeListenerTuple;
import de.welvelia.themis.database.interfaces.IBlock;
import de.welvelia.themis.database.interfaces.ICSC;
import de.welvelia.themis.database.interfaces.ICSCPreferences;
import de.welvelia.themis.database.interfaces.ICourse;
import de.welvelia.themis.database.interfaces.IDatamanagementChangeListener;
import de.welvelia.themis.database.interfaces.IDatamanagementDeleteListener;
import de.welvelia.themis.database.interfaces.IModule;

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

@Entity
final class Block implements IBlock, Serializable {
	/**
	 * Loaded eagerly; persisting a block also persists a new preferences object it refers to.
	 */
	@ManyToOne(cascade = { CascadeType.PERSIST, }, fetch = FetchType.EAGER)
	volatile AbstractCSCPreferences cscPreferences;

	@ManyToOne(cascade = { CascadeType.PERSIST, }, fetch = FetchType.EAGER)
	volatile Module module;

	volatile int nature;

	volatile int number;

	/**
	 * optional = false makes the owning project a required association at the mapping level.
	 */
	@ManyToOne(cascade = { CascadeType.PERSIST, }, fetch = FetchType.EAGER, optional = false)
	volatile Project project;

	volatile int size;
	private static final long serialVersionUID = 4841587109024355290L;

	@Id
	@GeneratedValue
	private Integer id;

	/**
	 * Weak keys let a listener be collected while still registered. Being transient, these fields
	 * are null after deserialization, which is why every accessor calls checkListeners first.
	 */
	private transient Set<IDatamanagementChangeListener> changeListener = Collections
			.newSetFromMap(new WeakHashMap<IDatamanagementChangeListener, Boolean>());

	private transient Set<IDatamanagementDeleteListener> deleteListener = Collections
			.newSetFromMap(new WeakHashMap<IDatamanagementDeleteListener, Boolean>());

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
		// The transaction opens before any collection is touched, so every removal below and the
		// session delete are closed by the same endTransaction call.
		Database.getConcreteInstance().beginTransaction();
		HashSet<ChangeListenerTuple> changeListenerTupels = new HashSet<>();

		for (ICourse iCourse : project.getCourses()) {
			AbstractCourse course = (AbstractCourse) iCourse;
			course.getRawBlocks().remove(this);
			changeListenerTupels.addAll(course.getChangedListenerTuples());
		}

		Set<CSC> rawCsc = project.getRawCsc();
		// The project's set is iterated over a copy taken while holding the set's own lock, so the
		// loop itself runs without the lock.
		synchronized (rawCsc) {
			rawCsc = new HashSet<>(rawCsc);
		}

		for (CSC csc : rawCsc) {
			// CSCs whose mandatory preferences or block set is null are skipped, and none of their
			// listeners are collected.
			if (csc.mandatoryCSCPreferences != null
					&& csc.mandatoryCSCPreferences.getRawBlocks() != null) {
				csc.mandatoryCSCPreferences.getRawBlocks().remove(this);
				changeListenerTupels.addAll(csc.mandatoryCSCPreferences
						.getChangedListenerTuples());
			}
			Set<OptionalCSCPreferences> rawOptionalCSCPreferences = csc
					.getRawOptionalCSCPreferences();
			synchronized (rawOptionalCSCPreferences) {
				rawOptionalCSCPreferences = new HashSet<>(
						rawOptionalCSCPreferences);
			}

			for (OptionalCSCPreferences optionalCSCPreferences : rawOptionalCSCPreferences) {
				optionalCSCPreferences.getRawBlocks().remove(this);
				changeListenerTupels.addAll(optionalCSCPreferences
						.getChangedListenerTuples());
			}
		}

		Database.getConcreteInstance().deleteFromSession(this);
		// Change tuples come from each course and preferences object visited above; delete tuples
		// come only from this block's own listeners.
		Database.getConcreteInstance().endTransaction(changeListenerTupels,
				this.getDeletelistenerTuples());

	}

	@Override
	public void edit(int size) {
		boolean changed = false;

		// Validation happens before beginTransaction, so a rejected call leaves no transaction
		// open.
		if (!Database.getSession().contains(this)) {
			throw new DatabaseException(new IllegalArgumentException(
					"Object nicht mit Session verknüpft."));
		} else if (size < 1) {
			throw new DatabaseException(new IllegalArgumentException(
					"Size darf nicht < 1 sein."));
		}
		// Finds the preferences that hold this block. With a module, the module's optional
		// preferences are searched; without one, the mandatory preferences of each CSC in the
		// project are searched. The first match wins.
		ICSCPreferences csc = null;
		if (this.module != null) {
			Set<OptionalCSCPreferences> rawOptionalCSCPreferences = this.module
					.getRawOptionalCSCPreferences();
			synchronized (rawOptionalCSCPreferences) {
				rawOptionalCSCPreferences = new HashSet<>(
						rawOptionalCSCPreferences);
			}

			for (OptionalCSCPreferences ocsc : rawOptionalCSCPreferences) {
				if (ocsc.getBlocks().contains(this)) {
					csc = ocsc;
					break;
				}
			}
		} else {
			for (ICSC c : this.project.getCSC()) {
				if (c.getMandatoryCSCPreferences().getBlocks().contains(this)) {
					csc = c.getMandatoryCSCPreferences();
					break;
				}
			}
		}
		// The block's current number must not occur on any other block of the same preferences.
		// Other blocks are told apart by equals, which compares ids. Example: the preferences hold
		// blocks numbered 1, 2 and 2, and this is one of the 2s, so the call throws before any
		// change is made.
		for (IBlock b : csc.getBlocks()) {
			if (b.getNumber() == this.number && !this.equals(b)) {
				throw new DatabaseException(new IllegalArgumentException(
						"Number muss eindeutig pro CSC sein."));
			}
		}
		Database.getConcreteInstance().beginTransaction();

		if (this.size != size) {
			this.size = size;
			changed = true;
		}

		Collection<ChangeListenerTuple> changedListenerTuples = new HashSet<>();
		// When the size is unchanged, an empty set still goes to endTransaction, so the
		// transaction is closed without reporting any change.
		if (changed)
			changedListenerTuples = this.getChangedListenerTuples();

		Database.getConcreteInstance().endTransaction(changedListenerTuples,
				new HashSet<DeleteListenerTuple>());

	}

	/**
	 * Identity is the database id. Two blocks that both lack an id count as equal; if only one
	 * lacks an id, the method throws.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (!(obj instanceof Block))
			return false;
		Block other = (Block) obj;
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
	public ICSCPreferences getCSCPreferences() {
		return this.cscPreferences;
	}

	@Override
	public IModule getModule() {
		return this.module;
	}

	@Override
	public int getNature() {
		return this.nature;
	}

	@Override
	public int getNumber() {
		return this.number;
	}

	@Override
	public int getSize() {
		return this.size;
	}

	/**
	 * Derived from the id alone, matching equals, so it relies on the id having been assigned.
	 */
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
		// A nature equal to PF is labelled mandatory and any other value optional. The module is
		// appended only when the nature equals WPF.
		String n = (this.nature == PF ? "mandatory" : "optional");
		String m = (this.nature == WPF ? " of course " + this.module : "");
		return n + "-block no. " + this.number + " of csc "
				+ this.getCSCPreferences().getCSC() + m;
	}

	/**
	 * Iterating over a copy of the weak set means a concurrent change or a collected key cannot
	 * disturb the loop. Each listener still present yields one tuple paired with this block.
	 */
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
