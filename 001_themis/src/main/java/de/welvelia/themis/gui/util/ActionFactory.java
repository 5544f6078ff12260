/*
 * Builds the application's Swing actions as AbstractExtendedAction instances, a new object on each
 * call. Most methods only construct a concrete action class. The item insert and remove actions
 * receive the master data type and list controller they act on. The query browser action is
 * defined here as an anonymous class that starts HSQLDB's Swing database manager on the
 * application's database file.
 */
package de.welvelia.themis.gui.util;

import de.welvelia.themis.gui.Messages;
import de.welvelia.themis.gui.control.action.AbstractExtendedAction;
import de.welvelia.themis.gui.control.action.OpenHelpDialogAction;
import de.welvelia.themis.gui.control.action.OpenManageMasterdataDialogAction;
import de.welvelia.themis.gui.control.action.OpenManageProjectsAction;
import de.welvelia.themis.gui.control.action.OpenOptionsDialogAction;
import de.welvelia.themis.gui.control.action.QuitThemisAction;
import de.welvelia.themis.gui.control.action.ShowExtendedFrameAction;
import de.welvelia.themis.gui.control.action.ShowVersonHintsAction;
import de.welvelia.themis.gui.control.action.manageprojects.CloseProjectAction;
import de.welvelia.themis.gui.control.action.manageprojects.DeleteProjectAction;
import de.welvelia.themis.gui.control.action.manageprojects.NewProjectAction;
import de.welvelia.themis.gui.control.action.manageprojects.RenameProjectAction;
import de.welvelia.themis.gui.control.action.masterdata.InsertItemAction;
import de.welvelia.themis.gui.control.action.masterdata.RemoveItemAction;
import de.welvelia.themis.gui.control.action.timetable.TimetableAlgorithmAction;
import de.welvelia.themis.gui.control.action.timetable.TimetableCopyAction;
import de.welvelia.themis.gui.control.action.timetable.TimetableCreateAction;
import de.welvelia.themis.gui.control.action.timetable.TimetableDeleteAction;
import de.welvelia.themis.gui.control.action.timetable.TimetableRenameAction;
import de.welvelia.themis.gui.interfaces.IMasterDataListManagementController;
import de.welvelia.themis.gui.widget.component.MasterDataList;

import java.awt.event.ActionEvent;

import org.hsqldb.util.DatabaseManagerSwing;

public final class ActionFactory {
    /**
     * The private constructor means the class is never instantiated; it only offers static factory
     * methods.
     */
    private ActionFactory() {

    }

    public static AbstractExtendedAction createCreateProjectRenameDialogAction() {
        return new RenameProjectAction();
    }

    /**
     * Creates the same action type as createOpenExtendedFrameAction, a new ShowExtendedFrameAction
     * per call.
     */
    public static AbstractExtendedAction createExtendedFrameAction() {
        return new ShowExtendedFrameAction();
    }

    /**
     * The type and controller are passed unchanged to the action, which thereby works on that one
     * master data list. The remove action below takes the same pair.
     */
    public static AbstractExtendedAction createItemInsertAction(
            final MasterDataList.Type masterDataType,
            final IMasterDataListManagementController managemedList) {
        return new InsertItemAction(masterDataType, managemedList);
    }

    public static AbstractExtendedAction createItemRemoveAction(
            final MasterDataList.Type masterDataType,
            final IMasterDataListManagementController managemedList) {
        return new RemoveItemAction(masterDataType, managemedList);
    }

    public static AbstractExtendedAction createOpenExtendedFrameAction() {
        return new ShowExtendedFrameAction();
    }

    public static AbstractExtendedAction createOpenHelpDialogAction() {
        return new OpenHelpDialogAction();
    }

    public static AbstractExtendedAction createOpenManageMasterdataDialogAction() {
        return new OpenManageMasterdataDialogAction();
    }

    public static AbstractExtendedAction createOpenQueryBrowserAction() {
        // The name and tooltip are looked up by key through Messages, so the shown text follows
        // the message resources.
        final AbstractExtendedAction action = new AbstractExtendedAction(
                Messages.getString("ActionFactory.QueryBrowser"),
                Messages.getString("ActionFactory.QueryBrowserTooltip")) {
            private static final long serialVersionUID = -3084294695133184323L;

            @Override
            public void actionPerformed(final ActionEvent e) {
                // These are command-line style arguments for the database manager: the HSQLDB JDBC
                // driver, a file database at database/themis resolved against the process working
                // directory, the user sa, and --noexit so closing the manager window does not end
                // the whole process.
                final String[] args = new String[] { "--driver",
                        "org.hsqldb.jdbcDriver", "--url",
                        "jdbc:hsqldb:file:database/themis", "--user", "sa",
                        "--password", "", "--noexit" };
                // Calls the manager's main directly, so its window runs inside this JVM, started
                // from the thread that fired the action.
                DatabaseManagerSwing.main(args);
            }
        };

        return action;
    }

    public static AbstractExtendedAction createOptionsDialogOpenAction() {
        return new OpenOptionsDialogAction();
    }

    /**
     * Like the other parameterless factories here, this returns a fresh action instance, so
     * separate menus never share one action object.
     */
    public static AbstractExtendedAction createProjectCloseAction() {
        return new CloseProjectAction();
    }

    public static AbstractExtendedAction createProjectDeleteDialogAction() {
        return new DeleteProjectAction();
    }

    public static AbstractExtendedAction createProjectNewDialogOpenAction() {
        return new NewProjectAction();
    }

    public static AbstractExtendedAction createProjectsManageDialogOpenAction() {
        return new OpenManageProjectsAction();
    }

    public static AbstractExtendedAction createShowVersionHintsAction() {
        return new ShowVersonHintsAction();
    }

    public static AbstractExtendedAction createThemisQuitAction() {
        return new QuitThemisAction();
    }

    public static AbstractExtendedAction createTimetableAlgorithmAction() {
        return new TimetableAlgorithmAction();
    }

    public static AbstractExtendedAction createTimetableCopyAction() {
        return new TimetableCopyAction();
    }

    public static AbstractExtendedAction createTimetableCreateAction() {
        return new TimetableCreateAction();
    }

    public static AbstractExtendedAction createTimetableDeleteAction() {
        return new TimetableDeleteAction();
    }

    public static AbstractExtendedAction createTimetableRenameAction() {
        return new TimetableRenameAction();
    }

}
