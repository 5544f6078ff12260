/*
 * Implements a tutorial course as a persistent entity that is edited and deleted inside database
 * transactions. edit checks every argument against the owning module before it opens a
 * transaction. It then updates number, maxSize and the block set, and hands over change listener
 * tuples only if something differed. delete removes the tutorial's activities and unlinks it from
 * its module's tutorial set and from the session. It then passes the module's change tuples and
 * its own delete tuples to endTransaction.
 */
package de.welvelia.themis.database.datamanagement;

import de.welvelia.themis.database.interfaces.IBlock;
import de.welvelia.themis.database.interfaces.ICSCPreferences;
import de.welvelia.themis.database.interfaces.ITutorial;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import javax.persistence.Entity;

/**
 * Mapped as a JPA entity; maxSize is the only field declared here, while number and module are
 * inherited.
 */
@Entity
final class Tutorial extends AbstractCourse implements ITutorial {

    private static final long serialVersionUID = 8914901333253615013L;

    /**
     * Only edit writes this, and only with values of zero or more; volatile so getMaxSize sees the
     * latest write from another thread.
     */
    volatile int maxSize;

    @Override
    public void delete() {
        Database.getConcreteInstance().beginTransaction();
        super.delete();
        HashSet<Utilities.DeleteListenerTuple.ChangeListenerTuple> changeListenerTupels = new HashSet<Utilities.DeleteListenerTuple.ChangeListenerTuple>();
        Set<Activity> rawActivities = getRawActivities();
        // Iterates a copy taken while holding the set's lock, so deleting activities inside the
        // loop cannot disturb iteration over the live set.
        synchronized (rawActivities) {
            rawActivities = new HashSet<Activity>(rawActivities);
        }
        for (Activity activity : rawActivities) {
            activity.delete(true);
        }
        // The module's tutorial set changes here, so the module's change listener tuples are
        // collected and passed on when the transaction ends.
        module.getRawTutorials().remove(this);
        changeListenerTupels.addAll(module.getChangedListenerTuple());
        Database.getConcreteInstance().deleteFromSession(this);
        Database.getConcreteInstance().endTransaction(changeListenerTupels, getDeletelistenerTuples());
    }

    @Override
    public void edit(int number, Collection<? extends IBlock> blocks, int maxSize) {
        boolean changed = false;
        // All validation runs before beginTransaction, so a rejected call throws without opening a
        // transaction or changing any field.
        if (!Database.getSession().contains(this)) {
            throw new DatabaseException(new IllegalArgumentException("Object nicht mit Session verknüpft."));
        }
        if (number < 1) {
            throw new DatabaseException(new IllegalArgumentException("Nummer darf nicht kleiner eins sein."));
        }
        if (blocks == null) {
            throw new DatabaseException(new IllegalArgumentException("Blocks darf nicht null sein."));
        }
        if (maxSize < 0) {
            throw new DatabaseException(new IllegalArgumentException("maxSize darf nicht kleiner Null sein."));
        }
        // Numbers are unique within the module; the tutorial itself is skipped through equals, so
        // resubmitting its own number, e.g. 3 for tutorial 3, passes.
        for (ITutorial iExercise : module.getTutorials()) {
            if (iExercise.getNumber() == number && !this.equals(iExercise)) {
                throw new DatabaseException(new IllegalArgumentException(String.format(
                        "Number darf nicht doppelt vergeben werden. Fergebene Nummer %1$d.", number)));
            }
        }
        // Each block must belong to at least one mandatory or optional CSC preferences of the
        // module; an empty collection passes this check and the overlap check.
        for (IBlock block : blocks) {
            boolean contained = false;
            for (ICSCPreferences cscPreferences : Utilities.union(
                    new HashSet<ICSCPreferences>(getModule().getMandatoryCSCPreferences()),
                    new HashSet<ICSCPreferences>(getModule().getOptionalCSCPreferences()))) {
                if (cscPreferences.getBlocks().contains(block)) {
                    contained = true;
                }
            }
            if (!contained) {
                throw new DatabaseException(
                        new IllegalArgumentException(
                                "Es dürfen nur Blöcke zugewiesen werden, die einer SSK des Moduls angehören."));
            }
        }
        Collection<IBlock> tmp = new HashSet<IBlock>();
        Set<Tutorial> rawTutorials = module.getRawTutorials();
        synchronized (rawTutorials) {
            rawTutorials = new HashSet<Tutorial>(rawTutorials);
        }
        // only blocks of the other tutorials must not overlap with the new ones
        for (Tutorial tutorial : rawTutorials) {
            if (!this.equals(tutorial)) {
                tmp.addAll(tutorial.getRawBlocks());
            }
        }
        // Example: if other tutorials hold blocks {A, B} and blocks is {B, C}, the intersection
        // {B} is not empty and the edit fails.
        if (Utilities.intersect(tmp, blocks).size() > 0) {
            throw new DatabaseException(new IllegalArgumentException("Blockmengen müssen disjunkt sein."));
        }
        Database.getConcreteInstance().beginTransaction();

        if (this.number != number) {
            this.number = number;
            changed = true;
        }
        if (this.maxSize != maxSize) {
            this.maxSize = maxSize;
            changed = true;
        }
        Set<Block> rawBlocks = getRawBlocks();
        synchronized (rawBlocks) {
            // transferCollections reports whether the block set differed; a change of number,
            // maxSize or blocks sets changed to true.
            changed |= Utilities.transferCollections(blocks, rawBlocks);
        }
        Collection<Utilities.DeleteListenerTuple.ChangeListenerTuple> changedListenerTuples = new HashSet<Utilities.DeleteListenerTuple.ChangeListenerTuple>();
        // With nothing changed an empty set is handed to endTransaction; edit never passes delete
        // tuples.
        if (changed) {
            changedListenerTuples = getChangedListenerTuples();
        }
        Database.getConcreteInstance().endTransaction(changedListenerTuples, new HashSet<Utilities.DeleteListenerTuple>());
    }

    @Override
    public int getMaxSize() {
        return maxSize;
    }

    @Deprecated
    @Override
    public String toString() {
        return module + " tutorial " + number;
    }

}
