/*
 * Int tuple that gives a current value together with lower and upper int bounds.
 */
package de.welvelia.themis.algorithm.interfaces.struct.tuple;

public interface IIntIntervalAlgorithmTuple extends IAlgorithmTuple {
    public int getValue();

    public int getLowerValue();

    public int getUpperValue();
}
