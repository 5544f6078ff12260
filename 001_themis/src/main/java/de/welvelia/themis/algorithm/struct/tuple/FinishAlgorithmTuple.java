/*
 * Records how an algorithm run ended: an exit code that starts at IS_RUNNING, a short message and
 * a list of longer message lines. The code is kept as its enum ordinal in an AtomicInteger, while
 * the messages are plain fields. clearMessages, which the constructor also calls, resets the
 * message to a localised default and the lines to an empty list.
 */
package de.welvelia.themis.algorithm.struct.tuple;

import de.welvelia.themis.algorithm.interfaces.IAlgorithm;
import de.welvelia.themis.algorithm.interfaces.struct.tuple.IFinishAlgorithmTuple;
import de.welvelia.themis.algorithm.localisation.Messages;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * {@link IFinishAlgorithmTuple} implementation
 * 
 */
public class FinishAlgorithmTuple extends AbstractAlgorithmTuple implements
		IFinishAlgorithmTuple {

	private static final long serialVersionUID = -404002585446201457L;

	private AtomicInteger atomicInt;

	private List<String> longMessage;

	private String message;

	public FinishAlgorithmTuple(final String description,
			final String longDescription) {
		super(description, longDescription, AlgorithmTupleNature.FINISH);
		atomicInt = new AtomicInteger(
				IAlgorithm.AlgorithmExitCode.IS_RUNNING.ordinal());
		clearMessages();
	}

	public final void clearMessages() {
		this.message = Messages.getString("FinishAlgorithmTuple.message");
		this.longMessage = new LinkedList<String>();
	}

	/**
	 * {@inheritDoc}.
	 */
	public final IAlgorithm.AlgorithmExitCode getExitCode() {
		// Maps the stored ordinal back through values(). If setFinished stored X with ordinal 2,
		// this returns values()[2], which is X only as long as the enum order is unchanged,
		// including for a deserialized instance.
		return IAlgorithm.AlgorithmExitCode.values()[atomicInt.get()];
	}

	public final List<String> getLongMessage() {
		return Collections.unmodifiableList(longMessage);
	}

	public final String getMessage() {
		return message;
	}

	public final void setFinished(final IAlgorithm.AlgorithmExitCode finished) {
		atomicInt.set(finished.ordinal());
	}

	/**
	 * Stores the caller's list itself, so later changes to that list appear through
	 * getLongMessage's read-only view.
	 */
	public final void setLongMessage(final List<String> longMessage) {
		this.longMessage = longMessage;
	}

	public final void setMessage(final String message) {
		this.message = message;
	}
}
