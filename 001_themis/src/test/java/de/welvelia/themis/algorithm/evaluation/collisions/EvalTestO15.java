/*
 * Checks the evaluation function selected by the optional-block collision key against hand-placed
 * timetables on the shared minimal fixture. Each test optionally reshapes the fixture, then checks
 * master-data consistency, places one appointment per activity in timetable "TT", and asserts that
 * the timetable is feasible. It then mutes every other evaluation function and compares the result
 * of evaluateTwice with a fixed penalty. A new fixture object is built before each test.
 */
package de.welvelia.themis.algorithm.evaluation.collisions;

import de.welvelia.themis.algorithm.evaluation.AbstractEvaluationFunctionTest;
import de.welvelia.themis.algorithm.localisation.Messages;
import de.welvelia.themis.database.interfaces.IActivity;
import de.welvelia.themis.database.interfaces.IBlock;
import de.welvelia.themis.database.interfaces.IExercise;
import de.welvelia.themis.database.interfaces.ITeacher;
import de.welvelia.themis.database.interfaces.ITimetable;

import java.util.HashSet;
import java.util.Set;

import junit.framework.Assert;

import org.junit.Before;
import org.junit.Test;

public class EvalTestO15 extends AbstractEvaluationFunctionTest {

    protected EvalFuncCollisionsMinimalTestInstance ins;
    
    @Before
    @Override
    public void beforeTest() {
        // The base setup runs first because the fixture is created in the inherited db. Afterwards
        // p holds the project loaded back by its id.
        super.beforeTest();
        ins = new EvalFuncCollisionsMinimalTestInstance(db);
        p = db.loadProject(getID(ins.project));
    }

