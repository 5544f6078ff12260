package de.welvelia.themis.algorithm.interfaces.struct.result;

import de.welvelia.themis.database.interfaces.ICSC;
import de.welvelia.themis.database.interfaces.IModule;
import de.welvelia.themis.database.interfaces.IProject;
import de.welvelia.themis.database.interfaces.ITeacher;

import java.util.List;
import java.util.Map;

/**
 * Result for different {@link IConsistencyCheckingFunction}'s.
 */
public interface IConsistencyCheckingFunctionResult {

    /**
     * Getter for Project-consistency-violations
     * 
     * @return all {@link IProject}'s-{@link IConsistencyViolation}'s
     */
    public Map<IProject, List<IConsistencyViolation>> getProjectViolations();

    /**
     * Getter for Module-consistency-violations
     * 
     * @return all {@link IProject}'s {@link IModule}'s-{@link IConsistencyViolation}'s
     */
    public Map<IModule, List<IConsistencyViolation>> getModuleViolations();

    /**
     * Getter for Teacher-Consistency-Violations.
     * 
     * @return all {@link IProject}'s {@link ITeacher}'s-{@link IConsistencyViolation}
     */
    public Map<ITeacher, List<IConsistencyViolation>> getTeacherViolations();

    /**
     * Getter for CSC-Consistency-Violations.
     * 
     * @return all {@link IProject}'s {@link ICSC}'s-{@link IConsistencyViolation}
     */
    public Map<ICSC, List<IConsistencyViolation>> getCSCViolations();

    /**
     * Convert the result to a String-List.
     * 
     * @return the result as String-List, else an empty list if no errors are in this result.
     */
    public List<String> getProjectViolationsAsStrings();

    /**
     * Convert the result to a String-List.
     * 
     * @return the result as String-List, else an empty list if no errors are in this result.
     */
    public List<String> getModuleViolationsAsStrings();

    /**
     * Convert the result to a String-List.
     * 
     * @return the result as String-List, else an empty list if no errors are in this result.
     */
    public List<String> getTeacherViolationsAsStrings();

    /**
     * Convert the result to a String-List.
     * 
     * @return the result as String-List, else an empty list if no errors are in this result.
     */
    public List<String> getCSCViolationsAsStrings();

    /**
     * Return the "Complete"-{@link IConsistencyViolation}-Nature behind this result.
     * 
     * @return true if no errors are in this result, else false.
     */
    public boolean isConsistent();
}
