/*
 * Declares the entry point to persistence. It covers session and transaction control, factory
 * methods for data objects, listing and loading of projects, the database's identity and version,
 * and listeners for project creation.
 */
package de.welvelia.themis.database.interfaces;

import java.util.List;

public interface IDatabase {

    void addProjectCreateListener(IProjectCreateListener listener);

    /**
     * Callers such as Tutorial validate input first, then open a transaction with this and close
     * it with an endTransaction call.
     */
    void beginTransaction();

    void closeSession();

    IActivity createActivity(final ICourse course, final int followsTo);

    IAppointment createAppointment(ITimetable timetable, IActivity activity, IRoom room, ITimeslot timeslot);

    /**
     * Overloaded for mandatory and optional preferences, so the kind of owner is fixed when the
     * block is created.
     */
    IBlock createBlock(IMandatoryCSCPreferences cscPreferences, int number);

    IBlock createBlock(IOptionalCSCPreferences cscPreferences, int number);

    ICSC createCSC(IProject project, String name);

    IExercise createExercise(final int number, final IModule module);

    IModule createModule(IProject project, String name);

    IOptionalCSCPreferences createOptionalCSCPreferences(ICSC csc, IModule module);

    IProject createProject(String name);

    IResource createResource(IProject project, String name);

    IRoom createRoom(IProject project, String name);

    ITeacher createTeacher(IProject project, String name);

    ITimeslot createTimeslot(IDay day, int hour);

    ITimeslotDesiredPreset createTimeslotDesiredPreset(ITimeslot timeslot, IActivity activity);

    ITimeslotForbiddenPreset createTimeslotForbiddenPreset(ITimeslot timeslot, IActivity activity);

    ITimeslotLockedPreset createTimeslotLockedPreset(ITimeslot timeslot, IActivity activity);

    ITimetable createTimetable(IProject project, String name);

    ITutorial createTutorial(final int number, final IModule module);

    void endTransaction();

    List<? extends IProjectInfo> getProjectInfos();

    /**
     * getUID and getVersion return the same long values' types that IProject and IProjectInfo
     * expose as database UID and version.
     */
    public long getUID();
    
    public long getVersion();

    /**
     * Takes an int id of the same type as IProjectInfo.getId, as listed by getProjectInfos.
     */
    IProject loadProject(int projectId);

    void openSession();

    void removeProjectCreateListener(IProjectCreateListener listener);
    
}
