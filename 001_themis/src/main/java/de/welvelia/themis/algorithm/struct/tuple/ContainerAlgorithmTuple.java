/*
 * A tuple of nature CONTAINER that groups other tuples in insertion order; callers add or clear
 * children and read them through a read-only view.
 */
package de.welvelia.themis.algorithm.struct.tuple;

import de.welvelia.themis.algorithm.interfaces.struct.tuple.IAlgorithmTuple;
import de.welvelia.themis.algorithm.interfaces.struct.tuple.IContainerAlgorithmTuple;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * {@link IAlgorithmTuple} for containers.
 * 
 */
public class ContainerAlgorithmTuple extends AbstractAlgorithmTuple implements
		IContainerAlgorithmTuple {

	private static final long serialVersionUID = 4042456768398183978L;

	/**
	 * This is an ArrayList, so duplicates and null entries are kept as added.
	 */
	private List<IAlgorithmTuple> tuples;

	public ContainerAlgorithmTuple(final String description,
			final String longDescription) {
		super(description, longDescription, AlgorithmTupleNature.CONTAINER);
		this.tuples = new ArrayList<IAlgorithmTuple>();
	}

	public final void addTuple(final IAlgorithmTuple tuple) {
		tuples.add(tuple);
	}

	public final void clearTuples() {
		tuples.clear();
	}

	/**
	 * The view is live: tuples added or cleared later show up in a list obtained earlier, and
	 * writing through the view throws UnsupportedOperationException.
	 */
	public final List<IAlgorithmTuple> getTuples() {
		return Collections.unmodifiableList(tuples);
	}
}
