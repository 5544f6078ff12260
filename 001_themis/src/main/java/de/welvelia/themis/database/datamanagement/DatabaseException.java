/*
 * Unchecked database-layer exception whose construction also clears the current database session.
 */
package de.welvelia.themis.database.datamanagement;

/** Database-Layer-Exception. */
public class DatabaseException extends RuntimeException {

	private static final long serialVersionUID = -9025498795137582681L;

	DatabaseException(Throwable innerException) {
		super(innerException);
		Database.getConcreteInstance().cleanSession();
	}

}
