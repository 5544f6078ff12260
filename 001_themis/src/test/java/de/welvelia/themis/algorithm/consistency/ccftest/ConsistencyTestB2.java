/*
 * Asserts consistency both before and after a resource named R1 is added to p, so an empty
 * resource set must not make the check fail.
 */
package de.welvelia.themis.algorithm.consistency.ccftest;

import junit.framework.Assert;

import org.junit.Test;

public class ConsistencyTestB2 extends AbstractConsistencyTest {

	@Test
	public final void setOfRessourcesEmptyTest() {
		try {
			Assert.assertTrue("Ressources are empty --> ccf should not have failed.", this.checkConsistencyTwice(p));
		} catch (Exception e) {
			Assert.fail(e.getMessage());
		}
		db.createResource(p, "R1");
		try {
				Assert.assertTrue("Ressources are not empty --> ccf should not have failed.", this.checkConsistencyTwice(p));
		} catch (Exception e) {
			Assert.fail(e.getMessage());
		}
	}
}
