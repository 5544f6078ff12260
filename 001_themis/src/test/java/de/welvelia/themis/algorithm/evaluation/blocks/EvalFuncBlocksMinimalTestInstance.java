/*
 * Builds, in the given database, a small timetabling project for block evaluation tests. It has
 * one study course whose mandatory preferences hold module M1 and whose optional preferences hold
 * M2, each split into two blocks, plus one room, one teacher, and per module a lecture and an
 * exercise with two activities. The constructor creates each object after its owner, because every
 * create call takes that owner. It exposes all results through public fields, so tests can place
 * appointments, or edit and delete parts, before evaluating. Timeslots are added last, five on
 * each of the first four days of the project.
 */
package de.welvelia.themis.algorithm.evaluation.blocks;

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
 * Erzeugt eine minimale Instanz für die Blöcke O10 und O11.
 * 
 */
public class EvalFuncBlocksMinimalTestInstance {
	
	/** Datenbasis */
	public IDatabase db;
	
	/** Projekt 1 */
	public IProject project;
	
	
	/** Timeslot 1 */
	public ITimeslot ts11;
	
	/** Timeslot 2 */
	public ITimeslot ts12;
	
	/** Timeslot 3 */
	public ITimeslot ts13;
	
	/** Timeslot 4 */
	public ITimeslot ts14;
	
	/** Timeslot 5 */
	public ITimeslot ts15;
	
	/** Timeslot 1 */
	public ITimeslot ts21;
	
	/** Timeslot 2 */
	public ITimeslot ts22;
	
	/** Timeslot 3 */
	public ITimeslot ts23;
	
	/** Timeslot 4 */
	public ITimeslot ts24;
	
	/** Timeslot 5 */
	public ITimeslot ts25;
	
	/** Timeslot 1 */
	public ITimeslot ts31;
	
	/** Timeslot 2 */
	public ITimeslot ts32;
	
	/** Timeslot 3 */
	public ITimeslot ts33;
	
	/** Timeslot 4 */
	public ITimeslot ts34;
	
	/** Timeslot 5 */
	public ITimeslot ts35;
	
	/** Timeslot 1 */
	public ITimeslot ts41;
	
	/** Timeslot 2 */
	public ITimeslot ts42;
	
	/** Timeslot 3 */
	public ITimeslot ts43;
	
	/** Timeslot 4 */
	public ITimeslot ts44;
	
	/** Timeslot 5 */
	public ITimeslot ts45;
	
	
	/** Raum 1 */
	public IRoom r1;
	
	
	/** Lehrer 1 */
	public ITeacher teach1;
	
	/** CSC */
	public ICSC csc1;
	
	/** MandatoryCSCPreferences 1 */
	public IMandatoryCSCPreferences mcscp1;
	
	/** OptionalCSCPreferences 1 */
	public IOptionalCSCPreferences ocscp1;
	
	/** Modul 1 */
	public IModule m1;

	/** Pflichtblock 1 */
	public IBlock b1;
	
	/** Pflichtblock 2 */
	public IBlock b2;
	
	/** Modul 2 */
	public IModule m2;
	
	/** Wahlpflichtblock 1 */
	public IBlock b3;
	
	/** Wahlpflichtblock 2 */
	public IBlock b4;
	
	
	/** Lecture1 */
	public IActivity al1;
	
	/** Exercise 1 */
	public IExercise ex11;
	
	/** Activity 111 */
	public IActivity ae111;
	
	/** Activity 112 */
	public IActivity ae112;
	
	
	/** Lecture 2 */
	public IActivity al2;
	
	/** Exercise 2 */
	public IExercise ex21;
	
	/** Activity 211 */
	public IActivity ae211;
	
