/*
 * Declares a deletable tutorial course with a maximum size, edited with number, blocks and maxSize
 * together.
 */
package de.welvelia.themis.database.interfaces;

import java.util.Collection;

public interface ITutorial extends ICourse {

    void delete();
    
    void edit(final int number, final Collection<? extends IBlock> blocks, final int maxSize);

    int getMaxSize();
    
}
