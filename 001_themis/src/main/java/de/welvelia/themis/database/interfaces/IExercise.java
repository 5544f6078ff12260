/*
 * Declares an exercise course that is deleted, or edited with a new number and block set.
 */
package de.welvelia.themis.database.interfaces;

import java.util.Collection;

public interface IExercise extends ICourse {

    void delete();
    
    void edit(final int number, final Collection<? extends IBlock> blocks);
    
}
