/*
 * Checks that deleting a project removes every object created for it. Before each test, the tables
 * are cleaned and a ProjectTestInstance is built and saved. The session is then reopened, and the
 * project is loaded by its id. As a result, the test deletes a freshly loaded project rather than
 * the in-memory instance that built it. The test calls delete once. It then asserts that none of
 * the instance's objects, including the activity lists, can still be found with isInDatabase. The
 * session opened for the test is closed after each test.
 */
package de.welvelia.themis.database.datamanagement;

import de.welvelia.themis.database.interfaces.IActivity;
import de.welvelia.themis.database.interfaces.IProject;

import junit.framework.Assert;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Tests deleting a whole project.
 */
public class DeleteWholeProjectTest extends AbstractDBTest {

    /**
     * The database.
     */
    private Database db;

    /**
     * The instance of the shared project.
     */
    private ProjectTestInstance ins;

    /**
     * The instance of the project p.
     */
    private IProject p;

    /**
     * Closes the session.
     */
    @After
    public final void afterTest() {
        // Closes the session that beforeTest left open after loading the project.
        this.db.closeSessionOnly();
    }

    /**
     * Cleans the project tables and fills them with an instance.
     */
    @Before
    public final void beforeTest() {
        // A failed cleanup is only printed, so the test still runs against whatever the tables
        // hold.
        try {
            AbstractDBTest.cleanDatabase();
        } catch (final Exception e) {
            e.printStackTrace();
        }

        this.db = Database.getConcreteInstance();
        this.db.openSessionOnly();

        // The instance is built in one session, which is then closed and a new one opened, so
        // nothing from the build stays attached to the session used by the test.
        this.ins = new ProjectTestInstance(this.db);
        this.db.closeSessionOnly();
        this.db.openSessionOnly();
        // The project is loaded by id in the fresh session, so p is a separate object from
        // ins.project, and its delete has to reach related objects through what the database
        // loads.
        this.p = this.db.loadProject(AbstractDBTest.getID(this.ins.project));
    }

