/*
 * Reports the outcome of a feasibility check by splitting the constraint violations of each
 * activity into validity and completeness groups. Each group is offered as a map, as text lines
 * and as counts, along with flags that summarise the check.
 */
package de.welvelia.themis.algorithm.interfaces.struct.result;

import de.welvelia.themis.database.interfaces.IActivity;

import java.util.List;
import java.util.Map;

/**
 * A class containing information about the feasibility checking.
 */
public interface IFeasibilityCheckingFunctionResult {
    /**
     * Each activity maps to the list of validity violations recorded for it.
     */
    public Map<IActivity, List<IFeasibilityConstraintViolation>> getValidityViolations();

    public Map<IActivity, List<IFeasibilityConstraintViolation>> getCompletenessViolations();

    public List<String> getValidityViolationsAsStrings();

    public List<String> getCompletenessViolationsAsStrings();

    public boolean isValid();

    public boolean isComplete();

    public boolean isFeasible();

    public int getNumberOfValidityConstraintViolations();

    public int getNumberOfCompletenessConstraintViolations();

    public int getTotalNumberOfConstraintViolations();

    public int[] getSingleNumberOfConstraintViolations();
}
