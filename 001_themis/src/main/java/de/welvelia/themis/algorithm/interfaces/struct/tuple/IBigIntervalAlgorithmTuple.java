/*
 * Interval tuple whose current value is an int while its lower and upper bounds are returned as
 * strings.
 */
package de.welvelia.themis.algorithm.interfaces.struct.tuple;

public interface IBigIntervalAlgorithmTuple extends IAlgorithmTuple {
    public int getValue();

    public String getLowerValue();

    public String getUpperValue();
}
