/*
 * Tests three consistency rules against the fixture project p: the project is not empty, modules
 * and CSCs are linked to each other, and activities have teachers. Each test changes the fixture
 * step by step through the database objects. After each step it asserts what checkConsistencyTwice
 * should return, and any exception from that helper becomes a test failure carrying its message.
 * The steps build on each other, so reordering them changes which rule is broken at each
 * assertion.
 */
package de.welvelia.themis.algorithm.consistency.ccftest;

import de.welvelia.themis.database.interfaces.IActivity;
import de.welvelia.themis.database.interfaces.IBlock;
import de.welvelia.themis.database.interfaces.ICSC;
import de.welvelia.themis.database.interfaces.IExercise;
import de.welvelia.themis.database.interfaces.ILecture;
import de.welvelia.themis.database.interfaces.IMandatoryCSCPreferences;
import de.welvelia.themis.database.interfaces.IModule;
import de.welvelia.themis.database.interfaces.IOptionalCSCPreferences;
import de.welvelia.themis.database.interfaces.ITeacher;
import de.welvelia.themis.database.interfaces.ITutorial;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import junit.framework.Assert;

import org.junit.Test;

public class ConsistencyTestB6 extends AbstractConsistencyTest {

	/*
	 * b61:
	 * Z.z. Modules != {} => Lectures != {} => Courses != {} => ActivityLectures != {} => ActivityCourses != {}
	 */
	@Test
	public final void b61Test() {
		// Precondition on the fixture: lectures, courses and both activity lists must be
		// non-empty, so the pass-then-fail sequence below starts from a populated project.
		Assert.assertTrue("Modules != {} => Lectures != {} => Courses != {} => ActivityLectures != {} => ActivityCourses != {} verletzt",
				   p.getLectures().size() != 0 && p.getCourses().size() != 0 && p.getLectureActivities().size() != 0 && p.getCourseActivities().size() != 0);
		try {
			// The untouched fixture must pass, so the later failure can be put down to the
			// deletion alone.
			Assert.assertTrue("The set modules is not empty --> ccf should not have failed.", checkConsistencyTwice(p));
		} catch (Exception e) {
			Assert.fail(e.getMessage());
		}

		// Deleting m1 is the step expected to leave the project without modules, which must make
		// the check fail.
		ins.m1.delete();
		try {
			Assert.assertFalse("The set modules is empty --> ccf should have failed.", checkConsistencyTwice(p));
		} catch (Exception e) {
			Assert.fail(e.getMessage());
		}
	}

