/*
 * Exposes the algorithm component's pieces through getters. Block allocation, block partition,
 * timetable extension and optimisation algorithms come back as lists, so a caller may choose among
 * several. Consistency checking, evaluation, feasibility checking and manual editing each come
 * back as a single object. The configurable objects are listed separately.
 */
package de.welvelia.themis.algorithm.interfaces;

import de.welvelia.themis.algorithm.interfaces.consistency.IBlockAllocationAlgorithm;
import de.welvelia.themis.algorithm.interfaces.consistency.IBlockPartitionAlgorithm;
import de.welvelia.themis.algorithm.interfaces.consistency.IConsistencyCheckingFunction;
import de.welvelia.themis.algorithm.interfaces.evaluation.IEvaluationFunction;
import de.welvelia.themis.algorithm.interfaces.feasibility.IFeasibilityCheckingFunction;
import de.welvelia.themis.algorithm.interfaces.feasibility.IManualTimetableEditingFunction;
import de.welvelia.themis.algorithm.interfaces.feasibility.ITimetableExtensionAlgorithm;
import de.welvelia.themis.algorithm.interfaces.optimisation.ITimetableOptimisationAlgorithm;

import java.util.List;

/**
 * Gives access to all algorithms and functions provided by the algorithm
 * component.
 */
public interface IAlgorithmComponent {


    /**
     * Any of these may also appear in the configurable list.
     */
    List<IBlockAllocationAlgorithm> getBlockAllocationAlgorithms();

    List<IBlockPartitionAlgorithm> getBlockPartitionAlgorithms();

    /**
     * Returns the list of all configurable objects in the plug-in interface
     * 
     * @return List of configurable objects
     */
    List<IConfigurable> getConfigurableAlgorithmsAndFunctions();

    IConsistencyCheckingFunction getConsistencyChecking();

    IEvaluationFunction getEvaluationFunction();

    IFeasibilityCheckingFunction getFeasibilityChecking();

    /**
     * Returned as a list, unlike the single feasibility-checking function.
     */
    List<ITimetableExtensionAlgorithm> getTimetableExtensionAlgorithms();

    IManualTimetableEditingFunction getTimetableManualEditing();

    List<ITimetableOptimisationAlgorithm> getTimetableOptimisationAlgorithms();

}
