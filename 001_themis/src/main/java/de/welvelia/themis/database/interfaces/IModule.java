/*
 * Declares a module with a name, a maximum exercise size and a planning flag. It owns one lecture
 * plus exercises, tutorials and their activities, along with the mandatory and optional CSC
 * preferences that Tutorial.edit checks blocks against.
 */
package de.welvelia.themis.database.interfaces;

import java.util.Collection;

public interface IModule extends IDatamanagementObject {

    void delete();

    void edit(int maxExerciseSize, String name, boolean planningEnabled);
    
    Collection<? extends IActivity> getCourseActivities();

    Collection<? extends ICourse> getCourses();

    Collection<? extends IActivity> getExerciseActivities();

    Collection<? extends IExercise> getExercises();

    ILecture getLecture();

    Collection<? extends IActivity> getLectureActivities();

    Collection<? extends IMandatoryCSCPreferences> getMandatoryCSCPreferences();

    int getMaxExerciseSize();

    String getName();

    int getNextExerciseNumber();

    /**
     * Tutorial.edit rejects any number already held by another entry of getTutorials.
     */
    int getNextTutorialNumber();

    Collection<? extends IOptionalCSCPreferences> getOptionalCSCPreferences();

    Collection<? extends IActivity> getTutorialActivities();

    Collection<? extends ITutorial> getTutorials();

    boolean isPlanningEnabled();
    
}
