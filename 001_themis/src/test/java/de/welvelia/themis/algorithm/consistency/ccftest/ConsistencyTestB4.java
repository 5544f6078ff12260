/*
 * Tests how the consistency check reacts to teacher data. b41Test deletes ins.teach1 and expects
 * failure once the teacher set is empty. b42Test assigns activities to ins.teach1 and varies the
 * second argument of its edit call, which the messages compare as maxActivitiesPerDay_k. That
 * limit is set against the number of usable days and of activities. A limit of 0 is treated as a
 * wrong premise that must not fail the check.
 */
package de.welvelia.themis.algorithm.consistency.ccftest;

import de.welvelia.themis.database.interfaces.IActivity;
import de.welvelia.themis.database.interfaces.ITeacher;

import java.util.Collection;
import java.util.HashSet;

import junit.framework.Assert;

import org.junit.Test;

public class ConsistencyTestB4 extends AbstractConsistencyTest {

	@Test
	public final void b41Test() {
		try {
			Assert.assertTrue("The set of teachers is not empty --> ccf should not have failed.", this.checkConsistencyTwice(p));
		} catch (Exception e) {
			Assert.fail(e.getMessage());
		}
		ins.teach1.delete();
		try {
			Assert.assertFalse("The set of teachers is empty --> ccf should have failed.", this.checkConsistencyTwice(p));
		} catch (Exception e) {
			Assert.fail(e.getMessage());
		}
	}
	
