/*
 * A tuple of nature BIG_INTERVAL that carries a lower and an upper bound as strings plus an int
 * value. Each is kept in its own atomic holder, so a single read or write is seen across threads,
 * and all three can be replaced after construction.
 */
package de.welvelia.themis.algorithm.struct.tuple;

import de.welvelia.themis.algorithm.interfaces.struct.tuple.IBigIntervalAlgorithmTuple;

import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

public class BigIntervalAlgorithmTuple extends AbstractAlgorithmTuple implements
		IBigIntervalAlgorithmTuple {

	private static final long serialVersionUID = -9218932892687646034L;

	/**
	 * The bounds are kept as text; nothing here parses them or compares them with value.
	 */
	private AtomicReference<String> lowerValue;

	private AtomicReference<String> upperValue;

	private AtomicInteger value;

	public BigIntervalAlgorithmTuple(final String description,
			final String longDescription, final String lowerValue,
			final String upperValue, final int value) {
		super(description, longDescription, AlgorithmTupleNature.BIG_INTERVAL);
		this.lowerValue = new AtomicReference<String>(lowerValue);
		this.upperValue = new AtomicReference<String>(upperValue);
		this.value = new AtomicInteger(value);
	}

	public final String getLowerValue() {
		return lowerValue.get();
	}

	public final String getUpperValue() {
		return upperValue.get();
	}

	public final int getValue() {
		return value.get();
	}

	/**
	 * Each setter updates one field on its own, so a reader between setLowerValue and
	 * setUpperValue can see the new lower bound with the old upper one.
	 */
	public final void setLowerValue(final String lowerValue) {
		this.lowerValue.set(lowerValue);
	}

	public final void setUpperValue(final String upperValue) {
		this.upperValue.set(upperValue);
	}

	public final void setValue(final int value) {
		this.value.set(value);
	}
}
