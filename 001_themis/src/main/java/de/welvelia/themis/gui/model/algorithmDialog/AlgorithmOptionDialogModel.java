/*
 * Builds the model for the algorithm option dialog and reconciles each configurable algorithm's
 * live configuration tuples with the settings stored through PropertiesPersister. Stored
 * AlgorithmConfigTuple entries are indexed by algorithm UID. For a UID already stored,
 * algoTupleSetzen copies the stored values into the algorithm's tuples and the entry is repointed
 * at the live tuples. An unknown UID gets a new entry, and one save runs at the end.
 * loadAlgoOptions repeats this reconciliation without building a model, and closing the dialog
 * saves the options after the feasibility check.
 */
package de.welvelia.themis.gui.model.algorithmDialog;

import de.welvelia.themis.algorithm.exception.IllegalValueException;
import de.welvelia.themis.algorithm.interfaces.IAlgorithmComponent;
import de.welvelia.themis.algorithm.interfaces.IComputation;
import de.welvelia.themis.algorithm.interfaces.IConfigurable;
import de.welvelia.themis.algorithm.interfaces.struct.tuple.IAlgorithmTuple;
import de.welvelia.themis.algorithm.interfaces.struct.tuple.IContainerAlgorithmTuple;
import de.welvelia.themis.algorithm.interfaces.struct.tuple.IWriteableBooleanAlgorithmTuple;
import de.welvelia.themis.algorithm.interfaces.struct.tuple.IWriteableDoubleAlgorithmTuple;
import de.welvelia.themis.algorithm.interfaces.struct.tuple.IWriteableIntAlgorithmTuple;
import de.welvelia.themis.algorithm.interfaces.struct.tuple.IWriteableListAlgorithmTuple;
import de.welvelia.themis.gui.Messages;
import de.welvelia.themis.gui.main.Themis;
import de.welvelia.themis.gui.util.PropertiesPersister;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JOptionPane;

public class AlgorithmOptionDialogModel extends AbstractAlgorithmDialogModel
{
	/**
	 * Algorithms whose reconciliation threw nothing, in algorithm order. They share indices with
	 * tuples, and resetAlgo relies on that. When an algorithm fails, it is left out of both lists,
	 * so these indices can fall behind those of algorithms.
	 */
	private final ArrayList<IConfigurable> configurable;
	/**
	 * Stored entries keyed by getUID. When two stored entries share a UID, the one read later
	 * replaces the earlier.
	 */
	private final Map<Long, AlgorithmConfigTuple> map;

	public AlgorithmOptionDialogModel()
	{
		// searchAlgorithems is static because it runs before any field of this object exists. The
		// superclass throws IllegalArgumentException when it finds no configurable algorithm.
		super(searchAlgorithems());
		boolean shuldSave = false;
		map = new HashMap<Long, AlgorithmConfigTuple>();

		for (final Serializable ser : PropertiesPersister.options())
		{
			if (ser instanceof AlgorithmConfigTuple)
			{
				final AlgorithmConfigTuple tuple = (AlgorithmConfigTuple) ser;
				map.put(tuple.uid, tuple);
			}
		}

		tuples = new ArrayList<IContainerAlgorithmTuple>();
		configurable = new ArrayList<IConfigurable>();
		for (int i = 0; i < algorithms.size(); i++)
		{
			try
			{
				final IConfigurable algorithm = (IConfigurable) algorithms.get(i);
				if (map.containsKey(((IComputation) algorithm).getUID()))
				{
					final IContainerAlgorithmTuple iContainerAlgorithmTuple = this.map
							.get(((IComputation) algorithm).getUID()).configTuple;
					algoTupleSetzen(algorithm.getConfigurationTuples(), iContainerAlgorithmTuple);
					// After the copy, the entry holds the algorithm's current container rather
					// than the loaded one.
					this.map.get(((IComputation) algorithm).getUID()).configTuple = algorithm
							.getConfigurationTuples();
				}
				else
				{
					this.map.put(((IComputation) algorithm).getUID(), new AlgorithmConfigTuple(
							algorithm.getConfigurationTuples(), ((IComputation) algorithm).getUID()));
					PropertiesPersister.add(new AlgorithmConfigTuple(algorithm
							.getConfigurationTuples(), ((IComputation) algorithm).getUID()));
					// Saving happens only when an entry was added, so if every UID was already
					// stored, the constructor writes nothing.
					shuldSave = true;
				}
				this.configurable.add(algorithm);
				this.tuples.add(algorithm.getConfigurationTuples());
			}

			// stored settings are corrupted
			catch (final Exception e)
			{
				// Any exception while reconciling one algorithm shows the corrupted-data message
				// and moves on to the next algorithm. That algorithm then keeps whatever values it
				// already had.
				JOptionPane.showMessageDialog(null, Messages
						.getString("AlgorithmOptionDialogModel.CoruptedData"));
				e.printStackTrace();
			}
		}
		if (shuldSave)
		{
			PropertiesPersister.save();
		}
	}

