/*
 * Declares a project as the root of all planning data. It holds days, timeslots, rooms, teachers,
 * resources, modules, courses, blocks, CSCs and timetables, with activities grouped by course
 * kind. It also manages named preplanning sets, one of which is current, and carries the UID and
 * version of the database it came from.
 */
package de.welvelia.themis.database.interfaces;

import java.io.IOException;
import java.util.Collection;

public interface IProject extends IDatamanagementObject {

    /**
     * Preplanning sets are added by name but deleted, selected and looked up by int number.
     */
    void addPreplanningSet(final String name);

    /**
     * Cloning under a new name can fail with IOException, which callers must handle.
     */
    IProject cloneProject(final String name) throws IOException;

    void delete();

    void deletePreplanningSet(final int number);

    void edit(String name);

    Collection<? extends IBlock> getBlocks();

    Collection<? extends IActivity> getCourseActivities();

    Collection<? extends ICourse> getCourses();

    Collection<? extends ICSC> getCSC();

    int getCurrentPreplanningSet();

    /**
     * These match the long values IDatabase reports through getUID and getVersion.
     */
    long getDatabaseUID();

    long getDatabaseVersion();

    Collection<? extends IDay> getDays();

    Collection<? extends IActivity> getExerciseActivities();

    Collection<? extends IExercise> getExercises();

    Collection<? extends IActivity> getLectureActivities();

    Collection<? extends ILecture> getLectures();

    Collection<? extends IBlock> getMandatoryBlocks();

    Collection<? extends IModule> getModules();

    String getName();

    int getNextTimetableNumber();

    Collection<? extends IBlock> getOptionalBlocks();

    Collection<? extends Integer> getPreplaningSets();

    String getPreplanningSetName(int number);

    Collection<? extends IResource> getResources();

    Collection<? extends IRoom> getRooms();

    Collection<? extends ITeacher> getTeachers();

    Collection<? extends ITimeslot> getTimeslots();

    Collection<? extends ITimetable> getTimetables();

    Collection<? extends IActivity> getTutorialActivities();

    Collection<? extends ITutorial> getTutorials();

    void setCurrentPreplanningSet(int number);

}
