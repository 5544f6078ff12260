/*
 * Builds one fixed scheduling fixture inside the given database and exposes every created entity
 * through public fields for the teacher-evaluation tests. The constructor does all the work in a
 * fixed order. It creates the project, then a CSC whose mandatory preferences hold the two modules
 * M1 and M2, then one block, one room and two teachers. Next it takes each module's lecture and
 * exercise activities, giving teach1 all of M1's and teach2 all of M2's. Last it makes twenty
 * timeslots, five on each of the project's first four days. Tests then change preferences through
 * these fields and place appointments on them.
 */
package de.welvelia.themis.algorithm.evaluation.teachers;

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
 * Minimale Testinstanz für die Bewertung der Zufriedenheit von Lehrpersonal
 */
public class EvalFuncTeachersMinimalTestInstance {

    /**
     * Every entity below is created through this database; the tests pass the same instance on to
     * createTimetable and createAppointment.
     */
    public IDatabase db;

    // Projektstammdaten
    public IProject project;
    /**
     * These fields are assigned once in the constructor; tests read them directly and change the
     * referenced objects through their edit methods.
     */
    public ICSC csc1;
    public IModule m1;
    public IModule m2;
    public IExercise ex11;
    public IExercise ex12;
    public IExercise ex21;
    public IExercise ex22;
    public IActivity al1;
    public IActivity ae11;
    public IActivity ae12;
    public IActivity al2;
    public IActivity ae21;
    public IActivity ae22;
    public IMandatoryCSCPreferences mcscp1;

    public IRoom r1;
    public ITeacher teach1;
    public ITeacher teach2;
    public IBlock b1;

