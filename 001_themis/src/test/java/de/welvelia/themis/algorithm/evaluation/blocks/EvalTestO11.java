/*
 * Extends the minimal block instance into a case with two study courses and checks the penalty of
 * the function under the key EvaluationFunction.shortBlocksContainerTuple. The test deletes the
 * fixture's optional preferences and second exercise activities, then adds a second course whose
 * optional preferences cover M1 and M2. Each module gets a second exercise, and every exercise is
 * linked to one mandatory and one optional block. Six activities are then placed over three days,
 * feasibility is checked, and the penalty must be exactly 17/8.
 */
package de.welvelia.themis.algorithm.evaluation.blocks;

import de.welvelia.themis.algorithm.evaluation.AbstractEvaluationFunctionTest;
import de.welvelia.themis.algorithm.localisation.Messages;
import de.welvelia.themis.database.interfaces.IActivity;
import de.welvelia.themis.database.interfaces.IBlock;
import de.welvelia.themis.database.interfaces.ICSC;
import de.welvelia.themis.database.interfaces.IExercise;
import de.welvelia.themis.database.interfaces.IModule;
import de.welvelia.themis.database.interfaces.IOptionalCSCPreferences;
import de.welvelia.themis.database.interfaces.ITeacher;
import de.welvelia.themis.database.interfaces.ITimetable;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import junit.framework.Assert;

import org.junit.Before;
import org.junit.Test;

/**
 * Blöcke: Wenig Freiräume
 * 
 */
public class EvalTestO11 extends AbstractEvaluationFunctionTest {

	/**
	 * Instanz
	 */
	protected EvalFuncBlocksMinimalTestInstance ins;
	
	/**
	 * Erzeugt die Testinstanz und lädt das Projekt neu
	 */
	@Override
	@Before
	public void beforeTest() {
        // The inherited setup runs before the fixture is built in db.
        super.beforeTest();
        
        // Fresh fixture per test, then the project is reloaded by id into p.
        ins = new EvalFuncBlocksMinimalTestInstance(db);
        
        // Reload
        p = db.loadProject(getID(ins.project));
	}
	
