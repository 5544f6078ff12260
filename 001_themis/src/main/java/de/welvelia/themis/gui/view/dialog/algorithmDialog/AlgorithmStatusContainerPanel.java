/*
 * Turns a container tuple into a titled vertical stack of row panels, one for each child tuple,
 * choosing the panel class by the child's nature; nested container tuples become nested instances
 * of this class. Each row panel is registered in a weak listener set, and stateChanged forwards
 * each event to all of them, so one event from the dialog refreshes every level. resetView
 * rebuilds the whole stack from the same tuple. The cancel and finish children, at most one of
 * each, are kept for the getters.
 */
package de.welvelia.themis.gui.view.dialog.algorithmDialog;

import de.welvelia.themis.algorithm.interfaces.struct.tuple.IAlgorithmTuple;
import de.welvelia.themis.algorithm.interfaces.struct.tuple.IAlgorithmTuple.AlgorithmTupleNature;
import de.welvelia.themis.algorithm.interfaces.struct.tuple.IBigIntervalAlgorithmTuple;
import de.welvelia.themis.algorithm.interfaces.struct.tuple.IBooleanAlgorithmTuple;
import de.welvelia.themis.algorithm.interfaces.struct.tuple.ICancelAlgorithmTuple;
import de.welvelia.themis.algorithm.interfaces.struct.tuple.IContainerAlgorithmTuple;
import de.welvelia.themis.algorithm.interfaces.struct.tuple.IDoubleAlgorithmTuple;
import de.welvelia.themis.algorithm.interfaces.struct.tuple.IFinishAlgorithmTuple;
import de.welvelia.themis.algorithm.interfaces.struct.tuple.IIntAlgorithmTuple;
import de.welvelia.themis.algorithm.interfaces.struct.tuple.IIntIntervalAlgorithmTuple;
import de.welvelia.themis.algorithm.interfaces.struct.tuple.IStringAlgorithmTuple;
import de.welvelia.themis.algorithm.interfaces.struct.tuple.IWriteableBooleanAlgorithmTuple;
import de.welvelia.themis.algorithm.interfaces.struct.tuple.IWriteableDoubleAlgorithmTuple;
import de.welvelia.themis.algorithm.interfaces.struct.tuple.IWriteableIntAlgorithmTuple;
import de.welvelia.themis.algorithm.interfaces.struct.tuple.IWriteableListAlgorithmTuple;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.WeakHashMap;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class AlgorithmStatusContainerPanel extends AbstractAlgorithmStatusPanel
        implements ChangeListener {

    private static final long serialVersionUID = 3708499329091862699L;
    /**
     * The container's cancel tuple, or null if it has none; it is set while createElements runs.
     */
    private ICancelAlgorithmTuple cancel;
    private IFinishAlgorithmTuple finish;
    /**
     * Replaced by a new set on each rebuild, so rows from an earlier build stop receiving events.
     */
    private Set<ChangeListener> listener;
    private final IContainerAlgorithmTuple tuple;

    public AlgorithmStatusContainerPanel(final IContainerAlgorithmTuple tuple) {
        super();
        this.tuple = tuple;
        this.createElements(tuple);
    }

    // <editor-fold defaultstate="collapsed" desc="Accessors">
    public ICancelAlgorithmTuple getCancel() {
        return this.cancel;
    }

    public IFinishAlgorithmTuple getFinish() {
        return this.finish;
    }

    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="Methods">
    public void resetView() {
        // Throws away all rows and builds them again; the caller must validate afterwards, as
        // AlgorithmOptionDialog does. Because the dialog registers this panel rather than its
        // rows, change events still arrive after a rebuild.
        this.createElements(this.tuple);
    }

    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="Overrided Methods">
    @Override
    public void stateChanged(ChangeEvent e) {
        // Iterates a copy, so the loop does not see listeners added or removed during a call.
        for (ChangeListener i : new HashSet<ChangeListener>(this.listener)) {
        	i.stateChanged(e);
        }
    }

    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="Helper Methods">
    /**
     * Erzeugt alle Elemente dieser Oberfläche.
     * 
     * @param containerTuple
     *            Das entsprechende AlgorithmTuple
     */
    private void createElements(final IContainerAlgorithmTuple containerTuple) {

        // Clears the rows, and the two nulls below reset the cancel and finish duplicate checks so
        // a rebuild does not trip over the previous build.
        this.removeAll();
        this.cancel = null;
        this.finish = null;
        // Drops the fixed 300 by 32 preferred size and the 50 maximum height set by the base
        // class, so the container can grow to fit all its rows.
        this.setPreferredSize(null);
        this.setMaximumSize(null);
        this.setMinimumSize(null);
        // 5 pixels of empty space around a titled border that shows the container's description.
        this.setBorder(BorderFactory.createCompoundBorder(
                BorderFactory.createEmptyBorder(5, 5, 5, 5),
                BorderFactory.createTitledBorder(containerTuple.getDescription()))); //$NON-NLS-1$
        // Replaces the base class's one-row grid and stacks the rows from top to bottom.
        this.setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
        this.listener = Collections.newSetFromMap(new WeakHashMap<ChangeListener,Boolean>());
        // A child whose nature matches none of the branches gets no row and no listener entry.
        for (final IAlgorithmTuple t : containerTuple.getTuples()) {

            // Each branch casts the child to the interface for its nature, so a tuple whose nature
            // does not match its type fails with ClassCastException.
            if (t.getNature().equals(AlgorithmTupleNature.BOOLEAN)) {
                AlgorithmStatusBolean a = new AlgorithmStatusBolean(
                        (IBooleanAlgorithmTuple) t);
                this.listener.add(a);
                this.add(a);
            } else if (t.getNature().equals(AlgorithmTupleNature.DOUBLE)) {
                AlgorithmStatusDouble a = new AlgorithmStatusDouble((IDoubleAlgorithmTuple) t);
                this.listener.add(a);
                this.add(a);
            } else if (t.getNature().equals(AlgorithmTupleNature.INT)) {
                AlgorithmStatusInt a = new AlgorithmStatusInt((IIntAlgorithmTuple) t);
                this.listener.add(a);
                this.add(a);
            } else if (t.getNature().equals(AlgorithmTupleNature.INT_INTERVAL)) {
                AlgorithmStatusIntIntervall a = new AlgorithmStatusIntIntervall(
                        (IIntIntervalAlgorithmTuple) t);
                this.listener.add(a);
                this.add(a);
            } else if (t.getNature().equals(AlgorithmTupleNature.STRING)) {
                AlgorithmStatusString a = new AlgorithmStatusString(
                        (IStringAlgorithmTuple) t);
                this.listener.add(a);
                this.add(a);
            } else if (t.getNature().equals(AlgorithmTupleNature.BIG_INTERVAL)) {
                AlgorithmStatusStringIntervall a = new AlgorithmStatusStringIntervall(
                        (IBigIntervalAlgorithmTuple) t);
                this.listener.add(a);
                this.add(a);
            } else if (t.getNature().equals(AlgorithmTupleNature.CANCEL)) {
                // The row panel is built before the duplicate check. A second cancel tuple throws:
                // children [CANCEL, INT, CANCEL] give a row for the first, a row for the INT, then
                // the exception. Thrown from the constructor, this fails construction; thrown from
                // resetView, it leaves the panel partly filled.
                AlgorithmStatusCancel a = new AlgorithmStatusCancel(
                        (ICancelAlgorithmTuple) t);
                if (this.cancel != null) {
                    throw new IllegalArgumentException(
                            "In jedem Container darf es nur einen ICancelTuple geben."); //$NON-NLS-1$
                }
                this.cancel = (ICancelAlgorithmTuple) t;
                this.listener.add(a);
                this.add(a);
            } else if (t.getNature().equals(AlgorithmTupleNature.CONTAINER)) {
                // Recursion: the nested panel builds its own rows and, since it is registered
                // here, receives the events this panel forwards.
                AlgorithmStatusContainerPanel a = new AlgorithmStatusContainerPanel(
                        (IContainerAlgorithmTuple) t);
                this.listener.add(a);
                this.add(a);
            } else if (t.getNature().equals(AlgorithmTupleNature.FINISH)) {
                AlgorithmStatusFinish a = new AlgorithmStatusFinish(
                        (IFinishAlgorithmTuple) t);
                // Same rule as for cancel: a second finish tuple throws IllegalArgumentException.
                if (this.finish != null) {
                    throw new IllegalArgumentException(
                            "In jedem Container darf es nur einen IFinishTuple geben."); //$NON-NLS-1$
                }
                this.finish = (IFinishAlgorithmTuple) t;
                this.listener.add(a);
                this.add(a);
            } else if (t.getNature().equals(
                    AlgorithmTupleNature.WRITEABLE_BOOLEAN)) {
                AlgorithmWritableBoolean a = new AlgorithmWritableBoolean(
                        (IWriteableBooleanAlgorithmTuple) t);
                this.listener.add(a);
                this.add(a);
            } else if (t.getNature().equals(
                    AlgorithmTupleNature.WRITEABLE_DOUBLE)) {
                AlgorithmWritableDouble a = new AlgorithmWritableDouble(
                        (IWriteableDoubleAlgorithmTuple) t);
                this.listener.add(a);
                this.add(a);
            } else if (t.getNature().equals(AlgorithmTupleNature.WRITEABLE_INT)) {
                AlgorithmWritableInt a = new AlgorithmWritableInt(
                        (IWriteableIntAlgorithmTuple) t);
                this.listener.add(a);
                this.add(a);
            } else if (t.getNature().equals(AlgorithmTupleNature.WRITEABLE_LIST)) {
                AlgorithmWritableList a = new AlgorithmWritableList(
                        (IWriteableListAlgorithmTuple) t);
                this.listener.add(a);
                this.add(a);
            }
        }

    }

    // </editor-fold>

}
