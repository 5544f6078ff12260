/*
 * Holds an optional preference of a CSC for one module: a member limit, which serves as its
 * capacity, plus a block size range. edit validates all three numbers before opening a transaction
 * and reports change listeners only when a value differed. delete unlinks the preference from both
 * the csc's and the module's optional sets, reporting both sides' change listeners, then removes
 * the entity from the session.
 */
package de.welvelia.themis.database.datamanagement;

import de.welvelia.themis.database.interfaces.IModule;
import de.welvelia.themis.database.interfaces.IOptionalCSCPreferences;

import java.util.Collection;
import java.util.HashSet;

import javax.persistence.CascadeType;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.ManyToOne;

/**
 * Ein Optional besteht aus einer begrenzten Anzahl von Membern, einer minimalen
 * und einer maximalen Blockgröße.
 * 
 */
@Entity
final class OptionalCSCPreferences extends AbstractCSCPreferences implements
		IOptionalCSCPreferences {

	/**
	 * UID für Serialver.
	 */
	private static final long serialVersionUID = -4229597087756184392L;
	/**
	 * The single module this preference belongs to; Module keeps the reverse link in its optional
	 * preference set.
	 */
	@ManyToOne(cascade = CascadeType.PERSIST, fetch = FetchType.EAGER)
	volatile Module module;
	/**
	 * Upper bound on members, returned by getCapacity; edit keeps it at 1 or more.
	 */
	volatile int memberRestriction;

	@Override
	public void delete() {
		// Superclass cleanup runs before this class opens its own transaction.
		super.delete();
		
		Database.getConcreteInstance().beginTransaction();
		HashSet<Utilities.DeleteListenerTuple.ChangeListenerTuple> changeListenerTupels = new HashSet<Utilities.DeleteListenerTuple.ChangeListenerTuple>();

		// 1.) Fremdschlüssel auf die eigenen CSC und das eigene Modul
		// leeren
		csc.getRawOptionalCSCPreferences().remove(this);
		changeListenerTupels.addAll(csc.getChangedListenerTuples());

		// Module.delete walks a copy of this set, so this removal does not disturb its loop.
		module.getRawOptionalCSCPreferences().remove(this);
		changeListenerTupels.addAll(module.getChangedListenerTuple());

		// 2.) Session
		Database.getConcreteInstance().deleteFromSession(this);

		// 3.) endTranscation; dabei Änderungen an CSC und einem Modul melden!
		Database.getConcreteInstance().endTransaction(changeListenerTupels,
				this.getDeletelistenerTuples());
	}

	@Override
	public void edit(int memberRestriction, int blockSizeMin, int blockSizeMax) {

		boolean changed = false;

		if (!Database.getSession().contains(this)) {
			throw new DatabaseException(new IllegalArgumentException(
					"Object nicht mit Session verknüpft."));
		}

		// Example: memberRestriction 3, min 2 and max 4 pass; min 5 with max 4 fails the last
		// check. Every check runs before beginTransaction.
		if (memberRestriction < 1) {
			throw new DatabaseException(new IllegalArgumentException(
					"MemberRestriction darf nicht kleiner eins sein."));
		}

		if (blockSizeMin < 1) {
			throw new DatabaseException(new IllegalArgumentException(
					"BlockSizeMin darf nicht kleiner eins sein."));
		}

		if (blockSizeMax < 1) {
			throw new DatabaseException(new IllegalArgumentException(
					"BlockSizeMax darf nicht kleiner eins sein."));
		}

		if (blockSizeMax < blockSizeMin) {
			throw new DatabaseException(new IllegalArgumentException(
					"BlockSizeMin muss kleiner gleich BlockSizeMax sein."));
		}

		Database.getConcreteInstance().beginTransaction();

		if (this.memberRestriction != memberRestriction) {
			this.memberRestriction = memberRestriction;
			changed = true;
		}

		if (this.blockSizeMin != blockSizeMin) {
			this.blockSizeMin = blockSizeMin;
			changed = true;
		}

		if (this.blockSizeMax != blockSizeMax) {
			this.blockSizeMax = blockSizeMax;
			changed = true;
		}

		Collection<Utilities.DeleteListenerTuple.ChangeListenerTuple> changedListenerTuples = new HashSet<Utilities.DeleteListenerTuple.ChangeListenerTuple>();
		// An unchanged edit still closes the transaction, passing an empty listener set.
		if (changed) {
			changedListenerTuples = this.getChangedListenerTuples();
		}

		Database.getConcreteInstance().endTransaction(changedListenerTuples,
				new HashSet<Utilities.DeleteListenerTuple>());
	}

	@Override
	public int getCapacity() {

		return memberRestriction;
	}

	@Override
	public IModule getModule() {

		return module;
	}

	@Override
	@Deprecated
	public String toString() {
		// Yields "Optional " followed by the module's toString, which is its name.
		StringBuilder str = new StringBuilder("Optional ");
		str.append(module.toString());
		return str.toString();
	}
}
