package de.welvelia.themis.algorithm.interfaces.consistency;

import de.welvelia.themis.algorithm.interfaces.IAlgorithm;
import de.welvelia.themis.database.interfaces.IMandatoryCSCPreferences;
import de.welvelia.themis.database.interfaces.IOptionalCSCPreferences;
import de.welvelia.themis.database.interfaces.IProject;

import java.util.Set;

/**
 * This class is a common Interface for all algorithms which solve
 * the block partition problem
 */
public interface IBlockPartitionAlgorithm extends IAlgorithm {
    
    /**
     * This algorithm tries to allocate all modules (!) and all CSCPreferences
     * to a set of blocks. The Blocks fulfill special mathematical conditions.
     * 
     * @param project
     *            The Project, which contains one or more Modules.
     * @param mandatories
     *            The mandatory CSCPreferences with less tracks per mandatory
     *            CSCPreference as optionals has.
     * @param optionals
     *            The optional CSCPreferences with more tracks per optional
     *            CSCPreference as mandatories has.
     */
    public void start(IProject project, Set<IMandatoryCSCPreferences> mandatories, Set<IOptionalCSCPreferences> optionals);
    
}
