/*
 * Runs a list of algorithms one after another in the background and tracks their progress for a
 * status dialog. The constructor collects each algorithm's status tuples, registers itself as
 * status listener on each algorithm, and starts only the first one. statusHasChanged moves every
 * callback onto the Swing event thread. There the first callback of an algorithm marks it started.
 * When its FINISH tuple reports an exit code that is no longer running, the algorithm is marked
 * finished and the next one is started, unless an algorithm ended without a result.
 * algorithmStarted, algorithmFinished, algorithmParameter and tuples run parallel to algorithms.
 * Change listeners are held weakly by the base class, so callers must keep their own reference.
 */
package de.welvelia.themis.gui.model.algorithmDialog;

import de.welvelia.themis.algorithm.interfaces.IAlgorithm;
import de.welvelia.themis.algorithm.interfaces.consistency.IBlockAllocationAlgorithm;
import de.welvelia.themis.algorithm.interfaces.consistency.IBlockPartitionAlgorithm;
import de.welvelia.themis.algorithm.interfaces.feasibility.ITimetableExtensionAlgorithm;
import de.welvelia.themis.algorithm.interfaces.listener.IAlgorithmStatusListener;
import de.welvelia.themis.algorithm.interfaces.optimisation.ITimetableOptimisationAlgorithm;
import de.welvelia.themis.algorithm.interfaces.struct.tuple.IAlgorithmTuple;
import de.welvelia.themis.algorithm.interfaces.struct.tuple.IContainerAlgorithmTuple;
import de.welvelia.themis.algorithm.interfaces.struct.tuple.IFinishAlgorithmTuple;
import de.welvelia.themis.database.interfaces.ICSC;
import de.welvelia.themis.database.interfaces.IMandatoryCSCPreferences;
import de.welvelia.themis.database.interfaces.IModule;
import de.welvelia.themis.database.interfaces.IOptionalCSCPreferences;
import de.welvelia.themis.database.interfaces.ITimetable;
import de.welvelia.themis.gui.main.Themis;

import java.awt.EventQueue;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * das Model wird im hintergrund algorithmen anstoßen und wird auf Ereignisse
 * von den Algorithmen hören.
 */
