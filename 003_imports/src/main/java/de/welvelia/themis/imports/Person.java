package de.welvelia.themis.imports;

import de.welvelia.themis.database.interfaces.IModule;

import java.util.HashSet;

/**
 * Eine Person symbolisiert ein Objekt einer Person.
 * Es wird im Importer als Informationsträger genutzt, um Informationen über
 * den Nutzer zu sammeln, bevor sie in die Datenbank eingetragen werden.
 *
 */
public class Person
{
	public final String nachname;
	public final String vorname;
	public final String login;
	public final String ssk;

	/**
	 * The set itself is final, but modules may be added while importing; HashSet drops duplicates,
	 * judged by the equals and hashCode of IModule.
	 */
	public final HashSet<IModule> modulesThisPersonHears = new HashSet<IModule>();

	public Person(String vorname, String nachname, String login, String ssk)
	{
		super();
		this.vorname = vorname;
		this.nachname = nachname;
		this.login = login;
		this.ssk = ssk;
	}

	@Override
	public String toString()
	{
		return login;
	}
}
