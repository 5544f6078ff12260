/*
 * Builds a small scheduling instance in the given database: project P1 with one CSC whose
 * mandatory preferences receive modules M1 and M2, one block b1, three rooms, one teacher and
 * twenty timeslots. The constructor takes the first lecture activity and the first exercise
 * activity of each module and gives all four the single teacher teach1. It puts both exercises
 * into b1 and then creates five timeslots on each of the first four days of the project. Every
 * object is exposed through public fields so tests can edit them and book them; nothing is booked
 * into a timetable here.
 */
package de.welvelia.themis.algorithm.evaluation.preplanning;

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
 * Klasse für eine Instanz mit minimaler Kreuzkombination, testen von Evaluation-Functions des Typs Preplanning
 * !!Vorsicht: nur bedingt einsetzbar für Modul-Evaluationsfunktionen
 */
public class EvalFuncPreplanningMinimalTestInstance {
    
    /**
     * Konstruktor
     * Erzeugen der Instanz
     * @param db Datenbank
     */
    public EvalFuncPreplanningMinimalTestInstance(IDatabase db) {
        
        // this.db and the parameter db are the same object, so the calls below use them
        // interchangeably.
        this.db = db;
        
        //Instanz erstellen
        project = this.db.createProject("P1");
        
        /* CSC anlegen */
        csc1 = this.db.createCSC(project, "csc1");
        // The name and the middle setting are passed back unchanged; only the last argument is set
        // to 10.
        csc1.edit(csc1.getName(), csc1.getDesiredMinimalCollisionFreeOptionalModules(), 10);
        
        /* Module zu CSC anlegen */
        //Mandatory 1
        m1 = this.db.createModule(project, "M1");
        // Same pattern: the name is kept while the first and last arguments are set.
        m1.edit(10, m1.getName(), true);
        //Mandatory 2
        m2 = this.db.createModule(project, "M2");
        m2.edit(10, m2.getName(), true);
        // Both modules go into one set, which gives them no fixed order.
        Set<IModule> modules = new HashSet<IModule>();
        modules.add(m1);
        modules.add(m2);
        // The CSC's existing mandatory preferences are fetched and edited in place rather than
        // created anew.
        mcscp1 = csc1.getMandatoryCSCPreferences();
        // Hands the set of both modules over together with the two numeric arguments.
        mcscp1.edit(1, 10, modules);
        
        /* Block erzeugen */
        b1 = db.createBlock(mcscp1, 1);
        
        /* Block bearbeiten */
        
        //Rep
        b1.edit(10);
        
        /* Raum anlegen */
        r1 = db.createRoom(project, "R1");
        // Three rooms exist although the constructor books none; tests choose among them.
        r2 = db.createRoom(project, "R2");
        r3 = db.createRoom(project, "R3");
        
        /* Teacher erstellen */
        teach1 = db.createTeacher(project, "Teach1");
        
        /* Modulpraktikumselement erstellen */
        ex11 = db.createExercise(1, m1);
        // One exercise per module, both created with 1 as first argument.
        ex21 = db.createExercise(1, m2);
        
        /* PlanungsElemente bearbeiten */
        //Zunachst Vorlesungen
        //al1
        Collection<ITeacher> teachers1 = new HashSet<ITeacher>();
        // teachers1 and teachers2 both hold only teach1, so all four activities share one teacher.
        teachers1.add(teach1);
        // toArray()[0] takes whichever activity the lecture's collection yields first, and it
        // throws ArrayIndexOutOfBoundsException if the collection is empty.
        al1 = (IActivity) m1.getLecture().getActivities().toArray()[0];
        // Every other field is passed back from its getter, so only the teacher set changes.
        al1.edit(al1.getNumber(), al1.getFollowsTo(), al1.getResourcesNeeded(),
                al1.getResourcesForbidden(), al1.getRoomLocked(), al1.getRoomsDesired(),
                al1.getRoomsForbidden(), teachers1);
        
        //ae11
        ae11 = (IActivity) ex11.getActivities().toArray()[0];
        ae11.edit(ae11.getNumber(), ae11.getFollowsTo(), ae11.getResourcesNeeded(),
                ae11.getResourcesForbidden(), ae11.getRoomLocked(), ae11.getRoomsDesired(),
                ae11.getRoomsForbidden(), teachers1);
        // The exercise keeps its number and gets a block set holding only b1; ex21 gets the same
        // below, so both exercises share block b1.
        Set<IBlock> blocks1 = new HashSet<IBlock>();
        blocks1.add(b1);
        ex11.edit(ex11.getNumber(), blocks1);
        
        //al2
        Collection<ITeacher> teachers2 = new HashSet<ITeacher>();
        // Separate set, same single teacher as teachers1.
        teachers2.add(teach1);
        al2 = (IActivity) m2.getLecture().getActivities().toArray()[0];
        al2.edit(al2.getNumber(), al2.getFollowsTo(), al2.getResourcesNeeded(),
                al2.getResourcesForbidden(), al2.getRoomLocked(), al2.getRoomsDesired(),
                al2.getRoomsForbidden(), teachers2);
        
        //ae21
        ae21 = (IActivity) ex21.getActivities().toArray()[0];
        // Like ae11, the exercise activity keeps all fields except its teachers.
        ae21.edit(ae21.getNumber(), ae21.getFollowsTo(), ae21.getResourcesNeeded(),
                ae21.getResourcesForbidden(), ae21.getRoomLocked(), ae21.getRoomsDesired(),
                ae21.getRoomsForbidden(), teachers2);
        Set<IBlock> blocks2 = new HashSet<IBlock>();
        blocks2.add(b1);
        // Second exercise joins the same block b1.
        ex21.edit(ex21.getNumber(), blocks2);
        
        /* Zeitschlitz erstellen */
        //5er Bloecke an Tagen 1-4
        ts11 = db.createTimeslot((IDay) project.getDays().toArray()[0], 1);
        // Each tsXY is created on the day at index X−1 of project.getDays() with Y as second
        // argument, so the day a timeslot lands on follows that collection's iteration order.
        ts12 = db.createTimeslot((IDay) project.getDays().toArray()[0], 2);
        ts13 = db.createTimeslot((IDay) project.getDays().toArray()[0], 3);
        ts14 = db.createTimeslot((IDay) project.getDays().toArray()[0], 4);
        ts15 = db.createTimeslot((IDay) project.getDays().toArray()[0], 5);
        // Second day in getDays() order, ts21 to ts25.
        ts21 = db.createTimeslot((IDay) project.getDays().toArray()[1], 1);
        ts22 = db.createTimeslot((IDay) project.getDays().toArray()[1], 2);
        ts23 = db.createTimeslot((IDay) project.getDays().toArray()[1], 3);
        ts24 = db.createTimeslot((IDay) project.getDays().toArray()[1], 4);
        ts25 = db.createTimeslot((IDay) project.getDays().toArray()[1], 5);
        // Third day, ts31 to ts35.
        ts31 = db.createTimeslot((IDay) project.getDays().toArray()[2], 1);
        ts32 = db.createTimeslot((IDay) project.getDays().toArray()[2], 2);
        ts33 = db.createTimeslot((IDay) project.getDays().toArray()[2], 3);
        ts34 = db.createTimeslot((IDay) project.getDays().toArray()[2], 4);
        ts35 = db.createTimeslot((IDay) project.getDays().toArray()[2], 5);
        // Fourth day; getDays() must yield at least four entries, or toArray()[3] throws.
        ts41 = db.createTimeslot((IDay) project.getDays().toArray()[3], 1);
        ts42 = db.createTimeslot((IDay) project.getDays().toArray()[3], 2);
        ts43 = db.createTimeslot((IDay) project.getDays().toArray()[3], 3);
        ts44 = db.createTimeslot((IDay) project.getDays().toArray()[3], 4);
        ts45 = db.createTimeslot((IDay) project.getDays().toArray()[3], 5);

        
    }
    
    /* interne Instanzattribute */
    public IDatabase db;
    /**
     * Fields are public and not final; tests read and edit them directly.
     */
    public IProject project;
    public ICSC csc1;
    public IMandatoryCSCPreferences mcscp1;
    public IModule m1;
    public IModule m2;
    public IBlock b1;
    public IExercise ex11;
    public IExercise ex21;
    /**
     * Timeslot fields are named ts followed by day position and second createTimeslot argument,
     * for example ts32 is day index 2, argument 2.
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
     * The rooms are not edited by the constructor; tests set their values themselves.
     */
    public IRoom r1;
    public IRoom r2;
    public IRoom r3;
    public ITeacher teach1;
    /**
     * First activity of ex11, in block b1 and taught by teach1.
     */
    public IActivity ae11;   //Exercise
    public IActivity ae21;   //Exercise
    /**
     * First lecture activity of M1, taught by teach1.
     */
    public IActivity al1;    //Lecture
    public IActivity al2;    //Lecture

}