	/** Activity 212 */
	public IActivity ae212;
	
	
	public EvalFuncBlocksMinimalTestInstance(IDatabase database) {
		
		this.db = database;

        // Create test project
        this.project = this.db.createProject("P1");

        // Create a Centralized Study Course
        this.csc1 = db.createCSC(this.project, "csc1");
        // Passes back the current name and desired collision-free optional module count, so only
        // the third value changes, to 10; the other edit calls below follow the same pattern of
        // re-passing getters for whatever they leave alone.
        csc1.edit(
        		this.csc1.getName(),
        		this.csc1.getDesiredMinimalCollisionFreeOptionalModules(),
        		10);

        // Create two test modules
        m1 = this.db.createModule(this.project, "M1");
        // Keeps the name and sets the first and third arguments to 20 and true; M2 gets identical
        // settings, so the two modules are configured alike.
        m1.edit(20, m1.getName(), true);
        m2 = this.db.createModule(this.project, "M2");
        m2.edit(20, m2.getName(), true);
        
        // Set up the mandatory CSC preferences with module 1
        Set<IModule> modules = new HashSet<IModule>();
        modules.add(m1);
        // The mandatory preferences are obtained from the course, while the optional ones further
        // down need a create call naming both the course and the module.
        mcscp1 = csc1.getMandatoryCSCPreferences();
        // M1 becomes the only module in the mandatory preferences; EvalTestO11 later replaces this
        // set with both modules.
        mcscp1.edit(
        		5,
        		10,
        		modules);
        
        // Create two blocks
        b1 = db.createBlock(mcscp1, 1);
        // Blocks are numbered 1 and 2 within their preferences and each gets the value 5, so the
        // two blocks of one preference are configured alike.
        b1.edit(5);
        b2 = db.createBlock(mcscp1, 2);
        b2.edit(5);
        
        // Create a new optional CSC preferences
        ocscp1 = db.createOptionalCSCPreferences(csc1, m2);
        // The values 10, 5, 10 are repeated for the extra optional preferences that EvalTestO11
        // creates.
        ocscp1.edit(
                10,
                5,
                10
                );
        
     // Create two blocks
        b3 = db.createBlock(ocscp1, 1);
        b3.edit(5);
        b4 = db.createBlock(ocscp1, 2);
        b4.edit(5);
        
        // Create a room
        r1 = db.createRoom(project, "R1");
        // Only the third argument changes, to 30; penalty, available timeslots and resources keep
        // what the room was created with.
        r1.edit(
                r1.getName(),
                r1.getPenalty(),
                30,
                r1.getTimeslotsAvailable(),
                r1.getResources()
        );
        
        // Create a teacher
        teach1 = db.createTeacher(project, "Teach1");
        
        // Create an exercise for each module
        ex11 = db.createExercise(1, m1);
        // The activities of both exercises are later read with toArray()[0], so a newly created
        // exercise must already hold at least one activity, or ArrayIndexOutOfBoundsException is
        // thrown.
        ex21 = db.createExercise(1, m2);
        
        // One teacher collection is passed to all six activity edits below, so every lecture and
        // exercise activity is assigned Teach1, besides sharing the single room.
        Collection<ITeacher> teachers1 = new HashSet<ITeacher>();
		teachers1.add(teach1);
        
        // The lecture activity is not created here; it is the first element of the lecture that
        // module creation provides, cast because toArray() returns Object[].
        al1 = (IActivity) m1.getLecture().getActivities().toArray()[0];
        al1.edit(
                al1.getNumber(),
                al1.getFollowsTo(),
                al1.getResourcesNeeded(),
                al1.getResourcesForbidden(),
                al1.getRoomLocked(),
                al1.getRoomsDesired(),
                al1.getRoomsForbidden(),
                teachers1
        );
        // The first exercise activity also comes from creation and keeps its number; the second is
        // created explicitly with number 2.
        ae111 = (IActivity) ex11.getActivities().toArray()[0];
        ae111.edit(
                ae111.getNumber(),
                ae111.getFollowsTo(),
                ae111.getResourcesNeeded(),
                ae111.getResourcesForbidden(),
                ae111.getRoomLocked(),
                ae111.getRoomsDesired(),
                ae111.getRoomsForbidden(),
                teachers1
        );
        ae112 = db.createActivity(ex11, 2);
        ae112.edit(
                ae112.getNumber(),
                ae112.getFollowsTo(),
                ae112.getResourcesNeeded(),
                ae112.getResourcesForbidden(),
                ae112.getRoomLocked(),
                ae112.getRoomsDesired(),
                ae112.getRoomsForbidden(),
                teachers1
        );
        
        // Assign the mandatory blocks to exercise 1
        Set<IBlock> blocks1 = new HashSet<IBlock>();
        // Exercise 1 is linked to both mandatory blocks.
        blocks1.add(b1); blocks1.add(b2);
        // Keeps the exercise number and replaces its block set; this has to follow block creation,
        // as the set holds those block objects.
        ex11.edit(ex11.getNumber(), blocks1);
        
     // Set up the activities of module 2
        
        al2 = (IActivity) m2.getLecture().getActivities().toArray()[0];
        // Module 2 mirrors module 1: lecture and first exercise activity come from creation, the
        // second exercise activity is created with number 2, and all get the shared teacher set.
        al2.edit(
                al2.getNumber(),
                al2.getFollowsTo(),
                al2.getResourcesNeeded(),
                al2.getResourcesForbidden(),
                al2.getRoomLocked(),
                al2.getRoomsDesired(),
                al2.getRoomsForbidden(),
                teachers1
        );
        ae211 = (IActivity) ex21.getActivities().toArray()[0];
        ae211.edit(
                ae211.getNumber(),
                ae211.getFollowsTo(),
                ae211.getResourcesNeeded(),
                ae211.getResourcesForbidden(),
                ae211.getRoomLocked(),
                ae211.getRoomsDesired(),
                ae211.getRoomsForbidden(),
                teachers1
        );
        ae212 = db.createActivity(ex21, 2);
        ae212.edit(
                ae212.getNumber(),
                ae212.getFollowsTo(),
                ae212.getResourcesNeeded(),
                ae212.getResourcesForbidden(),
                ae212.getRoomLocked(),
                ae212.getRoomsDesired(),
                ae212.getRoomsForbidden(),
                teachers1
        );
        
        // Assign the optional blocks to exercise 2
        Set<IBlock> blocks2 = new HashSet<IBlock>();
        blocks2.add(b3); blocks2.add(b4);
        // Exercise 2 is linked to both optional blocks, as exercise 1 is to the mandatory ones.
        ex21.edit(ex21.getNumber(), blocks2);
        
        // Create five timeslots on each of the first four days
        ts11 = db.createTimeslot((IDay)(project.getDays().toArray())[0], 1);
        // Days are indexed by the array order of project.getDays(), fetched again on each call;
        // the project must already hold at least four days, or toArray()[3] throws
        // ArrayIndexOutOfBoundsException. Field tsDN is day D, slot N, so ts23 is slot 3 of day 2.
        ts12 = db.createTimeslot((IDay)(project.getDays().toArray())[0], 2);
        ts13 = db.createTimeslot((IDay)(project.getDays().toArray())[0], 3);
        ts14 = db.createTimeslot((IDay)(project.getDays().toArray())[0], 4);
        ts15 = db.createTimeslot((IDay)(project.getDays().toArray())[0], 5);
        
        // Second day; a test placing two activities of one module on ts2x puts them on the same
        // day.
        ts21 = db.createTimeslot((IDay)(project.getDays().toArray())[1], 1);
        ts22 = db.createTimeslot((IDay)(project.getDays().toArray())[1], 2);
        ts23 = db.createTimeslot((IDay)(project.getDays().toArray())[1], 3);
        ts24 = db.createTimeslot((IDay)(project.getDays().toArray())[1], 4);
        ts25 = db.createTimeslot((IDay)(project.getDays().toArray())[1], 5);

        ts31 = db.createTimeslot((IDay)(project.getDays().toArray())[2], 1);
        ts32 = db.createTimeslot((IDay)(project.getDays().toArray())[2], 2);
        ts33 = db.createTimeslot((IDay)(project.getDays().toArray())[2], 3);
        ts34 = db.createTimeslot((IDay)(project.getDays().toArray())[2], 4);
        ts35 = db.createTimeslot((IDay)(project.getDays().toArray())[2], 5);

        // Fourth day, which neither EvalTestO10 nor EvalTestO11 uses for appointments.
        ts41 = db.createTimeslot((IDay)(project.getDays().toArray())[3], 1);
        ts42 = db.createTimeslot((IDay)(project.getDays().toArray())[3], 2);
        ts43 = db.createTimeslot((IDay)(project.getDays().toArray())[3], 3);
        ts44 = db.createTimeslot((IDay)(project.getDays().toArray())[3], 4);
        ts45 = db.createTimeslot((IDay)(project.getDays().toArray())[3], 5);
 
	}
	
}
