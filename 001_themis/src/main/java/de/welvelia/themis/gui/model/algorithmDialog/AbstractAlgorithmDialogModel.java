package de.welvelia.themis.gui.model.algorithmDialog;

import de.welvelia.themis.algorithm.interfaces.IComputation;
import de.welvelia.themis.algorithm.interfaces.struct.tuple.IContainerAlgorithmTuple;
import de.welvelia.themis.gui.main.Themis;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.WeakHashMap;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Base model for the algorithm dialogs: holds a non-empty copy of the algorithm list, one tuple
 * container per algorithm in the same order, and the change listeners.
 */
public abstract class AbstractAlgorithmDialogModel
{
	protected final List<IComputation> algorithms;
	protected final Set<ChangeListener> listeners;
	protected List<IContainerAlgorithmTuple> tuples;

	public AbstractAlgorithmDialogModel(final List<? extends IComputation> algoList)
	{
		if (algoList.isEmpty())
		{
			throw new IllegalArgumentException("Es müssen algorhytmen angegeben sein.");
		}

		// Listeners are held weakly, so a dialog that is no longer referenced drops out of the set
		// without removing itself.
		listeners = Collections.newSetFromMap(new WeakHashMap<ChangeListener, Boolean>());
		// Copied so later changes to the caller's list do not shift the indices used by
		// subclasses.
		algorithms = new ArrayList<IComputation>(algoList);
	}

	public void dialogeClosed()
	{
		// Closing any algorithm dialog re-runs the feasibility check, since algorithms or options
		// may have changed the data it depends on.
		Themis.getInstance().getFeasibilityEvaluationModel().checkFeasibility();
	}

	public List<IComputation> getAlgorithems()
	{
		return Collections.unmodifiableList(this.algorithms);
	}

	public List<IContainerAlgorithmTuple> getTuples()
	{
		// Throws if a subclass has not assigned tuples before this is called.
		return Collections.unmodifiableList(tuples);
	}

	protected void fireChangeListener()
	{
		final List<ChangeListener> list = new LinkedList<ChangeListener>(this.listeners);
		// The model itself is the event source.
		final ChangeEvent event = new ChangeEvent(this);

		// die listener liste wird repliziert, damit die schleife nicht mit
		// einer Exception abbricht, wenn ein neuer listener hinzugefügt wird
		// während die schleife läuft
		for (final ChangeListener changeListener : list)
		{
			changeListener.stateChanged(event);
		}
	}

	/**
	 * Same as above, but lets the caller supply the event and its source.
	 */
	protected void fireChangeListener(final ChangeEvent event)
	{
		final List<ChangeListener> list = new LinkedList<ChangeListener>(this.listeners);

		// die listener liste wird repliziert, damit die schleife nicht mit
		// einer Exception abbricht, wenn ein neuer listener hinzugefügt wird
		// während die schleife läuft
		for (final ChangeListener changeListener : list)
		{
			changeListener.stateChanged(event);
		}
	}
}
