/*
 * A double tuple with a caller-chosen nature, a current value and a domain given by lower and
 * upper bounds. The value is kept as its IEEE bit pattern in an AtomicLong, since the JDK has no
 * atomic double. getValue and both setters convert in each direction, and the round trip returns
 * the same double.
 */
package de.welvelia.themis.algorithm.struct.tuple;

import de.welvelia.themis.algorithm.exception.IllegalValueException;
import de.welvelia.themis.algorithm.interfaces.struct.tuple.IWriteableDoubleAlgorithmTuple;

import java.util.concurrent.atomic.AtomicLong;

/**
 * {@link IWriteableDoubleAlgorithmTuple} impl.
 * 
 */
public class DoubleAlgorithmTuple extends AbstractAlgorithmTuple implements
		IWriteableDoubleAlgorithmTuple {

	private final static long serialVersionUID = 1315466828475287454L;

	/**
	 * These bounds are set only in the constructor and are only reported by the domain getters;
	 * neither setter compares the value with them.
	 */
	protected double lowerValue;
	protected double upperValue;
	protected AtomicLong value;

	public DoubleAlgorithmTuple(final String description,
			final String longDescription, final AlgorithmTupleNature nature,
			final double value, final double lowerValue, final double upperValue) {
		super(description, longDescription, nature);
		this.value = new AtomicLong(Double.doubleToLongBits(value));
		this.lowerValue = lowerValue;
		this.upperValue = upperValue;
	}

	public final double getLowerDomainValue() {
		return lowerValue;
	}

	public final double getUpperDomainValue() {
		return upperValue;
	}

	public final double getValue() {
		return Double.longBitsToDouble(value.get());
	}

	/**
	 * This method is non-final and declares IllegalValueException, so a subclass can override it,
	 * while setValueForced always stores.
	 */
	public void setValue(final double value) throws IllegalValueException {
		this.value.set(Double.doubleToLongBits(value));
	}

	public final void setValueForced(final double newValue) {
		value.set(Double.doubleToLongBits(newValue));
	}
}
