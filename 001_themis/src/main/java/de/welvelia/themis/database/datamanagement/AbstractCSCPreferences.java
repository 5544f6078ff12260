/*
 * Persistent base for a set of block preferences tied to a CSC entity and a project, holding a
 * block set and minimum and maximum block sizes. The persisted blocks set is never handed out
 * directly. getRawBlocks wraps it in a synchronized view and rebuilds that wrapper whenever the
 * field points at a different set, and readers copy the view while holding its lock. Change and
 * delete listeners live in weakly keyed, transient sets that checkListeners recreates on demand.
 * delete deletes every block inside one transaction, then passes the delete-listener tuples, each
 * pairing a listener with this object, to the database's endTransaction.
 */
package de.welvelia.themis.database.datamanagement;

import de.welvelia.themis.database.datamanagement.Utilities.DeleteListenerTuple;
import de.welvelia.themis.database.datamanagement.Utilities.DeleteListenerTuple.ChangeListenerTuple;
import de.welvelia.themis.database.interfaces.IBlock;
import de.welvelia.themis.database.interfaces.ICSC;
import de.welvelia.themis.database.interfaces.ICSCPreferences;
import de.welvelia.themis.database.interfaces.IDatamanagementChangeListener;
import de.welvelia.themis.database.interfaces.IDatamanagementDeleteListener;
import de.welvelia.themis.database.interfaces.IDatamanagementObject;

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
import javax.persistence.OneToMany;

@Entity
abstract class AbstractCSCPreferences implements IDatamanagementObject, ICSCPreferences, Serializable {
    private static final long serialVersionUID = 2922473970722448604L;

    /**
     * Persisted block set; reach it only through getRawBlocks and setRawBlocks, so the
     * synchronized wrapper stays in step with it.
     */
    @OneToMany(cascade = CascadeType.PERSIST, fetch = FetchType.EAGER)
    private Set<Block> blocks;

    volatile int blockSizeMax;

    volatile int blockSizeMin;

    @ManyToOne(cascade = CascadeType.PERSIST, fetch = FetchType.EAGER)
    volatile CSC csc;

    /**
     * Keys are held weakly, so a listener nobody else references can be garbage-collected and
     * leave the set without a remove call. The field is transient, so it is not serialized and can
     * be null afterwards, which checkListeners repairs.
     */
    private transient Set<IDatamanagementChangeListener> changeListener = Collections.newSetFromMap(new WeakHashMap<IDatamanagementChangeListener, Boolean>());

    private transient Set<IDatamanagementDeleteListener> deleteListener = Collections.newSetFromMap(new WeakHashMap<IDatamanagementDeleteListener, Boolean>());

    @Id
    @GeneratedValue
    private Integer id;

    /**
     * Holds the set that the current syncBlocks wraps; getRawBlocks compares it by reference with
     * blocks to notice a replaced set.
     */
    private transient Set<Block> orgBlocks;

    @ManyToOne(cascade = CascadeType.PERSIST, fetch = FetchType.EAGER, optional = false)
    volatile Project project;

    /**
     * Cached synchronized view of blocks; null means the next getRawBlocks must rebuild it.
     */
    private transient Set<Block> syncBlocks;

    /**
     * Starts with an empty block set, so getRawBlocks has something to wrap before any data is
     * loaded.
     */
    AbstractCSCPreferences() {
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

        if (!(obj instanceof AbstractCSCPreferences)) {
            return false;
        }

        final AbstractCSCPreferences other = (AbstractCSCPreferences) obj;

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
    public final Set<? extends IBlock> getBlocks() {
        // Iterating a Collections.synchronizedSet requires holding its lock, so the copy is built
        // inside the synchronized block. Callers get a detached snapshot, and changes to it do not
        // reach the entity.
        synchronized (this.getRawBlocks()) {
            return new HashSet<IBlock>(this.getRawBlocks());
        }
    }

    @Override
    public final int getBlockSizeMax() {
        return this.blockSizeMax;
    }

    @Override
    public final int getBlockSizeMin() {
        return this.blockSizeMin;
    }

    @Override
    public final ICSC getCSC() {
        return this.csc;
    }

    @Override
    public int getNextBlockNumber() {
        int number = 0;
        Set<Block> rawBlocks = this.getRawBlocks();

        // Copying under the lock lets the loop below run without holding it.
        synchronized (rawBlocks) {
            rawBlocks = new HashSet<Block>(rawBlocks);
        }

        for (final Block tb : rawBlocks) {
            number = Math.max(number, tb.getNumber());
        }

        number++;

        return number;
    }

    /**
     * Uses the id alone, matching equals. It dereferences id, so the entity needs an id; a null id
     * ends in a NullPointerException.
     */
    @Override
    public final int hashCode() {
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
     * Deletes every block from a snapshot of the set inside one transaction, then closes the
     * transaction with an empty change set and this object's delete-listener tuples.
     */
    protected void delete() {
        Database.getConcreteInstance().beginTransaction();
        Set<Block> rawBlocks = this.getRawBlocks();

        synchronized (rawBlocks) {
            // The snapshot keeps the loop independent of any change to the live set while the
            // blocks are deleted.
            rawBlocks = new HashSet<Block>(rawBlocks);
        }

        for (final Block block : rawBlocks) {
            block.delete();
        }

        Database.getConcreteInstance().endTransaction(new HashSet<DeleteListenerTuple.ChangeListenerTuple>(), this.getDeletelistenerTuples());
    }

    protected Collection<ChangeListenerTuple> getChangedListenerTuples() {
        this.checkListeners();

        final Collection<DeleteListenerTuple.ChangeListenerTuple> list = new LinkedList<DeleteListenerTuple.ChangeListenerTuple>();

        // Iterates a copy because the weakly keyed set can lose entries at any time.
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
     * Synchronized on this entity, so checking and rebuilding the wrapper cannot interleave with
     * setRawBlocks.
     */
    synchronized Set<Block> getRawBlocks() {
        // re-wrap when the underlying set has been replaced
        if ((this.syncBlocks == null) || (this.orgBlocks != this.blocks)) {
            this.syncBlocks = Collections.synchronizedSet(this.blocks);
            this.orgBlocks = this.blocks;
        }

        return this.syncBlocks;
    }

    synchronized void setRawBlocks(final Set<Block> blocks) {
        // Clearing syncBlocks forces the next getRawBlocks to wrap the new set.
        this.syncBlocks = null;
        this.blocks = blocks;
    }

    /**
     * Recreates listener sets that are null, as transient fields are after Java deserialization;
     * every listener method calls it first.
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
