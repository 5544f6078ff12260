package de.welvelia.themis.database.datamanagement;

import de.welvelia.themis.database.interfaces.IDatamanagementChangeListener;
import de.welvelia.themis.database.interfaces.IDatamanagementDeleteListener;
import de.welvelia.themis.database.interfaces.IDay;
import de.welvelia.themis.database.interfaces.ITimeslot;

import java.io.Serializable;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.WeakHashMap;

import javax.persistence.CascadeType;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;

import org.hibernate.annotations.Sort;
import org.hibernate.annotations.SortType;

/**
 * JPA representation of the Day.
 */
@Entity
final class Day implements IDay, Serializable {

    /**
     * The SerialVersionUID.
     */
    private static final long serialVersionUID = 2091786728716702464L;

    /**
     * A set of all listeners which want to be notified if the object changes.
     */
    private transient Set<IDatamanagementChangeListener> changeListener
            = Collections.newSetFromMap(new WeakHashMap<IDatamanagementChangeListener, Boolean>());

    /**
     * A set of all listeners which want to be notified if the object gets
     * deleted.
     */
    private transient Set<IDatamanagementDeleteListener> deleteListener
            = Collections.newSetFromMap(new WeakHashMap<IDatamanagementDeleteListener, Boolean>());

    /**
     * The database id.
     */
    @Id
    @GeneratedValue
    private Integer id;

    /**
     * The <code>timeslots</code> instance wrapped by <code>syncTimeslots</code>,
     * which is used to determine if <code>timeslots</code> was replaced.
     */
    private transient SortedSet<Timeslot> orgTimeslots;

    /**
     * A synchronized view of <code>timeslots</code>.
     */
    private transient SortedSet<Timeslot> syncTimeslots;

    /**
     * The timeslots of the day.
     */
    @OneToMany(cascade = { CascadeType.PERSIST }, mappedBy = "day")
    @Sort(type = SortType.NATURAL)
    private SortedSet<Timeslot> timeslots;

    /**
     * The number of the day.
     */
    volatile int day;

    /**
     * The project of the day.
     */
    @ManyToOne(cascade = { CascadeType.PERSIST }, fetch = FetchType.EAGER, optional = false)
    volatile Project project;


    /**
     * Creates a new Day with an empty set of timeslots.
     */
    public Day() {
        // Goes through the setter so the synchronized view is rebuilt lazily on first access
        // instead of being created here.
        this.setRawTimeslots(new TreeSet<Timeslot>());
    }


    /*
     * (non-Javadoc)
     *
     * @see
     * de.welvelia.themis.database.interfaces.IDatamanagementType#addChangeListener(de
     * .welvelia.themis.database.interfaces.IDatamanagementChangeListener)
     */
    @Override
    public void addChangeListener(final IDatamanagementChangeListener l) {
        this.checkListeners();
        this.changeListener.add(l);
    }

    /*
     * (non-Javadoc)
     *
     * @see
     * de.welvelia.themis.database.interfaces.IDatamanagementType#addDeleteListener
     * (de.welvelia.themis.database.interfaces.IDatamanagementDeleteListener)
     */
    @Override
    public void addDeleteListener(final IDatamanagementDeleteListener l) {
        this.checkListeners();
        this.deleteListener.add(l);
    }

    /*
     * (non-Javadoc)
     *
     * @see
     * de.welvelia.themis.database.interfaces.IDay#compareTo(de.welvelia.themis.
     * database.interfaces.IDay)
     */
    @Override
    public int compareTo(final IDay o) {
        // Orders by day number only, so two different days with the same number compare as equal
        // in sorted sets.
        return this.day < o.getDay() ? -1 : this.day > o.getDay() ? 1 : 0;
    }

