/*
 * Runs the consistency check on project p against a series of edits to CSCs, mandatory and
 * optional specification preferences, blocks, modules, exercises and tutorials. After each edit
 * the test asserts whether checkConsistencyTwice(p) reports the data consistent. Each test method
 * starts from the fixture objects in ins and from the db and p inherited from
 * AbstractConsistencyTest, adds its own modules, CSCs, preferences and blocks, then changes one or
 * two values so the expected outcome flips between pass and fail. State carries forward inside a
 * method: every assertion sees all earlier edits of that method, so reordering steps changes which
 * rule is broken. The six methods cover mandatory block size bounds, optional work-in-progress
 * bounds, block sums against CSC members, block sums against optional members, exercise-to-block
 * assignment and exercise size limits.
 */
package de.welvelia.themis.algorithm.consistency.ccftest;

import de.welvelia.themis.database.interfaces.IActivity;
import de.welvelia.themis.database.interfaces.IBlock;
import de.welvelia.themis.database.interfaces.ICSC;
import de.welvelia.themis.database.interfaces.IExercise;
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

/**
 * Declares no fields of its own; every object used comes from the inherited db, p and ins or is
 * created inside a test method.
 */
public class ConsistencyTestB7 extends AbstractConsistencyTest {

	/**
	 * Checks the block size bounds of mandatory specifications, first on a new CSC2 and then on
	 * the fixture's mcscp1 and b1, moving b1's size above, below and inside the range given as the
	 * first two arguments of edit.
	 */
	@Test
	public final void b71Test() {

		ICSC csc2 = db.createCSC(p, "CSC2");
		IMandatoryCSCPreferences mcscp2 = csc2.getMandatoryCSCPreferences();
		// The first two arguments are the block size min and max (b72Test passes getBlockSizeMin
		// and getBlockSizeMax in these positions), and the set holds the specification's modules,
		// empty here.
		mcscp2.edit(1, 1, new HashSet<IModule>());
		// b2 belongs to mcscp2, and its size is set to 1 by the edit that follows.
		IBlock b2 = db.createBlock(mcscp2, 1);
		b2.edit(1);
		// The try/catch turns an exception thrown by checkConsistencyTwice into a test failure
		// that carries its message; assertion errors are not Exceptions, so they pass through the
		// catch unchanged.
		try {
			Assert
					.assertTrue(
							"All bounds keept --> ccf should not have failed (1).",
							this.checkConsistencyTwice(this.p));
		} catch (Exception ex) {
			Assert.fail(ex.getMessage());
		}
		// Min 5 now lies above b2's size of 1, yet with an empty module set the test still expects
		// a pass; the next step shows the bound takes effect once a module is attached.
		mcscp2.edit(5, 10, new HashSet<IModule>());
		try {
			Assert
					.assertTrue(
							"All bounds keept --> ccf should not have failed (2).",
							this.checkConsistencyTwice(this.p));
		} catch (Exception ex) {
			Assert.fail(ex.getMessage());
		}
		Collection<IModule> modules = new HashSet<IModule>();
		modules.add(this.ins.m1);
		// With m1 attached and the same bounds [5, 10], b2 (size 1) falls below min 5, so the
		// check must fail.
		mcscp2.edit(5, 10, modules);
		try {
			Assert
					.assertFalse(
							"Not all bounds keept --> ccf should have failed (3).",
							this.checkConsistencyTwice(this.p));
		} catch (Exception ex) {
			Assert.fail(ex.getMessage());
		}
		// Lowering min to 1 puts b2 back inside [1, 10]; getModules() passes the current set back
		// in, so only the bounds change.
		mcscp2.edit(1, 10, mcscp2.getModules());
		try {
			Assert
					.assertTrue(
							"All bounds keept --> ccf should not have failed (4).",
							this.checkConsistencyTwice(this.p));
		} catch (Exception ex) {
			Assert.fail(ex.getMessage());
		}

		/*
		 * Test checks the following case: b_(i,r) <= b_max (MANDATORY).
		 * Description: For any CSC i, the bounds for the number of member module
		 * in each specification block (that is stored in the specification size
		 * preferences of i) must fulfill b_(i,r) <= b_max, i.e. the number of
		 * block members of a specification block must lie within the block size
		 * preferences.
		 */
		this.ins.csc1.edit(this.ins.csc1.getName(), this.ins.csc1
				.getDesiredMinimalCollisionFreeOptionalModules(), 2);
		// csc1's third argument was just set to 2, matching b1's new size of 2, so the only rule
		// broken is b1 > max under bounds [1, 1].
		this.ins.mcscp1.edit(1, 1, this.ins.mcscp1.getModules());
		this.ins.b1.edit(2);
		try {
			Assert
					.assertFalse(
							"b_(i,r) > b_max --> ccf should have failed (5).",
							this.checkConsistencyTwice(this.p));
		} catch (Exception ex) {
			Assert.fail(ex.getMessage());
		}

		/*
		 * Test checks the following case: b_min <= b_(i,r) (MANDATORY).
		 * Description: For any CSC i, the bounds for the number of member module
		 * in each specification block (that is stored in the specification size
		 * preferences of i) must fulfill b_min <= b_(i,r), i.e. the number of
		 * block members of a specification block must lie within the block size
		 * preferences.
		 */
		this.ins.csc1.edit(this.ins.csc1.getName(), this.ins.csc1
				.getDesiredMinimalCollisionFreeOptionalModules(), 3);
		// Members and b1 both become 3 while the bounds become [4, 5], leaving b1 one below min.
		this.ins.mcscp1.edit(4, 5, this.ins.mcscp1.getModules());
		this.ins.b1.edit(3);
		try {
			Assert
					.assertFalse(
							"b_(i,r) < b_min --> ccf should have failed (6).",
							this.checkConsistencyTwice(this.p));
		} catch (Exception ex) {
			Assert.fail(ex.getMessage());
		}

		// Test if b_min <= b_(i,r) <= b_max works

		this.ins.csc1.edit(this.ins.csc1.getName(), this.ins.csc1
				.getDesiredMinimalCollisionFreeOptionalModules(), 3);
		// Bounds [2, 4] contain b1 = 3 with members still 3, so the check must pass.
		this.ins.mcscp1.edit(2, 4, this.ins.mcscp1.getModules());
		this.ins.b1.edit(3);
		try {
			Assert
					.assertTrue(
							"b_min <= b_(i,r) < b_max --> ccf should not have failed (7).",
							this.checkConsistencyTwice(this.p));
		} catch (Exception ex) {
			Assert.fail(ex.getMessage());
		}

	}

