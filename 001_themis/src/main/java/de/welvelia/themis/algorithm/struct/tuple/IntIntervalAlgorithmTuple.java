/*
 * A tuple of nature INT_INTERVAL that holds a lower bound, an upper bound and a value, each in its
 * own AtomicInteger and all replaceable after construction.
 */
package de.welvelia.themis.algorithm.struct.tuple;

import de.welvelia.themis.algorithm.interfaces.struct.tuple.IIntIntervalAlgorithmTuple;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * {@link IIntIntervalAlgorithmTuple} impl.
 */
public class IntIntervalAlgorithmTuple extends AbstractAlgorithmTuple implements
		IIntIntervalAlgorithmTuple {

	private static final long serialVersionUID = 8866302488813875264L;

	private AtomicInteger lowerValue;

	private AtomicInteger upperValue;

	private AtomicInteger value;

	public IntIntervalAlgorithmTuple(final String description,
			final String longDescription, final int lowerValue,
			final int upperValue, final int value) {
		super(description, longDescription, AlgorithmTupleNature.INT_INTERVAL);
		this.lowerValue = new AtomicInteger(lowerValue);
		this.upperValue = new AtomicInteger(upperValue);
		this.value = new AtomicInteger(value);
	}

	/**
	 * Steps the value down by one atomically. It does not stop at lowerValue, and
	 * Integer.MIN_VALUE wraps to Integer.MAX_VALUE.
	 */
	public final void decrementValue() {
		value.decrementAndGet();
	}

	public final int getLowerValue() {
		return lowerValue.get();
	}

	public final int getUpperValue() {
		return upperValue.get();
	}

	public final int getValue() {
		return value.get();
	}

	/**
	 * Steps the value up by one atomically, with no check against upperValue; Integer.MAX_VALUE
	 * wraps to Integer.MIN_VALUE.
	 */
	public final void incrementValue() {
		value.incrementAndGet();
	}

	/**
	 * The bounds change one at a time, so a reader between two setter calls can see a new lower
	 * bound paired with an old upper bound.
	 */
	public final void setLowerValue(final int lowerValue) {
		this.lowerValue.set(lowerValue);
	}

	public final void setUpperValue(final int upperValue) {
		this.upperValue.set(upperValue);
	}

	public final void setValue(final int value) {
		this.value.set(value);
	}

}
