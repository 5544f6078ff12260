/*
 * Base class for database tests that run against an in-memory database. A static initializer sets
 * the Database singleton's writeToMemory flag and opens its session factory once per class
 * loading, and a shutdown hook closes the factory. The helpers read private state by reflection:
 * the database's config field, to rebuild the schema or derive table names, and entities' id
 * fields, to check whether a row exists. Two methods open the HSQLDB Swing database manager on the
 * in-memory database, and one of them blocks until a window is closed.
 */
package de.welvelia.themis.database.datamanagement;

import de.welvelia.themis.database.interfaces.IDatamanagementObject;

import java.awt.Frame;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.lang.reflect.Field;
import java.util.Collection;
import java.util.LinkedList;

import javax.swing.JFrame;
import javax.swing.WindowConstants;

import org.hibernate.cfg.Configuration;
import org.hibernate.tool.hbm2ddl.SchemaExport;
import org.hsqldb.util.DatabaseManagerSwing;
import org.junit.AfterClass;
import org.junit.BeforeClass;

public abstract class AbstractDBTest {
    static {
        // Runs once when the class loads, before any test method, and sets the flag before the
        // factory is opened.
        Database.writeToMemory = true;
        Database.getConcreteInstance().openFactoryOnly();

        Runtime.getRuntime().addShutdownHook(new Thread() {
            @Override
            public void run() {
                Database.getConcreteInstance().closeFactoryOnly();
            }
        });
    }

    @AfterClass
    public static void cleanUpAfterClass() throws Exception {
    }

    @BeforeClass
    public static void setUpBeforeClass() throws Exception {
    }

    /**
     * Drops the public schema with cascade and recreates every table from the Hibernate
     * configuration. It opens a session only if none is open, and closes only the session it
     * opened.
     */
    protected static void cleanDatabase() throws Exception {

        final boolean isSessionOpen = Database.getConcreteInstance().isSessionOpen();

        if (!isSessionOpen) {
            Database.getConcreteInstance().openSessionOnly();
        }


        Database.getSession().createSQLQuery("drop schema public cascade").executeUpdate();

        // Waits one second between dropping the schema and creating it again.
        Thread.sleep(1000);

        final Field f = Database.class.getDeclaredField("config");
        f.setAccessible(true);
        final Configuration c = (Configuration) f.get(Database.getConcreteInstance());

        // With SchemaExport.create(false, true), the DDL runs against the database without the
        // script being printed.
        new SchemaExport(c).create(false, true);

        f.setAccessible(false);

        if (!isSessionOpen) {
            Database.getConcreteInstance().closeSessionOnly();
        }
    }

    /**
     * Returns the elements that have a row in the database, in their original order; an empty
     * input gives an empty list.
     */
    protected static <E extends IDatamanagementObject> Collection<E> isInDatabase(final Collection<E> args) throws Exception {
        final Collection<E> coll = new LinkedList<E>();

        for (final E e : args) {
            if (AbstractDBTest.isInDatabase(e)) {
                coll.add(e);
            }
        }

        return coll;
    }

    /**
     * Reads the private id from the object's class or, failing that, from its direct superclass.
     * It then derives a table name from the full class name via the configuration's naming
     * strategy and queries for that id; the result is true when at least one row matches.
     */
    protected static final boolean isInDatabase(final IDatamanagementObject o) throws Exception {
        Field idf;

        // the id field may be declared in the direct superclass
        try {
            idf = o.getClass().getDeclaredField("id");
        } catch (final NoSuchFieldException e) {
            idf = o.getClass().getSuperclass().getDeclaredField("id");
        }

        idf.setAccessible(true);

        final Integer i = (Integer) idf.get(o);

        idf.setAccessible(false);

        // Opens and later closes a session only when none was open, so the caller's session state
        // is left as it was.
        final boolean isSessionOpen = Database.getConcreteInstance().isSessionOpen();

        if (!isSessionOpen) {
            Database.getConcreteInstance().openSession();
        }

        final Field cf = Database.class.getDeclaredField("config");
        cf.setAccessible(true);
        final Configuration c = (Configuration) cf.get(Database.getConcreteInstance());
        cf.setAccessible(false);

        final String tableName = c.getNamingStrategy().classToTableName(o.getClass().getName());

        final int listSize = Database.getSession().createQuery(new StringBuilder(" from ").append(tableName).append(" where id='").append(i.toString()).append("'").toString()).list().size();

        if (!isSessionOpen) {
            Database.getConcreteInstance().closeSession();
        }

        if (listSize > 0) {
            return true;
        }

        return false;
    }

    /**
     * Starts the HSQLDB manager on jdbc:hsqldb:mem:themis with --noexit, so closing it does not
     * end the JVM. Every JFrame is then set to dispose itself once closed.
     */
    protected static void showDBView() {
        DatabaseManagerSwing.main(new String[] { "--driver", "org.hsqldb.jdbcDriver", "--url", "jdbc:hsqldb:mem:themis", "--user", "sa", "--password", "", "--noexit" });

        // Frame.getFrames returns all frames of the application, so frames opened before the
        // manager also get the listener.
        for (final Frame frame : Frame.getFrames()) {
            if (frame instanceof JFrame) {
                ((JFrame) frame).addWindowListener(new WindowAdapter() {
                    @Override
                    public void windowClosed(final WindowEvent e) {
                        frame.dispose();
                    }
                });
            }
        }
    }

    /**
     * Works like showDBView but waits on a local lock object until a window starts closing. An
     * interruption only prints the stack trace and returns.
     */
    protected static void showDBViewBlocking() {
        try {
            final Object toWait = new Object();

            DatabaseManagerSwing.main(new String[] { "--driver", "org.hsqldb.jdbcDriver", "--url", "jdbc:hsqldb:mem:themis", "--user", "sa", "--password", "", "--noexit" });

            for (final Frame frame : Frame.getFrames()) {
                if (frame instanceof JFrame) {
                    ((JFrame) frame).setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
                    ((JFrame) frame).addWindowListener(new WindowAdapter() {
                        @Override
                        public void windowClosing(final WindowEvent e) {
                            // notifyAll runs under the same lock the test thread waits on, which
                            // wakes it.
                            synchronized (toWait) {
                                toWait.notifyAll();
                                frame.dispose();
                            }
                        }
                    });
                }
            }

            // block until a viewer window is closed
            synchronized (toWait) {
                toWait.wait();
            }

        } catch (final InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads only the id field declared on the object's own class. Any reflective failure prints
     * the stack trace and yields null.
     */
    protected static Integer getID(final IDatamanagementObject o) {
        try {
            final Field f = o.getClass().getDeclaredField("id");
            f.setAccessible(true);
            final Integer i = (Integer) f.get(o);
            f.setAccessible(false);

            return i;
        } catch (final SecurityException e) {
            e.printStackTrace();
        } catch (final IllegalArgumentException e) {
            e.printStackTrace();
        } catch (final NoSuchFieldException e) {
            e.printStackTrace();
        } catch (final IllegalAccessException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Both ends are inclusive: (1, 5, 5) is true and (1, 5, 6) is false. A from greater than to
     * throws IllegalArgumentException.
     */
    protected final boolean isInInterval(final int from, final int to, final int testValue) {
        if (from > to) {
            throw new IllegalArgumentException("Falsche Intervallangabe");
        }

        if ((from <= testValue) && (testValue <= to)) {
            return true;
        }

        return false;
    }

}
