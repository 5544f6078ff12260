/*
 * Base for actions that should only be usable while a project is open. Each instance registers
 * itself with the application model when constructed. Every model change then enables or disables
 * it by whether a current project exists. Subclasses supply only actionPerformed.
 */
package de.welvelia.themis.gui.control.action;

import de.welvelia.themis.gui.interfaces.IApplicationModelChangeListener;
import de.welvelia.themis.gui.main.Themis;
import de.welvelia.themis.gui.model.ApplicationModel;

import java.awt.event.ActionEvent;

import javax.swing.Icon;

/**
 * <p>
 * Disables this action if the current project is null
 * </p>
 * 
 */
public abstract class AbstractProjectAction extends AbstractExtendedAction
        implements IApplicationModelChangeListener {

    private static final long serialVersionUID = 1620761544669406360L;

    /**
     * @param string
     * @param tooltip
     * @param icon
     */
    public AbstractProjectAction(String string, String tooltip, Icon icon) {
        super(string, tooltip, icon);
        // Until the first change notification arrives, the action keeps AbstractAction's default
        // enabled state, even if no project is open.
        Themis.getInstance().getApplicationModel().addListener(this);
    }

    @Override
    public abstract void actionPerformed(ActionEvent e);

    @Override
    public void applicationModelChanged(ApplicationModel applicationModel) {
        setEnabled(applicationModel.getCurrentProject() != null);
    }

}
