/*
 * Builds a small, fully linked scheduling fixture in the given database for the room assignment
 * evaluation tests. The project gets csc1, two modules M1 and M2 (each with an exercise), a block
 * b1 shared by both exercises, three rooms, one teacher and twenty timeslots. The constructor runs
 * in three phases: it creates the entities, attaches the teacher to the first lecture and exercise
 * activity of each module, and then creates the timeslots. Every entity is a public field, so
 * tests can edit room data and create appointments directly.
 */
package de.welvelia.themis.algorithm.evaluation.rooms;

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
 * Instantiates a minimal database instance for evaluation function tests regarding room assignment. Instantiates all
 * entities required for room assignment.
 */
public class EvalFuncRoomsMinimalTestInstance {
	//*INDENT-OFF*
	public IDatabase db;
	public IProject project;
	/**
	 * Names follow tsDN: D is the 1-based position of the day in the iteration of
	 * project.getDays(), and N is the slot number from 1 to 5.
	 */
	public ITimeslot ts11, ts12, ts13, ts14, ts15;
	public ITimeslot ts21, ts22, ts23, ts24, ts25;
	public ITimeslot ts31, ts32, ts33, ts34, ts35;
	public ITimeslot ts41, ts42, ts43, ts44, ts45;
	public IModule m1, m2;
	public ICSC csc1;
	public IMandatoryCSCPreferences mcscp1;
	public IBlock b1;
	public IRoom r1, r2, r3;
	public ITeacher teach1;
	public IExercise ex11, ex21;
	/**
	 * The "al" fields hold a module's lecture activity and the "ae" fields hold its exercise
	 * activity; the digits match the module and exercise fields.
	 */
	public IActivity al1, ae11, al2, ae21;
	//*INDENT-ON*

