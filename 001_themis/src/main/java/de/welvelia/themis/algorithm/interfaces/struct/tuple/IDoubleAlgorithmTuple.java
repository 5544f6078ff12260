package de.welvelia.themis.algorithm.interfaces.struct.tuple;

/**
 * Interface for all double-reading-algorithm-tuples.
 */
public interface IDoubleAlgorithmTuple extends IAlgorithmTuple {
    /**
     * The current double value of this tuple.
     */
    public double getValue();
}