	/**
	 * Same reconciliation as the constructor, but it keeps no model state. Only the algorithms'
	 * tuples and the persister's entries change.
	 */
	public static void loadAlgoOptions()
	{
		boolean shuldSave = false;
		final List<IComputation> algorithms = new ArrayList<IComputation>(searchAlgorithems());
		final HashMap<Long, AlgorithmConfigTuple> map = new HashMap<Long, AlgorithmConfigTuple>();

		for (final Serializable ser : PropertiesPersister.options())
		{
			if (ser instanceof AlgorithmConfigTuple)
			{
				final AlgorithmConfigTuple tuple = (AlgorithmConfigTuple) ser;
				map.put(tuple.uid, tuple);
			}
		}

		for (int i = 0; i < algorithms.size(); i++)
		{
			try
			{
				final IConfigurable algorithm = (IConfigurable) algorithms.get(i);
				if (map.containsKey(((IComputation) algorithm).getUID()))
				{
					final IContainerAlgorithmTuple iContainerAlgorithmTuple = map
							.get(((IComputation) algorithm).getUID()).configTuple;
					algoTupleSetzen(algorithm.getConfigurationTuples(), iContainerAlgorithmTuple);
					map.get(((IComputation) algorithm).getUID()).configTuple = algorithm
							.getConfigurationTuples();
				}
				else
				{
					map.put(((IComputation) algorithm).getUID(), new AlgorithmConfigTuple(
							algorithm.getConfigurationTuples(), ((IComputation) algorithm).getUID()));
					PropertiesPersister.add(new AlgorithmConfigTuple(algorithm
							.getConfigurationTuples(), ((IComputation) algorithm).getUID()));
					shuldSave = true;
				}
			}

			// stored settings are corrupted
			catch (final Exception e)
			{
				JOptionPane.showMessageDialog(null, Messages
						.getString("AlgorithmOptionDialogModel.CoruptedData"));
				e.printStackTrace();
			}
		}
		if (shuldSave)
		{
			PropertiesPersister.save();
		}
	}

