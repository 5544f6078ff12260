package de.welvelia.themis.algorithm.abstracts;

import de.welvelia.themis.algorithm.interfaces.IConfigurable;
import de.welvelia.themis.algorithm.interfaces.struct.tuple.IContainerAlgorithmTuple;
import de.welvelia.themis.algorithm.struct.tuple.ContainerAlgorithmTuple;

/**
 * Abstrakte Oberklasse für alle konfigurierbaren {@link de.welvelia.themis.algorithm.interfaces.IAlgorithm}s
 *
 */
public abstract class AbstractConfigurableAlgorithm extends AbstractAlgorithm implements IConfigurable {

    /**
     * Keeps configuration parameters apart from the status messages handled by the superclass.
     */
    protected AbstractConfigurableAlgorithm(ContainerAlgorithmTuple statusTuples, ContainerAlgorithmTuple configurationTuples) {
        super(statusTuples);
        this.configurationTuples = configurationTuples;
    }

    /**
     * Returns the field's current value, so a subclass that reassigns configurationTuples changes
     * what this method returns.
     */
    @Override
    public final IContainerAlgorithmTuple getConfigurationTuples() {
        return this.configurationTuples;
    }
    
    /** ein {@link ContainerAlgorithmTuple}, das alle Tupel mit Parametern des {@link IConfigurable}s enthält */
    protected ContainerAlgorithmTuple configurationTuples;
}
