/*
 * Edits, sizes and deletes the lecture of a module. Its blocks and its size are not stored on the
 * lecture. They are derived on each call from the module's mandatory and optional CSC preferences,
 * which are copied under their locks before iteration. The edit and delete methods write inside a
 * Database transaction and pass the collected listener tuples to endTransaction.
 */
package de.welvelia.themis.database.datamanagement;

import de.welvelia.themis.database.interfaces.IBlock;
import de.welvelia.themis.database.interfaces.ILecture;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import javax.persistence.Entity;

/**
 * JPA representation of the Lecture.
 */
@Entity
final class Lecture extends AbstractCourse implements ILecture {

    /**
     * The SerialVersionUID.
     */
    private static final long serialVersionUID = -2222029537008124857L;

    /*
     * (non-Javadoc)
     *
     * @see de.welvelia.themis.database.interfaces.ILecture#edit(int)
     */
    @Override
    public void edit(final int number) {
        boolean changed = false;

        // The checks run before beginTransaction, so invalid input throws without leaving a
        // transaction open.
        if (!Database.getSession().contains(this)) {
            throw new DatabaseException(new IllegalArgumentException(
                    "Object nicht mit Session verknüpft."));
        }
        if (number < 1) {
            throw new DatabaseException(new IllegalArgumentException(
                    "Number muss > 0 sein."));
        }
        // This checks the lecture's own raw block set, not an argument; edit takes no blocks.
        if (this.getRawBlocks() == null) {
            throw new DatabaseException(new IllegalArgumentException(
                    "Blocks darf nicht null sein."));
        }
        Database.getConcreteInstance().beginTransaction();

        if (this.number != number) {
            this.number = number;
            changed = true;
        }
        // Change listeners are collected only when the number differs, so re-setting the same
        // number notifies nobody.
        Collection<Utilities.DeleteListenerTuple.ChangeListenerTuple> changedListenerTuples = new HashSet<>();
        if (changed) {
            changedListenerTuples = this.getChangedListenerTuples();
        }
        Database.getConcreteInstance().endTransaction(changedListenerTuples,
                new HashSet<Utilities.DeleteListenerTuple>());
    }

    /*
     * (non-Javadoc)
     *
     * @see de.welvelia.themis.database.interfaces.ILecture#getBlocks()
     */
    @Override
    public Collection<? extends IBlock> getBlocks() {
        final Set<IBlock> set = new HashSet<>();

        // Each preference set is copied while its lock is held and then iterated outside it.
        // Blocks shared by several preferences collapse into one entry, because the result is a
        // set.
        Set<MandatoryCSCPreferences> rawMandatoryCSCPreferences = this.module.getRawMandatoryCSCPreferences();
        synchronized (rawMandatoryCSCPreferences) {
            rawMandatoryCSCPreferences = new HashSet<MandatoryCSCPreferences>(rawMandatoryCSCPreferences);
        }
        for (final MandatoryCSCPreferences m : rawMandatoryCSCPreferences) {
            set.addAll(m.getRawBlocks());
        }
        Set<OptionalCSCPreferences> rawOptionalCSCPreferences = this.module.getRawOptionalCSCPreferences();
        synchronized (rawOptionalCSCPreferences) {
            rawOptionalCSCPreferences = new HashSet<OptionalCSCPreferences>(rawOptionalCSCPreferences);
        }
        for (final OptionalCSCPreferences m : rawOptionalCSCPreferences) {
            set.addAll(m.getRawBlocks());
        }
        return set;
    }

    /*
     * (non-Javadoc)
     *
     * @see
     * de.welvelia.themis.database.interfaces.ILecture#getSize()
     */
    @Override
    public int getSize() {
        // The size is the sum of the capacities of every optional and every mandatory preference
        // of the module. For example, optional capacities 20 and 15 plus one mandatory capacity of
        // 30 give 65; with no preferences it is 0.
        int sum = 0;
        Set<OptionalCSCPreferences> rawOptionalCSCPreferences = this.module.getRawOptionalCSCPreferences();
        synchronized (rawOptionalCSCPreferences) {
            rawOptionalCSCPreferences = new HashSet<OptionalCSCPreferences>(rawOptionalCSCPreferences);
        }
        for (final OptionalCSCPreferences optionalCSCPreference : rawOptionalCSCPreferences) {
            sum += optionalCSCPreference.getCapacity();
        }
        Set<MandatoryCSCPreferences> rawMandatoryCSCPreferences = this.module.getRawMandatoryCSCPreferences();
        synchronized (rawMandatoryCSCPreferences) {
            rawMandatoryCSCPreferences = new HashSet<MandatoryCSCPreferences>(rawMandatoryCSCPreferences);
        }
        for (final MandatoryCSCPreferences mandatoryCSCPreference : rawMandatoryCSCPreferences) {
            sum += mandatoryCSCPreference.getCapacity();
        }
        return sum;
    }

    /*
     * (non-Javadoc)
     *
     * @see java.lang.Object#toString()
     */
    @Override
    @Deprecated
    public String toString() {
        return this.module + " lecture";
    }

    /**
     * Deletes all activities of the lecture, detaches it from its module and deletes itself.
     */
    @Override
    void delete() {
        // The activities are removed first, then the module's link to the lecture, then the
        // lecture itself, all inside one transaction.
        Database.getConcreteInstance().beginTransaction();

        final HashSet<Utilities.DeleteListenerTuple.ChangeListenerTuple> changeListenerTupels
                = new HashSet<Utilities.DeleteListenerTuple.ChangeListenerTuple>();

        Set<Activity> rawActivities = this.getRawActivities();
        synchronized (rawActivities) {
            rawActivities = new HashSet<Activity>(rawActivities);
        }
        for (final Activity activity : rawActivities) {
            activity.delete(true);
        }

        // The module's lecture reference is cleared before its change listeners are gathered, so
        // they see the module without a lecture.
        this.module.lecture = null;

        changeListenerTupels.addAll(this.module.getChangedListenerTuple());

        Database.getConcreteInstance().deleteFromSession(this);

        Database.getConcreteInstance().endTransaction(changeListenerTupels,
                this.getDeletelistenerTuples());
    }
}
