/*
 * Builds a small, fixed timetabling scenario in the given database for the optimisation tests, and
 * exposes every object it creates as a public field so tests can refer to it or change it. The
 * constructor works in a set order: a project, two CSCs, three modules, their CSC preferences and
 * two blocks each, three rooms, three teachers and two exercises per module. It then gives each
 * module's lecture and exercise activities one teacher, links the exercises to blocks, and adds
 * five timeslots on each of the first four project days. AbstractOptimizationAlgorithmTest builds
 * a new instance in every beforeTest, after opening the session, and then reloads the project by
 * its id.
 */
package de.welvelia.themis.algorithm.optimization;

import de.welvelia.themis.database.interfaces.IActivity;
import de.welvelia.themis.database.interfaces.IBlock;
import de.welvelia.themis.database.interfaces.ICSC;
import de.welvelia.themis.database.interfaces.IDatabase;
import de.welvelia.themis.database.interfaces.IDay;
import de.welvelia.themis.database.interfaces.IExercise;
import de.welvelia.themis.database.interfaces.IMandatoryCSCPreferences;
import de.welvelia.themis.database.interfaces.IModule;
import de.welvelia.themis.database.interfaces.IOptionalCSCPreferences;
import de.welvelia.themis.database.interfaces.IProject;
import de.welvelia.themis.database.interfaces.IRoom;
import de.welvelia.themis.database.interfaces.ITeacher;
import de.welvelia.themis.database.interfaces.ITimeslot;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

/**
 * Diese Klasse soll die Fälle aus den TestAlgorithmus so minimal wie möglich halten. Das heißt, es wir nur das
 * allnötigste eingetragen. Für einzelne Tests kann es erforderlich sein, einzelne Objekte wieder um das Objekt zu
 * ergänzten, was dann aber nicht teil dieser Klasse ist. In der Klasse werden ausschließlich öffentliche Felder
 * gesetzt. Diese werden sogar öffentlich vererbt, so dass extern jedes Objekt angesprochen werden kann. Kurz: Nur
 * Fabrikmethoden, aber so wenig wie möglich.
 * </p>
 * <p>
 * Die Klasse ist als reine Datenstruktur angelegt(in der objektorientierten Programmierung nicht unumstritten)
 * </p>
 * <p>
 * Es ist empfohlen, immer nur diese eine Klasse zu verwenden, egal welcher Test gemacht wird. Somit ergibt sich ein
 * kompletter TestSuit. En gros managed diese Klasse AlleTestInstanzen, die jemals implementiert worden.
 * </p>
 */
public class OptimizationAlgorithmMinimalTestInstance {

	/**
	 * Root object that every other field is created under, directly or through a module or
	 * preference.
	 */
	public IProject project;
	/**
	 * csc1 gets optional preferences for m1 and m2, and csc2 gets a mandatory preference for m2
	 * and an optional one for m3.
	 */
	public ICSC csc1;
	public ICSC csc2;
	public IModule m1;
	public IModule m2;
	public IModule m3;
	public IOptionalCSCPreferences ocscp1;
	public IOptionalCSCPreferences ocscp2;
	public IOptionalCSCPreferences ocscp3;
	/**
	 * Not created here but taken from csc2, so it refers to the mandatory preference object the
	 * CSC already has.
	 */
	public IMandatoryCSCPreferences mcscp2;
	/**
	 * Two blocks per preference, numbered 1 and 2: b1/b2 belong to ocscp1, b3/b4 to ocscp2, b5/b6
	 * to mcscp2 and b7/b8 to ocscp3.
	 */
	public IBlock b1;
	public IBlock b2;
	public IBlock b3;
	public IBlock b4;
	public IBlock b5;
	public IBlock b6;
	public IBlock b7;
	public IBlock b8;
	public IRoom r1;
	public IRoom r2;
	public IRoom r3;
	/**
	 * One teacher per module: teach1 for m1, teach2 for m2 and teach3 for m3.
	 */
	public ITeacher teach1;
	public ITeacher teach2;
	public ITeacher teach3;
	/**
	 * exDE is exercise number E of module mD, so ex21 is exercise 1 of m2.
	 */
	public IExercise ex11;
	public IExercise ex12;
	public IExercise ex21;
	public IExercise ex22;
	public IExercise ex31;
	public IExercise ex32;
	/**
	 * alD is the lecture activity of module mD, and aeDE1 is the first activity of exercise exDE.
	 */
	public IActivity al1;
	public IActivity al2;
	public IActivity al3;
	public IActivity ae111;
	public IActivity ae121;
	public IActivity ae211;
	public IActivity ae221;
	public IActivity ae311;
	public IActivity ae321;
	/**
	 * tsDN is timeslot number N on the D-th day of the project's day collection, giving 4 x 5 = 20
	 * timeslots.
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
	 * Kept so tests can create further objects in the same database after construction.
	 */
	public IDatabase db;