    // Zeitslots
    public ITimeslot ts11;
    /**
     * Each tsDS field, ts11 included, holds the slot made with value S (1 to 5) on the D-th entry
     * (1 to 4) of project.getDays().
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
     *
     * Die besagte Instanz sieht folgendermaßen aus:
     *
     * Projekt
     * - 1 erzeugter CSC csc1 (mit M1 und M2 als Pflichtmodulen)
     *
     * Modul M1
     * - 1 Vorlesung mit 1 Activity (al1)
     * - 2 Übungen (ex11, ex12) mit je 1 Activity (ae11 und ae12)
     *
     * Modul M2
     * - wie M1 (mit ex21 und ex22 und al2)
     *
     * Räume
     * - 1 Raum (r1)
     *
     * Blöcke
     * - 1 Block (b1)
     *
     * Lehrer
     * - 2 Lehrer (teach1, teach2)
     */
    public EvalFuncTeachersMinimalTestInstance(IDatabase db) {
        // Stored first because every create call that follows goes through it.
        this.db = db;

        // Created first: the CSC, modules, room and teachers all take the project, and the
        // timeslots are made on its days.
        this.project = this.db.createProject("P1");
        this.csc1 = this.db.createCSC(this.project, "csc1");
        // CSC1 setzen
        this.csc1.edit(this.csc1.getName(), this.csc1.getDesiredMinimalCollisionFreeOptionalModules(), 1);

        // Each module's edit passes its current name back unchanged, so only the other two
        // arguments are set; M2 gets the same values as M1.
        this.m1 = this.db.createModule(this.project, "M1");
        this.m1.edit(10, this.m1.getName(), true);
        this.m2 = this.db.createModule(this.project, "M2");
        this.m2.edit(10, this.m2.getName(), true);

        // Both modules go into one HashSet handed to the CSC's mandatory preferences; a HashSet
        // has no order, so nothing here depends on which module comes first.
        Set<IModule> modules = new HashSet<IModule>();
        modules.add(this.m1);
        modules.add(this.m2);

        // Fetched from the CSC rather than created, then edited in place; the block below is
        // created for this same preferences object.
        this.mcscp1 = this.csc1.getMandatoryCSCPreferences();
        this.mcscp1.edit(1, 10, modules);

        // createBlock takes mcscp1, so it must come after mcscp1 exists; this same b1 is later
        // attached to ex11 and ex21.
        this.b1 = this.db.createBlock(this.mcscp1, 1);
        this.b1.edit(1);

        // The only room; the tests place every appointment in it.
        this.r1 = this.db.createRoom(this.project, "R1");

        // Teachers must exist before the activity edits below, which put them into teacher sets.
        this.teach1 = this.db.createTeacher(this.project, "Teach1");
        this.teach2 = this.db.createTeacher(this.project, "Teach2");

        // Exercises 1 and 2 per module; their activities are read back below, so they must be
        // created first.
        this.ex11 = this.db.createExercise(1, this.m1);
        this.ex12 = this.db.createExercise(2, this.m1);
        this.ex21 = this.db.createExercise(1, this.m2);
        this.ex22 = this.db.createExercise(2, this.m2);

        // Lehrende Lehrer setzen (M1)
        Collection<ITeacher> teachers1 = new HashSet<ITeacher>();
        // One set holding only teach1 is passed to all three M1 activities, so teach1 teaches
        // everything in M1 and nothing else.
        teachers1.add(this.teach1);
        // toArray() yields Object[], hence the cast; the lecture and its activity are never
        // created here, so index 0 relies on the module setup having produced at least one, or
        // ArrayIndexOutOfBoundsException is thrown.
        this.al1 = (IActivity) this.m1.getLecture().getActivities().toArray()[0];
        // Every argument but the last is read back from the activity itself, so the edit keeps all
        // current values and only replaces the teacher collection.
        this.al1.edit(this.al1.getNumber(), this.al1.getFollowsTo(), this.al1.getResourcesNeeded(),
                this.al1.getResourcesForbidden(), this.al1.getRoomLocked(), this.al1.getRoomsDesired(),
                this.al1.getRoomsForbidden(), teachers1);
        this.ae11 = (IActivity) this.ex11.getActivities().toArray()[0];
        this.ae11.edit(this.ae11.getNumber(), this.ae11.getFollowsTo(), this.ae11.getResourcesNeeded(),
                this.ae11.getResourcesForbidden(), this.ae11.getRoomLocked(), this.ae11.getRoomsDesired(),
                this.ae11.getRoomsForbidden(), teachers1);
        // ex12 gets its teacher like ex11 but, unlike ex11, is not given a block below.
        this.ae12 = (IActivity) this.ex12.getActivities().toArray()[0];
        this.ae12.edit(this.ae12.getNumber(), this.ae12.getFollowsTo(), this.ae12.getResourcesNeeded(),
                this.ae12.getResourcesForbidden(), this.ae12.getRoomLocked(), this.ae12.getRoomsDesired(),
                this.ae12.getRoomsForbidden(), teachers1);

        // Block setzen (M1)
        Set<IBlock> blocks1 = new HashSet<IBlock>(); blocks1.add(this.b1);
        // Only ex11 is put into b1; its number is passed back unchanged, so only the block set
        // changes.
        this.ex11.edit(this.ex11.getNumber(), blocks1);

        // Lehrende Lehrer setzen (M2)
        Collection<ITeacher> teachers2 = new HashSet<ITeacher>();
        // Mirror of the M1 setup with a set holding only teach2, so teach1 and teach2 never share
        // an activity.
        teachers2.add(this.teach2);
        this.al2 = (IActivity) this.m2.getLecture().getActivities().toArray()[0];
        this.al2.edit(this.al2.getNumber(), this.al2.getFollowsTo(), this.al2.getResourcesNeeded(),
                this.al2.getResourcesForbidden(), this.al2.getRoomLocked(), this.al2.getRoomsDesired(),
                this.al2.getRoomsForbidden(), teachers2);
        this.ae21 = (IActivity) this.ex21.getActivities().toArray()[0];
        this.ae21.edit(this.ae21.getNumber(), this.ae21.getFollowsTo(), this.ae21.getResourcesNeeded(),
                this.ae21.getResourcesForbidden(), this.ae21.getRoomLocked(), this.ae21.getRoomsDesired(),
                this.ae21.getRoomsForbidden(), teachers2);
        this.ae22 = (IActivity) this.ex22.getActivities().toArray()[0];
        this.ae22.edit(this.ae22.getNumber(), this.ae22.getFollowsTo(), this.ae22.getResourcesNeeded(),
                this.ae22.getResourcesForbidden(), this.ae22.getRoomLocked(), this.ae22.getRoomsDesired(),
                this.ae22.getRoomsForbidden(), teachers2);

        // Block setzen (M2)
        Set<IBlock> blocks2 = new HashSet<IBlock>(); blocks2.add(this.b1);
        // As for M1, only the first exercise, ex21, is put into b1; ex22 is not given a block
        // here.
        this.ex21.edit(this.ex21.getNumber(), blocks2);

        // Alle Zeitslots anlegen
        this.ts11 = this.db.createTimeslot(((IDay)this.project.getDays().toArray()[0]), 1);
        // Days are never added here, so indexes 0 to 3 need project creation to have produced at
        // least four days; which day counts as first follows the iteration order of getDays().
        this.ts12 = this.db.createTimeslot(((IDay)this.project.getDays().toArray()[0]), 2);
        this.ts13 = this.db.createTimeslot(((IDay)this.project.getDays().toArray()[0]), 3);
        this.ts14 = this.db.createTimeslot(((IDay)this.project.getDays().toArray()[0]), 4);
        this.ts15 = this.db.createTimeslot(((IDay)this.project.getDays().toArray()[0]), 5);

        // Second day in getDays() order; the same five slot values repeat on each day.
        this.ts21 = this.db.createTimeslot(((IDay)this.project.getDays().toArray()[1]), 1);
        this.ts22 = this.db.createTimeslot(((IDay)this.project.getDays().toArray()[1]), 2);
        this.ts23 = this.db.createTimeslot(((IDay)this.project.getDays().toArray()[1]), 3);
        this.ts24 = this.db.createTimeslot(((IDay)this.project.getDays().toArray()[1]), 4);
        this.ts25 = this.db.createTimeslot(((IDay)this.project.getDays().toArray()[1]), 5);

        // Third day; among the tests here, only EvalTestO3's third test uses it.
        this.ts31 = this.db.createTimeslot(((IDay)this.project.getDays().toArray()[2]), 1);
        this.ts32 = this.db.createTimeslot(((IDay)this.project.getDays().toArray()[2]), 2);
        this.ts33 = this.db.createTimeslot(((IDay)this.project.getDays().toArray()[2]), 3);
        this.ts34 = this.db.createTimeslot(((IDay)this.project.getDays().toArray()[2]), 4);
        this.ts35 = this.db.createTimeslot(((IDay)this.project.getDays().toArray()[2]), 5);

        this.ts41 = this.db.createTimeslot(((IDay)this.project.getDays().toArray()[3]), 1);
        this.ts42 = this.db.createTimeslot(((IDay)this.project.getDays().toArray()[3]), 2);
        this.ts43 = this.db.createTimeslot(((IDay)this.project.getDays().toArray()[3]), 3);
        this.ts44 = this.db.createTimeslot(((IDay)this.project.getDays().toArray()[3]), 4);
        this.ts45 = this.db.createTimeslot(((IDay)this.project.getDays().toArray()[3]), 5);
    }
}