	/**
	 * Instantiation method. Instantiates all entities to instance fields.
	 * 
	 * @param db
	 *            current database instance
	 */
	public EvalFuncRoomsMinimalTestInstance(IDatabase db) {
		//create entities
		this.db = db;
		this.project = this.db.createProject("P1");
		this.csc1 = this.db.createCSC(this.project, "csc1");
		// The name and the getDesiredMinimalCollisionFreeOptionalModules value are passed back
		// unchanged, so only the third argument changes, to 10.
		this.csc1.edit(this.csc1.getName(), this.csc1.getDesiredMinimalCollisionFreeOptionalModules(), 10);
		this.m1 = this.db.createModule(this.project, "M1");
		this.m1.edit(10, this.m1.getName(), true);
		this.m2 = this.db.createModule(this.project, "M2");
		this.m2.edit(10, this.m2.getName(), true);
		Set<IModule> modules = new HashSet<IModule>();
		modules.add(this.m1);
		modules.add(this.m2);
		this.mcscp1 = this.csc1.getMandatoryCSCPreferences();
		// The module set must be filled before this call, because the edit receives both M1 and
		// M2.
		this.mcscp1.edit(1, 10, modules);
		// The block is created from mcscp1 after that object has been edited.
		this.b1 = this.db.createBlock(this.mcscp1, 1); //TODO index >1 richtig?
		this.b1.edit(10);
		this.r1 = this.db.createRoom(this.project, "R1");
		this.r2 = this.db.createRoom(this.project, "R2");
		this.r3 = this.db.createRoom(this.project, "R3");
		this.teach1 = this.db.createTeacher(this.project, "Teach1");
		this.ex11 = this.db.createExercise(1, this.m1);
		this.ex21 = this.db.createExercise(1, this.m2);

		//add teacher to activities
		Collection<ITeacher> teachers1 = new HashSet<ITeacher>();
		teachers1.add(this.teach1);
		// toArray()[0] takes the first activity of the lecture and throws
		// ArrayIndexOutOfBoundsException if there is none. The edit passes back every current
		// value except the teacher collection, so the teacher assignment is the only change.
		al1 = (IActivity) this.m1.getLecture().getActivities().toArray()[0];
		al1.edit(al1.getNumber(), al1.getFollowsTo(), al1.getResourcesNeeded(), al1.getResourcesForbidden(),
				al1.getRoomLocked(), al1.getRoomsDesired(), al1.getRoomsForbidden(), teachers1);
		ae11 = (IActivity) this.ex11.getActivities().toArray()[0];
		ae11.edit(ae11.getNumber(), ae11.getFollowsTo(), ae11.getResourcesNeeded(), ae11.getResourcesForbidden(),
				ae11.getRoomLocked(), ae11.getRoomsDesired(), ae11.getRoomsForbidden(), teachers1);
		Set<IBlock> blocks1 = new HashSet<IBlock>();
		blocks1.add(this.b1);
		this.ex11.edit(this.ex11.getNumber(), blocks1);
		// teachers2 is a separate collection from teachers1 but holds the same single teacher.
		Collection<ITeacher> teachers2 = new HashSet<ITeacher>();
		teachers2.add(this.teach1);
		al2 = (IActivity) this.m2.getLecture().getActivities().toArray()[0];
		al2.edit(al2.getNumber(), al2.getFollowsTo(), al2.getResourcesNeeded(), al2.getResourcesForbidden(),
				al2.getRoomLocked(), al2.getRoomsDesired(), al2.getRoomsForbidden(), teachers2);
		ae21 = (IActivity) this.ex21.getActivities().toArray()[0];
		ae21.edit(ae21.getNumber(), ae21.getFollowsTo(), ae21.getResourcesNeeded(), ae21.getResourcesForbidden(),
				ae21.getRoomLocked(), ae21.getRoomsDesired(), ae21.getRoomsForbidden(), teachers2);
		Set<IBlock> blocks2 = new HashSet<IBlock>();
		blocks2.add(this.b1);
		this.ex21.edit(this.ex21.getNumber(), blocks2);

		//create Timeslots
		ts11 = db.createTimeslot((IDay) this.project.getDays().toArray()[0], 1);
		ts12 = db.createTimeslot((IDay) this.project.getDays().toArray()[0], 2);
		ts13 = db.createTimeslot((IDay) this.project.getDays().toArray()[0], 3);
		ts14 = db.createTimeslot((IDay) this.project.getDays().toArray()[0], 4);
		ts15 = db.createTimeslot((IDay) this.project.getDays().toArray()[0], 5);
		// Index 1 is the second day, which gives the ts2N fields; indices 2 and 3 give ts3N and
		// ts4N.
		ts21 = db.createTimeslot((IDay) this.project.getDays().toArray()[1], 1);
		ts22 = db.createTimeslot((IDay) this.project.getDays().toArray()[1], 2);
		ts23 = db.createTimeslot((IDay) this.project.getDays().toArray()[1], 3);
		ts24 = db.createTimeslot((IDay) this.project.getDays().toArray()[1], 4);
		ts25 = db.createTimeslot((IDay) this.project.getDays().toArray()[1], 5);
		ts31 = db.createTimeslot((IDay) this.project.getDays().toArray()[2], 1);
		ts32 = db.createTimeslot((IDay) this.project.getDays().toArray()[2], 2);
		ts33 = db.createTimeslot((IDay) this.project.getDays().toArray()[2], 3);
		ts34 = db.createTimeslot((IDay) this.project.getDays().toArray()[2], 4);
		ts35 = db.createTimeslot((IDay) this.project.getDays().toArray()[2], 5);
		ts41 = db.createTimeslot((IDay) this.project.getDays().toArray()[3], 1);
		ts42 = db.createTimeslot((IDay) this.project.getDays().toArray()[3], 2);
		ts43 = db.createTimeslot((IDay) this.project.getDays().toArray()[3], 3);
		ts44 = db.createTimeslot((IDay) this.project.getDays().toArray()[3], 4);
		ts45 = db.createTimeslot((IDay) this.project.getDays().toArray()[3], 5);
	}
}
