/*
 * Declares a named CSC with a member count and a desired minimum of collision-free optional
 * modules. It links to one mandatory preferences object and any number of optional ones, and lists
 * its modules and activities.
 */
package de.welvelia.themis.database.interfaces;

import java.util.Collection;

public interface ICSC extends IDatamanagementObject {

    void delete();
    
    void edit(final String name, final int members, final int desiredCollisionFree);

    int getDesiredMinimalCollisionFreeOptionalModules();

    IMandatoryCSCPreferences getMandatoryCSCPreferences();

    Collection<? extends IModule> getMandatoryModules();

    int getMembers();

    String getName();
    
    /**
     * Optional activities are also offered split by course kind: exercise, lecture and tutorial.
     */
    Collection<? extends IActivity> getOptionalActivities();

    Collection<? extends IOptionalCSCPreferences> getOptionalCSCPreferences();
    
    Collection<? extends IActivity> getOptionalExerciseActivities();

    Collection<? extends IActivity> getOptionalLectureActivities();

    Collection<? extends IModule> getOptionalModules();

    Collection<? extends IActivity> getOptionalTutorialActivities();

}
