/*
 * An int tuple with a caller-chosen nature, a current value in an AtomicInteger and a domain given
 * by lower and upper bounds.
 */
package de.welvelia.themis.algorithm.struct.tuple;

import de.welvelia.themis.algorithm.exception.IllegalValueException;
import de.welvelia.themis.algorithm.interfaces.struct.tuple.IWriteableIntAlgorithmTuple;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * {@link IWriteableIntAlgorithmTuple} impl.
 * 
 */
public class IntAlgorithmTuple extends AbstractAlgorithmTuple implements
		IWriteableIntAlgorithmTuple {

	private static final long serialVersionUID = -118540155384678876L;

	/**
	 * The bounds are set only by the constructor and are only reported; the value given to the
	 * constructor or the setters is not compared with them.
	 */
	protected int lowerValue;

	protected int upperValue;

	protected AtomicInteger value;

	public IntAlgorithmTuple(final String description,
			final String longDescription, final AlgorithmTupleNature nature,
			final int value, final int lowerValue, final int upperValue) {
		super(description, longDescription, nature);
		this.value = new AtomicInteger(value);
		this.lowerValue = lowerValue;
		this.upperValue = upperValue;
	}

	public final int getLowerDomainValue() {
		return lowerValue;
	}

	public final int getUpperDomainValue() {
		return upperValue;
	}

	public final int getValue() {
		return value.get();
	}

	/**
	 * This method is non-final and declares IllegalValueException for overrides; this version
	 * stores any int, as does the final setValueForced.
	 */
	public void setValue(final int value) throws IllegalValueException {
		this.value.set(value);
	}

	public final void setValueForced(final int newValue) {
		this.value.set(newValue);
	}
}
