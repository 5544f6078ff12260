/*
 * Asserts the minimal instance is consistent, then deletes ins.csc1 and asserts inconsistency, the
 * message treating the CSC set as empty after that deletion.
 */
package de.welvelia.themis.algorithm.consistency.ccftest;

import junit.framework.Assert;

import org.junit.Test;

public class ConsistencyTestB5 extends AbstractConsistencyTest {

	@Test
	public final void b51Test() {
		try {
			Assert.assertTrue("The set CSCs is not empty --> ccf should not have failed.", this.checkConsistencyTwice(p));
		} catch (Exception e) {
			Assert.fail(e.getMessage());
		}
		ins.csc1.delete();
		try {
			Assert.assertFalse("The set CSCs is empty --> ccf should have failed.", this.checkConsistencyTwice(p));
		} catch (Exception e) {
			Assert.fail(e.getMessage());
		}
	}
}
