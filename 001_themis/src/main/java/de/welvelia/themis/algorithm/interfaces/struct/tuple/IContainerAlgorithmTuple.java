/*
 * Groups further tuples under one entry; since the members are plain tuples, containers can hold
 * other containers.
 */
package de.welvelia.themis.algorithm.interfaces.struct.tuple;

import java.util.List;

/**
 * Interface for all container-algorithm-tuples.
 */
public interface IContainerAlgorithmTuple extends IAlgorithmTuple {
    public List<IAlgorithmTuple> getTuples();
}
