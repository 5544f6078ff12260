/*
 * Builds a small timetabling instance in the given database and keeps each created object in a
 * public field so tests can refer to it directly. The constructor creates the project first and
 * reads its days. It then adds six timeslots to the first day and creates resources, rooms,
 * teachers, and three CSCs with one block each. Finally it creates two modules with their
 * exercises and tutorials, and gives one teacher to each lecture, exercise and tutorial activity
 * it picks up. Order matters because later objects are built from earlier ones, such as blocks
 * from the CSCs' mandatory preferences.
 */
package de.welvelia.themis.algorithm.feasibility.tcatest;

import de.welvelia.themis.database.interfaces.IActivity;
import de.welvelia.themis.database.interfaces.IBlock;
import de.welvelia.themis.database.interfaces.ICSC;
import de.welvelia.themis.database.interfaces.IDatabase;
import de.welvelia.themis.database.interfaces.IDay;
import de.welvelia.themis.database.interfaces.IExercise;
import de.welvelia.themis.database.interfaces.IModule;
import de.welvelia.themis.database.interfaces.IProject;
import de.welvelia.themis.database.interfaces.IResource;
import de.welvelia.themis.database.interfaces.IRoom;
import de.welvelia.themis.database.interfaces.ITeacher;
import de.welvelia.themis.database.interfaces.ITimeslot;
import de.welvelia.themis.database.interfaces.ITimetable;
import de.welvelia.themis.database.interfaces.ITutorial;

import java.util.HashSet;
import java.util.Set;

public class TimetableCreationTestInstanceMinimal {

    /**
     * Public and mutable, so tests read and may change the instance without accessors.
     */
    public IDatabase db;
    public IProject project;

    public IDay d1, d2, d3, d4, d5, d6, d7;

    public ITimeslot ts1, ts2, ts3, ts4, ts5, ts6, ts7, ts8, ts9, ts10, ts11, ts12, ts13, ts14, ts15, ts16, ts17, ts18, ts19, ts20, ts21, ts22, ts23, ts24, ts25, ts26, ts27, ts28, ts29, ts30;
    public IResource rs1, rs2, rs3;
    public IRoom ro1, ro2, ro3, ro4, ro5, ro6, ro7, ro8, ro9, ro10, ro11, ro12, ro13, ro14, ro15, ro16, ro17, ro18;
    public ITeacher te1, te2, te3;
    public ICSC s1;
    public ICSC s2;
    public ICSC s3;
    public IBlock b1s1Man, b1s2Man, b1s3Man;
    public IExercise e1M1, e1M2, e1M3;
    public IModule m1, m2;
    public IActivity m1LeAc1, m1LeAc2, m2LeAc1, m2LeAc2;
    public IActivity m1ExAc1, m1ExAc2, m2ExAc1, m2ExAc2;
    public IActivity m1TuAc1, m1TuAc2, m2TuAc1, m2TuAc2;
    public ITutorial t1M1, t1M2, t1M3;

    public ITimetable timetable;

