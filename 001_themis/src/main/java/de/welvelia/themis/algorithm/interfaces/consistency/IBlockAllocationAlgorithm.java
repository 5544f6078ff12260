package de.welvelia.themis.algorithm.interfaces.consistency;

import de.welvelia.themis.algorithm.interfaces.IAlgorithm;
import de.welvelia.themis.algorithm.interfaces.IConfigurable;
import de.welvelia.themis.database.interfaces.IModule;
import de.welvelia.themis.database.interfaces.IProject;

import java.util.Set;

/**
 * This class is a common Interface for all algorithms which 
 * solve the block allocation problem.
 */
public interface IBlockAllocationAlgorithm extends IAlgorithm, IConfigurable {
    
    /**
     * This algorithm tries to allocate modules to blocks of clean mathematical
     * conditions 
     * and stores the solution in Block containers. The algorithms
     * does not know how it stores the module mapping. The algorithm
     * does not have to respect the constraints from the consistency checking
     * function, however at meeting the constraints it would be better.
     * 
     * @param project
     *            The Project, which contains one or more Modules.
     * @param blocks
     *            A Set of Blocks, which has to be filled with modules.
     */
    public void start(IProject project, Set<IModule> blocks);
    
}
