/*
 * Checks that the unchanged minimal instance passes both consistency checks; any exception from
 * the double check, including their disagreement, fails the test.
 */
package de.welvelia.themis.algorithm.consistency.ccftest;

import junit.framework.Assert;

import org.junit.Test;

public class ConsistencyMinimalTestInstanceTest extends AbstractConsistencyTest {

	@Test
	public final void minimalTestInstanceConsistence() {
		try {
			Assert.assertTrue("Consistency-Check failed, even though the data were correct.", this.checkConsistencyTwice(p));
		} catch (Exception e) {
			Assert.fail(e.getMessage());
		}
	}
}
