/*
 * A cancel flag of nature CANCEL that starts false; cancel() or setCancel(true) raises it, and
 * isCancelable always reports its negation from a single read.
 */
package de.welvelia.themis.algorithm.struct.tuple;

import de.welvelia.themis.algorithm.interfaces.struct.tuple.ICancelAlgorithmTuple;

import java.util.concurrent.atomic.AtomicBoolean;

public class CancelAlgorithmTuple extends AbstractAlgorithmTuple implements
		ICancelAlgorithmTuple {
	private static final long serialVersionUID = 3516761344832121891L;

	private AtomicBoolean cancel;

	public CancelAlgorithmTuple(final String description,
			final String longDescription) {
		super(description, longDescription, AlgorithmTupleNature.CANCEL);
		this.cancel = new AtomicBoolean(false);
	}

	/**
	 * {@inheritDoc}
	 */
	public final void cancel() {
		cancel.set(true);
	}

	public final boolean isCancel() {
		return cancel.get();
	}

	/**
	 * {@inheritDoc}.
	 */
	public final boolean isCancelable() {
		return cancel.get() == false;
	}

	/**
	 * Unlike cancel(), this can also clear the flag, which makes the tuple cancelable again.
	 */
	public final void setCancel(final boolean cancel) {
		this.cancel.set(cancel);
	}
}
