/*
 * Builds a small scheduling fixture in the given database for the module evaluation tests. It
 * creates one project with one csc, two modules that each have a lecture and three exercises, one
 * room, two teachers, one block, and a grid of four days by five timeslots. Everything is written
 * through the database's create and edit calls, and each created object is kept in a public field
 * so tests can place activities into timetables by field name. All activities of M1 are taught by
 * Teach1 and all of M2 by Teach2, and exercise 1 of each module is put into block b1.
 */
package de.welvelia.themis.algorithm.evaluation.modules;

import de.welvelia.themis.database.interfaces.IActivity;
import de.welvelia.themis.database.interfaces.IBlock;
import de.welvelia.themis.database.interfaces.ICSC;
import de.welvelia.themis.database.interfaces.IDatabase;
import de.welvelia.themis.database.interfaces.IDay;
import de.welvelia.themis.database.interfaces.IExercise;
import de.welvelia.themis.database.interfaces.IMandatoryCSCPreferences;
import de.welvelia.themis.database.interfaces.IModule;
import de.welvelia.themis.database.interfaces.IProject;
import de.welvelia.themis.database.interfaces.IRoom;
import de.welvelia.themis.database.interfaces.ITeacher;
import de.welvelia.themis.database.interfaces.ITimeslot;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

/**
 * The fields are set only by the constructor and are never refreshed, so they keep their
 * references when a test later changes the database, for example by deleting an exercise.
 */
public class EvalFuncModulesMinimalTestInstance {

	public IDatabase db;

	public IProject project;

	public ITeacher teach1;
	public ITeacher teach2;
	public IRoom r1;

	public ICSC csc1;

	public IModule m1;
	public IModule m2;

	public IExercise ex11;
	public IExercise ex12;
	public IExercise ex13;
	public IExercise ex21;
	public IExercise ex22;
	public IExercise ex23;

	/**
	 * al1 and al2 hold the lecture activities of M1 and M2, and aeMN holds the activity of
	 * exercise N of module M, matching exMN.
	 */
	public IActivity al1;
	public IActivity ae11;
	public IActivity ae12;
	public IActivity ae13;

	public IActivity al2;
	public IActivity ae21;
	public IActivity ae22;
	public IActivity ae23;

	public IMandatoryCSCPreferences mcscp1;
	public IBlock b1;

	/**
	 * tsDS is slot S on day D, where D counts from 1 through the project's day collection, so ts21
	 * uses toArray()[1] with slot 1.
	 */
	public ITimeslot ts11;
	public ITimeslot ts12;
	public ITimeslot ts13;
	public ITimeslot ts14;
	public ITimeslot ts15;

	public ITimeslot ts21;
	public ITimeslot ts22;
	public ITimeslot ts23;
	public ITimeslot ts24;
	public ITimeslot ts25;

	public ITimeslot ts31;
	public ITimeslot ts32;
	public ITimeslot ts33;
	public ITimeslot ts34;
	public ITimeslot ts35;

	public ITimeslot ts41;
	public ITimeslot ts42;
	public ITimeslot ts43;
	public ITimeslot ts44;
	public ITimeslot ts45;
	
	/**
	 * Initialisiert die für Tests zur Evalutionsfunktion O_Modules verwendete
	 * Testinstanz
	 * 
	 * @param db
	 *            Datenbank, in welche die Testdaten geschrieben werden
	 */

