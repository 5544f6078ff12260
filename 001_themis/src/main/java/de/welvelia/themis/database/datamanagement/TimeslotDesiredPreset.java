/*
 * Persistent entity linking one preset to a timeslot it would like to occupy. The link sits in
 * both the preset's desired set and the slot's desired set. edit moves the link to another slot
 * after checking that the preset neither forbids that slot nor already desires it through another
 * entry, and delete removes it from both sides. Both methods run in a Database transaction and
 * hand the collected listener tuples to endTransaction. Listener registration works like
 * Timeslot's weak, lazily rebuilt sets.
 */
package de.welvelia.themis.database.datamanagement;

import de.welvelia.themis.database.datamanagement.Utilities.DeleteListenerTuple;
import de.welvelia.themis.database.datamanagement.Utilities.DeleteListenerTuple.ChangeListenerTuple;
import de.welvelia.themis.database.interfaces.IActivity;
import de.welvelia.themis.database.interfaces.IDatamanagementChangeListener;
import de.welvelia.themis.database.interfaces.IDatamanagementDeleteListener;
import de.welvelia.themis.database.interfaces.ITimeslot;
import de.welvelia.themis.database.interfaces.ITimeslotDesiredPreset;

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

/**
 * Gewuenschter Timeslot einer Vorgabe.
 * */
@Entity
final class TimeslotDesiredPreset implements ITimeslotDesiredPreset, Serializable {
	private static final long serialVersionUID = 7154391442799290020L;

	/**
	 * Package-visible and volatile, because other instances read them directly, as with
	 * tdp.timeslot in edit.
	 */
	@ManyToOne(cascade = CascadeType.PERSIST, fetch = FetchType.EAGER, optional = false)
	volatile Preset							preset;
	@ManyToOne(cascade = CascadeType.PERSIST, fetch = FetchType.EAGER, optional = false)
	volatile Project						project;

	/**
	 * Owning side of Timeslot.activitysDesired, whose mappedBy names this field.
	 */
	@ManyToOne(cascade = CascadeType.PERSIST, fetch = FetchType.EAGER, optional = false)
	volatile Timeslot						timeslot;
	
	private transient Set<IDatamanagementChangeListener>	changeListener	= Collections.newSetFromMap(new WeakHashMap<IDatamanagementChangeListener, Boolean>());
	private transient Set<IDatamanagementDeleteListener>	deleteListener	= Collections.newSetFromMap(new WeakHashMap<IDatamanagementDeleteListener, Boolean>());

	@Id
	@GeneratedValue
	private Integer							id;

	public TimeslotDesiredPreset() {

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

	/**
	 * Removes the entry from the preset's desired set and from the slot's desired set, then
	 * deletes it. On the preset side the listeners collected are those of preset.activity, not of
	 * the preset.
	 */
	@Override
	public void delete() {
		Database.getConcreteInstance().beginTransaction();
		HashSet<ChangeListenerTuple> changeListenerTupels = new HashSet<ChangeListenerTuple>();

		preset.getRawTimeslotsDesired().remove(this);
		changeListenerTupels.addAll(preset.activity.getChangedListenerTuples());

		timeslot.getRawActivitysDesired().remove(this);
		changeListenerTupels.addAll(timeslot.getChangedListenerTuples());
		
		Database.getConcreteInstance().deleteFromSession(this);
		Database.getConcreteInstance().endTransaction(changeListenerTupels, getDeletelistenerTuples());
	}

	@Override
	public void edit(ITimeslot timeslot) {
		boolean changed = false;
		Collection<ChangeListenerTuple> changedListenerTuples = new HashSet<ChangeListenerTuple>();
		if (!Database.getSession().contains(this)) { throw new DatabaseException(
				new IllegalArgumentException("Object nicht mit Session verknüpft.")); }
		if (timeslot == null) { throw new DatabaseException(
				new IllegalArgumentException("Timeslot darf nicht null sein.")); }
		
		// Validation works on snapshots copied under the wrappers' locks and runs before
		// beginTransaction, so a rejected edit opens no transaction. Example: if the preset
		// forbids slot X, edit(X) throws here.
		Set<TimeslotForbiddenPreset> rawTimeslotsForbidden = preset.getRawTimeslotsForbidden();
		synchronized(rawTimeslotsForbidden) {
			rawTimeslotsForbidden = new HashSet<TimeslotForbiddenPreset>(rawTimeslotsForbidden);
		}
		for (TimeslotForbiddenPreset tfp : rawTimeslotsForbidden) {
			if (tfp.timeslot.equals(timeslot)) { throw new DatabaseException(
					new IllegalArgumentException("Ein timeslot darf nicht "
							+ "gleichzeitig in timeslotsDesired und"
							+ " timeslotsForbidden sein.")); }
		}
		Set<TimeslotDesiredPreset> rawTimeslotsDesired = preset.getRawTimeslotsDesired();
		synchronized(rawTimeslotsDesired) {
			rawTimeslotsDesired = new HashSet<TimeslotDesiredPreset>(rawTimeslotsDesired);
		}
		for (TimeslotDesiredPreset tdp : rawTimeslotsDesired) {
			// Skipping this entry itself lets edit choose the slot it already holds, which then
			// changes nothing.
			if (tdp.timeslot.equals(timeslot) && (this != tdp)) { throw new DatabaseException(
					new IllegalArgumentException("Ein timeslot darf nicht zweimal in"
							+ " timeslotsDesired sein.")); }
		}
		
		Database.getConcreteInstance().beginTransaction();
		// Compares references. On a move the entry leaves the old slot's set and joins the new
		// one, and the listeners of both slots are collected. The argument must be a Timeslot
		// because of the cast.
		if (this.timeslot != timeslot) {
			this.timeslot.getRawActivitysDesired().remove(this);
			changedListenerTuples.addAll(this.timeslot.getChangedListenerTuples());
			this.timeslot = (Timeslot) timeslot;
			this.timeslot.getRawActivitysDesired().add(this);
			changedListenerTuples.addAll(this.timeslot.getChangedListenerTuples());
			changed = true;
		}

		// Own listeners are added only after a move. Otherwise endTransaction receives empty sets.
		if(changed) {
			changedListenerTuples.addAll(getChangedListenerTuples());
		}
		Database.getConcreteInstance().endTransaction(changedListenerTuples, new HashSet<DeleteListenerTuple>());
	}

	/**
	 * Same id-based identity as Timeslot.equals: two null ids are equal, and a null id here
	 * against a non-null one throws.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj) { return true; }
		if (obj == null) { return false; }
		if (!(obj instanceof TimeslotDesiredPreset)) { return false; }
		final TimeslotDesiredPreset other = (TimeslotDesiredPreset) obj;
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
	public IActivity getActivity() {
		return preset.activity;
	}

	@Override
	public ITimeslot getTimeslot() {
		return timeslot;
	}

	@Override
	public int hashCode() {
		// Needs a non-null id.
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
	 * Rebuilds the transient listener sets, which are null after deserialization.
	 */
	private void checkListeners() {
		if(changeListener == null) {
			changeListener	= Collections.newSetFromMap(new WeakHashMap<IDatamanagementChangeListener, Boolean>());
		}
		if(deleteListener == null) {
			deleteListener	= Collections.newSetFromMap(new WeakHashMap<IDatamanagementDeleteListener, Boolean>());
		}
	}

}
