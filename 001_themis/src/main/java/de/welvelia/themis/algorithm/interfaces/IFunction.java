/*
 * Adds no members to IComputation; it only names a separate computation type.
 */
package de.welvelia.themis.algorithm.interfaces;

public interface IFunction extends IComputation {

}