	/**
	 * Copies values position by position from the loaded container into the live one, choosing the
	 * branch by the loaded tuple's nature. Only writeable natures are copied, containers recurse,
	 * and every other nature is skipped. If the live tuple at that position has another type, the
	 * cast throws ClassCastException, which is not caught here and reaches the caller's
	 * corrupted-data handler. Example: loaded has 3 tuples and live has 2, so indices 0 and 1 are
	 * copied and index 2 throws IndexOutOfBoundsException, which is printed.
	 */
	private static void algoTupleSetzen(final IContainerAlgorithmTuple configurationTuples,
			final IContainerAlgorithmTuple loadedTuple)
	{
		for (int i = 0; i < loadedTuple.getTuples().size(); i++)
		{
			try
			{
				final IAlgorithmTuple t1 = configurationTuples.getTuples().get(i);
				final IAlgorithmTuple t2 = loadedTuple.getTuples().get(i);
				if (t2.getNature().equals(IAlgorithmTuple.AlgorithmTupleNature.BOOLEAN))
				{

				}
				else if (t2.getNature().equals(IAlgorithmTuple.AlgorithmTupleNature.DOUBLE))
				{

				}
				else if (t2.getNature().equals(IAlgorithmTuple.AlgorithmTupleNature.INT))
				{

				}
				else if (t2.getNature().equals(IAlgorithmTuple.AlgorithmTupleNature.INT_INTERVAL))
				{

				}
				else if (t2.getNature().equals(IAlgorithmTuple.AlgorithmTupleNature.STRING))
				{

				}
				else if (t2.getNature().equals(IAlgorithmTuple.AlgorithmTupleNature.BIG_INTERVAL))
				{

				}
				else if (t2.getNature().equals(IAlgorithmTuple.AlgorithmTupleNature.CANCEL))
				{

				}
				else if (t2.getNature().equals(IAlgorithmTuple.AlgorithmTupleNature.CONTAINER))
				{
					algoTupleSetzen((IContainerAlgorithmTuple) t1, (IContainerAlgorithmTuple) t2);
				}
				else if (t2.getNature().equals(IAlgorithmTuple.AlgorithmTupleNature.FINISH))
				{

				}
				else if (t2.getNature().equals(IAlgorithmTuple.AlgorithmTupleNature.WRITEABLE_BOOLEAN))
				{
					((IWriteableBooleanAlgorithmTuple) t1)
							.setValue(((IWriteableBooleanAlgorithmTuple) t2).getValue());
				}
				else if (t2.getNature().equals(IAlgorithmTuple.AlgorithmTupleNature.WRITEABLE_DOUBLE))
				{
					((IWriteableDoubleAlgorithmTuple) t1)
							.setValue(((IWriteableDoubleAlgorithmTuple) t2).getValue());
				}
				else if (t2.getNature().equals(IAlgorithmTuple.AlgorithmTupleNature.WRITEABLE_INT))
				{
					((IWriteableIntAlgorithmTuple) t1)
							.setValue(((IWriteableIntAlgorithmTuple) t2).getValue());
				}
				else if (t2.getNature().equals(IAlgorithmTuple.AlgorithmTupleNature.WRITEABLE_LIST))
				{
					((IWriteableListAlgorithmTuple) t1)
							.setSelectedIndex(((IWriteableListAlgorithmTuple) t2).getSelectedIndex());
				}
			}
			catch (final IllegalValueException e)
			{
				// The setter rejected the stored value, so the live tuple keeps its own value and
				// the loop goes on with the next position.
				e.printStackTrace();
			}
			catch (final IndexOutOfBoundsException e)
			{
				e.printStackTrace();
			}
		}

	}

	/**
	 * Casts every configurable to IComputation and returns a new list on each call.
	 */
	private static List<? extends IComputation> searchAlgorithems()
	{
		final IAlgorithmComponent algoComp = Themis.getInstance().getAlgoritmComponent();
		List<IComputation> tmp = new ArrayList<IComputation>();
		tmp = new ArrayList<IComputation>();

		for (final IConfigurable c : algoComp.getConfigurableAlgorithmsAndFunctions())
		{
			tmp.add((IComputation) c);
		}

		return tmp;
	}

	/**
	 * Runs the inherited feasibility check first, then writes the options so that edits made in
	 * the dialog are stored.
	 */
	@Override
	public void dialogeClosed()
	{
		super.dialogeClosed();

		PropertiesPersister.save();
	}

	/**
	 * i indexes configurable, which is also the index into tuples, not into algorithms.
	 */
	public void resetAlgo(final int i)
	{
		configurable.get(i).resetToDefaultValues();
	}

	/**
	 * Serializable record that pairs an algorithm UID with its container tuple. configTuple is not
	 * final so that it can be repointed at the live tuples.
	 */
	private static class AlgorithmConfigTuple implements Serializable
	{
		private static final long serialVersionUID = 6527174013127935621L;
		private IContainerAlgorithmTuple configTuple;
		private final long uid;

		AlgorithmConfigTuple(final IContainerAlgorithmTuple configTuple, final long uid)
		{
			this.configTuple = configTuple;
			this.uid = uid;
		}

		@Override
		public String toString()
		{
			return configTuple.toString();
		}
	}
}
