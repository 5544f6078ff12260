/*
 * Checked exception that carries the IAlgorithm.AlgorithmExitCode given to its constructor.
 * getExitCode returns that same value unchanged, including null, because the constructor does not
 * check it.
 */
package de.welvelia.themis.algorithm.exception;

import de.welvelia.themis.algorithm.interfaces.IAlgorithm;

public class AlgorithmHasStoppedException extends Exception {

    private static final long serialVersionUID = 4949258287037942591L;

    private final IAlgorithm.AlgorithmExitCode exitCode;

    public AlgorithmHasStoppedException(final IAlgorithm.AlgorithmExitCode exitCode) {

        this.exitCode = exitCode;
    }

    public final IAlgorithm.AlgorithmExitCode getExitCode() {

        return exitCode;
    }
}
