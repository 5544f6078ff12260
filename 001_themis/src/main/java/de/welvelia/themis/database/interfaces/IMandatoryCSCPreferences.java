/*
 * Declares mandatory CSC preferences whose edit sets capacity, minimum block size and the module
 * set together, with no maximum size argument.
 */
package de.welvelia.themis.database.interfaces;

import java.util.Collection;
import java.util.Set;

public interface IMandatoryCSCPreferences extends ICSCPreferences {

    void edit(int capacity, int blockSizeMin, final Collection<? extends IModule> modules);
    Set<? extends IModule> getModules();
    
}
