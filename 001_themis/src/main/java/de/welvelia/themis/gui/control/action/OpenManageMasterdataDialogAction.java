/*
 * Action that shows the master data management dialog and keeps itself in step with two models.
 * The application model decides whether it is enabled, by whether a project is open. Change events
 * from the consistency model choose the large icon: a neutral one when there is no current
 * timetable, and otherwise one of two icons by whether the data is consistent. Both listeners are
 * registered in the constructor.
 */
package de.welvelia.themis.gui.control.action;

import de.welvelia.themis.gui.Messages;
import de.welvelia.themis.gui.interfaces.IApplicationModelChangeListener;
import de.welvelia.themis.gui.main.Themis;
import de.welvelia.themis.gui.model.ApplicationModel;
import de.welvelia.themis.gui.util.IconLoader;
import de.welvelia.themis.gui.view.dialog.masterdata.ManageMasterdataDialog;

import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

import javax.swing.Action;
import javax.swing.KeyStroke;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * <p>
 * 
 * Action to open the manage masterdata dialog
 * </p>
 * 
 */

public class OpenManageMasterdataDialogAction extends AbstractExtendedAction
        implements IApplicationModelChangeListener, ChangeListener {

    private static final long serialVersionUID = 1359340548555246942L;

    public OpenManageMasterdataDialogAction() {
        super(Messages.getString("OpenManageMasterdataDialogAction.Title"), //$NON-NLS-1$
                Messages.getString("OpenManageMasterdataDialogAction.Tooltip"), //$NON-NLS-1$
                IconLoader.createIcon("masterdata_manage.png")); //$NON-NLS-1$
        // Binds Ctrl+M as the shortcut; menu items built from this action show it next to the
        // title.
        putValue(ACCELERATOR_KEY, KeyStroke
                .getKeyStroke(KeyEvent.VK_M, InputEvent.CTRL_MASK)); //$NON-NLS-1$
        final Themis themis = Themis.getInstance();
        themis.getApplicationModel().addListener(this);
        themis.getConsistencyModel().addChangeListener(this);
    }

    public void actionPerformed(ActionEvent e) {
        ManageMasterdataDialog.getInstance().setVisible(true);
    }

    public void applicationModelChanged(ApplicationModel applicationModel) {
        // Only the enabled state reacts to project changes; the icon changes only on consistency
        // events.
        setEnabled(applicationModel.getCurrentProject() != null);
    }

    public void stateChanged(ChangeEvent e) {
        final Themis themis = Themis.getInstance();
        final ApplicationModel applicationModel = themis.getApplicationModel();
        // The timetable check comes first, so without a timetable the consistency flag is not
        // consulted and the neutral icon is shown.
        if (applicationModel.getCurrentTimetable() == null) {
            putValue(Action.LARGE_ICON_KEY, IconLoader
                    .createIcon("masterdata_manage.png")); //$NON-NLS-1$
        }
        else if (themis.getConsistencyModel().isConsistent()) {
            putValue(Action.LARGE_ICON_KEY, IconLoader
                    .createIcon("masterdata_manage_consitent.png")); //$NON-NLS-1$
        }
        else {
            putValue(Action.LARGE_ICON_KEY, IconLoader
                    .createIcon("masterdata_manage_inconsitent.png")); //$NON-NLS-1$
        }

    }

}