	/*
	 * b62 : Z.z.
	 * - All Modules have CSCs
	 * - All CSCs have Modules
	 */
	@Test
	public final void b62Test() {
		
		// Erstmal gucken ob alle Module CSCs haben

		IModule m2 = db.createModule(p, "M2");
		// The new module's lecture is read here. Its first activity gets teach1, so that a missing
		// teacher does not decide the results meant to test the CSC rule.
		ILecture l2 = m2.getLecture();
		Collection<? extends IActivity> activityLectureList = l2.getActivities();

		// toArray()[0] needs at least one activity to exist. If there are several, which one is
		// taken depends on the collection's iteration order.
		IActivity al2 = (IActivity) activityLectureList.toArray()[0];
		Collection<ITeacher> teachers = new HashSet<ITeacher>();
		teachers.add(ins.teach1);
		al2.edit(al2.getNumber(), al2.getFollowsTo(), al2.getResourcesNeeded(), al2.getResourcesForbidden(), al2.getRoomLocked(), al2.getRoomsDesired(), al2.getRoomsForbidden(), teachers);

		// csc2 keeps its current module set, gets block sizes 1 to 1 and one block edited to 1. m2
		// is not added to it, so m2 is still in no CSC and the next check must fail.
		ICSC csc2 = db.createCSC(p, "CSC2");
		IMandatoryCSCPreferences mcscp2 = csc2.getMandatoryCSCPreferences();
		mcscp2.edit(1, 1, mcscp2.getModules());
		IBlock b2 = db.createBlock(mcscp2, 1);
		b2.edit(1);

		try {
			Assert.assertFalse("Module m2 has no CSCs --> ccf should have failed.", checkConsistencyTwice(p));
		} catch (Exception e) {
			Assert.fail(e.getMessage());
		}

		// Keeps csc1's block sizes but replaces its mandatory modules with an empty set, so m1
		// loses its link to csc1 as well.
		ins.mcscp1.edit(ins.mcscp1.getBlockSizeMin(), ins.mcscp1.getBlockSizeMax(), new HashSet<IModule>());
		try {
			Assert.assertFalse("Modules have no CSCs --> ccf should have failed.", checkConsistencyTwice(p));
		} catch (Exception e) {
			Assert.fail(e.getMessage());
		}

		// Links m1 back to csc1 through an optional preference with one block. m2 is still in no
		// CSC, so the check is still expected to fail.
		IOptionalCSCPreferences ocscp2 = db.createOptionalCSCPreferences(ins.csc1, ins.m1);
		ocscp2.edit(1, 1, 1);
		IBlock b3 = db.createBlock(ocscp2, 1);
		b3.edit(1);

		try {
			Assert.assertFalse("Module2 has no CSCs --> ccf should have failed.", checkConsistencyTwice(p));
		} catch (Exception e) {
			Assert.fail(e.getMessage());
		}

		// Putting m2 into csc2's mandatory modules covers the last module. From here the check
		// must pass, with m1 linked only through csc1's optional preference.
		Set<IModule> modules1 = new HashSet<IModule>();
		modules1.add(m2);
		mcscp2.edit(mcscp2.getBlockSizeMin(), mcscp2.getBlockSizeMax(), modules1);
		try {
			Assert.assertTrue("Modules both have CSCs --> ccf should not have failed.", checkConsistencyTwice(p));
		} catch (Exception e) {
			Assert.fail(e.getMessage());
		}

		// Copying modules1 leaves that set unchanged. csc2 now lists both modules, so m1 is linked
		// to two CSCs, and that is still expected to be consistent.
		Set<IModule> modules2 = new HashSet<IModule>(modules1);
		modules2.add(ins.m1);
		mcscp2.edit(mcscp2.getBlockSizeMin(), mcscp2.getBlockSizeMax(), modules2);
		try {
			Assert.assertTrue("Modules both have CSCs --> ccf should not have failed.", checkConsistencyTwice(p));
		} catch (Exception e) {
			Assert.fail(e.getMessage());
		}

		// A second optional link, csc1 to m2, overlaps m2's mandatory link to csc2 and is also
		// expected to stay consistent. Unlike b3, this block is not edited afterwards.
		IOptionalCSCPreferences ocscp3 = db.createOptionalCSCPreferences(ins.csc1, m2);
		ocscp3.edit(1, 1, 1);
		db.createBlock(ocscp3, 1);
		try {
			Assert.assertTrue("Modules both have CSCs --> ccf should not have failed.", checkConsistencyTwice(p));
		} catch (Exception e) {
			Assert.fail(e.getMessage());
		}

	}

