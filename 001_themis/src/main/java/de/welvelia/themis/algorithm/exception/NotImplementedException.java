/*
 * Unchecked exception with no fields or constructors of its own beyond the default.
 */
package de.welvelia.themis.algorithm.exception;

public class NotImplementedException extends RuntimeException {

    private static final long serialVersionUID = -910433323680641699L;
}
