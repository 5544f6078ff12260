package de.welvelia.themis.algorithm.abstracts;

import de.welvelia.themis.algorithm.interfaces.IAlgorithm;
import de.welvelia.themis.algorithm.interfaces.listener.IAlgorithmStatusListener;
import de.welvelia.themis.algorithm.interfaces.struct.tuple.IContainerAlgorithmTuple;
import de.welvelia.themis.algorithm.localisation.Messages;
import de.welvelia.themis.algorithm.struct.tuple.CancelAlgorithmTuple;
import de.welvelia.themis.algorithm.struct.tuple.ContainerAlgorithmTuple;
import de.welvelia.themis.algorithm.struct.tuple.FinishAlgorithmTuple;
import de.welvelia.themis.database.interfaces.IProject;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import javax.swing.JOptionPane;

/**
 * Abstrakte Oberklasse für alle Algorithmen
 *
 */
public abstract class AbstractAlgorithm implements IAlgorithm {

    /**
     * Konstruktor des Algorithmus
     * @param statusTuples ein {@link ContainerAlgorithmTuple}, das alle bei Ablauf des Algorithmus zu erwartenden Nachrichten enthält
     */
    protected AbstractAlgorithm(ContainerAlgorithmTuple statusTuples) {
        // The same container is later returned by getStatusTuples, and addCancelTuple and
        // addFinishTuple may append to it.
        this.statusTuples = statusTuples;
        this.statusListeners = new LinkedList<IAlgorithmStatusListener>();
    }
    
    /**
     * Erzeugt ein {@link CancelAlgorithmTuple} und fügt es einem {@link ContainerAlgorithmTuple} hinzu
     * @param tuples das {@link ContainerAlgorithmTuple}, an das das Tupel angefügt werden soll
     * @param cancelDescription die individuelle Beschreibung des {@link CancelAlgorithmTuple}
     * @return das {@link CancelAlgorithmTuple}
     */
    protected static CancelAlgorithmTuple addCancelTuple(ContainerAlgorithmTuple tuples, String cancelDescription) {
        // The per-algorithm description comes from the caller. The long text is the same localised
        // message for every algorithm.
        CancelAlgorithmTuple cancelTuple = new CancelAlgorithmTuple(cancelDescription, Messages.getString("AbstractAlgorithm.generalLongCancelTuple")); //$NON-NLS-1$
        tuples.addTuple(cancelTuple);
        return cancelTuple;
    }
    
    /**
     * Erzeugt ein {@link FinishAlgorithmTuple} und fügt es einem {@link ContainerAlgorithmTuple} hinzu
     * @param tuples das {@link ContainerAlgorithmTuple}, an das das Tupel angefügt werden soll
     * @param finishDescription die individuelle Beschreibung des {@link FinishAlgorithmTuple}
     * @return das {@link FinishAlgorithmTuple}
     */
    protected static FinishAlgorithmTuple addFinishTuple(ContainerAlgorithmTuple tuples, String finishDescription) {
        // Works like addCancelTuple but appends a finish tuple. The tuple is returned so the
        // caller can keep a reference to it.
        FinishAlgorithmTuple finishTuple = new FinishAlgorithmTuple(finishDescription, Messages.getString("AbstractAlgorithm.generalLongFinishTuple")); //$NON-NLS-1$
        tuples.addTuple(finishTuple);
        return finishTuple;
    }
    
    @Override
    public final void addAlgorithmStatusListener(IAlgorithmStatusListener listener) {
        // Listeners are neither checked for null nor deduplicated. Registering the same listener
        // twice means it is notified twice.
        this.statusListeners.add(listener);
    }

    @Override
    public final IContainerAlgorithmTuple getStatusTuples() {
        return this.statusTuples;
    }
    
    /** Zeigt einen Fehlerdialog an derart, dass der Algorithmus fehlerhafte Ergebnisse liefert */
    public final void showErrorDialog() {
        // Reads project.getName(), so project must already be set when this is called, otherwise a
        // NullPointerException is thrown. Opens a modal dialog with no parent component.
        JOptionPane.showMessageDialog(null, 
                new StringBuilder("<html>Fehler! <p>\"").append(this.getName()).append(" liefert ein falsches Ergebnis (inkonsistent/unzulässig) für das Projekt ")
                    .append(this.project.getName()).append("\"</p><br><p>Bitte kopieren Sie zu Testzwecken die Stammdaten des genannten Projektes (database-Ordner)</p><br>")
                    .append("<b><font color = red>Siehe Konsolenausgaben</font></b>")
                    .append("</html>").toString(), 
                "Themis", JOptionPane.ERROR_MESSAGE);
    }
    
    /** Einen Statuswechsel an die in {@link AbstractAlgorithm#statusListeners} registrierten Listener melden */
    protected final void fireStatusChanged(IAlgorithm algorithm) {
        // Iterates over a copy of the list, so a listener may register further listeners while
        // being notified without causing a ConcurrentModificationException. Listeners added during
        // the loop are not notified in that round.
        for (IAlgorithmStatusListener listener : new ArrayList<IAlgorithmStatusListener>(statusListeners)) {
            listener.statusHasChanged(algorithm);
        }
    } 

    /** Das {@link IProject}, für das der Algorithmus ausgeführt werden soll.*/
    protected IProject project;
    /** Ein {@link ContainerAlgorithmTuple}, das alle bei Ausführung des Algorithmus zu erwartenden Nachrichten enthält */
    protected ContainerAlgorithmTuple statusTuples;
    /** Mehrere Objekte, die sich für einen Statuswechsel des Algorithmus registriert haben */
    private List<IAlgorithmStatusListener> statusListeners;
    
}
