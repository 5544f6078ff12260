/*
 * Asserts consistency while room ins.r1 exists and inconsistency after deleting it, when the
 * messages treat the room set as empty.
 */
package de.welvelia.themis.algorithm.consistency.ccftest;

import junit.framework.Assert;

import org.junit.Test;

public class ConsistencyTestB3 extends AbstractConsistencyTest {

	@Test
	public final void setOfRessourcesEmptyTest() {
		try {
			Assert.assertTrue("Rooms are not empty --> ccf should not have failed.", this.checkConsistencyTwice(p));
			} catch (Exception e) {
				Assert.fail(e.getMessage());
			}
		ins.r1.delete();
		try {
			Assert.assertFalse("Rooms are empty --> ccf should have failed.", this.checkConsistencyTwice(p));
		} catch (Exception e) {
			Assert.fail(e.getMessage());
		}
	}
}
