/*
 * Checks a project's data against numbered consistency rules before any further processing. It
 * tests emptiness of the project's collections, block sizes and capacities of mandatory and
 * optional CSC preferences, per-module rules on teachers, exercises and blocks, and whether each
 * teacher's activities fit into the days that have timeslots. checkConsistency runs these checks
 * and returns false at the first failure. checkConsistencyWithInformations runs the same checks
 * without stopping and collects localized violations, keyed by project, teacher, CSC and module,
 * into one result object. Both methods call isPreconditionFulfilled first and read only from the
 * project.
 */
package de.welvelia.themis.algorithm.consistency;

import de.welvelia.themis.algorithm.interfaces.consistency.IConsistencyCheckingFunction;
import de.welvelia.themis.algorithm.interfaces.struct.result.IConsistencyCheckingFunctionResult;
import de.welvelia.themis.algorithm.interfaces.struct.result.IConsistencyViolation;
import de.welvelia.themis.algorithm.interfaces.struct.result.IConsistencyViolation.Condition;
import de.welvelia.themis.algorithm.localisation.Messages;
import de.welvelia.themis.algorithm.struct.result.ConsistencyCheckingFunctionResult;
import de.welvelia.themis.algorithm.struct.result.ConsistencyViolation;
import de.welvelia.themis.database.interfaces.IActivity;
import de.welvelia.themis.database.interfaces.IBlock;
import de.welvelia.themis.database.interfaces.ICSC;
import de.welvelia.themis.database.interfaces.IDay;
import de.welvelia.themis.database.interfaces.IExercise;
import de.welvelia.themis.database.interfaces.IMandatoryCSCPreferences;
import de.welvelia.themis.database.interfaces.IModule;
import de.welvelia.themis.database.interfaces.IOptionalCSCPreferences;
import de.welvelia.themis.database.interfaces.IProject;
import de.welvelia.themis.database.interfaces.ITeacher;
import de.welvelia.themis.database.interfaces.ITimetable;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Holds no state besides the serial identifier, so one instance can serve any number of projects.
 */
