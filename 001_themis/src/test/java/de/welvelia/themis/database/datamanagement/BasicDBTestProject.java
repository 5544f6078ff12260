/*
 * Exercises the project part of the persistence layer through JUnit. Each test starts from a wiped
 * store, builds the ProjectTestInstance fixture in one session and reloads its project into a
 * fresh session as p. Tests either call a project operation with bad input and expect a
 * DatabaseException, or change the project, switch sessions, reload it by ID and check that the
 * change was stored. furtherInvariantsTest rebuilds derived sets and sizes of courses, activities
 * and blocks from their parts and compares them with what the project, its CSCs and its modules
 * report. afterTest closes the session that each test leaves open.
 */
package de.welvelia.themis.database.datamanagement;

import de.welvelia.themis.database.interfaces.IActivity;
import de.welvelia.themis.database.interfaces.IBlock;
import de.welvelia.themis.database.interfaces.ICSC;
import de.welvelia.themis.database.interfaces.ICourse;
import de.welvelia.themis.database.interfaces.IDatabase;
import de.welvelia.themis.database.interfaces.IExercise;
import de.welvelia.themis.database.interfaces.IMandatoryCSCPreferences;
import de.welvelia.themis.database.interfaces.IModule;
import de.welvelia.themis.database.interfaces.IOptionalCSCPreferences;
import de.welvelia.themis.database.interfaces.IProject;
import de.welvelia.themis.database.interfaces.ITutorial;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import junit.framework.Assert;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class BasicDBTestProject extends AbstractDBTest {
	 
	/**
	 * Held as IDatabase; every session switch casts it to Database to reach openSessionOnly and
	 * closeSessionOnly.
	 */
	private IDatabase db;	
	/**
	 * Fixture whose fields (project, e1, b3, ...) identify the objects built in setup; tests map
	 * them to loaded instances through getID or Utilities.getElement.
	 */
	private ProjectTestInstance ins;
	/**
	 * The project as loaded in the current session; tests reassign it after each reopen so that
	 * reads go through the new session.
	 */
	private IProject p;
	
	@Test(expected = DatabaseException.class)
	public final void addPreplanningSetNameNullTest() {
		p.addPreplanningSet(null);
		// Reached only if the call above returns normally, which turns a missing DatabaseException
		// into a failure with this message.
		Assert.fail("name=null nicht abgefangen");
	}
	
	@Test
	public final void addPreplanningSetTest() {
		p.addPreplanningSet("PSet1");
		p.addPreplanningSet("PSet2");
		((Database) db).closeSessionOnly();
		((Database) db).openSessionOnly();
		
		// Reloading after the session switch makes the checks below see what was stored, not the
		// objects changed above.
		p = db.loadProject(getID(ins.project));
		
		// Three rather than two, because the project already holds one preplanning set from setup
		// before the two added here.
		Assert.assertEquals("Anzahl PreplanningSets falsch", 3, p.getPreplaningSets().size());
		Collection<? extends Integer> pps = p.getPreplaningSets();
		
		// Preplanning set numbers must be distinct; frequency counts each value over the whole
		// collection, so any duplicate yields 2 or more.
		for(Integer i : pps){
			int freq =  Collections.frequency(pps, i);
			Assert.assertFalse("PreplanningSet-Nummerierung nicht eindeutig.", freq>1);
		}
	}
	
	@After
	public final void afterTest() {
		((Database)db).closeSessionOnly();
		
	}
	
	@Before
	public final void beforeTest() {
		
		try {
			// A failure while wiping is only printed, and setup goes on to build the fixture
			// regardless.
			AbstractDBTest.cleanDatabase();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		db = Database.getConcreteInstance();
		((Database)db).openSessionOnly();
		
		// Builds the whole test project inside the session opened just above.
		ins = new ProjectTestInstance(db);
		
		((Database)db).closeSessionOnly();
		((Database)db).openSessionOnly();
		
		// Reloading by ID after reopening gives every test a project read back through a new
		// session rather than the fixture's own objects.
		p = db.loadProject(getID(ins.project));
	}
	
	@Test
	public final void createProjectTest() {
		Assert.assertNotNull("Projekt nicht angelegt", p);
		Assert.assertEquals("Name des Projekts falsch eingetragen", "P1", p.getName());
		
		// The fixture's project is expected to come with 7 days.
		Assert.assertEquals("Anzahl erstellter Tage stimmt nicht überein", 7, p.getDays().size());
	}
	
	@Test(expected = DatabaseException.class)
	public final void createProjectWithNull() {
		db.createProject(null);	
		Assert.fail("projectName=null nicht abgefangen");
	}	
	
	@Test(expected = DatabaseException.class)
	public final void deleteProjectMultipleTimesTest() {
		p.delete();
		// The second delete, on a project already deleted, must raise DatabaseException.
		p.delete();
		Assert.fail("Zweimaliges Löschen nicht abgefangen");
	}
	
	@Test(expected = DatabaseException.class)
	public final void editProjectAfterDeletionTest() {
		p.delete();
		// Editing a project after it was deleted must raise DatabaseException as well.
		p.edit("P1_notPossible");
		Assert.fail("Edit nach Löschen nicht abgefangen");
	}
	
	@Test
	public final void editProjectTest() {
		p.edit("P1_neu");
		((Database) db).closeSessionOnly();
		((Database) db).openSessionOnly();
		p = db.loadProject(getID(ins.project));

		Assert.assertEquals("Name nicht geändert", "P1_neu", p.getName());				
	}
	
	@Test(expected = DatabaseException.class)
	public final void editProjectToNull() {
		p.edit(null);
		Assert.fail("project=null nicht abgefangen");
	}	
	
	@Test public final void furtherInvariantsTest() 
	{
		/*
		 * Invariant für Project
		 */
		Set<ICourse> courses = new HashSet<>();
		// Courses must equal the union of the three kinds; since 4, 4 and 3 sum to the 11 asserted
		// below, no course may belong to two kinds.
		courses.addAll(p.getExercises());
		courses.addAll(p.getTutorials());
		courses.addAll(p.getLectures());
		Assert.assertEquals("Courses = Lectures + Exercises + Tutorials verletzt", courses, p.getCourses());
		
		Assert.assertEquals("Size of Lectures falsch",4,p.getLectures().size());
		Assert.assertEquals("Size of Exercises falsch",4,p.getExercises().size());
		Assert.assertEquals("Size of Tutorials falsch",3,p.getTutorials().size());
		Assert.assertEquals("Size of Courses falsch",11,p.getCourses().size());

		//Invariant für Project
		Set<IActivity> activityCourses = new HashSet<>();
		// Same rule for activities: 4 lecture, 8 exercise and 6 tutorial activities must give 18
		// course activities, again with no overlap.
		activityCourses.addAll(p.getLectureActivities());
		activityCourses.addAll(p.getExerciseActivities());
		activityCourses.addAll(p.getTutorialActivities());
		Assert.assertEquals("CourseActivities = LectureActivities + ExerciseActivities + TutorialActivities verletzt", activityCourses, p.getCourseActivities());
		
		Assert.assertEquals("Size of LectureActivities falsch",4,p.getLectureActivities().size());
		Assert.assertEquals("Size of ExerciseActivities falsch",8,p.getExerciseActivities().size());
		Assert.assertEquals("Size of TutorialActivities falsch",6,p.getTutorialActivities().size());
		Assert.assertEquals("Size of CourseActivities falsch",18,p.getCourseActivities().size());
		
		// Einige Invarianten für Project
		Set<IBlock> mandatoryBlocks = new HashSet<>();
		// The project's mandatory blocks must be exactly the union of the mandatory preference
		// blocks of every CSC.
		for(ICSC csc : p.getCSC()){
			mandatoryBlocks.addAll(csc.getMandatoryCSCPreferences().getBlocks());
		}
		Assert.assertEquals("SeBlocks_i ist Teilmenge von MandatoryBlocks verletzt.", mandatoryBlocks, p.getMandatoryBlocks());
		
		// Einige Invarianten für CSC
		for (ICSC csc : p.getCSC()){
			IMandatoryCSCPreferences mcscp = csc.getMandatoryCSCPreferences();
			// Checked in both directions: each mandatory module of a CSC lists that CSC's
			// mandatory preferences, and the next loop requires each preference a module lists to
			// lead to a CSC naming that module.
			for(IModule m : csc.getMandatoryModules()){
				Assert.assertTrue("Im MandatoryModule einer CSC wurde nicht die CSC selbst eingetragen. (==>)", m.getMandatoryCSCPreferences().contains(mcscp));		
			}
		}
		
		// Einige Invarianten für CSC
		for (IModule m : p.getModules()){
			for( IMandatoryCSCPreferences mcscp : m.getMandatoryCSCPreferences()){
				Assert.assertTrue("Im MandatoryModule einer CSC wurde nicht die CSC selbst eingetragen. (<==)", mcscp.getCSC().getMandatoryModules().contains(m));
			}
		}
		
		// Einige Invarianten für CSC
		for (ICSC csc : p.getCSC()){
			// Same two-way rule for optional preferences: a CSC's optional preference must be
			// listed by its module, and every preference a module lists must point back to that
			// module.
			for(IOptionalCSCPreferences ocscp : csc.getOptionalCSCPreferences()){
				Assert.assertTrue("Im OptionalModule einer CSC wurde nicht die CSC selbst eingetragen. (==>)", ocscp.getModule().getOptionalCSCPreferences().contains(ocscp));
			}
		}
		
		// Einige Invarianten für CSC
		for (IModule m : p.getModules()){
			for( IOptionalCSCPreferences ocscp : m.getOptionalCSCPreferences()){
				Assert.assertTrue("Im OptionalModule einer CSC wurde nicht die CSC selbst eingetragen. (<==)", ocscp.getModule().equals(m) );						
			}
		}
		
		// Invariante für CSCs
		for(ICSC csc : p.getCSC()){
			// A CSC's optional lecture activities are all lecture activities of the modules in its
			// optional preferences, with no block filter.
			Set<IActivity> laSet = new HashSet<>();			
			for(IOptionalCSCPreferences ocscp : csc.getOptionalCSCPreferences()){
				laSet.addAll(ocscp.getModule().getLectureActivities());
			}
			Assert.assertTrue("ICSC.getOptionalLectureActivities() gibt etwas falsches zurück.", Utilities.equal(laSet, csc.getOptionalLectureActivities()));
		}
		
		// Invarianten für CSC
		IExercise e1 = Utilities.getElement(p.getExercises(), ins.e1);
		IExercise e2 = Utilities.getElement(p.getExercises(), ins.e2);
		IExercise e3 = Utilities.getElement(p.getExercises(), ins.e3);
		ITutorial t2 = Utilities.getElement(p.getTutorials(), ins.t2);
		
		IBlock b3 = Utilities.getElement(p.getBlocks(), ins.b3);
		IBlock b4 = Utilities.getElement(p.getBlocks(), ins.b4);
		IBlock b5 = Utilities.getElement(p.getBlocks(), ins.b5);
		IBlock b6 = Utilities.getElement(p.getBlocks(), ins.b6);
		
		Set<IBlock> bs = new HashSet<>();
		bs.add(b3);
		e1.edit(e1.getNumber(),bs);
		
		bs = new HashSet<>();
		bs.add(b4);
		e2.edit(e2.getNumber(), bs);
		
		bs = new HashSet<>();
		bs.add(b5);
		e3.edit(e3.getNumber(), bs);
		
		bs = new HashSet<>();
		bs.add(b6);
		t2.edit(t2.getNumber(), bs, t2.getMaxSize());
		
		for(ICSC csc : p.getCSC()){
			Set<IActivity> optionalEA = new HashSet<>();		
			for(IOptionalCSCPreferences ocscp : csc.getOptionalCSCPreferences()){
				for(IExercise e : ocscp.getModule().getExercises()){
					// An exercise counts for a CSC only if it shares at least one block with that
					// optional preference; e1, holding only b3, counts exactly when the
					// preference's blocks contain b3.
					if(!Collections.disjoint(e.getBlocks(), ocscp.getBlocks()))	{
						optionalEA.addAll(e.getActivities());
					}
				}
			}
			Assert.assertTrue("OptionalExerciseActivities falsch berechnet.", Utilities.equal(optionalEA, csc.getOptionalExerciseActivities()));
			Set<IActivity> optionalTA = new HashSet<>();
			for(IOptionalCSCPreferences ocscp : csc.getOptionalCSCPreferences()){
				for(ITutorial t : ocscp.getModule().getTutorials()){
					if(!Collections.disjoint(t.getBlocks(), ocscp.getBlocks()))	{
						optionalTA.addAll(t.getActivities());
					}
				}
			}
			Assert.assertTrue("OptionalTutorialActivities falsch berechnet.", Utilities.equal(optionalTA, csc.getOptionalTutorialActivities()));		
			Set<IActivity> optionalA = new HashSet<>();
			for(IOptionalCSCPreferences ocscp : csc.getOptionalCSCPreferences()){
				optionalA.addAll(ocscp.getModule().getLectureActivities());
			}
			// Optional activities are the unfiltered optional lecture activities plus the
			// block-filtered exercise and tutorial activities computed above.
			optionalA.addAll(optionalEA);
			optionalA.addAll(optionalTA);
			Assert.assertTrue("OptionalActivities falsch berechnet", Utilities.equal(optionalA, csc.getOptionalActivities()));
		}	
		
		// Invariante für Module
		for(IModule m : p.getModules()){
			for(IOptionalCSCPreferences ocscp : m.getOptionalCSCPreferences()){
				for(IBlock b : ocscp.getBlocks()){
					// Blocks of optional preferences must have nature 1 and belong to module m;
					// the next loop requires blocks of mandatory preferences to have nature 2 and
					// no module.
					Assert.assertTrue("WPF-Modul besitzt falsche Attribute", b.getNature() == 1 && b.getModule() != null && b.getModule().equals(m));
				}
			}
		}
		
		// Invariante für Module
		for(IModule m : p.getModules()){
			for(IMandatoryCSCPreferences mcscp : m.getMandatoryCSCPreferences()){
				for(IBlock b : mcscp.getBlocks()){
					Assert.assertTrue("PF-Modul besitzt falsche Attribute", b.getNature() == 2 && b.getModule() == null);
				}
			}
		}
		
		// Invariante für Module
		for(IModule m : p.getModules()){
			Set<ICSC> optionalCSC = new HashSet<>();
			Set<ICSC> mandatoryCSC = new HashSet<>();
			for(IOptionalCSCPreferences ocscp : m.getOptionalCSCPreferences()){
				optionalCSC.add(ocscp.getCSC());
			}
			for(IMandatoryCSCPreferences mcscp : m.getMandatoryCSCPreferences()){
				mandatoryCSC.add(mcscp.getCSC());
			}
			// No CSC may list a module as both mandatory and optional.
			Assert.assertTrue("Für alle Module gilt: ManCSCs geschnitten OptCSCs = {} verletzt.", Collections.disjoint(optionalCSC, mandatoryCSC));
		}
		
		// Invarianten für Module 
		for(IModule m : p.getModules()){
			Set<IBlock> blocks = new HashSet<>();
			int leSize=0;
			for(IMandatoryCSCPreferences mcscp : m.getMandatoryCSCPreferences()){
				blocks.addAll(mcscp.getBlocks());
				// The lecture's size must be the sum of all preference capacities; capacities 30
				// and 20 on two preferences require getSize() to be 50.
				leSize += mcscp.getCapacity();
			}
			for(IOptionalCSCPreferences ocscp : m.getOptionalCSCPreferences()){
				blocks.addAll(ocscp.getBlocks());
				leSize += ocscp.getCapacity();
			}
			// A module's lecture must lie in exactly the blocks of all its preferences, mandatory
			// and optional together.
			Assert.assertTrue("LeBlocks = \"Alle Blöcke eines Moduls\" verletzt", Utilities.equal(blocks, m.getLecture().getBlocks()));
			Assert.assertTrue("LeSize = benötigte Raumkapazität verletzt", leSize==m.getLecture().getSize());
		}
		
		// Invarianten für Module 
		for(IModule m : p.getModules()){
			Set<IBlock> blocks = new HashSet<>();
			for(IMandatoryCSCPreferences mcscp : m.getMandatoryCSCPreferences()){
				blocks.addAll(mcscp.getBlocks());
			}
			for(IOptionalCSCPreferences ocscp : m.getOptionalCSCPreferences()){
				blocks.addAll(ocscp.getBlocks());
			}
			for(IExercise ex : m.getExercises()){
				// Copied so that removeAll below does not change the exercise's own block
				// collection; duplicates are dropped before the sizes are summed.
				Collection<IBlock> tmp = new HashSet<>(ex.getBlocks());
				int exSize = 0;
				for(IBlock b : tmp){
					exSize += b.getSize();
				}
				// An exercise's size must equal the sum of the sizes of its blocks.
				Assert.assertEquals("Benötigte Kapazität von Exercises falsch berechnet.", exSize, ex.getSize());
				// Whatever remains after removing the module's preference blocks lies outside
				// them, so the remainder must be empty.
				tmp.removeAll(blocks);
				Assert.assertTrue("Zugeordneten Blöcke der Exercise sind nicht Teilmenge der Blöcke der SSKs des Moduls", tmp.size() == 0);
			}
			for(ITutorial tu :m.getTutorials()){
				Collection<IBlock> tmp = new HashSet<>(tu.getBlocks());
				int tuSize = 0;
				for(IBlock b : tmp){
					tuSize += b.getSize();
				}
				Assert.assertEquals("Benötigte Kapazität des Tutorials falsch berechnet.", tuSize, tu.getSize());
				tmp.removeAll(blocks);
				Assert.assertTrue("Zugeordneten Blöcke des Tutorials sind nicht Teilmenge der Blöcke der SSKs des Moduls", tmp.size() == 0);
			}
		}		
		
		// Invarianten für Project
		bs = new HashSet<>();
		for(ICSC csc : p.getCSC()){
			bs.addAll(csc.getMandatoryCSCPreferences().getBlocks());
		}
		Assert.assertTrue("MandatoryBlocks falsch berechent",Utilities.equal(bs, p.getMandatoryBlocks()));
		
		// Invarianten für Project
		bs = new HashSet<>();
		for(ICSC csc : p.getCSC()){
			HashSet<IBlock> bsCSC = new HashSet<>();
			for(IOptionalCSCPreferences ocscp :csc.getOptionalCSCPreferences()){
				bsCSC.addAll(ocscp.getBlocks());
			}
			bs.addAll(bsCSC);
		}
		// Optional blocks are the union over all CSCs of their optional preference blocks; bsCSC
		// only gathers one CSC's blocks before they are merged.
		Assert.assertTrue("OptionalBlocks falsch berechent",Utilities.equal(bs, p.getOptionalBlocks()));
		
		//Invarianten für Project
		bs = new HashSet<>();
		for(ICSC csc : p.getCSC()){
			for(IOptionalCSCPreferences ocscp : csc.getOptionalCSCPreferences()){
				bs.addAll(ocscp.getBlocks());
			}
			bs.addAll(csc.getMandatoryCSCPreferences().getBlocks());
		}
		// The project's blocks must be the optional and mandatory preference blocks of every CSC
		// together.
		Assert.assertTrue("Blocks falsch berechent",Utilities.equal(bs, p.getBlocks()));			
		
	}
	
	@Test(expected = DatabaseException.class)
	public final void setCurrentPreplanningNegativePresetNumberTest() {
		// A negative preset number must be rejected.
		p.setCurrentPreplanningSet(-1);
		Assert.fail("presertNumber < 0 nicht abgefangen");
	}
	
	@Test(expected = DatabaseException.class)
	public final void setCurrentPreplanningNotExistingPresetNumberTest() {
		// 20 is expected not to be a preplanning set number of the fixture project, so it must be
		// rejected.
		p.setCurrentPreplanningSet(20);
		Assert.fail("setCurrentPreplanningTest mit nicht existierende PresetNumber nicht abgefangen");
	}
	
	@Test
	public final void setCurrentPreplanningTest() {
		
		p.addPreplanningSet("PSet1");
		p.addPreplanningSet("PSet2");
		// Copying into a HashSet fixes one iteration order, so toArray()[0] and [1] name the same
		// two numbers for the rest of the test; with three sets both indexes exist.
		Collection<Integer> ppSs = new HashSet<>(p.getPreplaningSets());
		p.setCurrentPreplanningSet((Integer)ppSs.toArray()[0]);
		((Database) db).closeSessionOnly();
		((Database) db).openSessionOnly();
		p = db.loadProject(getID(ins.project));
		// The first choice must survive a session switch.
		Assert.assertEquals(ppSs.toArray()[0], Integer.valueOf(p.getCurrentPreplanningSet()));
		p.setCurrentPreplanningSet((Integer)ppSs.toArray()[1]);
		// Checked once in the same session and again after the reload below, so both the in-memory
		// value and the stored one are verified.
		Assert.assertEquals(ppSs.toArray()[1], Integer.valueOf(p.getCurrentPreplanningSet()));
		((Database) db).closeSessionOnly();
		((Database) db).openSessionOnly();

		p = db.loadProject(getID(ins.project));
		Assert.assertEquals(ppSs.toArray()[1], Integer.valueOf(p.getCurrentPreplanningSet()));
		
	}
}