    /**
     * Each object is created through the passed database, so the instance lives in whatever store
     * that database wraps.
     */
    public TimetableCreationTestInstanceMinimal(IDatabase db) {

        // Create dictionary
        this.db = db;
        this.project = this.db.createProject("project");

        // Relies on the project holding exactly seven days: an eighth would throw
        // ArrayIndexOutOfBoundsException, and fewer would leave the later entries null. Which day
        // lands in d1 follows the iteration order of getDays().
        IDay[] days = new IDay[7];
        int i = 0;
        for (IDay day : project.getDays()) {
            days[i++] = day;
        }

        d1 = days[0];
        d2 = days[1];
        d3 = days[2];
        d4 = days[3];
        d5 = days[4];
        d6 = days[5];
        d7 = days[6];

        // All six timeslots belong to d1 and are numbered 1 to 6, so the other days have no
        // timeslots here.
        this.ts1 = db.createTimeslot(d1, 1);
        this.ts2 = db.createTimeslot(d1, 2);
        this.ts3 = db.createTimeslot(d1, 3);
        this.ts4 = db.createTimeslot(d1, 4);
        this.ts5 = db.createTimeslot(d1, 5);
        this.ts6 = db.createTimeslot(d1, 6);

        this.rs1 = this.db.createResource(this.project, "rs1");
        this.rs2 = this.db.createResource(this.project, "rs2");
        this.rs3 = this.db.createResource(this.project, "rs3");

        this.ro1 = this.db.createRoom(this.project, "ro1");
        // Passes the room's current name, available timeslots and resources back unchanged, so
        // only the two numeric arguments, 0 and 10, are altered.
        this.ro1.edit(ro1.getName(), 0, 10, ro1.getTimeslotsAvailable(),
                ro1.getResources());

        this.ro2 = this.db.createRoom(this.project, "ro2");
        this.ro2.edit(ro2.getName(), 0, 10, ro2.getTimeslotsAvailable(),
                ro2.getResources());

        this.ro3 = this.db.createRoom(this.project, "ro3");
        this.ro3.edit(ro3.getName(), 0, 10, ro3.getTimeslotsAvailable(),
                ro3.getResources());

        this.ro4 = this.db.createRoom(this.project, "ro4");
        this.ro4.edit(ro4.getName(), 0, 10, ro4.getTimeslotsAvailable(),
                ro4.getResources());

        this.ro5 = this.db.createRoom(this.project, "ro5");
        this.ro5.edit(ro5.getName(), 0, 10, ro5.getTimeslotsAvailable(),
                ro5.getResources());

        this.ro6 = this.db.createRoom(this.project, "ro6");
        this.ro6.edit(ro6.getName(), 0, 10, ro6.getTimeslotsAvailable(),
                ro6.getResources());

        this.te1 = this.db.createTeacher(this.project, "te1");
        this.te2 = this.db.createTeacher(this.project, "te2");
        this.te3 = this.db.createTeacher(this.project, "te3");

        this.s1 = this.db.createCSC(this.project, "s1");
        this.s2 = this.db.createCSC(this.project, "s2");
        this.s3 = this.db.createCSC(this.project, "s3");

        // Each block is built from its CSC's mandatory preferences, so the CSCs must exist first.
        this.b1s1Man = this.db.createBlock(this.s1.getMandatoryCSCPreferences(), 1);
        this.b1s2Man = this.db.createBlock(this.s2.getMandatoryCSCPreferences(), 1);
        this.b1s3Man = this.db.createBlock(this.s3.getMandatoryCSCPreferences(), 1);

        // Edit dictionary
        this.m1 = this.db.createModule(this.project, "mo1");
        // Takes element 0 of the module's lecture activities. This assumes createModule already
        // made at least one; an empty collection throws ArrayIndexOutOfBoundsException. With
        // several activities, the one chosen depends on iteration order.
        this.m1LeAc1 = m1.getLectureActivities().toArray(new IActivity[0])[0];
        Set<ITeacher> teachers = new HashSet<ITeacher>();
        teachers.add(te1);
        // Every argument except the teacher set is the activity's current value, so this edit only
        // assigns te1.
        this.m1LeAc1.edit(m1LeAc1.getNumber(), m1LeAc1.getFollowsTo(),
                m1LeAc1.getResourcesNeeded(), m1LeAc1.getResourcesForbidden(),
                m1LeAc1.getRoomLocked(), m1LeAc1.getRoomsDesired(),
                m1LeAc1.getRoomsForbidden(), teachers);

        this.m2 = this.db.createModule(this.project, "mo2");
        // Only the first argument changes, to 2; the name and planning flag are passed back as
        // they are.
        this.m2.edit(2, m2.getName(), m2.isPlanningEnabled());
        this.m2LeAc1 = m2.getLectureActivities().toArray(new IActivity[0])[0];
        // A new set is built before each edit so that no two activities are handed the same set
        // object.
        teachers = new HashSet<ITeacher>();
        teachers.add(te2);
        this.m2LeAc1.edit(m2LeAc1.getNumber(), m2LeAc1.getFollowsTo(),
                m2LeAc1.getResourcesNeeded(), m2LeAc1.getResourcesForbidden(),
                m2LeAc1.getRoomLocked(), m2LeAc1.getRoomsDesired(),
                m2LeAc1.getRoomsForbidden(), teachers);

        Set<IModule> modules = new HashSet<IModule>();
        modules.add(m1);
        // s1 requires m1, while s2 and s3 both require m2, so m2 is shared by two CSCs.
        this.s1.getMandatoryCSCPreferences().edit(1, 50, modules);

        modules = new HashSet<IModule>();
        modules.add(m2);
        this.s2.getMandatoryCSCPreferences().edit(1, 50, modules);
        modules = new HashSet<IModule>();
        modules.add(m2);
        this.s3.getMandatoryCSCPreferences().edit(1, 50, modules);

        // Exercise 1 of m1 is tied only to s1's mandatory block, matching s1 being the only CSC
        // that requires m1.
        this.e1M1 = this.db.createExercise(1, m1);
        Set<IBlock> blocks = new HashSet<IBlock>();
        blocks.add(b1s1Man);
        this.e1M1.edit(e1M1.getNumber(), blocks);
        this.m1ExAc1 = m1.getExerciseActivities().toArray(new IActivity[0])[0];
        teachers = new HashSet<ITeacher>();
        teachers.add(te1);

        this.m1ExAc1.edit(m1ExAc1.getNumber(), m1ExAc1.getFollowsTo(),
                m1ExAc1.getResourcesNeeded(), m1ExAc1.getResourcesForbidden(),
                m1ExAc1.getRoomLocked(), m1ExAc1.getRoomsDesired(),
                m1ExAc1.getRoomsForbidden(), teachers);

        // This exercise gets both s2's and s3's blocks, because both CSCs require m2.
        this.e1M2 = this.db.createExercise(1, m2);
        blocks = new HashSet<IBlock>();
        blocks.add(b1s2Man);
        blocks.add(b1s3Man);
        this.e1M2.edit(e1M2.getNumber(), blocks);
        // The exercise activity is read after createExercise, relying on that call to have added
        // it to the module.
        this.m2ExAc1 = m2.getExerciseActivities().toArray(new IActivity[0])[0];
        teachers = new HashSet<ITeacher>();
        teachers.add(te2);
        this.m2ExAc1.edit(m2ExAc1.getNumber(), m2ExAc1.getFollowsTo(),
                m2ExAc1.getResourcesNeeded(), m2ExAc1.getResourcesForbidden(),
                m2ExAc1.getRoomLocked(), m2ExAc1.getRoomsDesired(),
                m2ExAc1.getRoomsForbidden(), teachers);

        // te2 teaches m2's lecture and exercise and also this m1 tutorial, so it is the one
        // teacher spread over both modules.
        this.t1M1 = this.db.createTutorial(1, m1);
        this.m1TuAc1 = m1.getTutorialActivities().toArray(new IActivity[0])[0];
        teachers = new HashSet<ITeacher>();
        teachers.add(te2);
        this.m1TuAc1.edit(m1TuAc1.getNumber(), m1TuAc1.getFollowsTo(),
                m1TuAc1.getResourcesNeeded(), m1TuAc1.getResourcesForbidden(),
                m1TuAc1.getRoomLocked(), m1TuAc1.getRoomsDesired(),
                m1TuAc1.getRoomsForbidden(), teachers);
        // m2's tutorial goes to te3, the only activity te3 is given in this instance.
        this.t1M2 = this.db.createTutorial(1, m2);
        this.m2TuAc1 = m2.getTutorialActivities().toArray(new IActivity[0])[0];
        teachers = new HashSet<ITeacher>();
        teachers.add(te3);
        this.m2TuAc1.edit(m2TuAc1.getNumber(), m2TuAc1.getFollowsTo(),
                m2TuAc1.getResourcesNeeded(), m2TuAc1.getResourcesForbidden(),
                m2TuAc1.getRoomLocked(), m2TuAc1.getRoomsDesired(),
                m2TuAc1.getRoomsForbidden(), teachers);
    }
}
