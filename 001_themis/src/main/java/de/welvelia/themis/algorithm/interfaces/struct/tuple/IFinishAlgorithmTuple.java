/*
 * Reports how an algorithm ended, giving an exit code from the algorithm interface, a short
 * message, and a long message as a list of strings.
 */
package de.welvelia.themis.algorithm.interfaces.struct.tuple;

import de.welvelia.themis.algorithm.interfaces.IAlgorithm;

import java.util.List;

/**
 * Interface for all finish-algorithm-tuples.
 */
public interface IFinishAlgorithmTuple extends IAlgorithmTuple {
	public IAlgorithm.AlgorithmExitCode getExitCode();

	public String getMessage();

	public List<String> getLongMessage();
}
