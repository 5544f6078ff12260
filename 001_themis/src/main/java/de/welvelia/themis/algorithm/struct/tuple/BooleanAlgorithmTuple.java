/*
 * A boolean tuple whose nature is chosen by the caller; the flag sits in an AtomicBoolean, so
 * reads and writes from different threads see the latest value.
 */
package de.welvelia.themis.algorithm.struct.tuple;

import de.welvelia.themis.algorithm.exception.IllegalValueException;
import de.welvelia.themis.algorithm.interfaces.struct.tuple.IWriteableBooleanAlgorithmTuple;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * {@link IWriteableBooleanAlgorithmTuple} impl.
 * 
 */
public class BooleanAlgorithmTuple extends AbstractAlgorithmTuple implements
		IWriteableBooleanAlgorithmTuple {

	private static final long serialVersionUID = 3955759682533672356L;

	protected AtomicBoolean value;

	public BooleanAlgorithmTuple(final String description,
			final String longDescription, final AlgorithmTupleNature nature,
			final boolean value) {
		super(description, longDescription, nature);
		this.value = new AtomicBoolean(value);
	}

	public final boolean getValue() {
		return value.get();
	}

	/**
	 * Declares IllegalValueException but stores any value here. Because it is non-final, a
	 * subclass may override it to refuse values, while the final setValueForced always stores.
	 */
	public void setValue(final boolean value) throws IllegalValueException {
		this.value.set(value);
	}

	public final void setValueForced(final boolean newValue) {
		this.value.set(newValue);
	}
}
