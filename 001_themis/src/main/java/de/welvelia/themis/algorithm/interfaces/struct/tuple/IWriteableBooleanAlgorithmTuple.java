/*
 * Boolean tuple that also takes a new value, which setValue can refuse by throwing
 * IllegalValueException.
 */
package de.welvelia.themis.algorithm.interfaces.struct.tuple;

import de.welvelia.themis.algorithm.exception.IllegalValueException;

/**
 * Interface for all writeable-boolean-algorithm-tuples.
 */
public interface IWriteableBooleanAlgorithmTuple extends IBooleanAlgorithmTuple {
    public void setValue(boolean value) throws IllegalValueException;
}