    @Test
    public final void O15Test1() {
        // Exceptions here are only printed, so a throwing check skips its assertion and the test
        // continues.
        try {
            Assert.assertTrue("Konsistenz der Stammdaten verletzt",
                    checkConsistencyTwice(ins.project));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Timetable
        ITimetable tt = db.createTimetable(ins.project, "TT");
        
        // Lecture 1 + Exercise 1
        db.createAppointment(tt, ins.al1, ins.r1, ins.ts11);
        db.createAppointment(tt, ins.ae11, ins.r1, ins.ts12);
        
        // Lecture 2 + Exercise 2
        db.createAppointment(tt, ins.al2, ins.r2, ins.ts11); // COLLISION!
        // M1 and M2, both optional for csc1, overlap twice: their lectures share ts11 and their
        // exercises share ts12. M3 stays on the second day.
        db.createAppointment(tt, ins.ae21, ins.r2, ins.ts12);

        // Lecture 3 + Exercise 3
        db.createAppointment(tt, ins.al3, ins.r3, ins.ts21);
        db.createAppointment(tt, ins.ae31, ins.r3, ins.ts22);

        // Overlapping appointments never share a room or a teacher, and the timetable must be
        // judged feasible before it is evaluated.
        Assert.assertTrue("Stundenplan ist unzulässig",
                fcf.checkFeasibilityWithInformations(ins.project, tt).isFeasible());
         
        // only valid evaluation function is the optional modules blocks evaluation
        muteEverythingBut(Messages.getString("EvaluationFunction.shortOptBlockCollisionsContainerTuple"));
        
        // solution is feasible...
        double expectedResult = 2.0;
        // Remains 0.0 if evaluation throws, because the exception is only printed, so the
        // assertion against 2.0 then fails.
        double evalResult = 0.0;
        
        
        try {
            evalResult = evaluateTwice(ins.project, tt);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Compares against the literal 2.0, while expectedResult only feeds the message, so both
        // must change together. Double.compare returns 0 only for exact equality.
        Assert.assertTrue("Erwarteter Strafwert stimmt nicht mit Ergebnis überein (erwartet: " + expectedResult + ", erhalten: " + evalResult + ")",
                Double.compare(2.0, evalResult) == 0);
    }

    @Test
    public final void O15Test2() {
        try {
            Assert.assertTrue("Konsistenz der Stammdaten verletzt",
                    checkConsistencyTwice(ins.project));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Timetable
        ITimetable tt = db.createTimetable(ins.project, "TT");
        
        // Lecture 1 + Exercise 1
        db.createAppointment(tt, ins.al1, ins.r1, ins.ts11);
        // Compared with O15Test1, M1's exercise moves from ts12 to ts32, where M3's exercise also
        // lands. M1 belongs to csc1 and M3 to csc2. The lectures of M1 and M2 still share ts11.
        db.createAppointment(tt, ins.ae11, ins.r1, ins.ts32);
        
        // Lecture 2 + Exercise 2
        db.createAppointment(tt, ins.al2, ins.r2, ins.ts11);
        db.createAppointment(tt, ins.ae21, ins.r2, ins.ts12);

        // Lecture 3 + Exercise 3
        db.createAppointment(tt, ins.al3, ins.r3, ins.ts21);
        db.createAppointment(tt, ins.ae31, ins.r3, ins.ts32); // COLLISION!

        Assert.assertTrue("Stundenplan ist unzulässig",
                fcf.checkFeasibilityWithInformations(ins.project, tt).isFeasible());
         
        // only valid evaluation function is the optional modules blocks evaluation
        muteEverythingBut(Messages.getString("EvaluationFunction.shortOptBlockCollisionsContainerTuple"));
        
        // solution is feasible...
        double expectedResult = 1.0;
        // Expects 1.0 here, against 2.0 in O15Test1, for the layout with both exercises moved to
        // ts32.
        double evalResult = 0.0;
        
        
        try {
            evalResult = evaluateTwice(ins.project, tt);
        } catch (Exception e) {
            e.printStackTrace();
        }
        Assert.assertTrue("Erwarteter Strafwert stimmt nicht mit Ergebnis überein (erwartet: " + expectedResult + ", erhalten: " + evalResult + ")",
                Double.compare(1.0, evalResult) == 0);
    }

    @Test
    public final void O15Test3() {
        // ex21 keeps only the mandatory blocks
        Set<IBlock> blocks2 = new HashSet<IBlock>();
    	blocks2.add(ins.b5);
        blocks2.add(ins.b6);
        // The fixture is edited before the consistency check, so that check covers the reshaped
        // data.
        ins.ex21.edit(ins.ex21.getNumber(), blocks2);

    	// a second exercise of m2 takes the optional blocks
    	Set<IBlock> blocks2b = new HashSet<IBlock>();
    	blocks2b.add(ins.b3);
    	blocks2b.add(ins.b4);
    	
        Set<ITeacher> teachers_ae22 = new HashSet<ITeacher>();
        teachers_ae22.add(ins.teach2);
        // Exercise number 2 of m2 receives the optional blocks b3 and b4 that were taken from
        // ex21, and is taught by teach2 like m2's other activities.
        IExercise ex2b = db.createExercise(2, ins.m2);
        ex2b.edit(ex2b.getNumber(), blocks2b);
        // Relies on createExercise giving the new exercise at least one activity, as with the
        // fixture's exercises.
        IActivity ae22 = (IActivity) ex2b.getActivities().toArray()[0];
        ae22.edit(ae22.getNumber(), 
        		  ae22.getFollowsTo(), 
        		  ae22.getResourcesNeeded(), 
        		  ae22.getResourcesForbidden(), 
        		  ae22.getRoomLocked(), 
        		  ae22.getRoomsDesired(),
        		  ae22.getRoomsForbidden(),
        		  teachers_ae22);
    	
    	try {
            Assert.assertTrue("Konsistenz der Stammdaten verletzt",
                    checkConsistencyTwice(ins.project));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Timetable
        ITimetable tt = db.createTimetable(ins.project, "TT");
        
        // Lecture 1 + Exercise 1
        db.createAppointment(tt, ins.al1, ins.r1, ins.ts11);
        db.createAppointment(tt, ins.ae11, ins.r1, ins.ts32);
        
        // Lecture 2 + Exercise 2
        db.createAppointment(tt, ins.al2, ins.r2, ins.ts11);
        // ae21, now holding only mandatory blocks, shares ts32 with ae11. ae22 sits alone in ts12,
        // and al1 and al2 still share ts11. teach2 and r2 are used in three different slots.
        db.createAppointment(tt, ins.ae21, ins.r2, ins.ts32);
        // insert new exercise
        db.createAppointment(tt, ae22, ins.r2, ins.ts12);
        
        // Lecture 3 + Exercise 3
        db.createAppointment(tt, ins.al3, ins.r3, ins.ts21);
        db.createAppointment(tt, ins.ae31, ins.r3, ins.ts22); 

        Assert.assertTrue("Stundenplan ist unzulässig",
                fcf.checkFeasibilityWithInformations(ins.project, tt).isFeasible());
         
        // only valid evaluation function is the optional modules blocks evaluation
        muteEverythingBut(Messages.getString("EvaluationFunction.shortOptBlockCollisionsContainerTuple"));
        
        // solution is feasible...
        double expectedResult = 1.0;
        double evalResult = 0.0;
        
        
        try {
            evalResult = evaluateTwice(ins.project, tt);
        } catch (Exception e) {
            e.printStackTrace();
        }
        Assert.assertTrue("Erwarteter Strafwert stimmt nicht mit Ergebnis überein (erwartet: " + expectedResult + ", erhalten: " + evalResult + ")",
                Double.compare(1.0, evalResult) == 0);
    }
}
