/*
 * Holds the application's single set of timetable algorithms and checking functions, built once in
 * the static initializer and handed out through the interface getters. Class loading first
 * replaces System.out with a print stream that passes bytes through a lockable decorator to the
 * former console stream. It then registers one block allocation, one block partition, two
 * timetable extension and one optimisation algorithm, plus the consistency, feasibility,
 * evaluation and manual editing functions. A separate list collects the configurable subset. All
 * state is static, so every caller of getInstance shares the same objects.
 */
package de.welvelia.themis.algorithm;

import de.welvelia.themis.algorithm.consistency.BlockAllocationAlgorithm;
import de.welvelia.themis.algorithm.consistency.BlockPartitionAlgorithm;
import de.welvelia.themis.algorithm.consistency.ConsistencyCheckingFunction;
import de.welvelia.themis.algorithm.evaluation.EvaluationFunction;
import de.welvelia.themis.algorithm.feasibility.FeasibilityCheckingFunction;
import de.welvelia.themis.algorithm.feasibility.ManualTimetableEditingFunction;
import de.welvelia.themis.algorithm.feasibility.TimetableExtensionAlgorithm;
import de.welvelia.themis.algorithm.feasibility.TimetableRandomExtensionAlgorithm;
import de.welvelia.themis.algorithm.interfaces.IAlgorithmComponent;
import de.welvelia.themis.algorithm.interfaces.IConfigurable;
import de.welvelia.themis.algorithm.interfaces.consistency.IBlockAllocationAlgorithm;
import de.welvelia.themis.algorithm.interfaces.consistency.IBlockPartitionAlgorithm;
import de.welvelia.themis.algorithm.interfaces.consistency.IConsistencyCheckingFunction;
import de.welvelia.themis.algorithm.interfaces.evaluation.IEvaluationFunction;
import de.welvelia.themis.algorithm.interfaces.feasibility.IFeasibilityCheckingFunction;
import de.welvelia.themis.algorithm.interfaces.feasibility.IManualTimetableEditingFunction;
import de.welvelia.themis.algorithm.interfaces.feasibility.ITimetableExtensionAlgorithm;
import de.welvelia.themis.algorithm.interfaces.optimisation.ITimetableOptimisationAlgorithm;
import de.welvelia.themis.algorithm.optimisation.TimetableOptimisationAlgorithm;
import de.welvelia.themis.database.datamanagement.Database;
import de.welvelia.themis.database.interfaces.IDatabase;

