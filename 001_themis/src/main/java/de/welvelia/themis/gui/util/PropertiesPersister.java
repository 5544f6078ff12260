/*
 * Keeps one static, process-wide list of serializable option objects and persists it with Java
 * object serialization to themis.cfg in the working directory. Callers add options and look them
 * up by exact class. save writes every object into one stream in list order, and load reads them
 * back until end of file, replacing the list. Lookups reflect only what load or add has put in the
 * list so far.
 */
package de.welvelia.themis.gui.util;

import de.welvelia.themis.gui.Messages;

import java.io.EOFException;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.NotSerializableException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public final class PropertiesPersister {

    /**
     * Ort an dem serilisiert wird.
     */
    private static final String PATH_TO_SAVE = "themis.cfg"; //$NON-NLS-1$

    /**
     * Liste an den zu serilisierenden Optionen.
     */
    private static List<Serializable> options = new LinkedList<Serializable>();

    private PropertiesPersister() {
    }

    /**
     * Füge ein Optionsobjekt hinzu
     *
     * @param ser
     *            Objekt
     *
     */
    public static void add(final Serializable ser) {
        // Duplicates are kept. The list grows until remove or a later load replaces it.
        options.add(ser);
    }

    /**
     * gibt alle gespeicherten Optionen des übergebenen Typs zurück.
     *
     * @param <T>
     *            Typ des Objkets
     * @param clazz
     *            die Klasse
     * @return Optionsobjekt
     */
    @SuppressWarnings("unchecked")
    public static <T extends Serializable> Collection<T> getAllOption(
            final Class<T> clazz) {
        final LinkedList<T> ergList = new LinkedList<T>();

        for (final Serializable t : options) {
            // Requires an exact class match, so an instance of a subclass of clazz is not returned
            // here or by getOption. All matches come back in list order.
            if (t.getClass() == clazz) {
                ergList.add((T) t);
            }
        }

        return ergList;
    }

    /**
     * gibt eine Option anhand des zurückgegebenen Typs zurück.
     *
     * @param <T>
     *            Typ der Klasse
     * @param clazz
     *            die Klasse
     * @return Optionsobjekt
     */
    @SuppressWarnings("unchecked")
    public static <T extends Serializable> T getOption(final Class<T> clazz) {
        // Returns the first exact-class match in list order, or null if there is none.
        for (final Serializable t : options) {
            if (t.getClass() == clazz) {
                return (T) t;
            }
        }

        return null;
    }

    /**
     * lade Optionen von Festplatte.
     */
    public static void load() {
        ObjectInputStream ois = null;
        try {
            // If the file is missing, the message is printed and the current list stays untouched,
            // because the list is replaced only after the stream header has been read.
            final FileInputStream fis = new FileInputStream(PATH_TO_SAVE);

            ois = new ObjectInputStream(fis);
            // From here on, the in-memory options, including any added before load, are discarded.
            options = new ArrayList<Serializable>();

            boolean end = false;
            while (!end) {
                try {
                    options.add((Serializable) ois.readObject());
                }

                catch (final EOFException eofe) {
                    end = true;

                    break;
                }

                catch (final IOException ioe) {
                    // Other read errors end the loop; the objects read so far are kept.
                    ioe.printStackTrace();
                    end = true;
                }

                catch (final ClassNotFoundException cne) {

                }
            }
        }

        catch (final FileNotFoundException fnfe) {
            System.out.println(Messages
                    .getString("PropertiesPersister.NoConfigFound")); //$NON-NLS-1$
        }

        catch (final IOException ioe) {
            // Also reached when the stream header cannot be read; the list is then unchanged.
            ioe.printStackTrace();
        }

        finally {
            try {
                if (ois != null) {
                    // Closing the object stream also closes the file stream beneath it.
                    ois.close();
                }
            }

            catch (final IOException ioe) {
                ioe.printStackTrace();
            }
        }
    }

    /**
     * gibt alle gespeicherten Optionsobjekte zurück.
     *
     * @return alle gespeicherten Objekte
     */
    public static Iterable<Serializable> options() {
        // Reads the static field each time iterator() is called, so iterating after a later load
        // sees the new list. The iterator runs over the live list, not a copy.
        return new Iterable<Serializable>() {
            @Override
            public Iterator<Serializable> iterator() {
                return options.iterator();
            }
        };
    }

    /**
     * entferne Objekt.
     *
     * @param ser
     *            Objekt
     */
    public static void remove(final Serializable ser) {
        // Removes the first element equal to ser by equals; nothing happens if it is absent.
        options.remove(ser);
    }

    /**
     * speicher Optionen auf Festplatte.
     */
    public static void save() {
        ObjectOutputStream ows = null;
        try {
            // Overwrites any existing file.
            ows = new ObjectOutputStream(new FileOutputStream(PATH_TO_SAVE));

            for (final Object o : options) {
                try {
                    // Objects are written in list order, the same order in which load restores
                    // them.
                    ows.writeObject(o);
                }

                catch (final NotSerializableException ose) {
                    // Passed on to the outer IOException handler, so writing stops at the first
                    // object that cannot be serialized. The objects written before it stay in the
                    // file.
                    throw ose;
                }
            }
        }

        catch (final FileNotFoundException fnfe) {
            fnfe.printStackTrace();
        }

        catch (final IOException ioe) {
            ioe.printStackTrace();
        }

        finally {
            try {
                if (ows != null) {
                    ows.close();
                }
            }

            catch (final IOException ioe) {
                ioe.printStackTrace();
            }
        }
    }
}
