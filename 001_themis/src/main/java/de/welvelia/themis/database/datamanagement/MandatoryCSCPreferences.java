/*
 * Holds the mandatory preference of a CSC: a block size range plus a set of modules, linked both
 * ways with each Module's mandatory preference set. edit validates every argument, including that
 * no chosen module is already the module of an optional preference of the same csc. Only then does
 * it open a transaction, diff the module set on both sides, and report change listeners if
 * something differed. delete clears the csc's link and each module's link before removing the
 * entity from the session. The module set is only reached through getRawModules, which hands out a
 * cached synchronized view.
 */
package de.welvelia.themis.database.datamanagement;

import de.welvelia.themis.database.interfaces.IMandatoryCSCPreferences;
import de.welvelia.themis.database.interfaces.IModule;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import javax.persistence.CascadeType;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.ManyToMany;

/**
 * Ein MandatoryCSC besteht aus einer festgelegten Menge an Members, sowie der
 * minimalen und maximalen Blockgröße.
 * 
 */
@Entity
final class MandatoryCSCPreferences extends AbstractCSCPreferences implements
		IMandatoryCSCPreferences {

	/**
	 * UID für Serialver.
	 */
	private static final long serialVersionUID = -7309547201674124720L;
	/**
	 * Many-to-many link to Module, mirrored by each Module's mandatory preference set; edit and
	 * delete keep both sides in step by hand.
	 */
	@ManyToMany(cascade = CascadeType.PERSIST, fetch = FetchType.EAGER)
	private Set<Module> modules;

	/**
	 * Konstruktor für {@link MandatoryCSCPreferences}.
	 */
	MandatoryCSCPreferences() {
		// Goes through setRawModules so the cached synchronized view is dropped and rebuilt around
		// the new empty set on first access.
		this.setRawModules(new HashSet<Module>());
	}

	/**
	 * Bearbeitet ein MandatoryCSC.
	 * 
	 * @param blockSizeMin
	 *            Minimale Blockgröße, muss größer 0 sein und kleiner gleich der
	 *            maximalen Blockgröße.
	 * @param blockSizeMax
	 *            Maximale Blockgröße, muss größer 0 sein.
	 * @param modules
	 *            Collection der Module, die für die Aktivität richtig sind, die
	 *            Collection darf nicht null sein und keine Intersection mit
	 *            {@link OptionalCSCPreferences} haben.
	 * @throws DatabaseException
	 *             Wenn
	 *             <ul>
	 *             <li>blockSizeMin <= 0</li>
	 *             <li>blockSizeMax <= 0</li>
	 *             <li>blockSizeMax < blockSizeMin</li>
	 *             <li>{@link Module} null ist</li>
	 *             <li>Intersection mit {@link OptionalCSCPreferences} nicht
	 *             leer</li>
	 *             </ul>
	 */
	@Override
	public void edit(int blockSizeMin, int blockSizeMax,
			Collection<? extends IModule> modules) {

		// Becomes true only when a value or link actually differs, so an edit with identical
		// arguments reports no change listeners.
		boolean changed = false;

		// The session returned by Database.getSession() must contain this object; otherwise a
		// DatabaseException is thrown before anything is touched.
		if (!Database.getSession().contains(this)) {
			throw new DatabaseException(new IllegalArgumentException(
					"Object nicht mit Session verknüpft."));
		}

		// All checks run before beginTransaction, so a rejected call leaves no transaction open.
		if (blockSizeMin < 1) {
			throw new DatabaseException(new IllegalArgumentException(
					"BlockSizeMin darf nicht kleiner eins sein."));
		}

		if (blockSizeMax < 1) {
			throw new DatabaseException(new IllegalArgumentException(
					"BlockSizeMax darf nicht kleiner eins sein."));
		}

		// Example: min 3 and max 2 pass both lower-bound checks and fail here.
		if (blockSizeMax < blockSizeMin) {
			throw new DatabaseException(new IllegalArgumentException(
					"BlockSizeMin muss kleiner gleich BlockSizeMax sein."));
		}

		if (modules == null) {
			throw new DatabaseException(new IllegalArgumentException(
					"Module darf nicht null sein."));
		}

		// Module der OptionalCSC sammeln, um die Schnittmenge zu prüfen
		Collection<IModule> tmp = new HashSet<IModule>();
		// The optional preferences are copied under the lock of their synchronized set, since
		// iterating such a view needs manual locking; the loop then walks the private copy.
		Set<OptionalCSCPreferences> rawOptionalCSCPreferences = csc.getRawOptionalCSCPreferences();
		synchronized (rawOptionalCSCPreferences) {
			rawOptionalCSCPreferences = new HashSet<OptionalCSCPreferences>(
					rawOptionalCSCPreferences);
		}
		for (OptionalCSCPreferences optionalCSCPreferences : rawOptionalCSCPreferences) {
			tmp.add(optionalCSCPreferences.module);
		}
		
		// Example: new modules {A, B}, with an optional preference of the same csc pointing at B,
		// give the intersection {B} of size 1, so the edit is rejected.
		if (Utilities.intersect(modules, tmp).size() > 0) {
			throw new DatabaseException(
					new IllegalArgumentException(
							"Die Schnittmenge aus den PF und WPF Modulen muss die leere Menge sein."));
		}

		Database.getConcreteInstance().beginTransaction();

		if (this.blockSizeMin != blockSizeMin) {
			this.blockSizeMin = blockSizeMin;
			changed = true;
		}

		if (this.blockSizeMax != blockSizeMax) {
			this.blockSizeMax = blockSizeMax;
			changed = true;
		}

		// The loop runs over a snapshot because it removes entries from the live set.
		Set<Module> rawModules = getRawModules();
		synchronized (rawModules) {
			rawModules = new HashSet<Module>(rawModules);
		}
		// Drops links that the new collection no longer contains, on both sides. Example: current
		// {A, B} and new {B, C} drop A here, and the next loop adds C, leaving {B, C}.
		for (Module iModule : rawModules) {
			if (!modules.contains(iModule)) {
				this.getRawModules().remove(iModule);
				iModule.getRawMandatoryCSCPreferences().remove(this);
				changed = true;
			}
		}

		// Adds missing links on both sides; each element is cast to Module before it is linked.
		for (IModule iModule : new HashSet<IModule>(modules)) {
			if (!this.getRawModules().contains(iModule)) {
				this.getRawModules().add((Module) iModule);
				((Module) iModule).getRawMandatoryCSCPreferences().add(this);
				changed = true;
			}
		}

		// With no change, an empty set is passed, and endTransaction is called either way to close
		// the transaction.
		Collection<Utilities.DeleteListenerTuple.ChangeListenerTuple> changedListenerTuples = new HashSet<Utilities.DeleteListenerTuple.ChangeListenerTuple>();
		if (changed) {
			changedListenerTuples = getChangedListenerTuples();
		}
		
		Database.getConcreteInstance().endTransaction(changedListenerTuples,
				new HashSet<Utilities.DeleteListenerTuple>());
	}

	@Override
	public int getCapacity() {

		// Capacity is the member count held by the csc field, not a value stored in this entity.
		return this.csc.members;
	}

	@Override
	public Set<? extends IModule> getModules() {
		// Returns a copy taken under the set's lock, so callers iterate without holding it and
		// cannot change the link through it.
		Set<Module> rawModules = getRawModules();
		synchronized (rawModules) {
			return new HashSet<Module>(rawModules);
		}
	}

	@Override
	@Deprecated
	public String toString() {
		return "Mandatory";
	}

	@Override
	protected void delete() {
		// The superclass delete runs before this class opens its own transaction.
		super.delete();
		
		Database.getConcreteInstance().beginTransaction();
		// Collects the change listeners of each module that loses this preference; they are passed
		// to endTransaction together with this entity's delete listeners.
		HashSet<Utilities.DeleteListenerTuple.ChangeListenerTuple> changeListenerTupels = new HashSet<Utilities.DeleteListenerTuple.ChangeListenerTuple>();

		// 1.) Fremdschlüssel auf die eigenen CSC und die eigenen Module leeren
		csc.mandatoryCSCPreferences = null;
		
		Set<Module> rawModules = getRawModules();
		synchronized (rawModules) {
			rawModules = new HashSet<Module>(rawModules);
		}
		// Iterates a copy while unlinking each module's side and gathering that module's change
		// listeners.
		for (Module module : rawModules) {
			module.getRawMandatoryCSCPreferences().remove(this);
			changeListenerTupels.addAll(module.getChangedListenerTuple());
		}

		// 2.) löschen
		Database.getConcreteInstance().deleteFromSession(this);

		// 3.) endTranscation
		Database.getConcreteInstance().endTransaction(changeListenerTupels,
				this.getDeletelistenerTuples());
	}

	synchronized Set<Module> getRawModules() {
		
		// Rebuilds the view when none exists yet or when the modules field now refers to a
		// different set than the one last wrapped, so the view never wraps a replaced set.
		if (syncModules == null || orgModules != modules) {
			syncModules = Collections.synchronizedSet(modules);
			orgModules = modules;
		}
		return syncModules;
	}

	/**
	 * Cached view and the set it was made from; transient, so neither is serialized and both are
	 * rebuilt on demand.
	 */
	private transient Set<Module> syncModules;
	private transient Set<Module> orgModules;
	
	/**
	 * Clearing the cached view makes the next getRawModules call wrap the new set; both methods
	 * lock on this entity.
	 */
	synchronized void setRawModules(Set<Module> modules) {
		syncModules = null;
		this.modules = modules;
	}

}
