/*
 * Double tuple that can be written to, with getters for the lower and upper bounds of its domain.
 */
package de.welvelia.themis.algorithm.interfaces.struct.tuple;

import de.welvelia.themis.algorithm.exception.IllegalValueException;

/**
 * Interface for all writeable-double-algorithm-tuples.
 */
public interface IWriteableDoubleAlgorithmTuple extends IDoubleAlgorithmTuple {
    public double getLowerDomainValue();

    public double getUpperDomainValue();

    /**
     * Can throw IllegalValueException to refuse the given value.
     */
    public void setValue(double value) throws IllegalValueException;
}