    /**
     * Deletes the project and checks that none of its objects remain in the database.
     */
    @Test
    public final void deleteWholeProject() {
        // One delete call on the project is expected to remove every related object listed below.
        this.p.delete();
        try {
            // If any listed object remains, the OR turns true and the assertion fails; the message
            // does not say which object was left.
            Assert.assertFalse("Projekt wurde nicht vollständig gelöscht.",
                    AbstractDBTest.isInDatabase(this.ins.ae1) || AbstractDBTest.isInDatabase(this.ins.ae2) ||
                    AbstractDBTest.isInDatabase(this.ins.ae3) || AbstractDBTest.isInDatabase(this.ins.ae4) ||
                    AbstractDBTest.isInDatabase(this.ins.app1) || AbstractDBTest.isInDatabase(this.ins.app2) ||
                    AbstractDBTest.isInDatabase(this.ins.app3) || AbstractDBTest.isInDatabase(this.ins.at1) ||
                    AbstractDBTest.isInDatabase(this.ins.at2) || AbstractDBTest.isInDatabase(this.ins.at3) ||
                    AbstractDBTest.isInDatabase(this.ins.b1) || AbstractDBTest.isInDatabase(this.ins.b2) ||
                    AbstractDBTest.isInDatabase(this.ins.b3) || AbstractDBTest.isInDatabase(this.ins.b4) ||
                    AbstractDBTest.isInDatabase(this.ins.b5) || AbstractDBTest.isInDatabase(this.ins.b6) ||
                    AbstractDBTest.isInDatabase(this.ins.csc1) || AbstractDBTest.isInDatabase(this.ins.csc2) ||
                    AbstractDBTest.isInDatabase(this.ins.d1) || AbstractDBTest.isInDatabase(this.ins.d2) ||
                    AbstractDBTest.isInDatabase(this.ins.d3) || AbstractDBTest.isInDatabase(this.ins.d4) ||
                    AbstractDBTest.isInDatabase(this.ins.d5) || AbstractDBTest.isInDatabase(this.ins.d6) ||
                    AbstractDBTest.isInDatabase(this.ins.d7) || AbstractDBTest.isInDatabase(this.ins.e1) ||
                    AbstractDBTest.isInDatabase(this.ins.e2) || AbstractDBTest.isInDatabase(this.ins.e3) ||
                    AbstractDBTest.isInDatabase(this.ins.e4) ||

                    AbstractDBTest.isInDatabase(this.ins.l1) || AbstractDBTest.isInDatabase(this.ins.l2) ||
                    AbstractDBTest.isInDatabase(this.ins.l3) || AbstractDBTest.isInDatabase(this.ins.l4) ||
                    AbstractDBTest.isInDatabase(this.ins.m1) || AbstractDBTest.isInDatabase(this.ins.m2) ||
                    AbstractDBTest.isInDatabase(this.ins.m3) || AbstractDBTest.isInDatabase(this.ins.m4) ||
                    AbstractDBTest.isInDatabase(this.ins.mcscp1) || AbstractDBTest.isInDatabase(this.ins.mcscp2) ||
                    AbstractDBTest.isInDatabase(this.ins.ocscp11) ||

                    AbstractDBTest.isInDatabase(this.ins.ocscp12) ||
                    AbstractDBTest.isInDatabase(this.ins.ocscp21) ||
                    AbstractDBTest.isInDatabase(this.ins.ocscp22) ||
                    AbstractDBTest.isInDatabase(this.ins.project) ||
                    AbstractDBTest.isInDatabase(this.ins.r1) || AbstractDBTest.isInDatabase(this.ins.r2) ||
                    AbstractDBTest.isInDatabase(this.ins.r3) ||

                    AbstractDBTest.isInDatabase(this.ins.res1) ||
                    AbstractDBTest.isInDatabase(this.ins.res2) ||
                    AbstractDBTest.isInDatabase(this.ins.res3) ||

                    AbstractDBTest.isInDatabase(this.ins.t1) || AbstractDBTest.isInDatabase(this.ins.t2) ||
                    AbstractDBTest.isInDatabase(this.ins.t3) ||

                    AbstractDBTest.isInDatabase(this.ins.teach1) ||
                    AbstractDBTest.isInDatabase(this.ins.teach2) ||
                    AbstractDBTest.isInDatabase(this.ins.teach3) ||

                    AbstractDBTest.isInDatabase(this.ins.timetable) ||

                    AbstractDBTest.isInDatabase(this.ins.ts1) || AbstractDBTest.isInDatabase(this.ins.ts2) ||
                    AbstractDBTest.isInDatabase(this.ins.ts3) ||

                    AbstractDBTest.isInDatabase(this.ins.tsdp1) ||
                    AbstractDBTest.isInDatabase(this.ins.tsfp1) ||

                    AbstractDBTest.isInDatabase(this.ins.tslp1));

            // These loops check that none of the activities of the lectures remain in the database.
            for (final IActivity a : this.ins.al1) {
                // Every activity in the four lecture activity lists must also be gone.
                Assert.assertFalse("Projekt wurde nicht vollständig gelöscht.", AbstractDBTest.isInDatabase(a));
            }

            for (final IActivity a : this.ins.al2) {
                Assert.assertFalse("Projekt wurde nicht vollständig gelöscht.", AbstractDBTest.isInDatabase(a));
            }
            for (final IActivity a : this.ins.al3) {
                Assert.assertFalse("Projekt wurde nicht vollständig gelöscht.", AbstractDBTest.isInDatabase(a));
            }
            for (final IActivity a : this.ins.al4) {
                Assert.assertFalse("Projekt wurde nicht vollständig gelöscht.", AbstractDBTest.isInDatabase(a));
            }
        } catch (final Exception e) {
            // Any exception, such as one thrown by isInDatabase, is printed and then turned into a
            // test failure carrying its message.
            e.printStackTrace();
            Assert.fail(e.getMessage());
        }
    }
}
