/*
 * Builds a minimal scheduling instance in the given database. It has one project with two CSCs and
 * modules M1 and M2. Each CSC gets one mandatory and one optional preference, each backed by one
 * block. It also has one room, one teacher on the first activity of both modules' lectures, and
 * one timeslot. The layout crosses over: csc1 has M1 mandatory and M2 optional, while csc2 has M1
 * optional. Every created object is kept in a public field so tests can edit or delete it.
 */
package de.welvelia.themis.algorithm.consistency.bpatest;

import de.welvelia.themis.database.interfaces.IActivity;
import de.welvelia.themis.database.interfaces.IBlock;
import de.welvelia.themis.database.interfaces.ICSC;
import de.welvelia.themis.database.interfaces.IDatabase;
import de.welvelia.themis.database.interfaces.IDay;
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

public class BlockPartitioningTestInstanceMinimal {
	public IProject project;
	public IRoom r1;
	public ITimeslot ts1;
	public IMandatoryCSCPreferences mcscp1;
	public IMandatoryCSCPreferences mcscp2;
	public IOptionalCSCPreferences ocscp1;
	public IOptionalCSCPreferences ocscp2;
	public ICSC csc1;
	public ICSC csc2;
	public IDatabase db;
	public IModule m1;
	public IModule m2;
	public IBlock b1;
	public IBlock b2;
	public IBlock b3;
	public IBlock b4;
	public ITeacher teach1;

	public BlockPartitioningTestInstanceMinimal(IDatabase db) {
		this.db = db;
		this.project = this.db.createProject("P1");
		this.csc1 = this.db.createCSC(project, "csc1");
		// Name and desired minimal collision-free optional modules stay as they are; only the
		// third argument is set to 1.
		csc1.edit(csc1.getName(), csc1.getDesiredMinimalCollisionFreeOptionalModules(), 1);
		this.csc2 = this.db.createCSC(project, "csc2");
		csc2.edit(csc2.getName(), csc2.getDesiredMinimalCollisionFreeOptionalModules(), 1);

		this.m1 = this.db.createModule(project, "M1");
		this.m2 = this.db.createModule(project, "M2");
		// Only M1 goes into this set, so csc1's mandatory preferences name M1 alone.
		Set<IModule> modules = new HashSet<IModule>();
		modules.add(m1);

		this.mcscp1 = csc1.getMandatoryCSCPreferences();
		mcscp1.edit(1, 1, modules);
		this.b1 = db.createBlock(mcscp1, 1);
		b1.edit(1);
		this.mcscp2 = csc2.getMandatoryCSCPreferences();
		// csc2's mandatory preferences keep whatever modules they already have.
		mcscp2.edit(1, 1, mcscp2.getModules());
		this.b2 = db.createBlock(mcscp2, 1);
	    b2.edit(1);

		this.ocscp1 = db.createOptionalCSCPreferences(csc1, m2);
		ocscp1.edit(1, 1, 1);
		this.b3 = db.createBlock(ocscp1, 1);
		b3.edit(1);
		this.ocscp2 = db.createOptionalCSCPreferences(csc2, m1);
		ocscp2.edit(1, 1, 1);
		this.b4 = db.createBlock(ocscp2, 1);
		b4.edit(1);

		this.r1 = db.createRoom(project, "R1");
		this.teach1 = db.createTeacher(project, "Teach1");

		Collection<ITeacher> teachers = new HashSet<ITeacher>();
		teachers.add(teach1);
		// Takes the first activity in the collection's iteration order; an empty collection would
		// throw ArrayIndexOutOfBoundsException here. All other activity fields are passed back
		// unchanged, so only the teacher set changes.
		IActivity al1 = (IActivity) m1.getLecture().getActivities().toArray()[0];
		al1.edit(al1.getNumber(), al1.getFollowsTo(), al1.getResourcesNeeded(), al1.getResourcesForbidden(), al1.getRoomLocked(), al1.getRoomsDesired(), al1.getRoomsForbidden(), teachers);
		IActivity al2 = (IActivity) m2.getLecture().getActivities().toArray()[0];
		al2.edit(al2.getNumber(), al2.getFollowsTo(), al2.getResourcesNeeded(), al2.getResourcesForbidden(), al2.getRoomLocked(), al2.getRoomsDesired(), al2.getRoomsForbidden(), teachers);

		// The timeslot goes on the first day in the order of project.getDays(), numbered 1.
		this.ts1 = db.createTimeslot((IDay) project.getDays().toArray()[0], 1);
	}
}