	public EvalFuncModulesMinimalTestInstance(IDatabase db) {

		this.db = db;

		// The project is created first because every later create call takes it, or an object
		// hanging off it, as its owner.
		project = this.db.createProject("P1");

		csc1 = this.db.createCSC(project, "csc1");
		// Re-saves the csc with its current name and its current minimal collision-free optional
		// modules value, changing only the third setting to 1.
		csc1.edit(csc1.getName(), csc1
				.getDesiredMinimalCollisionFreeOptionalModules(), 1);

		m1 = this.db.createModule(project, "M1");
		// Keeps the module's name and passes 10 and true; M2 gets the same settings on the next
		// lines.
		m1.edit(10, m1.getName(), true);
		m2 = this.db.createModule(project, "M2");
		m2.edit(10, m2.getName(), true);

		Set<IModule> modules = new HashSet<IModule>();
		modules.add(m1);
		modules.add(m2);

		// The mandatory preferences are fetched from the csc rather than created, then edited with
		// 1, 10 and the set holding both modules.
		mcscp1 = csc1.getMandatoryCSCPreferences();
		mcscp1.edit(1, 10, modules);
		
		// The block is created under the mandatory preferences, so it is tied to csc1 through
		// mcscp1.
		b1 = db.createBlock(mcscp1, 1);
		b1.edit(1);

		r1 = db.createRoom(project, "R1");

		teach1 = db.createTeacher(project, "Teach1");
		teach2 = db.createTeacher(project, "Teach2");

		// Each module gets exercises numbered 1 to 3; these are the exercises whose activities are
		// fetched below.
		ex11 = db.createExercise(1, m1);
		ex12 = db.createExercise(2, m1);
		ex13 = db.createExercise(3, m1);
		
		ex21 = db.createExercise(1, m2);
		ex22 = db.createExercise(2, m2);
		ex23 = db.createExercise(3, m2);
		
		Collection<ITeacher> teachers1 = new HashSet<ITeacher>();
		teachers1.add(teach1);
		
		// Relies on each lecture and exercise already having at least one activity: an empty
		// collection makes toArray()[0] throw ArrayIndexOutOfBoundsException, and with several
		// activities it takes whichever one the collection iterates first.
		al1 = (IActivity) m1.getLecture().getActivities().toArray()[0];
		// Each edit passes the activity's current values back unchanged and replaces only the
		// teacher set, so number, follow-up, resource and room settings stay as they were.
		al1.edit(al1.getNumber(), al1.getFollowsTo(), al1.getResourcesNeeded(), al1.getResourcesForbidden(), al1.getRoomLocked(), al1.getRoomsDesired(), al1.getRoomsForbidden(), teachers1);
		ae11 = (IActivity) ex11.getActivities().toArray()[0];
		ae11.edit(ae11.getNumber(), ae11.getFollowsTo(), ae11.getResourcesNeeded(), ae11.getResourcesForbidden(), ae11.getRoomLocked(), ae11.getRoomsDesired(), ae11.getRoomsForbidden(), teachers1);
		ae12 = (IActivity) ex12.getActivities().toArray()[0];
		ae12.edit(ae12.getNumber(), ae12.getFollowsTo(), ae12.getResourcesNeeded(), ae12.getResourcesForbidden(), ae12.getRoomLocked(), ae12.getRoomsDesired(), ae12.getRoomsForbidden(), teachers1);
		ae13 = (IActivity) ex13.getActivities().toArray()[0];
		ae13.edit(ae13.getNumber(), ae13.getFollowsTo(), ae13.getResourcesNeeded(), ae13.getResourcesForbidden(), ae13.getRoomLocked(), ae13.getRoomsDesired(), ae13.getRoomsForbidden(), teachers1);
		
		Set<IBlock> blocks1 = new HashSet<IBlock>();
		blocks1.add(b1);
		// Only exercise 1 of M1 is assigned to block b1; the other exercises are not edited here.
		ex11.edit(ex11.getNumber(), blocks1);
		
		Collection<ITeacher> teachers2 = new HashSet<ITeacher>();
		teachers2.add(teach2);
		al2 = (IActivity) m2.getLecture().getActivities().toArray()[0];
		al2.edit(al2.getNumber(), al2.getFollowsTo(), al2.getResourcesNeeded(), al2.getResourcesForbidden(), al2.getRoomLocked(), al2.getRoomsDesired(), al2.getRoomsForbidden(), teachers2);
		ae21 = (IActivity) ex21.getActivities().toArray()[0];
		ae21.edit(ae21.getNumber(), ae21.getFollowsTo(), ae21.getResourcesNeeded(), ae21.getResourcesForbidden(), ae21.getRoomLocked(), ae21.getRoomsDesired(), ae21.getRoomsForbidden(), teachers2);
		ae22 = (IActivity) ex22.getActivities().toArray()[0];
		ae22.edit(ae22.getNumber(), ae22.getFollowsTo(), ae22.getResourcesNeeded(), ae22.getResourcesForbidden(), ae22.getRoomLocked(), ae22.getRoomsDesired(), ae22.getRoomsForbidden(), teachers2);
		ae23 = (IActivity) ex23.getActivities().toArray()[0];
		ae23.edit(ae23.getNumber(), ae23.getFollowsTo(), ae23.getResourcesNeeded(), ae23.getResourcesForbidden(), ae23.getRoomLocked(), ae23.getRoomsDesired(), ae23.getRoomsForbidden(), teachers2);
		
		Set<IBlock> blocks2 = new HashSet<IBlock>();
		blocks2.add(b1);
		// Exercise 1 of M2 joins the same block b1, so both modules have exactly one exercise in
		// it.
		ex21.edit(ex21.getNumber(), blocks2);
		
	
		// Indexing project.getDays() up to [3] requires at least four days. Each line converts the
		// collection again, so the grid relies on it iterating in the same order every time.
		ts11 = db.createTimeslot((IDay) project.getDays().toArray()[0], 1);
		ts12 = db.createTimeslot((IDay) project.getDays().toArray()[0], 2);
		ts13 = db.createTimeslot((IDay) project.getDays().toArray()[0], 3);
		ts14 = db.createTimeslot((IDay) project.getDays().toArray()[0], 4);
		ts15 = db.createTimeslot((IDay) project.getDays().toArray()[0], 5);
		ts21 = db.createTimeslot((IDay) project.getDays().toArray()[1], 1);
		ts22 = db.createTimeslot((IDay) project.getDays().toArray()[1], 2);
		ts23 = db.createTimeslot((IDay) project.getDays().toArray()[1], 3);
		ts24 = db.createTimeslot((IDay) project.getDays().toArray()[1], 4);
		ts25 = db.createTimeslot((IDay) project.getDays().toArray()[1], 5);
		ts31 = db.createTimeslot((IDay) project.getDays().toArray()[2], 1);
		ts32 = db.createTimeslot((IDay) project.getDays().toArray()[2], 2);
		ts33 = db.createTimeslot((IDay) project.getDays().toArray()[2], 3);
		ts34 = db.createTimeslot((IDay) project.getDays().toArray()[2], 4);
		ts35 = db.createTimeslot((IDay) project.getDays().toArray()[2], 5);
		ts41 = db.createTimeslot((IDay) project.getDays().toArray()[3], 1);
		ts42 = db.createTimeslot((IDay) project.getDays().toArray()[3], 2);
		ts43 = db.createTimeslot((IDay) project.getDays().toArray()[3], 3);
		ts44 = db.createTimeslot((IDay) project.getDays().toArray()[3], 4);
		ts45 = db.createTimeslot((IDay) project.getDays().toArray()[3], 5);
		

	}

}
