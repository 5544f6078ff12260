/*
 * Int tuple that can be written to, with getters for the lower and upper bounds of its domain.
 */
package de.welvelia.themis.algorithm.interfaces.struct.tuple;

import de.welvelia.themis.algorithm.exception.IllegalValueException;

/**
 * Interface for all writeable-int-algorithm-tuples.
 */
public interface IWriteableIntAlgorithmTuple extends IIntAlgorithmTuple {
    public int getLowerDomainValue();

    public int getUpperDomainValue();

    /**
     * Can throw IllegalValueException to refuse the given value.
     */
    public void setValue(int value) throws IllegalValueException;
}
