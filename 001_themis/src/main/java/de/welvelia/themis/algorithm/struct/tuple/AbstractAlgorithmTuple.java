/*
 * Holds the attributes every tuple type here shares: a short description, a long description and a
 * nature tag, all set once by the constructor. Subclasses add their own value state and pick the
 * nature, either as a fixed constant or from their caller.
 */
package de.welvelia.themis.algorithm.struct.tuple;

import de.welvelia.themis.algorithm.interfaces.struct.tuple.IAlgorithmTuple;

import java.io.Serializable;

public abstract class AbstractAlgorithmTuple implements IAlgorithmTuple,
		Serializable {
	private static final long serialVersionUID = 4931816669989843980L;

	private String description;
	private String longDescription;
	private AlgorithmTupleNature nature;

	protected AbstractAlgorithmTuple(final String description,
			final String longDescription, final AlgorithmTupleNature nature) {
		this.description = description;
		this.longDescription = longDescription;
		this.nature = nature;
	}

	public final String getDescription() {
		return description;
	}

	public final String getLongDescription() {
		return longDescription;
	}

	public final AlgorithmTupleNature getNature() {
		return nature;
	}
}
