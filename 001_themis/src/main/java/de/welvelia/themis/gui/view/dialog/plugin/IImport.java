/*
 * The contract for import plugins: importFile receives a PrintStream, a database, a project and a
 * source file and may throw IOException; the other methods answer naming and usability questions
 * for a project.
 */
package de.welvelia.themis.gui.view.dialog.plugin;

import de.welvelia.themis.database.interfaces.IDatabase;
import de.welvelia.themis.database.interfaces.IProject;

import java.io.File;
import java.io.IOException;
import java.io.PrintStream;

public interface IImport extends IPlugin {
	
	void importFile(PrintStream ps, IDatabase database, IProject project, File file) throws IOException;
	String getNameForNewProject(IProject project, File file);
	boolean canUseProject(IProject project);
	boolean canBeUsed(IProject project);
}