	/**
	 * Checks the work-in-progress bounds of csc1's optional specifications for m1 and a new module
	 * M2, two blocks each; edit on IOptionalCSCPreferences takes members, min and max, as the
	 * comment on the m1 preparation states.
	 */
	@Test
	public final void b72Test() {

		// Create a new module with a new lecture

		IModule m2 = this.db.createModule(this.p, "M2");
		// Takes the first lecture activity of the new module; toArray()[0] throws if the module
		// has none.
		Collection<? extends IActivity> activityLectureList = m2
				.getLectureActivities();
		IActivity al2 = (IActivity) activityLectureList.toArray()[0];
		Collection<ITeacher> teachers = new HashSet<ITeacher>();
		teachers.add(this.ins.teach1);
		// Every argument except the last is read back from al2 itself, so only the teacher set
		// takes a new value, teach1.
		al2.edit(al2.getNumber(), al2.getFollowsTo(), al2.getResourcesNeeded(),
				al2.getResourcesForbidden(), al2.getRoomLocked(), al2
						.getRoomsDesired(), al2.getRoomsForbidden(), teachers);

		// Make sure that the mandatory csc's specifications are no problem

		this.ins.mcscp1.edit(this.ins.mcscp1.getBlockSizeMin(),
				this.ins.mcscp1.getBlockSizeMax(), new HashSet<IModule>());

		/*
		 * Prepare blocks of m1. members=2;bOpt_min_wip=1;bOpt_max_wip=1
		 */
		IOptionalCSCPreferences ocscp1 = this.db.createOptionalCSCPreferences(
				this.ins.csc1, this.ins.m1);
		// Blocks b2 and b3, size 1 each, sum to members 2 and each lies within [1, 1].
		ocscp1.edit(2, 1, 1);
		IBlock b2 = this.db.createBlock(ocscp1, 1);
		IBlock b3 = this.db.createBlock(ocscp1, 2);
		b2.edit(1);
		b3.edit(1);

		/*
		 * Prepare blocks of m2. members=2;bOpt_min_wip=1;bOpt_max_wip=1
		 */
		IOptionalCSCPreferences ocscp2 = this.db.createOptionalCSCPreferences(
				this.ins.csc1, m2);
		// M2's specification mirrors m1's: members 2, bounds [1, 1], blocks b4 and b5 of size 1.
		ocscp2.edit(2, 1, 1);
		IBlock b4 = this.db.createBlock(ocscp2, 1);
		IBlock b5 = this.db.createBlock(ocscp2, 2);
		b4.edit(1);
		b5.edit(1);

		/*
		 * Test checks the following case: bOpt_min_wip <= b_(wip,r) <=
		 * bOpt_max_wip (MANDATORY).
		 * 
		 * Description: For any CSC i and any its associated optional module w,
		 * the bounds for the number of member module in every work in progress
		 * block r of i (that is stored in the associated optional specification
		 * size preferences) must fulfill bOpt_min_wip <= b_(wip,r) <=
		 * bOpt_max_wip, i.e. the number of block members of a work in progress
		 * block in the optional module specification of i must lie within the
		 * block size preferences.
		 */
		try {
			// Both specifications hold here: each block sum 1 + 1 equals members 2, and every
			// block is within [1, 1].
			Assert
					.assertTrue(
							"blocks correctly assigned --> ccf should not have failed.",
							this.checkConsistencyTwice(this.p));
		} catch (Exception ex) {
			Assert.fail(ex.getMessage());
		}
		// Members rise to 3 as b2 grows to 2, so the sum 2 + 1 still matches and b2 > max 1 is the
		// only violation.
		ocscp1.edit(3, 1, 1);
		b2.edit(2);

		try {
			Assert
					.assertFalse(
							"b_(wip,r) > bOpt_max_wip --> ccf should have failed.",
							this.checkConsistencyTwice(this.p));
		} catch (Exception ex) {
			Assert.fail(ex.getMessage());
		}
		// The same violation is now added to the M2 specification through b4, so the check keeps
		// failing.
		ocscp2.edit(3, 1, 1);
		b4.edit(2);
		try {
			Assert
					.assertFalse(
							"b_(wip,r) > bOpt_max_wip --> ccf should have failed.",
							this.checkConsistencyTwice(this.p));
		} catch (Exception ex) {
			Assert.fail(ex.getMessage());
		}
		// Raising ocscp1's max to 2 repairs it, but ocscp2 still has b4 = 2 above its max of 1, so
		// the check must still fail.
		ocscp1.edit(3, 1, 2);
		b2.edit(2);
		try {
			Assert
					.assertFalse(
							"b_(wip,r) > bOpt_max_wip --> ccf should have failed.",
							this.checkConsistencyTwice(this.p));
		} catch (Exception ex) {
			Assert.fail(ex.getMessage());
		}
		// With ocscp2's max also at 2, both specifications hold blocks 2 and 1 inside [1, 2] with
		// sums equal to members 3.
		ocscp2.edit(3, 1, 2);
		try {
			Assert
					.assertTrue(
							"bOpt_min_wip <= b_(wip,r) <= bOpt_max_wip --> ccf should not have failed.",
							this.checkConsistencyTwice(this.p));
		} catch (Exception ex) {
			Assert.fail(ex.getMessage());
		}
		// Min 3 with max 5 leaves both of ocscp1's blocks (sizes 2 and 1) below min.
		ocscp1.edit(3, 3, 5);
		try {
			Assert
					.assertFalse(
							"b_(wip,r) < bOpt_min_wip --> ccf should have failed.",
							this.checkConsistencyTwice(this.p));
		} catch (Exception ex) {
			Assert.fail(ex.getMessage());
		}

		// ocscp1 returns to [1, 2], while ocscp2's new min of 2 exceeds b5 = 1.
		ocscp1.edit(3, 1, 2);
		ocscp2.edit(3, 2, 2);
		try {
			Assert
					.assertFalse(
							"b_(wip,r) < bOpt_min_wip --> ccf should have failed.",
							this.checkConsistencyTwice(this.p));
		} catch (Exception ex) {
			Assert.fail(ex.getMessage());
		}
		// b5 becomes 3 and members 5, so blocks 2 and 3 sum to 5 and both lie in [2, 4], which
		// makes the data consistent again.
		ocscp2.edit(5, 2, 4);
		b5.edit(3);
		try {
			Assert
					.assertTrue(
							"bOpt_min_wip <= b_(wip,r) <= bOpt_max_wip --> ccf should not have failed.",
							this.checkConsistencyTwice(this.p));
		} catch (Exception ex) {
			Assert.fail(ex.getMessage());
		}
	}

