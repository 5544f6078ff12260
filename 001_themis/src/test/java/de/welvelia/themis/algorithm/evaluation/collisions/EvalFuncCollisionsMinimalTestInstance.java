/*
 * Builds, in the given database, a small timetabling project that the collision evaluation tests
 * share: two curricula, three modules each with one lecture and one exercise, blocks tied to
 * optional and mandatory curriculum preferences, three rooms, three teachers and twenty timeslots.
 * The constructor builds everything in one pass and leaves each object in a public field, so tests
 * can place appointments on them or reshape them. Creation order matters because later steps read
 * earlier objects: blocks need preferences, exercise block sets need blocks, and timeslots need
 * the project's days.
 */
package de.welvelia.themis.algorithm.evaluation.collisions;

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
 * Fields are public and mutable so a test can change the fixture before using it, as O15Test3 does
 * with ex21.
 */
public class EvalFuncCollisionsMinimalTestInstance {

    public IDatabase db;
    public IProject project;
    
    /**
     * Blocks come in pairs numbered 1 and 2 per preference: b1/b2 for ocscp1, b3/b4 for ocscp2,
     * b5/b6 for mcscp2, b7/b8 for ocscp3.
     */
    public IBlock b1;
    public IBlock b2;
    public IBlock b3;
    public IBlock b4;
    public IBlock b5;
    public IBlock b6;
    public IBlock b7;
    public IBlock b8;
    
    // optional
    public IOptionalCSCPreferences ocscp1;
    /**
     * ocscp1 and ocscp2 tie m1 and m2 to csc1, and ocscp3 ties m3 to csc2.
     */
    public IOptionalCSCPreferences ocscp2;
    public IOptionalCSCPreferences ocscp3;

    // curricula
    public ICSC csc1;
    public ICSC csc2;

    // modules
    public IModule m1;
    public IModule m2;
    public IModule m3;
 
    // mandatory
    public IMandatoryCSCPreferences mcscp2;
    
    // rooms
    public IRoom r1;
    public IRoom r2;
    public IRoom r3;

    // teachers
    public ITeacher teach1;
    public ITeacher teach2;
    public ITeacher teach3;

    // exercises
    public IExercise ex11;
    /**
     * Each exercise has number 1 and belongs to the module with the same digit: ex11 to m1, ex21
     * to m2, ex31 to m3.
     */
    public IExercise ex21;
    public IExercise ex31;

    // activities
    public IActivity ae11;
    /**
     * al1 to al3 are the first lecture activities of m1 to m3, and ae11, ae21 and ae31 are the
     * first activities of the matching exercises.
     */
    public IActivity ae21;
    public IActivity ae31;
    public IActivity al1;
    public IActivity al2;
    public IActivity al3;

