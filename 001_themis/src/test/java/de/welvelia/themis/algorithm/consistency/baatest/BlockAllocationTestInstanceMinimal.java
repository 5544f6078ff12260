/*
 * Builds a small fixture in the database it is given and keeps the created objects in public
 * fields for tests to read and change. The constructor runs in a fixed order: the project, two
 * CSCs, two modules, mandatory and optional preferences each with two blocks, two exercises per
 * module, a room, a teacher, and at the end one timeslot. Each step uses objects made by earlier
 * ones. The second CSC and its mandatory preferences are held only in locals, so tests reach them
 * through the database and not through fields.
 */
package de.welvelia.themis.algorithm.consistency.baatest;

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
import de.welvelia.themis.database.interfaces.ITeacher;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Smallest project for the block allocation: two CSCs with 10 members, two modules with a maximum
 * exercise size of 10 and two exercises without blocks each, and two blocks of size 5 per
 * preference, so every module has 20 members for its two exercises.
 */
public class BlockAllocationTestInstanceMinimal {
	public IDatabase db;
	public IProject project;
	public ICSC csc1;
	public IMandatoryCSCPreferences mcscp1;
	public IOptionalCSCPreferences ocscp11;
	public IOptionalCSCPreferences ocscp21;
	public IOptionalCSCPreferences ocscp22;
	public IModule m1;
	public IModule m2;
	public IBlock b1;
	public IBlock b2;
	public IBlock b3;
	public IBlock b4;
	public IBlock b5;
	public IBlock b6;
	public IBlock b7;
	public IBlock b8;
	public IBlock b9;
	public IBlock b10;
	public IExercise ex11;
	public IExercise ex12;
	public IExercise ex21;
	public IExercise ex22;
	public ITeacher teach1;

	public BlockAllocationTestInstanceMinimal(IDatabase db) {
		this.db = db;
		this.project = this.db.createProject("P1");
		this.csc1 = this.db.createCSC(project, "csc1");
		// Keeps the name and the desired minimal value and changes only the last argument, to 10.
		csc1.edit(csc1.getName(), csc1.getDesiredMinimalCollisionFreeOptionalModules(), 10);
		ICSC csc2 = this.db.createCSC(project, "csc2");
		csc2.edit(csc2.getName(), csc2.getDesiredMinimalCollisionFreeOptionalModules(), 10);

		this.m1 = this.db.createModule(project, "M1");
		m1.edit(10, m1.getName(), true);
		this.m2 = this.db.createModule(project, "M2");
		m2.edit(10, m2.getName(), true);
		Set<IModule> modules = new HashSet<IModule>();
		modules.add(m2);

		// csc1 requires M2 and takes M1 as optional; csc2 has no mandatory module and takes both
		// modules as optional.
		this.mcscp1 = csc1.getMandatoryCSCPreferences();
		// The mandatory preferences of csc1 get the set built just above, which holds only M2. b1
		// and b2 are its blocks number 1 and 2, each edited to 5.
		mcscp1.edit(5, 10, modules);
		this.b1 = db.createBlock(mcscp1, 1);
		b1.edit(5);
		this.b2 = db.createBlock(mcscp1, 2);
		b2.edit(5);
		IMandatoryCSCPreferences mcscp2 = csc2.getMandatoryCSCPreferences();
		// Passing mcscp2's own module collection back changes only the two numbers and leaves its
		// modules as they are.
		mcscp2.edit(5, 10, mcscp2.getModules());
		this.b3 = db.createBlock(mcscp2, 1);
		b3.edit(5);
		this.b4 = db.createBlock(mcscp2, 2);
		b4.edit(5);

		this.ocscp11 = db.createOptionalCSCPreferences(csc1, m1);
		// Each optional preferences object gets the same three numbers and two blocks of 5, like
		// the mandatory ones.
		ocscp11.edit(10, 5, 10);
		this.b5 = db.createBlock(ocscp11, 1);
		b5.edit(5);
		this.b6 = db.createBlock(ocscp11, 2);
		b6.edit(5);
		this.ocscp22 = db.createOptionalCSCPreferences(csc2, m1);
		ocscp22.edit(10, 5, 10);
		this.b7 = db.createBlock(ocscp22, 1);
		b7.edit(5);
		this.b8 = db.createBlock(ocscp22, 2);
		b8.edit(5);
		this.ocscp21 = db.createOptionalCSCPreferences(csc2, m2);
		ocscp21.edit(10, 5, 10);
		this.b9 = db.createBlock(ocscp21, 1);
		b9.edit(5);
		this.b10 = db.createBlock(ocscp21, 2);
		b10.edit(5);

		// The exercises must exist before the activity loop below, because that loop only reaches
		// the activities the modules list at the time it runs.
		this.ex11 = db.createExercise(1, m1);
		this.ex12 = db.createExercise(2, m1);
		this.ex21 = db.createExercise(1, m2);
		this.ex22 = db.createExercise(2, m2);

		db.createRoom(project, "R1");
		this.teach1 = db.createTeacher(project, "Teach1");

		Collection<ITeacher> teachers = new HashSet<ITeacher>();
		teachers.add(teach1);
		// Every lecture and exercise activity gets the teacher, so no module violates B6_3.
		List<IActivity> activities = new ArrayList<IActivity>();
		activities.addAll(m1.getLectureActivities());
		activities.addAll(m1.getExerciseActivities());
		activities.addAll(m2.getLectureActivities());
		activities.addAll(m2.getExerciseActivities());
		for (IActivity a : activities) {
			// Every current value is passed back unchanged except the teacher set, which becomes
			// the one-teacher set built above.
			a.edit(a.getNumber(), a.getFollowsTo(), a.getResourcesNeeded(), a.getResourcesForbidden(), a.getRoomLocked(), a.getRoomsDesired(), a.getRoomsForbidden(), teachers);
		}

		// Takes the first element of the project's day collection and creates timeslot 1 on it; a
		// project without days would make the array access throw.
		db.createTimeslot((IDay) project.getDays().toArray()[0], 1);
	}
}
