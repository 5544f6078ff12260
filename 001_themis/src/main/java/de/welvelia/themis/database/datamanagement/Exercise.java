/*
 * Deletes and edits exercises of a module and keeps the module and listeners in step. Both delete
 * and edit do their writes between beginTransaction and endTransaction on the concrete Database.
 * The change and delete listener tuples gathered along the way are passed to endTransaction. The
 * edit method runs every validation before it opens its transaction. It then changes the number
 * and the block set only where they differ, and it builds change notifications only when something
 * did change. Shared sets of the module and the exercise are copied while their lock is held, and
 * then iterated outside it.
 */
package de.welvelia.themis.database.datamanagement;

import de.welvelia.themis.database.interfaces.IBlock;
import de.welvelia.themis.database.interfaces.ICSCPreferences;
import de.welvelia.themis.database.interfaces.IExercise;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import javax.persistence.Entity;

/**
 * JPA representation of the Exercise.
 */
@Entity
final class Exercise extends AbstractCourse implements IExercise {

    /**
     * The SerialVersionUID.
     */
    private static final long serialVersionUID = -103033439361809666L;

    /**
     * {@inheritDoc}
     * @see de.welvelia.themis.database.interfaces.IDatamanagementType#delete()
     */
    @SuppressWarnings("unchecked")
    @Override
    public void delete() {
        // The module's change tuples and this exercise's own delete tuples are handed to
        // endTransaction together, so listeners are told of the removal when the transaction ends.
        Database.getConcreteInstance().beginTransaction();

        Collection<Utilities.DeleteListenerTuple.ChangeListenerTuple> changeListenerTupels
                = new HashSet<Utilities.DeleteListenerTuple.ChangeListenerTuple>();

        // The exercise is detached from the module first, so the module's change listeners
        // gathered next are told that its exercise set shrank.
        module.getRawExercises().remove(this);
        changeListenerTupels.addAll(module.getChangedListenerTuple());

        Set<Activity> rawActivities = this.getRawActivities();
        // The activity set is copied while its lock is held, so each activity is deleted outside
        // the lock and the loop never walks a set that those deletions may change.
        synchronized (rawActivities) {
            rawActivities = new HashSet<Activity>(rawActivities);
        }
        for (final Activity activity : rawActivities) {
            activity.delete(true);
        }
        Database.getConcreteInstance().deleteFromSession(this);

        Database.getConcreteInstance().endTransaction(changeListenerTupels,
                this.getDeletelistenerTuples());
    }

    /*
     * (non-Javadoc)
     *
     * @see
     * de.welvelia.themis.database.interfaces.IExercise#edit(int,
     * java.util.Collection)
     */
    @Override
    public void edit(final int number, final Collection<? extends IBlock> blocks)
    {
        // Set when the number or the block set really differs; listeners are notified only in that
        // case.
        boolean changed = false;

        // Every check runs before beginTransaction, so a rejected edit throws without opening a
        // transaction.
        if (!Database.getSession().contains(this)) {
            throw new DatabaseException(new IllegalArgumentException(
                    "Object nicht mit Session verknüpft."));
        }
        if (number < 1) {
            throw new DatabaseException(new IllegalArgumentException(
                    "Number darf nicht kleiner eins sein."));
        }
        if (blocks == null) {
            throw new DatabaseException(new IllegalArgumentException(
                    "Blocks darf nicht null sein."));
        }

        // Numbers must be unique within the module: setting 2 while a sibling exercise already has
        // 2 throws, and the equals test skips this exercise's own current number.
        for (final IExercise e : this.module.getExercises()) {
            if ((e.getNumber() == number) && (!this.equals(e))) {
                throw new DatabaseException(new IllegalArgumentException(String
                        .format("Number darf nicht doppelt vergeben werden. "
                                + "Fergebene Nummer %1$d.", number)));
            }
        }

        // Each requested block must belong to at least one mandatory or optional CSC preference of
        // the module; the union lets a single pass cover both kinds.
        for (final IBlock block : blocks) {
            boolean contained = false;
            for (final ICSCPreferences cscPreferences : Utilities.union(
                    new HashSet<ICSCPreferences>(this.getModule()
                            .getMandatoryCSCPreferences()),
                    new HashSet<ICSCPreferences>(this.getModule()
                            .getOptionalCSCPreferences()))) {
                if (cscPreferences.getBlocks().contains(block)) {
                    contained = true;
                }
            }
            if (!contained) {
                throw new DatabaseException(new IllegalArgumentException(
                        "Es dürfen nur Blöcke zugewiesen werden, die einer SSK "
                                + "des Moduls angehören."));
            }

        }

        @SuppressWarnings("unchecked")
        HashSet<IBlock> tmp = new HashSet<>();
        // The blocks of every other exercise in the module are gathered from a copy taken under
        // the lock; any overlap with the requested blocks is rejected, so sibling exercises never
        // share a block.
        Set<Exercise> rawExercises = this.module.getRawExercises();
        synchronized (rawExercises) {
            rawExercises = new HashSet<>(rawExercises);
        }
        for (final Exercise exercise : rawExercises) {
            if (!this.equals(exercise)) {
                tmp.addAll(exercise.getRawBlocks());
            }
        }
        if (Utilities.intersect(tmp, blocks).size() > 0) {
            throw new DatabaseException(new IllegalArgumentException(
                    "Blockmengen müssen disjunkt sein."));
        }

        Database.getConcreteInstance().beginTransaction();

        if (this.number != number) {
            this.number = number;
            changed = true;
        }
        Set<Block> rawBlocks = this.getRawBlocks();
        synchronized (rawBlocks) {
            // The boolean result of transferCollections is ORed in, so a change of blocks alone
            // still counts as a change.
            changed |= Utilities.transferCollections(blocks, rawBlocks);
        }

        Collection<Utilities.DeleteListenerTuple.ChangeListenerTuple> changedListenerTuples = new HashSet<>();
        // When nothing changed, an empty set is passed, so endTransaction notifies no change
        // listeners.
        if (changed) {
            changedListenerTuples = this.getChangedListenerTuples();
        }
        Database.getConcreteInstance().endTransaction(changedListenerTuples,
                new HashSet<Utilities.DeleteListenerTuple>());
    }

    /*
     * (non-Javadoc)
     *
     * @see java.lang.Object#toString()
     */
    @Override
    @Deprecated
    public String toString() {
        return this.module + " exercise " + this.number;
    }

}
