package de.welvelia.themis.gui.interfaces;

import de.welvelia.themis.gui.widget.table.timetable.TimetableTable;

/**
 * A panel that shows a timetable table.
 */
public interface ITimetablePanel {

	TimetableTable getTimetable();
}
