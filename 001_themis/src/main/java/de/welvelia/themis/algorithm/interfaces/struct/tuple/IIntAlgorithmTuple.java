package de.welvelia.themis.algorithm.interfaces.struct.tuple;

/**
 * Interface for all int-reading-algorithm-tuples.
 */
public interface IIntAlgorithmTuple extends IAlgorithmTuple {
    /**
     * The current int value of this tuple.
     */
    public int getValue();
}
