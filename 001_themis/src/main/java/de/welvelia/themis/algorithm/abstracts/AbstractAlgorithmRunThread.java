package de.welvelia.themis.algorithm.abstracts;

import de.welvelia.themis.algorithm.exception.AlgorithmHasStoppedException;
import de.welvelia.themis.algorithm.interfaces.IAlgorithm;

/**
 * Abstrakte Oberklasse fuer die Run-Thread-Klassen von Algorithmen
 *
 */
public abstract class AbstractAlgorithmRunThread extends Thread {
    public AbstractAlgorithmRunThread() {
        super();
    }

    /**
     * {@inheritDoc}
     * 
     * Ruft {@link #performAlgorithm()} auf und übergibt den Exit-Code, bei einer
     * {@link AlgorithmHasStoppedException} den der Exception, an {@link #finished(de.welvelia.themis.algorithm.interfaces.IAlgorithm.AlgorithmExitCode)}.
     */
    @Override
    public final void run() {
        // Remains null only if performAlgorithm itself returns null.
        IAlgorithm.AlgorithmExitCode exitCode = null;
        
        try {
            // A stop signalled through AlgorithmHasStoppedException is treated as a normal end
            // that carries the exception's exit code.
            exitCode = performAlgorithm();
        } catch (AlgorithmHasStoppedException e) {
            exitCode = e.getExitCode();
        } 
        
        // Reached after a normal return or after a stop. Any other exception thrown by
        // performAlgorithm skips finished.
        finished(exitCode);
    }
    
    /**
     * Signalisiert das Ende der Ausführung des Algorithmus
     * @param exitCode der {@link IAlgorithm.AlgorithmExitCode}, der die Art der Beendigung des laufenden {@link IAlgorithm} enthält
     */
    protected abstract void finished(IAlgorithm.AlgorithmExitCode exitCode);
    
    /**
     * Führt die eigentliche Logik des Algorithmus aus
     * @throws AlgorithmHasStoppedException falls der Algorithmus gestoppt wurde
     */
    protected abstract IAlgorithm.AlgorithmExitCode performAlgorithm() throws AlgorithmHasStoppedException;
}
