/*
 * Persistent base for courses, stored with all subclasses in a single table, that belong to a
 * module and a project and own a set of activities and a set of blocks. Each set is accessed
 * through its own synchronized wrapper, which getRawActivities or getRawBlocks caches and rebuilds
 * whenever the underlying field refers to a different set. Public getters copy through these
 * wrappers under their locks, and the size and next activity number are computed from such copies.
 * Listeners are kept in weak, transient sets that checkListeners rebuilds. delete removes every
 * activity in one transaction and hands the delete-listener tuples to endTransaction.
 */
package de.welvelia.themis.database.datamanagement;

import de.welvelia.themis.database.datamanagement.Utilities.DeleteListenerTuple;
import de.welvelia.themis.database.datamanagement.Utilities.DeleteListenerTuple.ChangeListenerTuple;
import de.welvelia.themis.database.interfaces.IActivity;
import de.welvelia.themis.database.interfaces.IBlock;
import de.welvelia.themis.database.interfaces.ICourse;
import de.welvelia.themis.database.interfaces.IDatamanagementChangeListener;
import de.welvelia.themis.database.interfaces.IDatamanagementDeleteListener;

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
import javax.persistence.Inheritance;
import javax.persistence.InheritanceType;
import javax.persistence.ManyToMany;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;

@Entity
@Inheritance(strategy = InheritanceType.SINGLE_TABLE)
abstract class AbstractCourse implements ICourse, Serializable {
    private static final long serialVersionUID = -1783579551123114439L;

    /**
     * Mapped by the course field of Activity, so the activity side owns the relation. Access goes
     * through getRawActivities and setRawActivities to keep the wrapper current.
     */
    @OneToMany(cascade = CascadeType.PERSIST, fetch = FetchType.EAGER, mappedBy = "course")
    private Set<Activity> activities;

    private transient Set<IDatamanagementChangeListener> changeListener = Collections.newSetFromMap(new WeakHashMap<IDatamanagementChangeListener, Boolean>());

    @ManyToMany(fetch = FetchType.EAGER)
    private Set<Block> blocks;

    private transient Set<IDatamanagementDeleteListener> deleteListener = Collections.newSetFromMap(new WeakHashMap<IDatamanagementDeleteListener, Boolean>());

    @Id
    @GeneratedValue
    private Integer id;

    /**
     * Holds the activities set that the current syncActivities wraps, compared by identity to spot
     * a replaced set.
     */
    private transient Set<Activity> orgActivities;

    private transient Set<Block> orgBlocks;

    @ManyToOne(fetch = FetchType.EAGER)
    volatile Module module;

    volatile int number;

    @ManyToOne(cascade = CascadeType.PERSIST, fetch = FetchType.EAGER, optional = false)
    volatile Project project;

    private transient Set<Activity> syncActivities;

    private transient Set<Block> syncBlocks;

    /**
     * Both collections start empty, so the wrappers can be built before persistence fills them.
     */
    AbstractCourse() {
        this.setRawActivities(new HashSet<Activity>());
        this.setRawBlocks(new HashSet<Block>());
    }

    @Override
    public void addChangeListener(final IDatamanagementChangeListener l) {
        this.checkListeners();
        this.changeListener.add(l);
    }

    @Override
    public void addDeleteListener(final IDatamanagementDeleteListener l) {
        this.checkListeners();
        this.deleteListener.add(l);
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }

        if (obj == null) {
            return false;
        }

        if (!(obj instanceof AbstractCourse)) {
            return false;
        }

        final AbstractCourse other = (AbstractCourse) obj;

        if (this.id == null) {
            if (other.id != null) {
                throw new DatabaseException(new IllegalArgumentException("Einer von beiden Werten ist nicht mit der Datenbank verknüpft. Daher ist die ID null."));
            }
        } else if (!this.id.equals(other.id)) {
            return false;
        }