public class AlgorithmStatusDialogModel extends AbstractAlgorithmDialogModel implements
		IAlgorithmStatusListener
{
	/**
	 * True once that algorithm's FINISH tuple reported an exit code that is no longer running.
	 */
	final List<Boolean> algorithmFinished;

	final List<Boolean> algorithmStarted;

	/**
	 * Optional start argument for each algorithm, where null means the default taken from the
	 * current project or timetable. An optimisation algorithm expects an ITimetable here, block
	 * allocation a collection of IModule, and block partition a collection of CSC preferences. The
	 * timetable extension branch does not read it.
	 */
	private final List<Object> algorithmParameter;

	/**
	 * Set when a finished algorithm has no result. It stops the chain, and later first callbacks
	 * are no longer recorded as starts.
	 */
	boolean abooted;

	public AlgorithmStatusDialogModel(final List<? extends IAlgorithm> algoList,
			final List<Object> algorithemParameter)
	{
		super(algoList);
		// A null parameter list is allowed; otherwise it must have exactly one entry per
		// algorithm.
		if (algorithemParameter != null && algorithemParameter.size() != algoList.size())
		{
			throw new IllegalArgumentException(
					"Die Anzahl der Parameter muss mit dem der Algo überein stimmen");
		}

		tuples = new ArrayList<IContainerAlgorithmTuple>();
		for (int i = 0; i < algoList.size(); i++)
		{
			tuples.add(algoList.get(i).getStatusTuples());
			// Every algorithm gets the listener before any algorithm is started.
			algoList.get(i).addAlgorithmStatusListener(this);
		}

		algorithmFinished = new ArrayList<Boolean>();
		for (int i = 0; i < algoList.size(); i++)
		{
			algorithmFinished.add(false);
		}

		if (algorithemParameter == null)
		{
			algorithmParameter = new ArrayList<Object>();
			for (int i = 0; i < algoList.size(); i++)
			{
				algorithmParameter.add(null);
			}
		}
		else
		{
			this.algorithmParameter = new ArrayList<Object>(algorithemParameter);
		}

		algorithmStarted = new ArrayList<Boolean>();
		for (int i = 0; i < algoList.size(); i++)
		{
			algorithmStarted.add(false);
		}

		// Only the first algorithm starts here, and the rest are chained from statusHasChanged. An
		// exception from startAlgorithm leaves the constructor.
		startAlgorithm(0);
	}

	public void addChangeListener(final ChangeListener l)
	{
		listeners.add(l);
	}

	public List<Boolean> getAlgorithemFinished()
	{
		return Collections.unmodifiableList(algorithmFinished);
	}

	public List<Boolean> getAlgorithmStarted()
	{
		return Collections.unmodifiableList(algorithmStarted);
	}

	public boolean isAbooted()
	{
		return abooted;
	}

	public void removeChangeListener(final ChangeListener l)
	{
		listeners.remove(l);
	}

	@Override
	public void statusHasChanged(final IAlgorithm algo)
	{
		// Callbacks can come from algorithm threads, so reading and changing the lists and
		// notifying listeners all happen on the event thread, in the order the callbacks were
		// posted.
		EventQueue.invokeLater(new Runnable()
		{
			@Override
			public void run()
			{
				// search algorithem
				final int i = algorithms.indexOf(algo);
				if (i == -1)
				{
					throw new RuntimeException(
							"Der Algo der den listener feuert, ist nicht in der liste der algos laufen");
				}

				// The first callback of an algorithm only records the start and returns without
				// checking the FINISH tuple. A finish that arrives in that first callback is
				// therefore seen only on a later callback. After an abort, this branch is skipped
				// and the finish check runs instead.
				if (!algorithmStarted.get(i) && !abooted)
				{
					algorithmStarted.set(i, true);
					// Listeners first get an event whose source is the Integer index, then one
					// whose source is this model, so they can tell the two apart by the source.
					fireAlgorithemStartedListener(i);
					fireChangeListener();
					return;
				}

				// search finish tuple
				if (!algorithmFinished.get(i))
				{
					final List<IAlgorithmTuple> tList = tuples.get(i).getTuples();
					for (final IAlgorithmTuple iAlgorithmTuple : tList)
					{
						if (iAlgorithmTuple.getNature().equals(IAlgorithmTuple.AlgorithmTupleNature.FINISH))
						{
							IAlgorithm.AlgorithmExitCode finsh = ((IFinishAlgorithmTuple) iAlgorithmTuple)
									.getExitCode();
							if (!finsh.isRunning())
							{
								algorithmFinished.set(i, true);

								finsh = ((IFinishAlgorithmTuple) iAlgorithmTuple).getExitCode();
								final IAlgorithm algorithm = (IAlgorithm) algorithms.get(i);
								// When an optimisation algorithm ends with a result, the current
								// project's timetable with the highest getNumber becomes the
								// current timetable. Collections.max throws if the project has no
								// timetables.
								if (finsh.hasResult())
								{
									if (algorithm instanceof ITimetableOptimisationAlgorithm)
									{
										final Comparator<ITimetable> comparator = new Comparator<ITimetable>()
										{
											@Override
											public int compare(final ITimetable o1, final ITimetable o2)
											{
												return Integer.valueOf(o1.getNumber()).compareTo(
														Integer.valueOf(o2.getNumber()));
											}
										};
										final Collection<? extends ITimetable> timetables = Themis
												.getInstance().getApplicationModel()
												.getCurrentProject().getTimetables();
										final ITimetable table = Collections.max(timetables,
												comparator);
										Themis.getInstance().getApplicationModel()
												.setCurrentTimetable(table);
									}
								}
								else
								{
									// Ended without a result, so none of the later algorithms are
									// started and their started flags stay false.
									abooted = true;
								}

								// Example: with 3 algorithms, index 1 finishing with a result
								// gives 2 < 3, so index 2 starts. When index 2 finishes, 3 < 3 is
								// false and the chain ends.
								final boolean b1 = i + 1 < algorithms.size();
								final boolean b2 = !abooted;
								if (b1 && b2)
								{
									startAlgorithm(i + 1);
								}
							}
						}
					}
				}

				// Runs for every callback that did not take the start branch, even when nothing
				// changed.
				fireChangeListener();

			}
		});
	}

	/**
	 * Chooses how to start by interface, checked in this order. An algorithm matching none of the
	 * four types is not started. A failed precondition throws RuntimeException, and for chained
	 * starts that happens inside the event-thread task.
	 */
	private void startAlgorithm(final int i)
	{
		final IAlgorithm algorithm = (IAlgorithm) algorithms.get(i);

		if (algorithm instanceof ITimetableExtensionAlgorithm)
		{
			if (!algorithm.isPreconditionFulfilled(Themis.getInstance().getApplicationModel()
					.getCurrentProject(), Themis.getInstance().getApplicationModel()
					.getCurrentTimetable()))
			{
				throw new RuntimeException("Vorbedingungen nicht erfüllt, dies darf nicht Passieren");
			}
			((ITimetableExtensionAlgorithm) algorithm).start(Themis.getInstance()
					.getApplicationModel().getCurrentProject(), Themis.getInstance()
					.getApplicationModel().getCurrentTimetable());
		}
		else if (algorithm instanceof ITimetableOptimisationAlgorithm)
		{
			ITimetable table;
			// Uses the supplied timetable, or the current one when none was given, and checks the
			// precondition against that chosen table.
			if (algorithmParameter.get(i) == null)
			{
				table = Themis.getInstance().getApplicationModel().getCurrentTimetable();
			}
			else
			{
				table = (ITimetable) algorithmParameter.get(i);
			}

			if (!algorithm.isPreconditionFulfilled(Themis.getInstance().getApplicationModel()
					.getCurrentProject(), table))
			{
				throw new RuntimeException("Vorbedingungen nicht erfüllt, dies darf nicht Passieren");
			}
			((ITimetableOptimisationAlgorithm) algorithm).start(Themis.getInstance()
					.getApplicationModel().getCurrentProject(), table);
		}
		else if (algorithm instanceof IBlockAllocationAlgorithm)
		{
			Set<IModule> modules;
			// Each element of the supplied collection is cast to IModule. Without a parameter,
			// every module of the current project is used. The precondition is checked against the
			// current timetable either way.
			if (algorithmParameter.get(i) != null)
			{
				modules = new HashSet<IModule>();
				for (final Object iModule : (Collection<?>) algorithmParameter.get(i))
				{
					modules.add((IModule) iModule);
				}
			}
			else
			{
				modules = new HashSet<IModule>(Themis.getInstance().getApplicationModel()
						.getCurrentProject().getModules());
			}
			if (!algorithm.isPreconditionFulfilled(Themis.getInstance().getApplicationModel()
					.getCurrentProject(), Themis.getInstance().getApplicationModel()
					.getCurrentTimetable()))
			{
				throw new RuntimeException("Vorbedingungen nicht erfüllt, dies darf nicht Passieren");
			}
			((IBlockAllocationAlgorithm) algorithm).start(Themis.getInstance()
					.getApplicationModel().getCurrentProject(), modules);
		}
		else if (algorithm instanceof IBlockPartitionAlgorithm)
		{
			Set<IMandatoryCSCPreferences> mandatory;
			Set<IOptionalCSCPreferences> optional;

			// Without a parameter, the mandatory and optional preferences of every CSC in the
			// project are gathered. Otherwise a mixed collection is split by type, and any other
			// element type throws IllegalArgumentException.
			if (algorithmParameter.get(i) == null)
			{
				mandatory = new HashSet<IMandatoryCSCPreferences>();
				optional = new HashSet<IOptionalCSCPreferences>();
				for (final ICSC c : Themis.getInstance().getApplicationModel().getCurrentProject()
						.getCSC())
				{
					mandatory.add(c.getMandatoryCSCPreferences());
					optional.addAll(c.getOptionalCSCPreferences());
				}
			}
			else
			{
				mandatory = new HashSet<IMandatoryCSCPreferences>();
				optional = new HashSet<IOptionalCSCPreferences>();
				Collection<?> liste;
				liste = (Collection<?>) algorithmParameter.get(i);

				for (final Object object : liste)
				{
					if (object instanceof IMandatoryCSCPreferences)
					{
						mandatory.add((IMandatoryCSCPreferences) object);
					}
					else if (object instanceof IOptionalCSCPreferences)
					{
						optional.add((IOptionalCSCPreferences) object);
					}
					else
					{
						throw new IllegalArgumentException("onlyCSCPrefferences: "
								+ object.getClass().getCanonicalName());
					}
				}
			}
			if (!algorithm.isPreconditionFulfilled(Themis.getInstance().getApplicationModel()
					.getCurrentProject(), Themis.getInstance().getApplicationModel()
					.getCurrentTimetable()))
			{
				throw new RuntimeException("Vorbedingungen nicht erfüllt, dies darf nicht Passieren");
			}
			((IBlockPartitionAlgorithm) algorithm).start(Themis.getInstance().getApplicationModel()
					.getCurrentProject(), mandatory, optional);
		}
	}

	/**
	 * The event source is the autoboxed index of the started algorithm, not this model.
	 */
	protected void fireAlgorithemStartedListener(final int i)
	{
		final List<ChangeListener> list = new LinkedList<ChangeListener>(listeners);
		final ChangeEvent event = new ChangeEvent(i);

		// die listener liste wird repliziert, damit die schleife nicht mit
		// einer Exception abbricht, wenn ein neuer listener hinzugefügt wird
		// während die schleife läuft
		for (final ChangeListener changeListener : list)
		{
			changeListener.stateChanged(event);
		}
	}
}
