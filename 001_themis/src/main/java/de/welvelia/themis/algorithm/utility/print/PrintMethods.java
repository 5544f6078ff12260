/*
 * Formats scheduling data as readable text for console output. createTimeslotString turns a
 * timeslot's day number and hour into a phrase, and printTimetable reuses it for each appointment
 * of a timetable. printActivity prints one activity followed by text the caller supplies. Both
 * print methods label a course the same way: module name, then its kind (lecture, or exercise or
 * tutorial with its number), then the activity number.
 */
package de.welvelia.themis.algorithm.utility.print;

import de.welvelia.themis.database.interfaces.IActivity;
import de.welvelia.themis.database.interfaces.IAppointment;
import de.welvelia.themis.database.interfaces.ICourse;
import de.welvelia.themis.database.interfaces.IExercise;
import de.welvelia.themis.database.interfaces.ILecture;
import de.welvelia.themis.database.interfaces.ITimeslot;
import de.welvelia.themis.database.interfaces.ITimetable;
import de.welvelia.themis.database.interfaces.ITutorial;

/**
 * Holds only static helpers; the private constructor keeps it from being instantiated.
 */
public final class PrintMethods {
    private PrintMethods() {
    }

    /**
     * Maps day 1 to 7 onto mondays through sundays and appends the hour, so day 3 with hour 2
     * gives "wednesdays, timeslot 2".
     */
    public static String createTimeslotString(final ITimeslot timeslot) {
        String acDay = null;
        switch (timeslot.getDay()) {
        case 1:
            acDay = "mondays";
            break;
        case 2:
            acDay = "tuesdays";
            break;
        case 3:
            acDay = "wednesdays";
            break;
        case 4:
            acDay = "thursdays";
            break;
        case 5:
            acDay = "fridays";
            break;
        case 6:
            acDay = "saturdays";
            break;
        case 7:
            acDay = "sundays";
            break;
        }
        // acDay stays null only when no case matched, so any day outside 1 to 7, such as 0 or 8,
        // ends in a RuntimeException.
        if (acDay == null) {
            throw new RuntimeException("Tag eines Stundenplans ist nicht im Intervall [1,7]");
        }

        return new StringBuilder(acDay).append(", timeslot ").append(timeslot.getHour()).toString();
    }

    /**
     * Prints one line such as "Math exercise 2 event 3 - done" for module Math, exercise number 2,
     * activity number 3 and toPrintAfter "done".
     */
    public static void printActivity(final IActivity activity, final String toPrintAfter) {
        final ICourse course = activity.getCourse();
        String iCourseName = null;

        if (course instanceof ILecture) {
            iCourseName = "lecture";
        } else if (course instanceof IExercise) {
            iCourseName = new StringBuilder("exercise ").append(((IExercise) course).getNumber()).toString();
        } else if (course instanceof ITutorial) {
            iCourseName = new StringBuilder("tutorial ").append(((ITutorial) course).getNumber()).toString();
        }

        // For a course that is none of the three checked types, iCourseName stays null and
        // StringBuilder writes the text null in its place.
        System.out.println(new StringBuilder(activity.getCourse().getModule().getName()).append(" ").append(iCourseName).append(" ").append("event ").append(activity.getNumber()).append(" - ").append(
                toPrintAfter));
    }

    public static void printTimetable(final ITimetable timetable) {
        for (final IAppointment appointment : timetable.getAppointments()) {
            final IActivity activity = appointment.getActivity();
            final ICourse course = activity.getCourse();
            String iCourseName = null;

            if (course instanceof ILecture) {
                iCourseName = "lecture";
            } else if (course instanceof IExercise) {
                iCourseName = new StringBuilder("exercise ").append(((IExercise) course).getNumber()).toString();
            } else if (course instanceof ITutorial) {
                iCourseName = new StringBuilder("tutorial ").append(((ITutorial) course).getNumber()).toString();
            }

            final StringBuilder b = new StringBuilder(activity.getCourse().getModule().getName()).append(" ").append(iCourseName).append(" ").append("event ").append(activity.getNumber()).append(
                    " -------------------------------- ");

            // Each appointment gives one line: the activity label, a dashed separator and two
            // tabs, then the timeslot text and room name in parentheses, for example "(mondays,
            // timeslot 1, Room A)".
            System.out.println(new StringBuilder(b.toString()).append("\t\t").append("(").append(createTimeslotString(appointment.getTimeslot())).append(", ").append(appointment.getRoom().getName()).append(
                    ")"));
        }
    }

}
