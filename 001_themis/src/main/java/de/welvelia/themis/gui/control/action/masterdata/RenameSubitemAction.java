/*
 * Swing action that forwards each firing to the controller's renameSubItem method. Its constructor
 * takes no name, tooltip or icon.
 */
package de.welvelia.themis.gui.control.action.masterdata;

import de.welvelia.themis.gui.control.action.AbstractExtendedAction;
import de.welvelia.themis.gui.interfaces.IMasterDataEntryEditController;

import java.awt.event.ActionEvent;

public class RenameSubitemAction extends AbstractExtendedAction
{
    private static final long serialVersionUID = 1530261632710454094L;

    private final IMasterDataEntryEditController iMasterDataEntryEditController;

    public RenameSubitemAction(IMasterDataEntryEditController iMasterDataEntryEditController)
    {
        // The controller is stored as given and is called on every firing.
        this.iMasterDataEntryEditController = iMasterDataEntryEditController;
    }

    @Override
	public void actionPerformed(ActionEvent arg0)
    {
        iMasterDataEntryEditController.renameSubItem();
    }
}