	/**
	 * 6 Assoziationen, auf drei Tage verteilt
	 */
	@Test
	public final void O11Test1() {
		
		// Delete objects (for a minimal test)
		ins.ocscp1.delete();
		// Together with deleting the fixture's optional preferences, removing these activities
		// leaves ex11 and ex21 with one activity each.
		ins.ae112.delete();
		ins.ae212.delete();
		
		// Additional objects
		ICSC csc2 = db.createCSC(ins.project, "CSC2");
        // Only the third value is set, to 10, as for csc1 in the fixture.
        csc2.edit(
        		csc2.getName(),
        		csc2.getDesiredMinimalCollisionFreeOptionalModules(),
        		10);

        // Mandatory modules: m1 and m2
        Set<IModule> modulesCSC1 = new HashSet<IModule>();
        modulesCSC1.add(ins.m1);
        modulesCSC1.add(ins.m2);
        // The mandatory preferences now hold both M1 and M2, replacing the set with M1 alone.
        ins.mcscp1.edit(
        		5,
        		10,
        		modulesCSC1);
        
        // Create OptionalCSCPreferences and Blocks
        IOptionalCSCPreferences ocscp2 = db.createOptionalCSCPreferences(csc2, ins.m1);
        // Same values 10, 5, 10 as the fixture's optional preferences; ocscp3 repeats them for M2.
        ocscp2.edit(
                10,
                5,
                10
                );
        // New block objects, distinct from the fixture's ins.b3 and ins.b4.
        IBlock b3 = db.createBlock(ocscp2, 1);
        IBlock b4 = db.createBlock(ocscp2, 2);
        b3.edit(5);
        b4.edit(5);
        
        // Create OptionalCSCPreferences and Blocks
        IOptionalCSCPreferences ocscp3 = db.createOptionalCSCPreferences(csc2, ins.m2);
        ocscp3.edit(
                10,
                5,
                10
                );
        IBlock b5 = db.createBlock(ocscp3, 1);
        IBlock b6 = db.createBlock(ocscp3, 2);
        b5.edit(5);
        b6.edit(5);
        
        // Create exercises with activities
        IExercise ex12 = db.createExercise(2, ins.m1);
        // Both new exercises have number 2; their first activities are read with toArray()[0], so
        // creation must give each of them an activity.
        IExercise ex22 = db.createExercise(2, ins.m2);
        
        Collection<ITeacher> teachers1 = new HashSet<ITeacher>();
		teachers1.add(ins.teach1);
        
		// Cast because toArray() returns Object[]; both new activities get the shared Teach1 set,
		// like the fixture's activities.
		IActivity ae121 = (IActivity) ex12.getActivities().toArray()[0];
		ae121.edit(
                ae121.getNumber(),
                ae121.getFollowsTo(),
                ae121.getResourcesNeeded(),
                ae121.getResourcesForbidden(),
                ae121.getRoomLocked(),
                ae121.getRoomsDesired(),
                ae121.getRoomsForbidden(),
                teachers1
        );
		
		IActivity ae221 = (IActivity) ex22.getActivities().toArray()[0];
		ae221.edit(
                ae221.getNumber(),
                ae221.getFollowsTo(),
                ae221.getResourcesNeeded(),
                ae221.getResourcesForbidden(),
                ae221.getRoomLocked(),
                ae221.getRoomsDesired(),
                ae221.getRoomsForbidden(),
                teachers1
        );
        
        // Add blocks to exercises
        Set<IBlock> blocksEx11 = new HashSet<IBlock>();
        // Exercise 1 of each module goes with mandatory block 1 plus that module's optional block
        // 1, and exercise 2 with mandatory block 2 plus optional block 2, so b1 and b2 each hold
        // one exercise of M1 and one of M2.
        blocksEx11.add(ins.b1); blocksEx11.add(b3);
        Set<IBlock> blocksEx12 = new HashSet<IBlock>();
        blocksEx12.add(ins.b2); blocksEx12.add(b4);
        ins.ex11.edit(ins.ex11.getNumber(), blocksEx11);
        ex12.edit(ex12.getNumber(), blocksEx12);
        
        Set<IBlock> blocksEx21 = new HashSet<IBlock>();
        blocksEx21.add(ins.b1); blocksEx21.add(b5);
        Set<IBlock> blocksEx22 = new HashSet<IBlock>();
        blocksEx22.add(ins.b2); blocksEx22.add(b6);
        ins.ex21.edit(ins.ex21.getNumber(), blocksEx21);
        ex22.edit(ex22.getNumber(), blocksEx22);
		
		// Consistency is checked only after all deletions and edits; thrown exceptions are
		// printed, failed assertions still fail the test.
		try {
			Assert.assertTrue("Konsistenz der Stammdaten verletzt",
                    this.checkConsistencyTwice(ins.project));
        } catch (Exception e) {
        	e.printStackTrace();
        }
		
        // Create a timetable and some appointments
        ITimetable tt = db.createTimetable(ins.project, "TT");
        // M1 fills day 1 slots 1 to 3 (lecture in 1, ae121 in 2, ae111 in 3); M2 uses day 2 slots
        // 2 and 3 and day 3 slot 1.
        db.createAppointment(tt, ins.al1, ins.r1, ins.ts11);
        db.createAppointment(tt, ins.ae111, ins.r1, ins.ts13);
        db.createAppointment(tt, ae121, ins.r1, ins.ts12);
        
        db.createAppointment(tt, ins.al2, ins.r1, ins.ts22);
        db.createAppointment(tt, ins.ae211, ins.r1, ins.ts31);
        db.createAppointment(tt, ae221, ins.r1, ins.ts23);
        
        // Edits ts13 after the appointments exist, passing 3, the value it was created with.
        ins.ts13.edit(3);
		
		// The timetable must pass the feasibility check before its penalty is compared.
		Assert.assertTrue("Stundenplan ist unzulässig", fcf
				.checkFeasibilityWithInformations(ins.project, tt)
				.isFeasible());
		
		// Focus on O11
    	this.muteEverythingBut(Messages.getString("EvaluationFunction.shortBlocksContainerTuple"));
    	
    	// 17/8 = 2.125 is an exact binary value, so Double.compare can match it without tolerance.
    	double expectedResult = 17.0/8.0;
    	double evalResult = 0;
		
		// If evaluation throws, evalResult stays 0 and the assertion below reports the mismatch.
		try {
			evalResult = this.evaluateTwice(ins.project, tt);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		Assert.assertTrue("Erwarteter Strafwert stimmt nicht mit Ergebnis " +
                "überein (erwartet: " + expectedResult +
            ", erhalten: " + evalResult + ")",
            (Double.compare(expectedResult, evalResult) == 0));
	}

}