        return true;
    }

    @Override
    public Collection<? extends IActivity> getActivities() {
        // The copy is built while holding the synchronized set's lock, as iteration over a
        // Collections.synchronizedSet requires. The caller's set is detached from the entity.
        synchronized (this.getRawActivities()) {
            return new HashSet<IActivity>(this.getRawActivities());
        }
    }

    @Override
    public Collection<? extends IBlock> getBlocks() {
        synchronized (this.getRawBlocks()) {
            return new HashSet<IBlock>(this.getRawBlocks());
        }
    }

    @Override
    public Module getModule() {
        return this.module;
    }

    @Override
    public int getNextActivityNumber() {
        int number = 0;
        Set<Activity> rawActivities = this.getRawActivities();

        synchronized (rawActivities) {
            rawActivities = new HashSet<Activity>(rawActivities);
        }

        for (final IActivity activity : rawActivities) {
            number = Math.max(number, activity.getNumber());
        }

        number++;

        return number;
    }

    @Override
    public int getNumber() {
        return this.number;
    }

    @Override
    public int getSize() {
        int size = 0;
        Set<Block> rawBlocks = this.getRawBlocks();

        // Takes the snapshot under the lock, so the summing loop runs without holding it.
        synchronized (rawBlocks) {
            rawBlocks = new HashSet<Block>(rawBlocks);
        }

        for (final Block block : rawBlocks) {
            size += block.size;
        }

        return size;
    }

    @Override
    public int hashCode() {
        return this.id.hashCode();
    }

    @Override
    public void removeChangeListener(final IDatamanagementChangeListener l) {
        this.checkListeners();
        this.changeListener.remove(l);
    }

    @Override
    public void removeDeleteListener(final IDatamanagementDeleteListener l) {
        this.checkListeners();
        this.deleteListener.remove(l);
    }

    /**
     * Builds a fresh list pairing every current change listener with this course. It iterates a
     * copy because weak keys can vanish at any time.
     */
    protected Collection<ChangeListenerTuple> getChangedListenerTuples() {
        this.checkListeners();

        final Collection<DeleteListenerTuple.ChangeListenerTuple> list = new LinkedList<DeleteListenerTuple.ChangeListenerTuple>();

        for (final IDatamanagementChangeListener c : new LinkedList<IDatamanagementChangeListener>(this.changeListener)) {
            list.add(new DeleteListenerTuple.ChangeListenerTuple(c, this));
        }

        return list;
    }

    protected Collection<DeleteListenerTuple> getDeletelistenerTuples() {
        this.checkListeners();

        final Collection<DeleteListenerTuple> list = new LinkedList<DeleteListenerTuple>();

        for (final IDatamanagementDeleteListener d : new LinkedList<IDatamanagementDeleteListener>(this.deleteListener)) {
            list.add(new DeleteListenerTuple(d, this));
        }

        return list;
    }

    /**
     * Deletes each activity with argument true inside one transaction, then ends the transaction
     * with no change tuples and this course's delete-listener tuples. Blocks are not deleted here.
     */
    void delete() {
        Database.getConcreteInstance().beginTransaction();
        Set<Activity> rawActivities = this.getRawActivities();

        synchronized (rawActivities) {
            rawActivities = new HashSet<Activity>(this.getRawActivities());
        }

        // Loops over a further copy, so the loop is independent of changes to the live set while
        // the activities are deleted.
        for (final Activity activity : new HashSet<Activity>(rawActivities)) {
            activity.delete(true);
        }

        Database.getConcreteInstance().endTransaction(new HashSet<DeleteListenerTuple.ChangeListenerTuple>(), this.getDeletelistenerTuples());
    }

    /**
     * Synchronized on the course, so rebuilding the cached wrapper cannot interleave with
     * setRawActivities.
     */
    synchronized Set<Activity> getRawActivities() {
        // re-wrap when the underlying set has been replaced
        if ((this.syncActivities == null) || (this.orgActivities != this.activities)) {
            this.syncActivities = Collections.synchronizedSet(this.activities);
            this.orgActivities = this.activities;
        }

        return this.syncActivities;
    }

    synchronized Set<Block> getRawBlocks() {
        // re-wrap when the underlying set has been replaced
        if ((this.syncBlocks == null) || (this.orgBlocks != this.blocks)) {
            this.syncBlocks = Collections.synchronizedSet(this.blocks);
            this.orgBlocks = this.blocks;
        }

        return this.syncBlocks;
    }

    synchronized void setRawActivities(final Set<Activity> activities) {
        // Nulling syncActivities makes the next getRawActivities wrap the new set.
        this.syncActivities = null;
        this.activities = activities;
    }

    synchronized void setRawBlocks(final Set<Block> blocks) {
        this.blocks = blocks;
        this.syncBlocks = null;
    }

    /**
     * Restores listener sets that are null, as transient fields are after Java deserialization;
     * each listener accessor calls it first.
     */
    private void checkListeners() {
        if (this.changeListener == null) {
            this.changeListener = Collections.newSetFromMap(new WeakHashMap<IDatamanagementChangeListener, Boolean>());
        }

        if (this.deleteListener == null) {
            this.deleteListener = Collections.newSetFromMap(new WeakHashMap<IDatamanagementDeleteListener, Boolean>());
        }
    }

}