    /*
     * (non-Javadoc)
     *
     * @see java.lang.Object#equals(java.lang.Object)
     */
    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (!(obj instanceof Day)) {
            return false;
        }
        final Day other = (Day) obj;
        // Two unsaved days count as equal; comparing a saved with an unsaved day throws instead of
        // returning false.
        if (this.id == null) {
            if (other.id != null) {
                throw new DatabaseException(new IllegalArgumentException(
                        "Einer von beiden Werten ist nicht mit der Datenbank verknüpft. Daher ist "
                                + "die ID null."));
            }
        } else if (!this.id.equals(other.id)) {
            return false;
        }
        return true;
    }

    /*
     * (non-Javadoc)
     *
     * @see de.welvelia.themis.database.interfaces.IDay#getDay()
     */
    @Override
    public int getDay() {
        return this.day;
    }

    /*
     * (non-Javadoc)
     *
     * @see
     * de.welvelia.themis.database.interfaces.IDay#getLastHourOfDay()
     */
    @Override
    public int getLastHourOfDay() {
        // An empty day reports 0; otherwise the last slot in natural order supplies the hour.
        if (this.getRawTimeslots().isEmpty()) {
            return 0;
        } else {
            return this.getRawTimeslots().last().hour;
        }
    }

    /*
     * (non-Javadoc)
     *
     * @see de.welvelia.themis.database.interfaces.IDay#getTimeslots()
     */
    @Override
    public SortedSet<? extends ITimeslot> getTimeslots() {
        // Copying under the view's lock gives callers a snapshot they can iterate without holding
        // the lock and without affecting the managed set.
        synchronized (this.getRawTimeslots()) {
            return new TreeSet<>(this.getRawTimeslots());
        }
    }

    /*
     * (non-Javadoc)
     *
     * @see java.lang.Object#hashCode()
     */
    @Override
    public int hashCode() {
        // Throws NullPointerException until the database has assigned an id, so unsaved days
        // cannot go into hash-based collections.
        return this.id.hashCode();
    }

    /*
     * (non-Javadoc)
     *
     * @see
     * de.welvelia.themis.database.interfaces.IDatamanagementType#removeChangeListener
     * (de.welvelia.themis.database.interfaces.IDatamanagementChangeListener)
     */
    @Override
    public void removeChangeListener(final IDatamanagementChangeListener l) {
        this.checkListeners();
        this.changeListener.remove(l);
    }

    /*
     * (non-Javadoc)
     *
     * @see
     * de.welvelia.themis.database.interfaces.IDatamanagementType#removeDeleteListener
     * (de.welvelia.themis.database.interfaces.IDatamanagementDeleteListener)
     */
    @Override
    public void removeDeleteListener(final IDatamanagementDeleteListener l) {
        this.checkListeners();
        this.deleteListener.remove(l);
    }

    /**
     * Checks that the lists are initialized.
     */
    private void checkListeners() {
        // The listener sets are transient and so are null after deserialization or when Hibernate
        // builds the object without running the initializers.
        if (this.changeListener == null) {
            this.changeListener = Collections.newSetFromMap(new WeakHashMap<IDatamanagementChangeListener, Boolean>());
        }
        if (this.deleteListener == null) {
            this.deleteListener = Collections.newSetFromMap(new WeakHashMap<IDatamanagementDeleteListener, Boolean>());
        }
    }

    /**
     * @return The change listener as tuples ready to notification.
     */
    protected Collection<Utilities.DeleteListenerTuple.ChangeListenerTuple> getChangedListenerTuplrs() {
        this.checkListeners();
        final Collection<Utilities.DeleteListenerTuple.ChangeListenerTuple> list = new LinkedList<>();
        // Iterates a copy because the weak map can lose entries while the set is being traversed.
        for (final IDatamanagementChangeListener c : new LinkedList<>(this.changeListener)) {
            list.add(new Utilities.DeleteListenerTuple.ChangeListenerTuple(c, this));
        }
        return list;
    }

    /**
     * @return The delete listener as tuples ready to notification.
     */
    protected Collection<Utilities.DeleteListenerTuple> getDeletelistenerTuples() {
        this.checkListeners();
        final Collection<Utilities.DeleteListenerTuple> list = new LinkedList<>();
        for (final IDatamanagementDeleteListener d : new LinkedList<>(this.deleteListener)) {
            list.add(new Utilities.DeleteListenerTuple(d, this));
        }
        return list;
    }

    /**
     * Deletes all timeslots which belongs to the day. And deletes itself.
     */
    @SuppressWarnings("unchecked")
    void delete() {
        Database.getConcreteInstance().beginTransaction();

        final HashSet<Utilities.DeleteListenerTuple.ChangeListenerTuple> changeListenerTupels
                = new HashSet<Utilities.DeleteListenerTuple.ChangeListenerTuple>();

        // Timeslot.delete may change this set, so a snapshot taken under the view's lock is
        // iterated instead.
        SortedSet<Timeslot> rawTimeslots = this.getRawTimeslots();
        synchronized (rawTimeslots) {
            rawTimeslots = new TreeSet<Timeslot>(rawTimeslots);
        }
        for (final Timeslot t : rawTimeslots) {
            t.delete();
        }

        // Detaching from the project comes before deleteFromSession so the project no longer
        // refers to a removed day.
        this.project.getRawDays().remove(this);
        changeListenerTupels.addAll(this.project.getChangedListenerTuple());
        Database.getConcreteInstance().deleteFromSession(this);

        // Project change listeners and this day's delete listeners are handed over here and
        // notified when the transaction ends.
        Database.getConcreteInstance().endTransaction(changeListenerTupels,
                this.getDeletelistenerTuples());
    }

    /**
     * Gives the Timeslots list. If the underlying timeslots set was replaced, a new synchronized
     * view of it is created.
     * @return The timeslots list.
     */
    SortedSet<Timeslot> getRawTimeslots() {
        synchronized (this) {
            // Hibernate may swap in its own collection after loading, so the cached synchronized
            // view is rebuilt whenever the wrapped instance is no longer the current field value.
            if ((this.syncTimeslots == null) || (this.orgTimeslots != this.timeslots)) {
                // Collections.synchronizedSortedSet locks on the returned view itself, so callers
                // iterating it must synchronize on this same object, as getTimeslots does.
                this.syncTimeslots = Collections.synchronizedSortedSet(this.timeslots);
                this.orgTimeslots = this.timeslots;
            }
            return this.syncTimeslots;
        }
    }

    /**
     * Sets the Timeslots list.
     * @param timeslots The new timeslots list.
     */
    void setRawTimeslots(final SortedSet<Timeslot> timeslots) {
        synchronized (this) {
            // Clearing the cached view forces getRawTimeslots to wrap the new set on its next
            // call, even if the identity check would miss the change.
            this.syncTimeslots = null;
            this.timeslots = timeslots;
        }
    }
}