	/**
	 * Checks that the block sizes of a mandatory specification sum to the CSC's member count,
	 * which the assertion messages call members_i and which is the third argument of ICSC.edit.
	 */
	@Test
	public final void b73Test() {
		/*
		 * Test making sure that the load of blocks of one specification does
		 * equal the amount of CSC members
		 */
		// setup current situation
		ICSC csc2 = this.db.createCSC(this.p, "CSC2");
		// CSC2 gets 4 members; its blocks below are sized 2, 1 and 1, summing to exactly 4.
		csc2.edit(csc2.getName(), csc2
				.getDesiredMinimalCollisionFreeOptionalModules(), 4);
		IMandatoryCSCPreferences mcscp2 = csc2.getMandatoryCSCPreferences();
		Set<IModule> modules = new HashSet<IModule>();
		modules.add(this.ins.m1);
		// Attaching m1 makes CSC2's specification count; the last two checks of this method show
		// that with an empty module set the sum is not compared.
		mcscp2.edit(1, 10, modules);
		IBlock b2 = this.db.createBlock(mcscp2, 2);
		b2.edit(2);
		IBlock b3 = this.db.createBlock(mcscp2, 3);
		b3.edit(1);
		IBlock b4 = this.db.createBlock(mcscp2, 4);
		b4.edit(1);
		try {
			Assert
					.assertTrue(
							"sum(b_(i,r)) == members_i --> ccf should not have failed.",
							this.checkConsistencyTwice(this.p));
		} catch (Exception ex) {
			Assert.fail(ex.getMessage());
		}
		// b3 = 2 raises CSC2's sum to 2 + 2 + 1 = 5 against 4 members.
		b3.edit(2);
		try {
			Assert
					.assertFalse(
							"sum(b_(i,r)) != members_i --> ccf should have failed (1).",
							this.checkConsistencyTwice(this.p));
		} catch (Exception ex) {
			Assert.fail(ex.getMessage());
		}
		// b1 becomes 2 under bounds [1, 2]; the following steps show csc1 also fails the sum rule
		// until its members are set to 2.
		this.ins.mcscp1.edit(1, 2, this.ins.mcscp1.getModules());
		this.ins.b1.edit(2);
		try {
			Assert
					.assertFalse(
							"sum(b_(i,r)) != members_i --> ccf should have failed (2).",
							this.checkConsistencyTwice(this.p));
		} catch (Exception ex) {
			Assert.fail(ex.getMessage());
		}
		// CSC2's sum is back to 4, yet the check must still fail, so the remaining failure lies on
		// csc1's side after the b1 change.
		b3.edit(1);
		try {
			Assert
					.assertFalse(
							"sum(b_(i,r)) != members_i --> ccf should have failed (3).",
							this.checkConsistencyTwice(this.p));
		} catch (Exception ex) {
			Assert.fail(ex.getMessage());
		}
		// Lower the members of the first CSC to 2
		this.ins.csc1.edit(this.ins.csc1.getName(), this.ins.csc1
				.getDesiredMinimalCollisionFreeOptionalModules(), 2);
		// csc1's members were just set to 2, matching b1 = 2, and CSC2 sums to 4 again, so both
		// CSCs satisfy the rule.
		try {
			Assert
					.assertTrue(
							"sum(b_(i,r)) == members_i --> ccf should not have failed.",
							this.checkConsistencyTwice(this.p));
		} catch (Exception ex) {
			Assert.fail(ex.getMessage());
		}
		// b2 and b3 drop to 1 each, making CSC2's sum 1 + 1 + 1 = 3 against 4 members.
		b2.edit(1);
		b3.edit(1);
		try {
			Assert
					.assertFalse(
							"sum(b_(i,r)) != members_i --> ccf should have failed (2).",
							this.checkConsistencyTwice(this.p));
		} catch (Exception ex) {
			Assert.fail(ex.getMessage());
		}
		// With no modules, CSC2's block sum of 3 is no longer compared with its 4 members, and the
		// check passes.
		mcscp2.edit(1, 10, new HashSet<IModule>());
		try {
			Assert
					.assertTrue("CSC has no Module --> ccf should not have failed.",
							this.checkConsistencyTwice(this.p));
		} catch (Exception ex) {
			Assert.fail(ex.getMessage());
		}
		// Even b4 = 23, which puts the sum far above 4, leaves the check passing while CSC2 has no
		// modules.
		b4.edit(23);
		try {
			Assert
					.assertTrue("CSC has no Module --> ccf should not have failed.",
							this.checkConsistencyTwice(this.p));
		} catch (Exception ex) {
			Assert.fail(ex.getMessage());
		}
	}