import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class AlgorithmComponent implements IAlgorithmComponent {

    private static List<IBlockAllocationAlgorithm> blockAllocationAlgorithms;

    private static List<IBlockPartitionAlgorithm> blockPartitionAlgorithms;

    /**
     * Configurable members in a fixed order: block allocation algorithms, then extension
     * algorithms, then optimisation algorithms, then the evaluation function. The partition
     * algorithm and the consistency, feasibility and manual editing functions are not included.
     */
    private static List<IConfigurable> configurables;

    private static IConsistencyCheckingFunction consistencyChecking;

    /**
     * Static flag read and set through isDebug and setDebug; it starts false, the default for a
     * boolean field.
     */
    private static boolean debug;

    private static IEvaluationFunction evaluationFunction;
    
    private static IFeasibilityCheckingFunction feasibilityChecking;

    private static IManualTimetableEditingFunction manualTimetableEditing;
    
    private static IAlgorithmComponent instance;

    private static List<ITimetableExtensionAlgorithm> timetableExtensionAlgorithms;

    private static List<ITimetableOptimisationAlgorithm> timetableOptimisationAlgorithms;

    static {
        // zum Zwecke von Debugging-Ausgaben ins Testprotokoll wird hier mit Hilfe der Decorator-Technik
        // zur Laufzeit die Konsolenausgabe durch eine sperrbare Konsolenausgabe ausgetauscht
        LockableOutputStream los = new LockableOutputStream(System.out, false);
        // System.setOut() aufrufen
        System.setOut(los.createPrintStreamDecoratingThisObject());
      
        // These lists must be filled before the configurables list is built below, because addAll
        // copies only the elements present at that moment; entries added to these lists later
        // would not reach configurables.
        blockAllocationAlgorithms = new ArrayList<IBlockAllocationAlgorithm>();
        blockAllocationAlgorithms.add(new BlockAllocationAlgorithm());

        blockPartitionAlgorithms = new ArrayList<IBlockPartitionAlgorithm>();
        blockPartitionAlgorithms.add(new BlockPartitionAlgorithm());

        timetableExtensionAlgorithms = new ArrayList<ITimetableExtensionAlgorithm>();
        timetableExtensionAlgorithms.add(new TimetableExtensionAlgorithm());
        timetableExtensionAlgorithms.add(new TimetableRandomExtensionAlgorithm());

        timetableOptimisationAlgorithms = new ArrayList<ITimetableOptimisationAlgorithm>();
        timetableOptimisationAlgorithms.add(new TimetableOptimisationAlgorithm());

        consistencyChecking = new ConsistencyCheckingFunction();
        feasibilityChecking = new FeasibilityCheckingFunction();
        evaluationFunction = new EvaluationFunction();
        manualTimetableEditing = new ManualTimetableEditingFunction();

        configurables = new ArrayList<IConfigurable>();
        configurables.addAll(blockAllocationAlgorithms);
        configurables.addAll(timetableExtensionAlgorithms);
        configurables.addAll(timetableOptimisationAlgorithms);
        configurables.add(evaluationFunction);

        // Created last, so the singleton returned by getInstance exists only after every registry
        // above has been filled.
        instance = new AlgorithmComponent();
    }
    
    /** nur im statischen Initialisierer benutzt */
    private AlgorithmComponent() {
        // Konstruktor der Anwendungssingleton-Klasse
    }

    /**
     * Delegates to the database singleton, giving algorithm code one access point to the database
     * alongside the algorithm registry.
     */
    public static IDatabase getDatabaseInstance() {
        return Database.getInstance();
    }

    public static IAlgorithmComponent getInstance() {
        return instance;
    }

    public static boolean isDebug() {
        return debug;
    }

    public static void setDebug(final boolean debug) {
        AlgorithmComponent.debug = debug;
    }
    
    /**
     * Unmodifiable view: callers cannot add or remove entries, and the view still reflects the
     * static list it wraps.
     */
    @Override
    public List<IBlockAllocationAlgorithm> getBlockAllocationAlgorithms() {
        return Collections.unmodifiableList(blockAllocationAlgorithms);
    }
    @Override
    public List<IBlockPartitionAlgorithm> getBlockPartitionAlgorithms() {
        return Collections.unmodifiableList(blockPartitionAlgorithms);
    }
    @Override
    public List<IConfigurable> getConfigurableAlgorithmsAndFunctions() {
        return Collections.unmodifiableList(configurables);
    }
    @Override
    public IConsistencyCheckingFunction getConsistencyChecking() {
        return consistencyChecking;
    }
    @Override
    public IEvaluationFunction getEvaluationFunction() {
        return evaluationFunction;
    }
    @Override
    public IFeasibilityCheckingFunction getFeasibilityChecking() {
        return feasibilityChecking;
    }
    @Override
    public List<ITimetableExtensionAlgorithm> getTimetableExtensionAlgorithms() {
        return Collections.unmodifiableList(timetableExtensionAlgorithms);
    }
    @Override
    public IManualTimetableEditingFunction getTimetableManualEditing() {
        return manualTimetableEditing;
    }
    @Override
    public List<ITimetableOptimisationAlgorithm> getTimetableOptimisationAlgorithms() {
        return Collections.unmodifiableList(timetableOptimisationAlgorithms);
    }
    
    
    
    /** Eine OutputStream-Klasse, die als Decorator zur Laufzeit eine real verwendete OutputStream-Klasse dekorieren kann.*/
    static private final class LockableOutputStream extends OutputStream {
        /**
         * Target that receives the bytes; at class loading this is the console stream that was
         * System.out before the swap.
         */
        private final OutputStream decoratedOS;
        /**
         * When true, write discards each byte instead of forwarding it; the static initializer
         * starts it unlocked, so console output passes through unchanged.
         */
        private boolean locked;
        
        /**
         * Rejects a null target at construction, so write never fails later on a missing stream.
         */
        public LockableOutputStream(final OutputStream toDecorate, final boolean isLocked) {
            super();
            if (toDecorate == null) {
                throw new NullPointerException("Argument 'os' must not be null");
            }
            this.decoratedOS = toDecorate;
            this.locked = isLocked;
        }
        
        /**
         * Each call wraps this decorator in a new PrintStream without auto-flush; this is the
         * stream the static initializer installs via System.setOut.
         */
        public PrintStream createPrintStreamDecoratingThisObject() {
            final PrintStream ps = new PrintStream(this);
            return ps;
        }
        
        /**
         * Only the single-byte write is overridden; OutputStream's array write methods call this
         * one once per byte, so the lock applies to them as well.
         */
        @Override
        public void write(final int b) throws IOException {
            if (!this.locked) {
                this.decoratedOS.write(b);
            }
        }
    }
    


}
