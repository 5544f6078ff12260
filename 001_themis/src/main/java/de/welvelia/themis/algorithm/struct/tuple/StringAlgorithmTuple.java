/*
 * A tuple of nature STRING that holds one text value in an AtomicReference, so a value set on one
 * thread is seen by the next read on any other; null is stored like any other value.
 */
package de.welvelia.themis.algorithm.struct.tuple;

import de.welvelia.themis.algorithm.interfaces.struct.tuple.IStringAlgorithmTuple;

import java.util.concurrent.atomic.AtomicReference;

/**
 * {@link IStringAlgorithmTuple} impl.
 * 
 */
public class StringAlgorithmTuple extends AbstractAlgorithmTuple implements
		IStringAlgorithmTuple {

	private final static long serialVersionUID = -4541183043057547546L;

	private AtomicReference<String> value;

	public StringAlgorithmTuple(final String description,
			final String longDescription, final String value) {
		super(description, longDescription, AlgorithmTupleNature.STRING);
		this.value = new AtomicReference<String>(value);
	}

	/**
	 * {@inheritDoc}.
	 */
	public final String getValue() {
		return value.get();
	}

	public final void setValue(final String value) {
		this.value.set(value);
	}
}
