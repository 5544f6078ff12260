/*
 * Builds one small, fixed project through an IDatabase for tests and keeps a reference to each
 * created object in a public field, so test methods can reach them directly. The constructor works
 * in dependency order, because each create call needs objects made earlier. It first makes the
 * project, its CSCs and modules, then preferences and blocks. Exercises, tutorials and their
 * activities follow, then resources, rooms, teachers, days and timeslots, then presets, and last a
 * timetable with three appointments.
 */
package de.welvelia.themis.database.datamanagement;

import de.welvelia.themis.database.interfaces.IActivity;
import de.welvelia.themis.database.interfaces.IAppointment;
import de.welvelia.themis.database.interfaces.IBlock;
import de.welvelia.themis.database.interfaces.ICSC;
import de.welvelia.themis.database.interfaces.IDatabase;
import de.welvelia.themis.database.interfaces.IDay;
import de.welvelia.themis.database.interfaces.IExercise;
import de.welvelia.themis.database.interfaces.ILecture;
import de.welvelia.themis.database.interfaces.IMandatoryCSCPreferences;
import de.welvelia.themis.database.interfaces.IModule;
import de.welvelia.themis.database.interfaces.IOptionalCSCPreferences;
import de.welvelia.themis.database.interfaces.IProject;
import de.welvelia.themis.database.interfaces.IResource;
import de.welvelia.themis.database.interfaces.IRoom;
import de.welvelia.themis.database.interfaces.ITeacher;
import de.welvelia.themis.database.interfaces.ITimeslot;
import de.welvelia.themis.database.interfaces.ITimeslotDesiredPreset;
import de.welvelia.themis.database.interfaces.ITimeslotForbiddenPreset;
import de.welvelia.themis.database.interfaces.ITimeslotLockedPreset;
import de.welvelia.themis.database.interfaces.ITimetable;
import de.welvelia.themis.database.interfaces.ITutorial;

import java.util.Collection;
import java.util.HashSet;

public class ProjectTestInstance {

	/**
	 * Referenzen zur Demonstration in Testmethoden.
	 */
	public IProject project;

	public IDatabase db;

	public IModule m1;

	public IModule m2;

	public IModule m3;

	public IModule m4;

	public ICSC csc1;

	public ICSC csc2;

	public IMandatoryCSCPreferences mcscp1;

	public IMandatoryCSCPreferences mcscp2;

	public IOptionalCSCPreferences ocscp11;

	public IOptionalCSCPreferences ocscp12;

	public IOptionalCSCPreferences ocscp21;

	public IOptionalCSCPreferences ocscp22;

	public IBlock b1;

	public IBlock b2;

	public IBlock b3;

	public IBlock b4;

	public IBlock b5;

	public IBlock b6;

	public IBlock b7;

	public IBlock b8;

	public IBlock b9;

	public IExercise e1;

	public IExercise e2;

	public IExercise e3;

	public IExercise e4;

	public ILecture l1;

	public ILecture l2;

	public ILecture l3;

	public ILecture l4;

	public ITutorial t1;

	public ITutorial t2;

	public ITutorial t3;

	public IActivity ae1;

	public IActivity ae2;

	public IActivity ae3;

	public IActivity ae4;

	public IActivity at1;

	public IActivity at2;

	public IActivity at3;

	public Collection<IActivity> al1;

	public Collection<IActivity> al2;

	public Collection<IActivity> al3;

	public Collection<IActivity> al4;

	public IRoom r1;
	public IRoom r2;

	public IRoom r3;

	public IResource res1;
	public IResource res2;

	public IResource res3;

	public ITeacher teach1;

	public ITeacher teach2;

	public ITeacher teach3;

	public IDay d1;

	public IDay d2;

	public IDay d3;

	public IDay d4;

	public IDay d5;

	public IDay d6;

	public IDay d7;

	public ITimeslot ts1;

	public ITimeslot ts2;

	public ITimeslot ts3;

	public ITimeslotLockedPreset tslp1;

	public ITimeslotDesiredPreset tsdp1;

	public ITimeslotForbiddenPreset tsfp1;

	public IAppointment app1;

	public ITimetable timetable;

	public IAppointment app2;

	public IAppointment app3;