	/*
	 * b63:
	 * Z.z. Activities(Project) != {} => Teachers(Project) != {}
	 */
	@Test
	public final void b63Test() {

		// Gives m2 a lecture, an exercise and a tutorial, and gives m1 an exercise and a tutorial.
		// The first activity of each is kept, and none of these five gets a teacher until the
		// steps below.
		IModule m2 = db.createModule(p, "M2");
		ILecture l2 = m2.getLecture();
		Collection<? extends IActivity> activityLectureList = l2.getActivities();
		IActivity al2 = (IActivity) activityLectureList.toArray()[0];
		IExercise e2 = db.createExercise(1, m2);
		Collection<? extends IActivity> activityExerciseList = e2.getActivities();
		IActivity ae2 = (IActivity) activityExerciseList.toArray()[0];
		ITutorial t2 = db.createTutorial(1, m2);
		Collection<? extends IActivity> activityTutorialList = t2.getActivities();
		IActivity at2 = (IActivity) activityTutorialList.toArray()[0];

		IExercise e1 = db.createExercise(1, ins.m1);
		Collection<? extends IActivity> activityExerciseList2 = e1.getActivities();
		IActivity ae1 = (IActivity) activityExerciseList2.toArray()[0];
		ITutorial t1 = db.createTutorial(1, ins.m1);
		Collection<? extends IActivity> activityTutorialList2 = t1.getActivities();
		IActivity at1 = (IActivity) activityTutorialList2.toArray()[0];

		// Copies csc1's mandatory modules and adds m2, so m2 is linked to a CSC and only the
		// teacher rule should decide the results below.
		Set<IModule> modules = new HashSet<IModule>(ins.csc1.getMandatoryModules());
		modules.add(m2);
		ins.csc1.getMandatoryCSCPreferences().edit(1, 1, modules);

		Collection<IBlock> blocks1 = new HashSet<IBlock>();
		blocks1.add(ins.b1);
		// Both exercises are given the fixture block b1 and keep their numbers.
		e2.edit(e2.getNumber(), blocks1);
		e1.edit(e1.getNumber(), blocks1);

		try {
			Assert.assertFalse("No Teacher assigned --> ccf should have failed.", checkConsistencyTwice(p));
		} catch (Exception e) {
			Assert.fail(e.getMessage());
		}

		Collection<ITeacher> teachers = new HashSet<ITeacher>();
		teachers.add(ins.teach1);

		// Teachers are added to one activity at a time. While any of the five still lacks one, the
		// check must keep failing.
		al2.edit(al2.getNumber(), al2.getFollowsTo(), al2.getResourcesNeeded(), al2.getResourcesForbidden(), al2.getRoomLocked(), al2.getRoomsDesired(), al2.getRoomsForbidden(), teachers);
		try {
			Assert.assertFalse("No Teacher assigned --> ccf should have failed.", checkConsistencyTwice(p));
		} catch (Exception e) {
			Assert.fail(e.getMessage());
		}

		ae2.edit(ae2.getNumber(), ae2.getFollowsTo(), ae2.getResourcesNeeded(), ae2.getResourcesForbidden(), ae2.getRoomLocked(), ae2.getRoomsDesired(), ae2.getRoomsForbidden(), teachers);
		try {
			Assert.assertFalse("No Teacher assigned --> ccf should have failed.", checkConsistencyTwice(p));
		} catch (Exception e) {
			Assert.fail(e.getMessage());
		}

		at2.edit(at2.getNumber(), at2.getFollowsTo(), at2.getResourcesNeeded(), at2.getResourcesForbidden(), at2.getRoomLocked(), at2.getRoomsDesired(), at2.getRoomsForbidden(), teachers);
		try {
			Assert.assertFalse("No Teacher assigned --> ccf should have failed.", checkConsistencyTwice(p));
		} catch (Exception e) {
			Assert.fail(e.getMessage());
		}

		ae1.edit(ae1.getNumber(), ae1.getFollowsTo(), ae1.getResourcesNeeded(), ae1.getResourcesForbidden(), ae1.getRoomLocked(), ae1.getRoomsDesired(), ae1.getRoomsForbidden(), teachers);
		try {
			Assert.assertFalse("No Teacher assigned --> ccf should have failed.", checkConsistencyTwice(p));
		} catch (Exception e) {
			Assert.fail(e.getMessage());
		}

		// at1 is the fifth of these activities to get teach1, so the check must now pass. m1's
		// lecture activity is not edited in this test and stays as the fixture left it.
		at1.edit(at1.getNumber(), at1.getFollowsTo(), at1.getResourcesNeeded(), at1.getResourcesForbidden(), at1.getRoomLocked(), at1.getRoomsDesired(), at1.getRoomsForbidden(), teachers);
		try {
			Assert.assertTrue("All Teachers assigned --> ccf should not have failed.", checkConsistencyTwice(p));
		} catch (Exception e) {
			Assert.fail(e.getMessage());
		}
	}
}