    // Timeslots
    public ITimeslot ts11;
    /**
     * Named tsDS, where D is the day's position in project.getDays() counting from 1 and S is the
     * slot number, so ts32 is slot 2 of the third day.
     */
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
     * The project created here must come with at least four days; otherwise the index 3 used in
     * the timeslot step throws an ArrayIndexOutOfBoundsException.
     */
    public EvalFuncCollisionsMinimalTestInstance(IDatabase db) {
        this.db = db;
        
        // project
        project = this.db.createProject("P1");
        
        csc1 = this.db.createCSC(project, "csc1");
        // The current name and desired-minimum value are passed back unchanged, so only the third
        // argument becomes 10. Rooms and activities below use the same read-back pattern.
        csc1.edit(csc1.getName(), csc1.getDesiredMinimalCollisionFreeOptionalModules(), 10);

        csc2 = this.db.createCSC(project, "csc2");
        csc2.edit(csc2.getName(), csc2.getDesiredMinimalCollisionFreeOptionalModules(), 10);

        m1 = this.db.createModule(project, "M1");
        m1.edit(20, m1.getName(), true);
        
        m2 = this.db.createModule(project, "M2");
        m2.edit(20, m2.getName(), true);
        
        m3 = this.db.createModule(project, "M3");
        m3.edit(20, m3.getName(), true);
        
        // Mandatory curricula preferences: m2 is mandatory for csc2
        Set<IModule> modules_mcscp2 = new HashSet<IModule>();
        modules_mcscp2.add(m2);
        // The mandatory preferences are fetched from csc2 rather than created, so csc2 must
        // already own such an object. Only m2 goes into its module set.
        mcscp2 = csc2.getMandatoryCSCPreferences();
        mcscp2.edit(5, 10, modules_mcscp2);

        // Optional curricula preferences
        ocscp1 = db.createOptionalCSCPreferences(csc1, m1);
        // All three optional preferences get the same values 10, 5, 10, so they differ only in
        // curriculum and module.
        ocscp1.edit(10, 5, 10);

        ocscp2 = db.createOptionalCSCPreferences(csc1, m2);
        ocscp2.edit(10, 5, 10);

        ocscp3 = db.createOptionalCSCPreferences(csc2, m3);
        ocscp3.edit(10, 5, 10);
        
        // blocks
        
        b1 = db.createBlock(ocscp1, 1);
        // Every block gets the same value 5, so blocks differ only in their owning preference and
        // their number.
        b1.edit(5);
        
        b2 = db.createBlock(ocscp1, 2);
        b2.edit(5);
        
        b3 = db.createBlock(ocscp2, 1);
        b3.edit(5);
        
        b4 = db.createBlock(ocscp2, 2);
        b4.edit(5);
        
        // b5 and b6 belong to csc2's mandatory preferences, not to an optional one.
        b5 = db.createBlock(mcscp2, 1);
        b5.edit(5);
        
        b6 = db.createBlock(mcscp2, 2);
        b6.edit(5);
        
        b7 = db.createBlock(ocscp3, 1);
        b7.edit(5);
        
        b8 = db.createBlock(ocscp3, 2);
        b8.edit(5);
     // rooms
        r1 = db.createRoom(project, "R1");
        // Only the third argument is set to 20. Penalty, available timeslots and resources stay as
        // they were created.
        r1.edit(r1.getName(),
                   r1.getPenalty(),
                   20,
                   r1.getTimeslotsAvailable(),
                   r1.getResources());
        
        r2 = db.createRoom(project, "R2");
        r2.edit(r2.getName(),
                   r2.getPenalty(),
                   20,
                   r2.getTimeslotsAvailable(),
                   r2.getResources());

        r3 = db.createRoom(project, "R3");
        r3.edit(r3.getName(),
                   r3.getPenalty(),
                   20,
                   r3.getTimeslotsAvailable(),
                   r3.getResources());
        // teacher

        teach1 = db.createTeacher(project, "Teach1");
        teach2 = db.createTeacher(project, "Teach2");
        teach3 = db.createTeacher(project, "Teach3");

        // exersises
        
        ex11 = db.createExercise(1, m1);
        ex21 = db.createExercise(1, m2);
        ex31 = db.createExercise(1, m3);

        // One teacher set per module is given to both its lecture and its exercise activity, so
        // each teacher serves exactly one module.
        Collection<ITeacher> apl1_teachers = new HashSet<ITeacher>();
        apl1_teachers.add(teach1);
        // Takes element 0 of the lecture's activities, so the module must already hold at least
        // one. If it held more, which one comes first depends on that collection's iteration
        // order.
        al1 = (IActivity) m1.getLecture().getActivities().toArray()[0];
        // Every argument except the last is read back from the activity, so this call only
        // replaces the teacher collection.
        al1.edit(al1.getNumber(),
                 al1.getFollowsTo(),
                 al1.getResourcesNeeded(),
                 al1.getResourcesForbidden(),
                 al1.getRoomLocked(), 
                 al1.getRoomsDesired(), 
                 al1.getRoomsForbidden(), 
                 apl1_teachers);

        ae11 = (IActivity) ex11.getActivities().toArray()[0];
        ae11.edit(ae11.getNumber(),
                  ae11.getFollowsTo(),
                  ae11.getResourcesNeeded(),
                  ae11.getResourcesForbidden(),
                  ae11.getRoomLocked(),
                  ae11.getRoomsDesired(),
                  ae11.getRoomsForbidden(),
                  apl1_teachers);
        
        Set<IBlock> blocks1 = new HashSet<IBlock>();
        blocks1.add(b1);
        blocks1.add(b2);
        ex11.edit(ex11.getNumber(), blocks1);

        Collection<ITeacher> apl2_teachers = new HashSet<ITeacher>();
        apl2_teachers.add(teach2);
        al2 = (IActivity) m2.getLecture().getActivities().toArray()[0];
        al2.edit(al2.getNumber(), 
                 al2.getFollowsTo(), 
                 al2.getResourcesNeeded(), 
                 al2.getResourcesForbidden(), 
                 al2.getRoomLocked(), 
                 al2.getRoomsDesired(), 
                 al2.getRoomsForbidden(), 
                 apl2_teachers);

        ae21 = (IActivity) ex21.getActivities().toArray()[0];
        ae21.edit(ae21.getNumber(), 
                  ae21.getFollowsTo(), 
                  ae21.getResourcesNeeded(), 
                  ae21.getResourcesForbidden(), 
                  ae21.getRoomLocked(), 
                  ae21.getRoomsDesired(), 
                  ae21.getRoomsForbidden(), 
                  apl2_teachers);
        
        // ex21 is the only exercise with four blocks: b3/b4 from csc1's optional m2 preference and
        // b5/b6 from csc2's mandatory preference, so m2's exercise is linked to both curricula.
        Set<IBlock> blocks2 = new HashSet<IBlock>();
        blocks2.add(b3);
        blocks2.add(b4);
        blocks2.add(b5);
        blocks2.add(b6);
        ex21.edit(ex21.getNumber(), blocks2);

        Collection<ITeacher> apl3_teachers = new HashSet<ITeacher>();
        apl3_teachers.add(teach3);
        al3 = (IActivity) m3.getLecture().getActivities().toArray()[0];
        al3.edit(al3.getNumber(), 
                 al3.getFollowsTo(), 
                 al3.getResourcesNeeded(), 
                 al3.getResourcesForbidden(), 
                 al3.getRoomLocked(), 
                 al3.getRoomsDesired(), 
                 al3.getRoomsForbidden(), 
                 apl3_teachers);
        
        ae31 = (IActivity) ex31.getActivities().toArray()[0];
        ae31.edit(ae31.getNumber(), 
                  ae31.getFollowsTo(), 
                  ae31.getResourcesNeeded(), 
                  ae31.getResourcesForbidden(), 
                  ae31.getRoomLocked(), 
                  ae31.getRoomsDesired(), 
                  ae31.getRoomsForbidden(), 
                  apl3_teachers);
        
        // ex31 gets only ocscp3's blocks, so m3's exercise is linked to csc2 alone.
        Set<IBlock> blocks3 = new HashSet<IBlock>();
        blocks3.add(b7);
        blocks3.add(b8);
        ex31.edit(ex31.getNumber(), blocks3);

        // timeslots: five per day for the first four days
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
