/*
 * Read-only tuple exposing one boolean value; the writeable boolean subinterface adds a setter.
 */
package de.welvelia.themis.algorithm.interfaces.struct.tuple;

/**
 * Interface for all boolean-reading-algorithm-tuples.
 */
public interface IBooleanAlgorithmTuple extends IAlgorithmTuple {
    public boolean getValue();
}