	/**
	 * Checks that each optional specification's block sizes sum to the member count stored in it;
	 * csc2 has specifications for m1 and M2, csc3 one for m1, and each starts with two size-1
	 * blocks and members 2.
	 */
	@Test
	public final void b74Test() {
		/*
		 * Create an additional module for further tests.
		 */
		IModule m2 = this.db.createModule(this.p, "M2");
		Collection<? extends IActivity> activityLectureList = m2
				.getLectureActivities();
		IActivity al2 = (IActivity) activityLectureList.toArray()[0];
		Collection<ITeacher> teachers = new HashSet<ITeacher>();
		teachers.add(this.ins.teach1);
		al2.edit(al2.getNumber(), al2.getFollowsTo(), al2.getResourcesNeeded(),
				al2.getResourcesForbidden(), al2.getRoomLocked(), al2
						.getRoomsDesired(), al2.getRoomsForbidden(), teachers);
		/*
		 * create additional cscs
		 */
		ICSC csc2 = this.db.createCSC(this.p, "CSC2");
		ICSC csc3 = this.db.createCSC(this.p, "CSC3");
		// The first argument of IModule.edit is the value that b76Test treats as the exercise size
		// limit; it is 50 here.
		this.ins.m1.edit(50, this.ins.m1.getName(), true);
		/*
		 * Set up optional specifications: m1 for csc2 and csc3, m2 for csc2,
		 * each with two blocks.
		 */
		IOptionalCSCPreferences ocscp21 = this.db.createOptionalCSCPreferences(
				csc2, this.ins.m1);
		// Arguments are members 2 and bounds [1, 2]; the blocks 1 and 1 below sum to exactly 2.
		ocscp21.edit(2, 1, 2);
		IBlock b2 = this.db.createBlock(ocscp21, 2);
		b2.edit(1);
		IBlock b3 = this.db.createBlock(ocscp21, 3);
		b3.edit(1);
		IOptionalCSCPreferences ocscp31 = this.db.createOptionalCSCPreferences(
				csc3, this.ins.m1);
		ocscp31.edit(2, 1, 2);
		IBlock b4 = this.db.createBlock(ocscp31, 4);
		b4.edit(1);
		IBlock b5 = this.db.createBlock(ocscp31, 5);
		b5.edit(1);
		IOptionalCSCPreferences ocscp22 = this.db.createOptionalCSCPreferences(
				csc2, m2);
		ocscp22.edit(2, 1, 2);
		IBlock b6 = this.db.createBlock(ocscp22, 4);
		b6.edit(1);
		IBlock b7 = this.db.createBlock(ocscp22, 5);
		b7.edit(1);
		/*
		 * Test checks the following case: Sum_(i,r)(b_(w_i_p, r))==memberRes_w_i_p
		 * for each optional module w associated to module p and each CSC i.
		 * 
		 * Description: The block members of the optional specification of a
		 * module p for a CSC i must sum up to exactly memberRes_w_i_p.
		 */

		try {
			// All three specifications start with sums equal to their members, so the check
			// passes.
			Assert
					.assertTrue(
							"sum(b_(w_i_p, r)) == memberRes_w_i_p (1) --> ccf should not have failed.",
							this.checkConsistencyTwice(this.p));
		} catch (Exception ex) {
			Assert.fail(ex.getMessage());
		}
		// b2 = 2 gives ocscp21 a sum of 3 against members 2.
		b2.edit(2);
		try {
			Assert
					.assertFalse(
							"sum(b_(w_i_p, r)) != memberRes_w_i_p (1) --> ccf should have failed.",
							this.checkConsistencyTwice(this.p));
		} catch (Exception ex) {
			Assert.fail(ex.getMessage());
		}
		// b4 and then b6 break ocscp31 and ocscp22 in the same way, so every specification is off
		// by one.
		b4.edit(2);
		try {
			Assert
					.assertFalse(
							"sum(b_(w_i_p, r)) != memberRes_w_i_p (1) --> ccf should have failed.",
							this.checkConsistencyTwice(this.p));
		} catch (Exception ex) {
			Assert.fail(ex.getMessage());
		}
		b6.edit(2);
		try {
			Assert
					.assertFalse(
							"sum(b_(w_i_p, r)) != memberRes_w_i_p (1) --> ccf should have failed.",
							this.checkConsistencyTwice(this.p));
		} catch (Exception ex) {
			Assert.fail(ex.getMessage());
		}
		// Raising members to 3 repairs only that one specification, so the check keeps failing
		// until all three are raised.
		ocscp21.edit(3, 1, 2);
		try {
			Assert
					.assertFalse(
							"sum(b_(w_i_p, r)) != memberRes_w_i_p (1) --> ccf should have failed.",
							this.checkConsistencyTwice(this.p));
		} catch (Exception ex) {
			Assert.fail(ex.getMessage());
		}
		ocscp22.edit(3, 1, 2);
		try {
			Assert
					.assertFalse(
							"sum(b_(w_i_p, r)) != memberRes_w_i_p (1) --> ccf should have failed.",
							this.checkConsistencyTwice(this.p));
		} catch (Exception ex) {
			Assert.fail(ex.getMessage());
		}
		// ocscp31 was the last mismatched specification; with members 3 everywhere and every sum 2
		// + 1 = 3, the check passes.
		ocscp31.edit(3, 1, 2);
		try {
			Assert
					.assertTrue(
							"sum(b_(w_i_p, r)) == memberRes_w_i_p (1) --> ccf should not have failed.",
							this.checkConsistencyTwice(this.p));
		} catch (Exception ex) {
			Assert.fail(ex.getMessage());
		}
		// The reverse pass shrinks b2, b4 and b6 back to 1, which breaks the sums again one
		// specification at a time.
		b2.edit(1);
		try {
			Assert
					.assertFalse(
							"sum(b_(w_i_p, r)) != memberRes_w_i_p (1) --> ccf should have failed.",
							this.checkConsistencyTwice(this.p));
		} catch (Exception ex) {
			Assert.fail(ex.getMessage());
		}
		b4.edit(1);
		try {
			Assert
					.assertFalse(
							"sum(b_(w_i_p, r)) != memberRes_w_i_p (1) --> ccf should have failed.",
							this.checkConsistencyTwice(this.p));
		} catch (Exception ex) {
			Assert.fail(ex.getMessage());
		}
		b6.edit(1);
		try {
			Assert
					.assertFalse(
							"sum(b_(w_i_p, r)) != memberRes_w_i_p (1) --> ccf should have failed.",
							this.checkConsistencyTwice(this.p));
		} catch (Exception ex) {
			Assert.fail(ex.getMessage());
		}
		// Members drop back to 2 per specification, and only when ocscp31, the last one, is
		// lowered do all sums 1 + 1 = 2 match again.
		ocscp21.edit(2, 1, 2);
		try {
			Assert
					.assertFalse(
							"sum(b_(w_i_p, r)) != memberRes_w_i_p (1) --> ccf should have failed.",
							this.checkConsistencyTwice(this.p));
		} catch (Exception ex) {
			Assert.fail(ex.getMessage());
		}
		ocscp22.edit(2, 1, 2);
		try {
			Assert
					.assertFalse(
							"sum(b_(w_i_p, r)) != memberRes_w_i_p (1) --> ccf should have failed.",
							this.checkConsistencyTwice(this.p));
		} catch (Exception ex) {
			Assert.fail(ex.getMessage());
		}
		ocscp31.edit(2, 1, 2);
		try {
			Assert
					.assertTrue(
							"sum(b_(w_i_p, r)) == memberRes_w_i_p (1) --> ccf should not have failed.",
							this.checkConsistencyTwice(this.p));
		} catch (Exception ex) {
			Assert.fail(ex.getMessage());
		}
	}

