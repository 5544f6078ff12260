/*
 * Read-only tuple whose value is a single string.
 */
package de.welvelia.themis.algorithm.interfaces.struct.tuple;

public interface IStringAlgorithmTuple extends IAlgorithmTuple {
    public String getValue();
}
