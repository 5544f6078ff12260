package de.welvelia.themis.algorithm.interfaces;

import de.welvelia.themis.algorithm.interfaces.struct.tuple.IContainerAlgorithmTuple;

public interface IConfigurable {

    /**
     * Returns all configuration parameters of this algorithm. Those
     * configuration parameters can be influenced by the user or the upper level
     * algorithms.
     * 
     * @return Configuration tuples of the algorithm.
     */
    public IContainerAlgorithmTuple getConfigurationTuples();

    /**
     * Setzt die Werte der Konfigurations-Tupel auf ihre Default-Werte zurueck.
     */
    public void resetToDefaultValues();
}
