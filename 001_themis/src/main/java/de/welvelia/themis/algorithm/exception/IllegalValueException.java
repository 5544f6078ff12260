/*
 * Checked exception whose only content is the message passed to its constructor and handed on to
 * Exception.
 */
package de.welvelia.themis.algorithm.exception;

public class IllegalValueException extends Exception {

    private static final long serialVersionUID = -490573099220158853L;

    public IllegalValueException(final String message) {

        super(message);
    }
}
