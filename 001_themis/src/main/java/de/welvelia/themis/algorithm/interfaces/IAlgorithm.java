package de.welvelia.themis.algorithm.interfaces;

import de.welvelia.themis.algorithm.interfaces.listener.IAlgorithmStatusListener;
import de.welvelia.themis.algorithm.interfaces.struct.tuple.IContainerAlgorithmTuple;

/**
 * An algorithm is a computation that reports progress to status listeners while it runs.
 */
public interface IAlgorithm extends IComputation {

    public enum AlgorithmExitCode {
        /**
         * Each constant carries a result flag and a running flag; only IS_RUNNING is running, and
         * the two WITH_RESULT values have results.
         */
        ABORTED_BY_USER_WITH_RESULT(true, false), ABORTED_BY_USER_WITHOUT_RESULT(false, false), IS_RUNNING(
                false, true), TERMINATED_WITH_RESULT(true, false), TERMINATED_WITHOUT_RESULT(
                false, false);

        private boolean hasResult;

        private boolean running;

        private AlgorithmExitCode(boolean hasResult, boolean running) {
            this.hasResult = hasResult;
            this.running = running;
        }

        @Override
        public String toString() {
            return name();
        }

        public boolean hasResult() {
            return hasResult;
        }

        public boolean isRunning() {
            return running;
        }
    };

    /**
     * During the algorithm execution, status messages are signaled to its
     * listeners. The interface {@link IAlgorithmStatusListener} is used to
     * communicate between algorithm and GUI.
     * 
     * @param listener
     *            listener to add
     */
    public void addAlgorithmStatusListener(IAlgorithmStatusListener listener);

    /**
     * Returns the set of status tuples.
     * 
     * During the algorithms execution, the {@link IAlgorithmStatusListener}
     * receives sets of those tuples. This set always contains all instances and
     * does not only contain the changed values.
     * 
     * @return Set of status tuples
     */
    public IContainerAlgorithmTuple getStatusTuples();
}
