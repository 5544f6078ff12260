/*
 * Holds a project's identifying data (id, name, creation time, database UID and database version)
 * behind IProjectInfo. Every value is fixed at construction except the name, which setName can
 * replace.
 */
package de.welvelia.themis.database.datamanagement;

import de.welvelia.themis.database.interfaces.IProjectInfo;

import java.util.Date;

final class ProjectInfo implements IProjectInfo {

	private final Date createionTime;
	private final long databaseUID;
	private final long databaseVersion;
	private final int id;
	/**
	 * The only mutable field; volatile so that a name set through setName on one thread is seen by
	 * getName and toString on others.
	 */
	private volatile String name;

	public ProjectInfo(final int id, final String name,
			final Date creationTime, final long databaseUID,
			final long databaseVersion) {
		this.id = id;
		this.name = name;
		this.createionTime = creationTime;
		this.databaseUID = databaseUID;
		this.databaseVersion = databaseVersion;
	}

	@Override
	public Date getCreateionTime() {
		return this.createionTime;
	}

	@Override
	public long getDatabaseUID() {
		return this.databaseUID;
	}

	@Override
	public long getDatabaseVersion() {
		return this.databaseVersion;
	}

	@Override
	public int getId() {
		return this.id;
	}

	@Override
	public String getName() {
		return this.name;
	}

	@Override
	public void setName(final String name) {
		this.name = name;
	}

	/**
	 * Returns the current name unchanged, so it is null if the object was built or renamed with
	 * null.
	 */
	@Override
	@Deprecated
	public String toString() {
		return this.name;
	}
}
