/*
 * Asserts the minimal instance is consistent, then deletes ins.ts1 and asserts inconsistency; the
 * messages treat the timeslot set as empty after that deletion.
 */
package de.welvelia.themis.algorithm.consistency.ccftest;

import junit.framework.Assert;

import org.junit.Test;

public class ConsistencyTestB1 extends AbstractConsistencyTest {

	@Test
	public final void setOfTimeslotsEmptyTest() {
		try {
			Assert.assertTrue("Timeslots are not empty --> ccf should not have failed.", this.checkConsistencyTwice(p));
		} catch (Exception e) {
			Assert.fail(e.getMessage());
		}
		ins.ts1.delete();
		try {
			Assert.assertFalse("Timeslots are empty --> ccf should have failed.", this.checkConsistencyTwice(p));
		} catch (Exception e) {
			Assert.fail(e.getMessage());
		}
	}
}
