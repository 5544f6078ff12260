package de.welvelia.themis.gui.util.dockable;

import bibliothek.gui.dock.common.MultipleCDockableFactory;

import de.welvelia.themis.gui.view.dockable.ResultDockable;
import de.welvelia.themis.gui.view.layout.dockable.ResultDockableLayout;

/**
 * Implementierung der MultipleDockableFactory für Stundenplan-Dockables.
 * Mit dem Konzept der {@link MultipleCDockableLayout} kann man mehrere Layouts speichern,
 * mit {@link MultipleCDockableFactory} um mehrere Instanzen von {@link CDockable}'s auszulesen.
 */
public class ResultDockableFactory implements MultipleCDockableFactory<ResultDockable, ResultDockableLayout> {

    /**
     * Methode um ein leeres ResultDockableLayout zu erzeugen.
     *
     * @return Das erzeugte Layout.
     */
    @Override
    public ResultDockableLayout create() {
        // The empty layout is filled later by the docking framework when it reads stored data.
        return new ResultDockableLayout();
    }

    /**
     * Überprüft ob das Layout noch konsistent mit dem Dockable ist.
     *
     * @param dockable Das Dockable.
     * @param layout Das Layout.
     * @return True wenn das aus dem Stundenplan des Dockables erzeugte Layout gleich dem gegebenen ist, sonst false.
     */
    @Override
    public boolean match(ResultDockable dockable, ResultDockableLayout layout) {
        // The layout is rebuilt from the dockable's current timetable, so a match holds only while
        // that timetable still equals the stored one.
        ResultDockableLayout resultDockableLayout = new ResultDockableLayout();
        resultDockableLayout.prepareWriteTimetableTable(dockable.getTimeTable());
        // Relies on ResultDockableLayout.equals comparing the timetable contents.
        return resultDockableLayout.equals(layout);
    }

    /**
     * Methode um ein {@link ResultDockable} zu erzeugen.
     * Dazu wird der Stundenplan aus dem Layout in das neue, schließbare ResultDockable übernommen.
     *
     * @param layout Das ResultDockableLayout.
     * @return Das erzeugte ResultDockable.
     */
    @Override
    public ResultDockable read(ResultDockableLayout layout) {
        ResultDockable dockable = new ResultDockable(this);
        // The timetable from the layout is copied into the timetable the new dockable already
        // holds, so the dockable must exist first.
        layout.getReadedTimetableTable(dockable.getTimeTable());
        // Restored result dockables can be closed, unlike the single dockables.
        dockable.setCloseable(true);
        return dockable;
    }

    /**
     * Methode um ein neues ResultDockableLayout zu erzeugen.
     *
     * @param dockable Das ResultDockable für das ein neues Layout erzeugt werden soll.
     * @return Das erzeugte ResultDockableLayout.
     */
    @Override
    public ResultDockableLayout write(ResultDockable dockable) {
        ResultDockableLayout resultDockableLayout = new ResultDockableLayout();
        // Same preparation as in match, so a layout written here matches its dockable until the
        // timetable changes.
        resultDockableLayout.prepareWriteTimetableTable(dockable.getTimeTable());
        return resultDockableLayout;
    }

}
