/*
 * Tests course data read back from the database: before each test the database is cleaned, a test
 * project is built in one session, that session is closed, and the project is reloaded by its ID
 * in a fresh session. One test checks that each course points back to the module that lists it,
 * the other that the next activity number is one above the highest existing number. After each
 * test the session opened in setup is closed.
 */
package de.welvelia.themis.database.datamanagement;

import de.welvelia.themis.database.interfaces.IActivity;
import de.welvelia.themis.database.interfaces.ICourse;
import de.welvelia.themis.database.interfaces.IModule;
import de.welvelia.themis.database.interfaces.IProject;

import org.junit.After;
import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;

/**
 * Hibernate-Tests für AbstractCourse.
 * 
 * 
 */
public class BasicDBTestAbstractCourse extends AbstractDBTest {

	private Database db;

	private ProjectTestInstance ins;

	private IProject p;

	@After
	public final void afterTest() {
		db.closeSessionOnly();
	}

	@Before
	public final void beforeTest() {
		// Datenbank zurücksetzen
		try {
			// A failed cleanup is only printed, so setup still goes on.
			cleanDatabase();
		} catch (final Exception e) {
			e.printStackTrace();
		}

		// Datenbank initialisieren
		db = Database.getConcreteInstance();
		db.openSessionOnly();

		// Test-Projekt erzeugen
		ins = new ProjectTestInstance(db);
		// Closing before reloading makes the tests see stored state, not objects held in memory.
		db.closeSessionOnly();

		// Datenbank öffnen
		db.openSessionOnly();
		p = db.loadProject(getID(ins.project));
	}

	@Test
	public final void getModuleTest() {
		for (final IModule m : p.getModules()) {
			for (final ICourse c : m.getCourses()) {
				Assert.assertTrue("Module falsch zurück geliefert.", c.getModule().equals(m));
			}
		}
	}

	@Test
	public final void nextActivityNumberTest() {
		final ICourse course1 = Utilities.getElement(p.getExercises(), ins.e1);
		final int nn1 = course1.getNextActivityNumber();
		// Starting at zero means a course with no activities expects 1.
		int expectedNumber1 = 0;
		for (final IActivity act : course1.getActivities()) {
			expectedNumber1 = Math.max(expectedNumber1, act.getNumber());
		}
		// Both conditions together require the highest activity number in e1 to be 2.
		Assert.assertTrue("nextNumber falsch berechnet", nn1 == ++expectedNumber1 && nn1 == 3);

		final ICourse course2 = Utilities.getElement(p.getLectures(), ins.l1);
		final int nn2 = course2.getNextActivityNumber();
		int expectedNumber2 = 0;
		for (final IActivity act : course2.getActivities()) {
			expectedNumber2 = Math.max(expectedNumber2, act.getNumber());
		}
		Assert.assertTrue("nextNumber falsch berechnet", nn2 == ++expectedNumber2 && nn2 == 2);

		final ICourse course3 = Utilities.getElement(p.getTutorials(), ins.t1);
		final int nn3 = course3.getNextActivityNumber();
		int expectedNumber3 = 0;
		for (final IActivity act : course3.getActivities()) {
			expectedNumber3 = Math.max(expectedNumber3, act.getNumber());
		}
		Assert.assertTrue("nextNumber falsch berechnet", nn3 == ++expectedNumber3 && nn3 == 3);

	}
}
