/*
 * Tuple offering a cancel action along with a flag that tells whether cancelling is possible.
 */
package de.welvelia.themis.algorithm.interfaces.struct.tuple;

public interface ICancelAlgorithmTuple extends IAlgorithmTuple {
    public boolean isCancelable();

    public void cancel();
}