	/**
	 * Checks that every exercise is assigned exactly one block of each relevant specification; m1
	 * and M2 get two exercises each, csc2 has an optional specification for m1, csc3 has ones for
	 * m1 and M2, and the fixture's b1 also enters the assignment.
	 */
	@Test
	public final void b75Test() {
		/*
		 * Set up two modules with two exercises each
		 */
		IModule m2 = this.db.createModule(this.p, "M2");
		// The first argument of IModule.edit is set to 30 for M2 and m1; b76Test shows this value
		// acting as the exercise size limit.
		m2.edit(30, m2.getName(), true);
		Collection<? extends IActivity> activityLectureList = m2
				.getLectureActivities();
		IActivity al2 = (IActivity) activityLectureList.toArray()[0];
		Collection<ITeacher> teachers1 = new HashSet<ITeacher>();
		teachers1.add(this.ins.teach1);
		al2.edit(al2.getNumber(), al2.getFollowsTo(), al2.getResourcesNeeded(),
				al2.getResourcesForbidden(), al2.getRoomLocked(), al2
						.getRoomsDesired(), al2.getRoomsForbidden(), teachers1);
		this.ins.m1.edit(30, this.ins.m1.getName(), true);
		// createExercise takes the exercise number and the module; each new exercise's first
		// activity gets teach1 the same way the lecture does.
		IExercise e1 = this.db.createExercise(1, this.ins.m1);
		IActivity ae1 = (IActivity) e1.getActivities().toArray()[0];
		Collection<ITeacher> teachers2 = new HashSet<ITeacher>();
		teachers2.add(this.ins.teach1);
		ae1.edit(ae1.getNumber(), ae1.getFollowsTo(), ae1.getResourcesNeeded(),
				ae1.getResourcesForbidden(), ae1.getRoomLocked(), ae1
						.getRoomsDesired(), ae1.getRoomsForbidden(), teachers2);
		IExercise e2 = this.db.createExercise(2, this.ins.m1);
		IActivity ae2 = (IActivity) e2.getActivities().toArray()[0];
		Collection<ITeacher> teachers3 = new HashSet<ITeacher>();
		teachers3.add(this.ins.teach1);
		ae2.edit(ae2.getNumber(), ae2.getFollowsTo(), ae2.getResourcesNeeded(),
				ae2.getResourcesForbidden(), ae2.getRoomLocked(), ae2
						.getRoomsDesired(), ae2.getRoomsForbidden(), teachers3);
		IExercise e3 = this.db.createExercise(1, m2);
		IActivity ae3 = (IActivity) e3.getActivities().toArray()[0];
		Collection<ITeacher> teachers4 = new HashSet<ITeacher>();
		teachers4.add(this.ins.teach1);
		ae3.edit(ae3.getNumber(), ae3.getFollowsTo(), ae3.getResourcesNeeded(),
				ae3.getResourcesForbidden(), ae3.getRoomLocked(), ae3
						.getRoomsDesired(), ae3.getRoomsForbidden(), teachers4);
		IExercise e4 = this.db.createExercise(2, m2);
		IActivity ae4 = (IActivity) e4.getActivities().toArray()[0];
		Collection<ITeacher> teachers5 = new HashSet<ITeacher>();
		teachers5.add(this.ins.teach1);
		ae4.edit(ae4.getNumber(), ae4.getFollowsTo(), ae4.getResourcesNeeded(),
				ae4.getResourcesForbidden(), ae4.getRoomLocked(), ae4
						.getRoomsDesired(), ae4.getRoomsForbidden(), teachers5);

		/*
		 * create second and third csc with additional specifications for their
		 * optional programs
		 */
		ICSC csc2 = this.db.createCSC(this.p, "CSC2");
		ICSC csc3 = this.db.createCSC(this.p, "CSC3");
		IOptionalCSCPreferences ocscp21 = this.db.createOptionalCSCPreferences(
				csc2, this.ins.m1);
		ocscp21.edit(2, 1, 1);
		IBlock b2 = this.db.createBlock(ocscp21, 2);
		b2.edit(1);
		IBlock b3 = this.db.createBlock(ocscp21, 3);
		b3.edit(1);
		IOptionalCSCPreferences ocscp31 = this.db.createOptionalCSCPreferences(
				csc3, this.ins.m1);
		ocscp31.edit(2, 1, 1);
		IBlock b4 = this.db.createBlock(ocscp31, 4);
		b4.edit(1);
		IBlock b5 = this.db.createBlock(ocscp31, 5);
		b5.edit(1);
		IOptionalCSCPreferences ocscp32 = this.db.createOptionalCSCPreferences(
				csc3, m2);
		ocscp32.edit(2, 1, 1);
		IBlock b6 = this.db.createBlock(ocscp32, 6);
		b6.edit(1);
		IBlock b7 = this.db.createBlock(ocscp32, 7);
		b7.edit(1);

		/*
		 * Test checks the following case: Exactly one block of specification is
		 * assigned to every exercise, in particular: (i) For every exercise e
		 * associated to a module p taught by a CSC i, exactly one block of the
		 * corresponding optional module specification is assigned to e. (ii)
		 * For every exercise e associated to a module p where i does not take
		 * part in, exactly one block of the corresponding mandatory module
		 * specification is assigned to e.
		 */

		try {
			// No exercise has any blocks yet, so the assignment rule fails.
			Assert
					.assertFalse(
							"blocks are not distributed correctly (1) --> ccf should have failed.",
							this.checkConsistencyTwice(this.p));
		} catch (Exception ex) {
			Assert.fail(ex.getMessage());
		}
		Collection<IBlock> blocks1 = new HashSet<IBlock>();
		blocks1.add(b2);
		blocks1.add(b3);
		// e1 holds both blocks of ocscp21 but none of ocscp31's, so the check still fails.
		e1.edit(e1.getNumber(), blocks1);
		try {
			Assert
					.assertFalse(
							"blocks are not distributed correctly (2) --> ccf should have failed.",
							this.checkConsistencyTwice(this.p));
		} catch (Exception ex) {
			Assert.fail(ex.getMessage());
		}
		Collection<IBlock> blocks2 = new HashSet<IBlock>();
		blocks2.add(b2);
		blocks2.add(b3);
		blocks2.add(b4);
		blocks2.add(b5);
		// e1 now holds both blocks of each m1 optional specification, yet the check still fails.
		e1.edit(e1.getNumber(), blocks2);
		try {
			Assert
					.assertFalse(
							"blocks are not distributed correctly (3) --> ccf should have failed.",
							this.checkConsistencyTwice(this.p));
		} catch (Exception ex) {
			Assert.fail(ex.getMessage());
		}
		// M2's exercises take one ocscp32 block each, b6 for e3 and b7 for e4, but the check still
		// fails.
		Collection<IBlock> blocks31 = new HashSet<IBlock>();
		blocks31.add(b6);
		e3.edit(e3.getNumber(), blocks31);
		Collection<IBlock> blocks32 = new HashSet<IBlock>();
		blocks32.add(b7);
		e4.edit(e4.getNumber(), blocks32);
		try {
			Assert
					.assertFalse(
							"blocks are not distributed correctly (4) --> ccf should have failed.",
							this.checkConsistencyTwice(this.p));
		} catch (Exception ex) {
			Assert.fail(ex.getMessage());
		}
		// Adding the fixture's b1 to e1 is the step that makes the check pass, with e3 and e4
		// still holding one ocscp32 block each.
		Collection<IBlock> blocks4 = new HashSet<IBlock>();
		blocks4.add(b2);
		blocks4.add(b3);
		blocks4.add(b4);
		blocks4.add(b5);
		blocks4.add(this.ins.b1);
		e1.edit(e1.getNumber(), blocks4);
		try {
			Assert
					.assertTrue(
							"blocks are distributed correctly (5) --> ccf should not have failed.",
							this.checkConsistencyTwice(this.p));
		} catch (Exception ex) {
			Assert.fail(ex.getMessage());
		}
		// A tutorial t1 on M2 with teach1 and no blocks leaves the check passing.
		ITutorial t1 = this.db.createTutorial(1, m2);
		IActivity at1 = (IActivity) t1.getActivities().toArray()[0];
		Collection<ITeacher> teachers6 = new HashSet<ITeacher>();
		teachers6.add(this.ins.teach1);
		at1.edit(at1.getNumber(), at1.getFollowsTo(), at1.getResourcesNeeded(),
				at1.getResourcesForbidden(), at1.getRoomLocked(), at1
						.getRoomsDesired(), at1.getRoomsForbidden(), teachers6);
		try {
			Assert
					.assertTrue(
							"blocks are distributed correctly (6) --> ccf should not have failed.",
							this.checkConsistencyTwice(this.p));
		} catch (Exception ex) {
			Assert.fail(ex.getMessage());
		}
		// t1 receives both M2 blocks; the number taken from e4 and the third argument 20 are
		// passed as they stand, and the check still passes.
		Collection<IBlock> blocks5 = new HashSet<IBlock>();
		blocks5.add(b6);
		blocks5.add(b7);
		t1.edit(e4.getNumber(), blocks5, 20);
		try {
			Assert
					.assertTrue(
							"blocks are distributed correctly (7) --> ccf should not have failed.",
							this.checkConsistencyTwice(this.p));
		} catch (Exception ex) {
			Assert.fail(ex.getMessage());
		}
		/*
		 * Add a third module with a single block and add it to the second
		 * csc. Test should pass and not fail.
		 */
		IModule m3 = this.db.createModule(this.p, "M3");
		m3.edit(30, m3.getName(), true);
		Collection<? extends IActivity> activityLectureList2 = m3
				.getLectureActivities();
		IActivity al3 = (IActivity) activityLectureList2.toArray()[0];
		Collection<ITeacher> teachers7 = new HashSet<ITeacher>();
		teachers7.add(this.ins.teach1);
		al3.edit(al3.getNumber(), al3.getFollowsTo(), al3.getResourcesNeeded(),
				al3.getResourcesForbidden(), al3.getRoomLocked(), al3
						.getRoomsDesired(), al3.getRoomsForbidden(), teachers7);
		m3.edit(30, m3.getName(), true);
		// M3 gets one optional specification in csc2 with members 1, bounds [1, 1] and a single
		// block of size 1; M3 has no exercises, and the test expects the check to pass.
		IOptionalCSCPreferences ocscp23 = this.db.createOptionalCSCPreferences(
				csc2, m3);
		ocscp23.edit(1, 1, 1);
		IBlock b8 = this.db.createBlock(ocscp23, 1);
		b8.edit(1);
		try {
			Assert
					.assertTrue(
							"blocks are distributed correctly (8) --> ccf should not have failed.",
							this.checkConsistencyTwice(this.p));
		} catch (Exception ex) {
			Assert.fail(ex.getMessage());
		}
	}