	@Test
	public final void b42Test() {
		// A timeslot numbered 2 on ins.d1 and a second activity on ins.l1 are added before both
		// activities get teach1 as their sole teacher.
		db.createTimeslot(ins.d1, 2);
		IActivity al1 = (IActivity) ins.l1.getActivities().toArray()[0];
		IActivity al2 = db.createActivity(ins.l1, 2);
		
		Collection<ITeacher> teachers = new HashSet<ITeacher>();
		teachers.add(ins.teach1);
		al1.edit(al1.getNumber(), al1.getFollowsTo(), al1.getResourcesNeeded(), al1.getResourcesForbidden(), al1.getRoomLocked(), al1.getRoomsDesired(), al1.getRoomsForbidden(), teachers);
		al2.edit(al2.getNumber(), al2.getFollowsTo(), al2.getResourcesNeeded(), al2.getResourcesForbidden(), al2.getRoomLocked(), al2.getRoomsDesired(), al2.getRoomsForbidden(), teachers);
		// Sets teach1's limit to 2 with two activities; the message expects usable days times
		// limit to equal the activity count, so the check passes.
		ins.teach1.edit(ins.teach1.getName(), 2, ins.teach1.getMaxDaysPerWeek(), ins.teach1.getDaysSequenced(), ins.teach1.getTimeslotsUndesired(), ins.teach1.getTimeslotsForbidden());
		
		try {
			Assert.assertTrue("Number of usable days * maxActivitiesPerDay_k == activities_k --> ccf should not have failed.", this.checkConsistencyTwice(p));
		} catch (Exception e) {
			Assert.fail(e.getMessage());
		}
		// Lowering the limit to 1 keeps two activities, so the message expects the product to fall
		// short and the check to fail.
		ins.teach1.edit(ins.teach1.getName(), 1, ins.teach1.getMaxDaysPerWeek(), ins.teach1.getDaysSequenced(), ins.teach1.getTimeslotsUndesired(), ins.teach1.getTimeslotsForbidden());
		try {
			Assert.assertFalse("Number of usable days * maxActivitiesPerDay_k < activities_k --> ccf should have failed.", this.checkConsistencyTwice(p));
		} catch (Exception e) {
			Assert.fail(e.getMessage());
		}
		
		// With a timeslot on ins.d2 as well, the message expects limit 1 times the usable days to
		// equal the two activities again.
		db.createTimeslot(ins.d2, 3);
		try {
			Assert.assertTrue("Number of usable days * maxActivitiesPerDay_k == activities_k --> ccf should not have failed.", this.checkConsistencyTwice(p));
		} catch (Exception e) {
			Assert.fail(e.getMessage());
		}
		// One more timeslot on ins.d3 makes the product exceed the activity count, which must
		// still pass.
		db.createTimeslot(ins.d3, 4);     
		try {
			Assert.assertTrue("Number of usable days * maxActivitiesPerDay_k > activities_k --> ccf should not have failed.", this.checkConsistencyTwice(p));
		} catch (Exception e) {
			Assert.fail(e.getMessage());
		}
		// A third activity with teach1 brings the count back to equality with the product, per the
		// message.
		IActivity al3 = db.createActivity(ins.l1, 3);
		
		al3.edit(al3.getNumber(), al3.getFollowsTo(), al3.getResourcesNeeded(), al3.getResourcesForbidden(), al3.getRoomLocked(), al3.getRoomsDesired(), al3.getRoomsForbidden(), teachers);
		try {
			Assert.assertTrue("Number of usable days * maxActivitiesPerDay_k == activities_k --> ccf should not have failed.", this.checkConsistencyTwice(p));
		} catch (Exception e) {
			Assert.fail(e.getMessage());
		}
		
		// A limit of 0 is expected to pass, the messages calling it a wrong premise rather than a
		// shortage.
		ins.teach1.edit(ins.teach1.getName(), 0, ins.teach1.getMaxDaysPerWeek(), ins.teach1.getDaysSequenced(), ins.teach1.getTimeslotsUndesired(), ins.teach1.getTimeslotsForbidden());
		try {
			Assert.assertTrue("Wrong premiss --> ccf should not have failed.", this.checkConsistencyTwice(p));
		} catch (Exception e) {
			Assert.fail(e.getMessage());
		}
		
		ITeacher teach2 = db.createTeacher(p, "Teach2");
		Collection<ITeacher> teachers2 = new HashSet<ITeacher>();
		teachers2.add(teach2);
		
		// Moving all three activities to teach2 leaves teach1 with none, so neither limit 4 nor
		// limit 0 on teach1 may make the check fail.
		ins.teach1.edit(ins.teach1.getName(), 4, ins.teach1.getMaxDaysPerWeek(), ins.teach1.getDaysSequenced(), ins.teach1.getTimeslotsUndesired(), ins.teach1.getTimeslotsForbidden());
		
		al1.edit(al1.getNumber(), al1.getFollowsTo(), al1.getResourcesNeeded(), al1.getResourcesForbidden(), al1.getRoomLocked(), al1.getRoomsDesired(), al1.getRoomsForbidden(), teachers2);
		al2.edit(al2.getNumber(), al2.getFollowsTo(), al2.getResourcesNeeded(), al2.getResourcesForbidden(), al2.getRoomLocked(), al2.getRoomsDesired(), al2.getRoomsForbidden(), teachers2);
		 
		al3.edit(al3.getNumber(), al3.getFollowsTo(), al3.getResourcesNeeded(), al3.getResourcesForbidden(), al3.getRoomLocked(), al3.getRoomsDesired(), al3.getRoomsForbidden(), teachers2);
		try {
			Assert.assertTrue("Wrong premiss --> ccf should not have failed.", this.checkConsistencyTwice(p)); 
		} catch (Exception e) {
			Assert.fail(e.getMessage());
		}
		
		ins.teach1.edit(ins.teach1.getName(), 0, ins.teach1.getMaxDaysPerWeek(), ins.teach1.getDaysSequenced(), ins.teach1.getTimeslotsUndesired(), ins.teach1.getTimeslotsForbidden());
		try {
			Assert.assertTrue("Wrong premiss --> ccf should not have failed.", this.checkConsistencyTwice(p));
		} catch (Exception e) {
			Assert.fail(e.getMessage());
		}
	}
}
