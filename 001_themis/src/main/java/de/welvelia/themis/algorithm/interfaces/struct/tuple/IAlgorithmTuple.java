/*
 * Root of all tuple types. Each tuple carries a short and a long description and a nature value,
 * and each nature constant has a matching subinterface, such as the writeable int, interval or
 * container tuples.
 */
package de.welvelia.themis.algorithm.interfaces.struct.tuple;

/**
 * This is a common interface for all used algorithm-tuples.
 */
public interface IAlgorithmTuple {
    public enum AlgorithmTupleNature {

        WRITEABLE_DOUBLE,
        WRITEABLE_INT,
        WRITEABLE_BOOLEAN,
        WRITEABLE_LIST,
        DOUBLE,
        INT,
        BOOLEAN,
        INT_INTERVAL,
        BIG_INTERVAL,
        FINISH,
        CANCEL,
        CONTAINER,
        STRING

    }

    public String getDescription();

    public String getLongDescription();

    public AlgorithmTupleNature getNature();
}
