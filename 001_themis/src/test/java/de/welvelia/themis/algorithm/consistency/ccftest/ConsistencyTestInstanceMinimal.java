/*
 * Builds a minimal project P1 for consistency tests. It holds module M1 in csc1's mandatory
 * preferences (block sizes 1 to 1, one block b1), room R1, and teacher Teach1 on M1's first
 * lecture activity. It also stores the project's days and creates one timeslot. The public fields
 * expose these objects so tests can change them and rerun the checks.
 */
package de.welvelia.themis.algorithm.consistency.ccftest;

import de.welvelia.themis.database.interfaces.IActivity;
import de.welvelia.themis.database.interfaces.IBlock;
import de.welvelia.themis.database.interfaces.ICSC;
import de.welvelia.themis.database.interfaces.IDatabase;
import de.welvelia.themis.database.interfaces.IDay;
import de.welvelia.themis.database.interfaces.ILecture;
import de.welvelia.themis.database.interfaces.IMandatoryCSCPreferences;
import de.welvelia.themis.database.interfaces.IModule;
import de.welvelia.themis.database.interfaces.IProject;
import de.welvelia.themis.database.interfaces.IRoom;
import de.welvelia.themis.database.interfaces.ITeacher;
import de.welvelia.themis.database.interfaces.ITimeslot;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

public class ConsistencyTestInstanceMinimal {

	public IDatabase db;
	public IProject project;
	public ICSC csc1;
	public IModule m1;
	public IMandatoryCSCPreferences mcscp1;
	public IBlock b1;
	public ILecture l1;
	public ITimeslot ts1;
	public IDay d1, d2, d3, d4, d5, d6, d7;
	public IRoom r1;
	public ITeacher teach1;

	public ConsistencyTestInstanceMinimal(IDatabase db) {		
		this.db = db;
 
		project = this.db.createProject("P1");
		csc1 = this.db.createCSC(project, "csc1");
		m1 = this.db.createModule(project, "M1");
		mcscp1 = csc1.getMandatoryCSCPreferences();
		Set<IModule> modules = new HashSet<IModule>();
		modules.add(m1);
		mcscp1.edit(1, 1, modules);
		b1 = db.createBlock(mcscp1, 1);
		b1.edit(1);

		l1 = m1.getLecture();
		
		r1 = db.createRoom(project, "R1");
		teach1 = db.createTeacher(project, "Teach1");

		Collection<? extends IActivity> activityLectureList = l1.getActivities();

		// Only the first lecture activity gets the teacher, and at least one activity must exist
		// for toArray()[0] to succeed.
		IActivity al1 = (IActivity) activityLectureList.toArray()[0];
		Collection<ITeacher> teachers = new HashSet<ITeacher>();
		teachers.add(teach1);

		al1.edit(al1.getNumber(), al1.getFollowsTo(), al1.getResourcesNeeded(), al1.getResourcesForbidden(), al1.getRoomLocked(),
				al1.getRoomsDesired(), al1.getRoomsForbidden(), teachers);

		// we need enough timeslots
		IDay[] days = new IDay[7];

		// days has room for seven entries. If the project yields more, the loop throws
		// ArrayIndexOutOfBoundsException; if it yields fewer, the later day fields stay null.
		int i = 0;
		for (IDay iday : project.getDays()) {
			days[i++] = iday;
		}

		d1 = days[0];
		d2 = days[1];
		d3 = days[2];
		d4 = days[3];
		d5 = days[4];
		d6 = days[5];
		d7 = days[6];

		// d1 must be non-null here, so the project needs at least one day for the constructor to
		// finish.
		ts1 = db.createTimeslot(d1, 1);		
	}

}