	/**
	 * Checks exercise size limits: the first argument of IModule.edit is the limit each exercise's
	 * total block size is compared against, starting at 5 for m1 and 2 for M2.
	 */
	@Test
	public final void b76Test() {
		/*
		 * Test checks the following case: exSize <= maxExSize. The exercise
		 * size of a module m must not exceed maxExSize.
		 */
		IModule m2 = this.db.createModule(this.p, "M2");
		m2.edit(2, m2.getName(), true);
		Collection<? extends IActivity> activityLectureList = m2
				.getLectureActivities();
		IActivity al2 = (IActivity) activityLectureList.toArray()[0];
		Collection<ITeacher> teachers1 = new HashSet<ITeacher>();
		teachers1.add(this.ins.teach1);
		al2.edit(al2.getNumber(), al2.getFollowsTo(), al2.getResourcesNeeded(),
				al2.getResourcesForbidden(), al2.getRoomLocked(), al2
						.getRoomsDesired(), al2.getRoomsForbidden(), teachers1);
		this.ins.m1.edit(5, this.ins.m1.getName(), true);
		IExercise e1 = this.db.createExercise(1, this.ins.m1);
		IActivity ae1 = (IActivity) e1.getActivities().toArray()[0];
		Collection<ITeacher> teachers2 = new HashSet<ITeacher>();
		teachers2.add(this.ins.teach1);
		ae1.edit(ae1.getNumber(), ae1.getFollowsTo(), ae1.getResourcesNeeded(),
				ae1.getResourcesForbidden(), ae1.getRoomLocked(), ae1
						.getRoomsDesired(), ae1.getRoomsForbidden(), teachers2);
		IExercise e2 = this.db.createExercise(2, this.ins.m1);
		IActivity ae2 = (IActivity) e2.getActivities().toArray()[0];
		Collection<ITeacher> teachers3 = new HashSet<ITeacher>();
		teachers3.add(this.ins.teach1);
		ae2.edit(ae2.getNumber(), ae2.getFollowsTo(), ae2.getResourcesNeeded(),
				ae2.getResourcesForbidden(), ae2.getRoomLocked(), ae2
						.getRoomsDesired(), ae2.getRoomsForbidden(), teachers3);
		IExercise e3 = this.db.createExercise(1, m2);
		IActivity ae3 = (IActivity) e3.getActivities().toArray()[0];
		Collection<ITeacher> teachers4 = new HashSet<ITeacher>();
		teachers4.add(this.ins.teach1);
		ae3.edit(ae3.getNumber(), ae3.getFollowsTo(), ae3.getResourcesNeeded(),
				ae3.getResourcesForbidden(), ae3.getRoomLocked(), ae3
						.getRoomsDesired(), ae3.getRoomsForbidden(), teachers4);
		IExercise e4 = this.db.createExercise(2, m2);
		IActivity ae4 = (IActivity) e4.getActivities().toArray()[0];
		Collection<ITeacher> teachers5 = new HashSet<ITeacher>();
		teachers5.add(this.ins.teach1);
		ae4.edit(ae4.getNumber(), ae4.getFollowsTo(), ae4.getResourcesNeeded(),
				ae4.getResourcesForbidden(), ae4.getRoomLocked(), ae4
						.getRoomsDesired(), ae4.getRoomsForbidden(), teachers5);
		/*
		 * create second and third csc, and set up specifications for their
		 * optional programs.
		 */
		ICSC csc2 = this.db.createCSC(this.p, "CSC2");
		ICSC csc3 = this.db.createCSC(this.p, "CSC3");
		IOptionalCSCPreferences ocscp21 = this.db.createOptionalCSCPreferences(
				csc2, this.ins.m1);
		ocscp21.edit(2, 1, 1);
		IBlock b2 = this.db.createBlock(ocscp21, 2);
		b2.edit(1);
		IBlock b3 = this.db.createBlock(ocscp21, 3);
		b3.edit(1);
		IOptionalCSCPreferences ocscp31 = this.db.createOptionalCSCPreferences(
				csc3, this.ins.m1);
		ocscp31.edit(2, 1, 1);
		IBlock b4 = this.db.createBlock(ocscp31, 4);
		b4.edit(1);
		IBlock b5 = this.db.createBlock(ocscp31, 5);
		b5.edit(1);
		IOptionalCSCPreferences ocscp32 = this.db.createOptionalCSCPreferences(
				csc3, m2);
		ocscp32.edit(2, 1, 1);
		IBlock b6 = this.db.createBlock(ocscp32, 6);
		b6.edit(1);
		IBlock b7 = this.db.createBlock(ocscp32, 7);
		b7.edit(1);
		// Finish by assigning the blocks to the exercises.
		Collection<IBlock> blocks31 = new HashSet<IBlock>();
		// e3 and e4 each hold one block of size 1, within M2's limit of 2.
		blocks31.add(b6);
		e3.edit(e3.getNumber(), blocks31);
		Collection<IBlock> blocks32 = new HashSet<IBlock>();
		blocks32.add(b7);
		e4.edit(e4.getNumber(), blocks32);
		// e1 takes both blocks of each m1 optional specification plus b1, the same assignment that
		// passed the rule in b75Test.
		Collection<IBlock> blocks4 = new HashSet<IBlock>();
		blocks4.add(b2);
		blocks4.add(b3);
		blocks4.add(b4);
		blocks4.add(b5);
		blocks4.add(this.ins.b1);
		e1.edit(e1.getNumber(), blocks4);
		// Every exercise is within its module's limit here, so the check passes.
		try {
			Assert
					.assertTrue(
							"exSize <= maxExSize does apply --> ccf should not have failed.",
							this.checkConsistencyTwice(this.p));
		} catch (Exception ex) {
			Assert.fail(ex.getMessage());
		}
		// b5 = 2, with members raised to 3 so the sum rule still holds, adds one to e1's total,
		// which the test expects to push it past m1's limit of 5.
		ocscp31.edit(3, 1, 2);
		b5.edit(2);
		try {
			Assert
					.assertFalse(
							"exSize <= maxExSize does not apply --> ccf should have failed.",
							this.checkConsistencyTwice(this.p));
		} catch (Exception ex) {
			Assert.fail(ex.getMessage());
		}
		// b6 and b7 become 3 each, with members 6 and max 3 keeping the optional rules satisfied,
		// so e3 and e4 both exceed M2's limit of 2.
		ocscp32.edit(6, 1, 3);
		b6.edit(3);
		b7.edit(3);
		try {
			Assert
					.assertFalse(
							"exSize <= maxExSize does not apply --> ccf should have failed.",
							this.checkConsistencyTwice(this.p));
		} catch (Exception ex) {
			Assert.fail(ex.getMessage());
		}
		// Raising m1's limit to 7 is not enough, since M2's exercises still exceed 2.
		this.ins.m1.edit(7, this.ins.m1.getName(), true);
		try {
			Assert
					.assertFalse(
							"exSize <= maxExSize does not apply --> ccf should have failed.",
							this.checkConsistencyTwice(this.p));
		} catch (Exception ex) {
			Assert.fail(ex.getMessage());
		}
		// With M2's limit at 3, e3 and e4 at size 3 fit exactly, and the check passes again.
		m2.edit(3, m2.getName(), true);
		try {
			Assert
					.assertTrue(
							"exSize <= maxExSize does apply --> ccf should not have failed.",
							this.checkConsistencyTwice(this.p));
		} catch (Exception ex) {
			Assert.fail(ex.getMessage());
		}
	}

}
