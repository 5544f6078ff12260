/*
 * Orders activities first by their course's module name ignoring case, then by course kind, then
 * by activity number. Course kinds are ranked lecture 3, exercise 2, tutorial 1 and anything else
 * 0, and the ranks are compared in ascending order.
 */
package de.welvelia.themis.gui.util;

import de.welvelia.themis.database.interfaces.IActivity;
import de.welvelia.themis.database.interfaces.IExercise;
import de.welvelia.themis.database.interfaces.ILecture;
import de.welvelia.themis.database.interfaces.ITutorial;

import java.util.Comparator;

public class ActivityComperator implements Comparator<IActivity> {

    @Override
    public int compare(final IActivity o1, final IActivity o2) {

        // Module names decide first; names equal apart from case fall through to the kind ranking.
        // A null course or module name here throws NullPointerException.
        int erg = o1.getCourse().getModule().getName()
                .compareToIgnoreCase(o2.getCourse().getModule().getName());
        if (erg != 0) {
            return erg;
        }
        int o1Wert = 0, o2Wert = 0;
        // Example within one module: a tutorial (1) against a lecture (3) gives a negative result,
        // so tutorials sort before exercises and lectures.
        if (o1.getCourse() instanceof ILecture) {
            o1Wert += 3;
        }
        else if (o1.getCourse() instanceof IExercise) {
            o1Wert += 2;
        }
        else if (o1.getCourse() instanceof ITutorial) {
            o1Wert += 1;
        }

        if (o2.getCourse() instanceof ILecture) {
            o2Wert += 3;
        }
        else if (o2.getCourse() instanceof IExercise) {
            o2Wert += 2;
        }
        else if (o2.getCourse() instanceof ITutorial) {
            o2Wert += 1;
        }

        erg = Integer.valueOf(o1Wert).compareTo(Integer.valueOf(o2Wert));

        if (erg != 0) {
            return erg;
        }
        else {

            // With the same module and kind, activities are ordered ascending by getNumber, so 2
            // comes before 5.
            return Integer.valueOf(o1.getNumber()).compareTo(
                    Integer.valueOf((o2.getNumber())));

        }
    }

}
