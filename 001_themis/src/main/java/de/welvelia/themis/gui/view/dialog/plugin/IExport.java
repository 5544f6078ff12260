/*
 * The contract for export plugins: export receives the project, timetable, its table view and the
 * target file, while canBeUsed decides whether the menu entry is enabled.
 */
package de.welvelia.themis.gui.view.dialog.plugin;

import de.welvelia.themis.database.interfaces.IProject;
import de.welvelia.themis.database.interfaces.ITimetable;
import de.welvelia.themis.gui.widget.table.timetable.TimetableTable;

import java.io.File;
import java.io.IOException;

public interface IExport extends IPlugin {
	
	void export(IProject project, ITimetable timetable, TimetableTable table, File datei) throws IOException;
    boolean canBeUsed(IProject project, ITimetable timetable, TimetableTable table);
}