	public ProjectTestInstance(final IDatabase db) {

		this.db = db;

		this.project = this.db.createProject("P1");

		this.csc1 = this.db.createCSC(this.project, "csc1");

		this.csc2 = this.db.createCSC(this.project, "csc2");

		this.m1 = this.db.createModule(this.project, "M1");
		this.m2 = this.db.createModule(this.project, "M2");
		this.m3 = this.db.createModule(this.project, "M3");
		this.m4 = this.db.createModule(this.project, "M4");

		// Mandatory preferences are read from each CSC rather than created, so they must already
		// exist once createCSC returns.
		this.mcscp1 = this.csc1.getMandatoryCSCPreferences();
		this.mcscp2 = this.csc2.getMandatoryCSCPreferences();

		// Copies the current mandatory modules of csc2 and adds m3. Passing this combined set to
		// edit keeps any earlier mandatory modules and adds m3 to them.
		final Collection<IModule> manModules = new HashSet<IModule>(this.csc2
				.getMandatoryModules());
		manModules.add(this.m3);
		this.mcscp2.edit(10, 20, manModules);

		this.ocscp11 = this.db.createOptionalCSCPreferences(this.csc1, this.m1);
		this.ocscp12 = this.db.createOptionalCSCPreferences(this.csc1, this.m2);

		this.ocscp21 = this.db.createOptionalCSCPreferences(this.csc2, this.m1);
		this.ocscp22 = this.db.createOptionalCSCPreferences(this.csc2, this.m4);

		// Blocks are numbered per preference. mcscp1, ocscp11 and ocscp12 each get blocks 1 and 2,
		// ocscp21 gets only block 1, and ocscp22 gets none.
		this.b1 = this.db.createBlock(this.mcscp1, 1);
		this.b2 = this.db.createBlock(this.mcscp1, 2);
		this.b3 = this.db.createBlock(this.ocscp11, 1);
		this.b4 = this.db.createBlock(this.ocscp11, 2);
		this.b5 = this.db.createBlock(this.ocscp12, 1);
		this.b6 = this.db.createBlock(this.ocscp12, 2);

		// b9 is created before b7 and b8, so the field numbers do not follow creation order.
		this.b9 = this.db.createBlock(this.ocscp21, 1);

		this.b7 = this.db.createBlock(this.mcscp2, 1);
		this.b8 = this.db.createBlock(this.mcscp2, 2);

		this.e1 = this.db.createExercise(1, this.m1);
		this.e2 = this.db.createExercise(2, this.m1);
		this.e3 = this.db.createExercise(1, this.m2);
		this.e4 = this.db.createExercise(2, this.m2);

		// t3 (number 2 in m1) is created before t2 (number 1 in m2). The field names follow the
		// module, not creation order.
		this.t1 = this.db.createTutorial(1, this.m1);
		this.t3 = this.db.createTutorial(2, this.m1);
		this.t2 = this.db.createTutorial(1, this.m2);

		// Lectures are never created here; each is taken from its module.
		this.l1 = this.m1.getLecture();
		this.l2 = this.m2.getLecture();
		this.l3 = this.m3.getLecture();
		this.l4 = this.m4.getLecture();

		this.ae1 = this.db.createActivity(this.e1, 2);
		this.ae2 = this.db.createActivity(this.e2, 2);
		this.ae3 = this.db.createActivity(this.e3, 2);
		this.ae4 = this.db.createActivity(this.e4, 2);

		// Each HashSet copies a lecture's activities at this moment, so activities created later
		// are not in al1 to al4.
		this.al1 = new HashSet<IActivity>(this.l1.getActivities());
		this.al2 = new HashSet<IActivity>(this.l2.getActivities());
		this.al3 = new HashSet<IActivity>(this.l3.getActivities());
		this.al4 = new HashSet<IActivity>(this.l4.getActivities());

		this.at1 = this.db.createActivity(this.t1, 2);
		this.at2 = this.db.createActivity(this.t2, 2);
		this.at3 = this.db.createActivity(this.t3, 2);

		this.res1 = db.createResource(project, "Res1");
		this.res2 = db.createResource(project, "Res2");
		this.res3 = db.createResource(project, "Res3");

		this.r1 = db.createRoom(project, "R1");
		this.r2 = db.createRoom(project, "R2");
		this.r3 = db.createRoom(project, "R3");

		this.teach1 = db.createTeacher(project, "Teach1");
		this.teach2 = db.createTeacher(project, "Teach2");
		this.teach3 = db.createTeacher(project, "Teach3");

		// Expects the project to have at most seven days. An eighth would throw
		// ArrayIndexOutOfBoundsException at days[i++], and fewer would leave the later d fields
		// null.
		final IDay[] days = new IDay[7];
		{
			int i = 0;
			for (final IDay iday : project.getDays()) {
				days[i++] = iday;
			}
		}

		// d1 to d7 follow the iteration order of getDays.
		this.d1 = days[0];
		this.d2 = days[1];
		this.d3 = days[2];
		this.d4 = days[3];
		this.d5 = days[4];
		this.d6 = days[5];
		this.d7 = days[6];

		// All three timeslots lie on d1, numbered 1 to 3.
		this.ts1 = db.createTimeslot(this.d1, 1);
		this.ts2 = db.createTimeslot(this.d1, 2);
		this.ts3 = db.createTimeslot(this.d1, 3);

		// ae1 is locked to ts1, while at3 has ts1 as desired and ts3 as forbidden.
		this.tslp1 = db.createTimeslotLockedPreset(this.ts1, this.ae1);
		this.tsdp1 = db.createTimeslotDesiredPreset(this.ts1, this.at3);
		this.tsfp1 = db.createTimeslotForbiddenPreset(this.ts3, this.at3);

		this.timetable = db.createTimetable(this.project, "Timetable1");

		// The three appointments use separate rooms and timeslots: ae1 in r1 at ts1, ae2 in r2 at
		// ts2, and at3 in r3 at ts3.
		this.app1 = db.createAppointment(this.timetable, this.ae1, this.r1,
				this.ts1);
		this.app2 = db.createAppointment(this.timetable, this.ae2, this.r2,
				this.ts2);
		this.app3 = db.createAppointment(this.timetable, this.at3, this.r3,
				this.ts3);
	}

}