public class ConsistencyCheckingFunction implements
        IConsistencyCheckingFunction {
    /**
     * Also returned by getUID, so it doubles as the identifier of this checking function.
     */
    private static final long serialVersionUID = 3532101720232829080L;

    /**
     * Returns false as soon as any rule fails, so the order of the checks only decides how much
     * work is done, never the answer.
     */
    @Override
    public final boolean checkConsistency(IProject project) {

        if (project == null) {
            throw new IllegalArgumentException("KP: Project == null");
        }

        // Called with a null timetable because the consistency check looks only at the project's
        // own data.
        if (!isPreconditionFulfilled(project, null))
            throw new IllegalArgumentException("Vorbedingung nicht erf\u00fcllt");

        // Fetched once because the teachers are read again in the daily capacity check at the end.
        Collection<? extends ITeacher> teachers = project.getTeachers();
        Collection<? extends ICSC> cscs = project.getCSC();
        Collection<? extends IModule> modules = project.getModules();

        /*
         * B1: timeslots nicht leer
         * B3: rooms nicht leer
         * B4: teachers nicht leer
         * B5: cscs nicht leer
         * B6: modules nicht leer
         */
        if (project.getTimeslots().isEmpty() || project.getRooms().isEmpty()
                || teachers.isEmpty() || cscs.isEmpty() || modules.isEmpty()) {
            // Exits before the per-CSC and per-module loops, which would otherwise run over empty
            // collections and report nothing.
            return false;
        }

        /*
         * B7_1: me-blockgroessen innerhalb min/max
         * B7_3: summe me-sizes == capacity
         */
        for (ICSC csc : cscs) {
            // A CSC without mandatory modules has no mandatory block layout to check, so its
            // preferences are not read at all.
            if (csc.getMandatoryModules().isEmpty()) {
                continue;
            }

            IMandatoryCSCPreferences manCsc = csc.getMandatoryCSCPreferences();
            int bMin = manCsc.getBlockSizeMin();
            int bMax = manCsc.getBlockSizeMax();
            int sum = 0;

            // Each block must lie within the inclusive range [bMin, bMax], and the sizes must add
            // up to the capacity. For example, with min 2, max 5 and blocks of 3 and 4, both sizes
            // pass and the sum is 7. That sum matches only a capacity of 7.
            for (IBlock block : manCsc.getBlocks()) {
                int size = block.getSize();

                if (size < bMin || size > bMax) {
                    return false;
                }

                sum += size;                
            }

            // With no blocks the sum stays 0, so this check passes only when the capacity is 0.
            if (sum != manCsc.getCapacity()) {
                return false;
            }
        }

        /*
         * B6_2: je module mind. 1 me oder oe
         * B6_3: je aktivitaet teacher zugewiesen
         * B7_2: oe-blockgroessen innerhalb min/max
         * B7_4: summe oe-sizes == capacity
         * B7_5: bloecke der exercises == alle bloecke der me und oe
         * B7_6: exercise size <= module max-exercise_size
         * B4_2 : teachers nicht mehr activities als moeglich
         */

        for (IModule module : modules) {
            // A module counts as offered when at least one mandatory or optional preference refers
            // to it. The rule is checked from the module's side.
            Collection<? extends IMandatoryCSCPreferences> manCscs = module
                    .getMandatoryCSCPreferences();
            Collection<? extends IOptionalCSCPreferences> optCscs = module
                    .getOptionalCSCPreferences();

            // Lecture, exercise and tutorial activities are checked separately below, and every
            // activity of each kind needs at least one teacher.
            if (manCscs.isEmpty() && optCscs.isEmpty()) {
                return false;
            }

            // check whether each activity has a teacher
            for (IActivity activity : module.getLectureActivities()) {
                if (activity.getTeachers().isEmpty()) {
                    return false;
                }
            }

            for (IActivity activity : module.getExerciseActivities()) {
                if (activity.getTeachers().isEmpty()) {
                    return false;
                }
            }

            for (IActivity activity : module.getTutorialActivities()) {
                if (activity.getTeachers().isEmpty()) {
                    return false;
                }
            }

            // Collected into a set, so a block reached through several preferences is counted once
            // in the comparison further down.
            Set<IBlock> allSeBlocks = new HashSet<IBlock>();
            for (IMandatoryCSCPreferences manCsc : manCscs) {
                allSeBlocks.addAll(manCsc.getBlocks());
            }

            // The optional preferences of the module are size-checked here as well. This is the
            // optional counterpart of the mandatory check above, with the same inclusive range and
            // the same capacity sum.
            Set<IBlock> allSeOptBlocks = new HashSet<IBlock>();
            for (IOptionalCSCPreferences optCsc : optCscs) {
                allSeOptBlocks.addAll(optCsc.getBlocks());

                int bMin = optCsc.getBlockSizeMin();
                int bMax = optCsc.getBlockSizeMax();
                int sum = 0;
                
                for (IBlock block : optCsc.getBlocks()) {
                    int size = block.getSize();

                    if (size < bMin || size > bMax) {
                        return false;
                    }

                    sum += size;
                }

                if (sum != optCsc.getCapacity()) {
                    return false;
                }
            }

            // Gathers the blocks of all exercises so they can be compared with the blocks of the
            // preferences. At the same time, each exercise's size is checked against the module
            // maximum, and a size equal to the maximum passes.
            Set<IBlock> allExBlocks = new HashSet<IBlock>();
            int maxExerciseSize = module.getMaxExerciseSize();
            Collection<? extends IExercise> exercises = module.getExercises();
            for (IExercise exercise : exercises) {
                if (exercise.getSize() > maxExerciseSize) {
                    return false;
                }
                
                allExBlocks.addAll(exercise.getBlocks());
            }

            // A module without exercises skips the block comparison, so it can still have
            // preference blocks.
            if (!exercises.isEmpty()) {
                Set<IBlock> allSemesterBlocks = new HashSet<IBlock>();
                allSemesterBlocks.addAll(allSeBlocks);
                allSemesterBlocks.addAll(allSeOptBlocks);

                // Set equality ignores order and duplicates, and it uses the blocks' equals and
                // hashCode. A block missing on either side, or an extra block on either side,
                // makes the check fail.
                if (!allExBlocks.equals(allSemesterBlocks)) {
                    return false;
                }
            }
        }

        // Counts only days that have at least one timeslot, since only those can hold activities.
        int noOfDays = 0;
        Collection<? extends IDay> days = project.getDays();
        for (IDay day : days) {
            if (!day.getTimeslots().isEmpty()) {
                noOfDays++;
            }
        }

        // With no usable day, the teacher rule is skipped instead of declaring every teacher
        // overloaded.
        if (noOfDays > 0) {
            for (ITeacher teacher : teachers) {
                int activities = teacher.getNumberOfActivities();
                int maxActivitiesPerDay = teacher.getMaxActivitiesPerDay();

                // A maximum of 0 or less, or a teacher with no activities, is left out of this
                // rule.
                if (maxActivitiesPerDay > 0 && activities > 0) {
                    // Example: 5 usable days and at most 3 activities per day give 15 possible
                    // activities. So 15 activities pass, and 16 fail.
                    int possible = noOfDays * maxActivitiesPerDay;
                    if (possible < activities) {
                        return false;
                    }
                }
            }
        }

        // Reached only when every rule above held.
        return true;
    }

    /**
     * Unlike checkConsistency, no check returns early here. Every rule is evaluated even when the
     * project collections are empty, so the result lists all violations at once.
     */
    @Override
    public final IConsistencyCheckingFunctionResult checkConsistencyWithInformations(
            IProject project) {
        if (project == null) {
            throw new IllegalArgumentException("KP: Project == null");
        }

        if (!isPreconditionFulfilled(project, null))
            throw new IllegalArgumentException("Vorbedingung nicht erf\u00fcllt");

        // Each map gets an entry only for an owner with at least one violation. An empty map
        // therefore means no violations of that kind.
        Map<IProject, List<IConsistencyViolation>> projectMap = new HashMap<IProject, List<IConsistencyViolation>>();
        Map<ITeacher, List<IConsistencyViolation>> teacherMap = new HashMap<ITeacher, List<IConsistencyViolation>>();
        Map<ICSC, List<IConsistencyViolation>> cscMap = new HashMap<ICSC, List<IConsistencyViolation>>();
        Map<IModule, List<IConsistencyViolation>> moduleMap = new HashMap<IModule, List<IConsistencyViolation>>();

        // Collects the emptiness violations B1 to B6, which belong to the project as a whole.
        List<IConsistencyViolation> projectList = new LinkedList<IConsistencyViolation>();

        Collection<? extends ITeacher> teachers = project.getTeachers();
        Collection<? extends ICSC> cscs = project.getCSC();
        Collection<? extends IModule> modules = project.getModules();

        /*
         * B1: timeslots nicht leer B3: rooms nicht leer B4: teachers nicht leer
         * B5: cscs nicht leer B6: modules nicht leer
         */
        if (project.getTimeslots().isEmpty())
            projectList.add(new ConsistencyViolation(Condition.B1_1, Messages.getString("ConsistencyCheckingFunction.B1.1")));

        if (project.getRooms().isEmpty())
            projectList.add(new ConsistencyViolation(Condition.B3_1, Messages.getString("ConsistencyCheckingFunction.B3.1")));

        if (teachers.isEmpty())
            projectList.add(new ConsistencyViolation(Condition.B4_1, Messages.getString("ConsistencyCheckingFunction.B4.1")));

        if (cscs.isEmpty())
            projectList.add(new ConsistencyViolation(Condition.B5_1, Messages.getString("ConsistencyCheckingFunction.B5.1")));

        if (modules.isEmpty())
            projectList.add(new ConsistencyViolation(Condition.B6_1, Messages.getString("ConsistencyCheckingFunction.B6.1")));

        // The project key is added only when something failed, which keeps the final consistency
        // test a plain emptiness check of all four maps.
        if (!projectList.isEmpty()) {
            projectMap.put(project, projectList);
        }

        /*
         * B7_1: me-blockgroessen innerhalb min/max B7_3: summe me-sizes ==
         * capacity
         */
        for (ICSC csc : cscs) {
            // Each CSC starts with a fresh list. The module loop below may add more violations to
            // the same entry through cscMap.
            List<IConsistencyViolation> cscList = new LinkedList<IConsistencyViolation>();
            // Skipped CSCs get no map entry from this loop, but optional preferences may still
            // create one later.
            if (csc.getMandatoryModules().isEmpty()) {
                continue;
            }

            IMandatoryCSCPreferences manCsc = csc.getMandatoryCSCPreferences();

            int bMin = manCsc.getBlockSizeMin();
            int bMax = manCsc.getBlockSizeMax();
            int sum = 0;

            for (IBlock block : manCsc.getBlocks()) {
                int size = block.getSize();

                if (size < bMin || size > bMax) {
                    // Each block that is out of range is reported on its own, with its number, and
                    // the sum still includes its size.
                    cscList.add(new ConsistencyViolation(Condition.B7_1, new StringBuilder(Messages.getString("ConsistencyCheckingFunction.B7.1a")).append(" ")
                                    .append(block.getNumber()).append(Messages.getString("ConsistencyCheckingFunction.B7.1b")).toString()));
                }

                sum += size;
            }

            int capacity = manCsc.getCapacity();
            // Reports the computed sum and the expected capacity in the message, such as "7 ≠ 8".
            if (sum != capacity) {
                cscList.add(new ConsistencyViolation(Condition.B7_3, new StringBuilder(Messages.getString("ConsistencyCheckingFunction.B7.3"))
                                .append(sum).append(" \u2260 ").append(capacity).append("\"").toString()));
            }

            if (!cscList.isEmpty())
                cscMap.put(csc, cscList);
        }

        /*
         * B6_2: je module mind. 1 me oder oe B6_3: je aktivitaet teacher
         * zugewiesen B7_2: oe-blockgroessen innerhalb min/max B7_4: summe
         * oe-sizes == capacity B7_5: bloecke der exercises == alle bloecke der
         * me und oe B7_6: exercise size <= module max-exercise_size
         */
        for (IModule module : modules) {
            List<IConsistencyViolation> moduleList = new LinkedList<IConsistencyViolation>();

            Collection<? extends IMandatoryCSCPreferences> manCscs = module
                    .getMandatoryCSCPreferences();
            Collection<? extends IOptionalCSCPreferences> optCscs = module
                    .getOptionalCSCPreferences();

            // Unlike the boolean variant, this is recorded, and the remaining module checks still
            // run.
            if (manCscs.isEmpty() && optCscs.isEmpty()) {
                moduleList.add(new ConsistencyViolation(Condition.B6_2, new StringBuilder(Messages.getString("ConsistencyCheckingFunction.B6.2")).toString()));
            }

            // check whether each activity has a teacher
            for (IActivity activity : module.getLectureActivities()) {
                if (activity.getTeachers().isEmpty())
                    moduleList.add(new ConsistencyViolation(Condition.B6_3, new StringBuilder(Messages.getString("ConsistencyCheckingFunction.B6.3a"))
                                    .append(activity.getNumber()).append(Messages.getString("ConsistencyCheckingFunction.B6.3b")).toString()));
            }

            for (IActivity activity : module.getExerciseActivities()) {
                if (activity.getTeachers().isEmpty())
                    moduleList.add(new ConsistencyViolation(Condition.B6_3, new StringBuilder(Messages.getString("ConsistencyCheckingFunction.B6.3c"))
                                    .append(activity.getNumber()).append(Messages.getString("ConsistencyCheckingFunction.B6.3d")).append(activity.getCourse().getNumber()).toString()));
            }

            for (IActivity activity : module.getTutorialActivities()) {
                if (activity.getTeachers().isEmpty())
                    moduleList.add(new ConsistencyViolation(Condition.B6_3, new StringBuilder(Messages.getString("ConsistencyCheckingFunction.B6.3e"))
                                    .append(activity.getNumber()).append(Messages.getString("ConsistencyCheckingFunction.B6.3f")).append(activity.getCourse().getNumber()).toString()));
            }

            Set<IBlock> allSeBlocks = new HashSet<IBlock>();
            for (IMandatoryCSCPreferences manCsc : manCscs) {
                allSeBlocks.addAll(manCsc.getBlocks());
            }

            Set<IBlock> allSeOptBlocks = new HashSet<IBlock>();
            for (IOptionalCSCPreferences optCsc : optCscs) {
                // Violations of optional preferences are filed under the CSC that owns the
                // preference, not under the module.
                ICSC csc = optCsc.getCSC();
                
                // Reuses the list already stored for this CSC, so mandatory and optional
                // violations end up together. Putting it back afterwards only matters when the
                // list was newly created.
                List<IConsistencyViolation> cscList = cscMap.get(csc);
                if (cscList == null) {
                    cscList = new LinkedList<IConsistencyViolation>();
                }
                
                allSeOptBlocks.addAll(optCsc.getBlocks());

                int bMin = optCsc.getBlockSizeMin();
                int bMax = optCsc.getBlockSizeMax();
                int sum = 0;
                
                for (IBlock block : optCsc.getBlocks()) {
                    int size = block.getSize();

                    if (size < bMin || size > bMax) {
                        cscList.add(new ConsistencyViolation(Condition.B7_2, new StringBuilder(Messages.getString("ConsistencyCheckingFunction.B7.2a"))
                                        .append(" ").append(block.getNumber()).append(Messages.getString("ConsistencyCheckingFunction.B7.2b")).append(" ").append(module.getName()).append(Messages.getString("ConsistencyCheckingFunction.B7.2c")).toString()));
                    }

                    sum += size;
                }

                int capacity = optCsc.getCapacity();
                if (sum != capacity) {
                    cscList.add(new ConsistencyViolation(Condition.B7_4, new StringBuilder(Messages.getString("ConsistencyCheckingFunction.B7.4a"))
                                    .append(module).append(Messages.getString("ConsistencyCheckingFunction.B7.4b")).append(sum).append(" \u2260 ")
                                    .append(capacity).append("\"").toString()));
                }

                // An empty list is not stored, so a CSC with no violations never appears as a key.
                if (!cscList.isEmpty())
                    cscMap.put(csc, cscList);
            }

            Set<IBlock> allExBlocks = new HashSet<IBlock>();
            int maxExerciseSize = module.getMaxExerciseSize();
            Collection<? extends IExercise> exercises = module.getExercises();
            
            for (IExercise exercise : exercises) {
                int size = exercise.getSize();
                
                if (size > maxExerciseSize) {
                    moduleList.add(new ConsistencyViolation(Condition.B7_6, new StringBuilder(Messages.getString("ConsistencyCheckingFunction.B7.6a"))
                                    .append(exercise.getNumber()).append(Messages.getString("ConsistencyCheckingFunction.B7.6b")).append("\"").append(size)
                                    .append(" \u2270 ").append(maxExerciseSize).append("\"").toString()));
                }

                allExBlocks.addAll(exercise.getBlocks());
            }

            // Without exercises, no B7_5 violation is possible for the module.
            if (!exercises.isEmpty()) {
                Set<IBlock> allSemesterBlocks = new HashSet<IBlock>();
                allSemesterBlocks.addAll(allSeBlocks);
                allSemesterBlocks.addAll(allSeOptBlocks);

                if (!allExBlocks.equals(allSemesterBlocks)) {
                    moduleList.add(new ConsistencyViolation(Condition.B7_5, new StringBuilder(Messages.getString("ConsistencyCheckingFunction.B7.5")).toString()));
                }
            }

            if (!moduleList.isEmpty())
                moduleMap.put(module, moduleList);
        }

        /*
         * B4_2 : teachers nicht mehr activities als moeglich
         */
        if (!teachers.isEmpty()) {
            // Evaluated only when there are teachers, and only days with at least one timeslot are
            // counted.
            int noOfDays = 0;
            Collection<? extends IDay> days = project.getDays();
            
            for (IDay day : days) {
                if (!day.getTimeslots().isEmpty()) {
                    noOfDays++;
                }
            }

            // When no day has timeslots, no teacher can get a B4_2 violation.
            if (noOfDays > 0) {
                for (ITeacher teacher : teachers) {
                    List<IConsistencyViolation> teacherList = new LinkedList<IConsistencyViolation>();
                    
                    int activities = teacher.getNumberOfActivities();
                    int maxActivitiesPerDay = teacher.getMaxActivitiesPerDay();

                    // Same arithmetic as in checkConsistency. With 5 days, a limit of 3 and 16
                    // activities, the message reports "15 ≱ 16".
                    if (maxActivitiesPerDay > 0 && activities > 0) {
                        int possible = noOfDays * maxActivitiesPerDay;
                        if (possible < activities) {
                            teacherList.add(new ConsistencyViolation(Condition.B4_2, new StringBuilder(Messages.getString("ConsistencyCheckingFunction.B4.2"))
                                            .append(possible).append(" \u2271 ").append(activities).append("\"").toString()));
                        }
                    }
                    
                    if (!teacherList.isEmpty())
                        teacherMap.put(teacher, teacherList);
                }
            }
        }

        // The project is consistent exactly when all four maps stayed empty, because entries are
        // only added together with at least one violation.
        boolean consistent = true;
        
        if (!projectMap.isEmpty() || !teacherMap.isEmpty() || !cscMap.isEmpty() || !moduleMap.isEmpty())
            consistent = false;
        
        // The maps are handed over as built, with the verdict derived from them.
        return new ConsistencyCheckingFunctionResult(projectMap, teacherMap,
                cscMap, moduleMap, consistent);
    }

    /**
     * Both texts come from the Messages lookup, so they follow its localization.
     */
    @Override
    public final String getLongDescription() {
        return Messages.getString("ConsistencyCheckingFunction.longDescription");        
    }

    @Override
    public final String getName() {
        return Messages.getString("ConsistencyCheckingFunction.name");
    }

    /**
     * Returns the same constant as the serialization identifier.
     */
    @Override
    public final long getUID() {
        return serialVersionUID;
    }

    /**
     * Returns true for any project and timetable, so the callers above throw only for a null
     * project.
     */
    @Override
    public final boolean isPreconditionFulfilled(IProject project,
            ITimetable timetable) {
        return true;
    }
}