	public OptimizationAlgorithmMinimalTestInstance(IDatabase db) {
		this.db = db;
		this.project = this.db.createProject("P1");

		this.csc1 = this.db.createCSC(project, "csc1");
		// Only the last argument is changed; the name and the desired minimum of collision-free
		// optional modules are passed back unchanged.
		this.csc1.edit(csc1.getName(), csc1.getDesiredMinimalCollisionFreeOptionalModules(), 10);
		this.csc2 = db.createCSC(project, "csc2");
		this.csc2.edit(csc2.getName(), this.csc2.getDesiredMinimalCollisionFreeOptionalModules(), 10);

		this.m1 = db.createModule(project, "M1");
		// Each module is edited with the same values, so the three modules differ only by name.
		this.m1.edit(20, this.m1.getName(), true);
		this.m2 = db.createModule(project, "M2");
		this.m2.edit(20, this.m2.getName(), true);
		this.m3 = db.createModule(project, "M3");
		this.m3.edit(20, this.m3.getName(), true);

		// The mandatory module set holds only m2, so csc2 requires m2 and treats m3 as optional
		// through ocscp3.
		Set<IModule> modules = new HashSet<IModule>();
		modules.add(this.m2);
		this.mcscp2 = this.csc2.getMandatoryCSCPreferences();
		this.mcscp2.edit(5, 10, modules); // Das zweiersekset von mcscp2
		this.ocscp1 = this.db.createOptionalCSCPreferences(this.csc1, this.m1);
		this.ocscp1.edit(10, 5, 10);
		this.ocscp2 = db.createOptionalCSCPreferences(this.csc1, this.m2);
		this.ocscp2.edit(10, 5, 10);
		this.ocscp3 = db.createOptionalCSCPreferences(this.csc2, this.m3);
		this.ocscp3.edit(10, 5, 10);

		// Every block is created and then edited to the same value 5, so blocks differ only by
		// preference and number.
		this.b1 = this.db.createBlock(ocscp1, 1);
		this.b1.edit(5);
		this.b2 = this.db.createBlock(ocscp1, 2);
		this.b2.edit(5);
		this.b3 = this.db.createBlock(ocscp2, 1);
		this.b3.edit(5);
		this.b4 = this.db.createBlock(ocscp2, 2);
		this.b4.edit(5);
		this.b5 = this.db.createBlock(mcscp2, 1);
		this.b5.edit(5);
		this.b6 = this.db.createBlock(mcscp2, 2);
		this.b6.edit(5);
		this.b7 = this.db.createBlock(ocscp3, 1);
		this.b7.edit(5);
		this.b8 = this.db.createBlock(ocscp3, 2);
		this.b8.edit(5);

		this.r1 = db.createRoom(project, "R1");
		// The room is edited with its current name, penalty, available timeslots and resources, so
		// only the third argument, 20, changes.
		this.r1.edit(this.r1.getName(), this.r1.getPenalty(), 20, this.r1.getTimeslotsAvailable(), this.r1
				.getResources());
		this.r2 = db.createRoom(project, "R2");
		this.r2.edit(this.r2.getName(), this.r2.getPenalty(), 20, this.r2.getTimeslotsAvailable(), this.r2.getResources());
		this.r3 = db.createRoom(project, "R3");
		this.r3.edit(this.r3.getName(), this.r3.getPenalty(), 20, this.r3.getTimeslotsAvailable(), this.r3.getResources());

		this.teach1 = this.db.createTeacher(project, "Teach1");
		this.teach2 = this.db.createTeacher(project, "Teach2");
		this.teach3 = this.db.createTeacher(project, "Teach3");

		this.ex11 = db.createExercise(1, m1);
		this.ex12 = db.createExercise(2, m1);
		this.ex21 = db.createExercise(1, m2);
		this.ex22 = db.createExercise(2, m2);
		this.ex31 = db.createExercise(1, m3);
		this.ex32 = db.createExercise(2, m3);

		// The same teacher collection is passed to all three m1 activities below.
		Collection<ITeacher> teachers1 = new HashSet<ITeacher>();
		teachers1.add(this.teach1);
		// toArray()[0] assumes the lecture already has at least one activity after createModule.
		// Otherwise it throws ArrayIndexOutOfBoundsException. If there are several, the one picked
		// depends on the collection's iteration order.
		this.al1 = (IActivity) this.m1.getLecture().getActivities().toArray()[0];
		// Every other activity attribute is read back and passed unchanged, so this call only sets
		// the teachers.
		this.al1.edit(this.al1.getNumber(), this.al1.getFollowsTo(), this.al1.getResourcesNeeded(), this.al1
				.getResourcesForbidden(), this.al1.getRoomLocked(), this.al1.getRoomsDesired(), this.al1
				.getRoomsForbidden(), teachers1);
		this.ae111 = (IActivity) this.ex11.getActivities().toArray()[0];
		this.ae111.edit(this.ae111.getNumber(), this.ae111.getFollowsTo(), this.ae111.getResourcesNeeded(), this.ae111
				.getResourcesForbidden(), this.ae111.getRoomLocked(), this.ae111.getRoomsDesired(), this.ae111
				.getRoomsForbidden(), teachers1);
		this.ae121 = (IActivity) this.ex12.getActivities().toArray()[0];
		this.ae121.edit(this.ae121.getNumber(), this.ae121.getFollowsTo(), this.ae121.getResourcesNeeded(), this.ae121
				.getResourcesForbidden(), this.ae121.getRoomLocked(), this.ae121.getRoomsDesired(), this.ae121
				.getRoomsForbidden(), teachers1);

		// Each m1 exercise is linked to one block of ocscp1: ex11 to b1 and ex12 to b2.
		Set<IBlock> blocks11 = new HashSet<IBlock>();
		blocks11.add(this.b1);
		this.ex11.edit(this.ex11.getNumber(), blocks11);
		Set<IBlock> blocks12 = new HashSet<IBlock>();
		blocks12.add(this.b2);
		this.ex12.edit(this.ex12.getNumber(), blocks12);

		Collection<ITeacher> teachers2 = new HashSet<ITeacher>();
		teachers2.add(this.teach2);
		this.al2 = (IActivity) this.m2.getLecture().getActivities().toArray()[0];
		this.al2.edit(this.al2.getNumber(), this.al2.getFollowsTo(), this.al2.getResourcesNeeded(), this.al2
				.getResourcesForbidden(), this.al2.getRoomLocked(), this.al2.getRoomsDesired(), this.al2
				.getRoomsForbidden(), teachers2);
		this.ae211 = (IActivity) this.ex21.getActivities().toArray()[0];
		this.ae211.edit(this.ae211.getNumber(), this.ae211.getFollowsTo(), this.ae211.getResourcesNeeded(),
				this.ae211.getResourcesForbidden(), this.ae211.getRoomLocked(), this.ae211.getRoomsDesired(),
				this.ae211.getRoomsForbidden(), teachers2);
		this.ae221 = (IActivity) this.ex22.getActivities().toArray()[0];
		this.ae221.edit(this.ae221.getNumber(), this.ae221.getFollowsTo(), this.ae221.getResourcesNeeded(),
				this.ae221.getResourcesForbidden(), this.ae221.getRoomLocked(), this.ae221.getRoomsDesired(),
				this.ae221.getRoomsForbidden(), teachers2);

		// m2's exercises sit in two blocks each, one from csc1's optional preference and one from
		// csc2's mandatory preference. For example, ex21 gets b3 and b5, and ex22 gets b4 and b6.
		Set<IBlock> blocks21 = new HashSet<IBlock>();
		blocks21.add(this.b3);
		blocks21.add(this.b5);
		this.ex21.edit(this.ex21.getNumber(), blocks21);
		Set<IBlock> blocks22 = new HashSet<IBlock>();
		blocks22.add(this.b4);
		blocks22.add(this.b6);
		this.ex22.edit(this.ex22.getNumber(), blocks22);

		Collection<ITeacher> teachers3 = new HashSet<ITeacher>();
		teachers3.add(this.teach3);
		this.al3 = (IActivity) this.m3.getLecture().getActivities().toArray()[0];
		this.al3.edit(this.al3.getNumber(), this.al3.getFollowsTo(), this.al3.getResourcesNeeded(), this.al3
				.getResourcesForbidden(), this.al3.getRoomLocked(), this.al3.getRoomsDesired(), this.al3
				.getRoomsForbidden(), teachers3);
		this.ae311 = (IActivity) this.ex31.getActivities().toArray()[0];
		this.ae311.edit(this.ae311.getNumber(), this.ae311.getFollowsTo(), this.ae311.getResourcesNeeded(),
				this.ae311.getResourcesForbidden(), this.ae311.getRoomLocked(), this.ae311.getRoomsDesired(),
				this.ae311.getRoomsForbidden(), teachers3);
		this.ae321 = (IActivity) this.ex32.getActivities().toArray()[0];
		this.ae321.edit(this.ae321.getNumber(), this.ae321.getFollowsTo(), this.ae321.getResourcesNeeded(),
				this.ae321.getResourcesForbidden(), this.ae321.getRoomLocked(), this.ae321.getRoomsDesired(),
				this.ae321.getRoomsForbidden(), teachers3);

		// m3's exercises are linked only to ocscp3's blocks: ex31 to b7 and ex32 to b8.
		Set<IBlock> blocks31 = new HashSet<IBlock>();
		blocks31.add(this.b7);
		this.ex31.edit(this.ex31.getNumber(), blocks31);
		Set<IBlock> blocks32 = new HashSet<IBlock>();
		blocks32.add(this.b8);
		this.ex32.edit(this.ex32.getNumber(), blocks32);

		// Nun Timeslots erstellen
		this.ts11 = this.db.createTimeslot((IDay) this.project.getDays().toArray()[0], 1);
		// Each call reads the project's days again. This assumes the day collection returns its
		// elements in the same order every time, so that all five slots land on the same day.
		this.ts12 = this.db.createTimeslot((IDay) this.project.getDays().toArray()[0], 2);
		this.ts13 = this.db.createTimeslot((IDay) this.project.getDays().toArray()[0], 3);
		this.ts14 = this.db.createTimeslot((IDay) this.project.getDays().toArray()[0], 4);
		this.ts15 = this.db.createTimeslot((IDay) this.project.getDays().toArray()[0], 5);

		// Index 1 is the second day. Like indices 2 and 3 below, it requires the project to have
		// at least four days, or toArray() throws ArrayIndexOutOfBoundsException.
		this.ts21 = this.db.createTimeslot((IDay) this.project.getDays().toArray()[1], 1);
		this.ts22 = this.db.createTimeslot((IDay) this.project.getDays().toArray()[1], 2);
		this.ts23 = this.db.createTimeslot((IDay) this.project.getDays().toArray()[1], 3);
		this.ts24 = this.db.createTimeslot((IDay) this.project.getDays().toArray()[1], 4);
		this.ts25 = this.db.createTimeslot((IDay) this.project.getDays().toArray()[1], 5);

		// Third day, with timeslots numbered 1 to 5 as on the other days.
		this.ts31 = this.db.createTimeslot((IDay) this.project.getDays().toArray()[2], 1);
		this.ts32 = this.db.createTimeslot((IDay) this.project.getDays().toArray()[2], 2);
		this.ts33 = this.db.createTimeslot((IDay) this.project.getDays().toArray()[2], 3);
		this.ts34 = this.db.createTimeslot((IDay) this.project.getDays().toArray()[2], 4);
		this.ts35 = this.db.createTimeslot((IDay) this.project.getDays().toArray()[2], 5);

		// Fourth and last day used, which completes the 20 timeslots the tests can assign
		// activities to.
		this.ts41 = this.db.createTimeslot((IDay) this.project.getDays().toArray()[3], 1);
		this.ts42 = this.db.createTimeslot((IDay) this.project.getDays().toArray()[3], 2);
		this.ts43 = this.db.createTimeslot((IDay) this.project.getDays().toArray()[3], 3);
		this.ts44 = this.db.createTimeslot((IDay) this.project.getDays().toArray()[3], 4);
		this.ts45 = this.db.createTimeslot((IDay) this.project.getDays().toArray()[3], 5);
	}

}
