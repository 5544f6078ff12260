package de.welvelia.themis.algorithm.interfaces.listener;

import de.welvelia.themis.algorithm.interfaces.IAlgorithm;

/**
 * This class is a common Interface for all classes which want to 
 * listen to the status changes from running algorithms.
 */
public interface IAlgorithmStatusListener {
    
    /**
     * This method is called, if an algorithm has changed his status.
     * @param algorithm Current algorithm
     */
    public void statusHasChanged(IAlgorithm algorithm);
    
}
