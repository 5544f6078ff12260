/*
 * Swing action that forwards each firing to the controller's createSubItem method. Unlike
 * CreateItemAction, its constructor takes no name, tooltip or icon.
 */
package de.welvelia.themis.gui.control.action.masterdata;

import de.welvelia.themis.gui.control.action.AbstractExtendedAction;
import de.welvelia.themis.gui.interfaces.IMasterDataEntryEditController;

import java.awt.event.ActionEvent;

public class CreateSubitemAction extends AbstractExtendedAction
{
    private static final long serialVersionUID = -3214984841451814389L;

    private final IMasterDataEntryEditController iMasterDataEntryEditController;

    public CreateSubitemAction(IMasterDataEntryEditController iMasterDataEntryEditController)
    {
        // The controller is stored as given and is called on every firing.
        this.iMasterDataEntryEditController = iMasterDataEntryEditController;
    }

    @Override
	public void actionPerformed(ActionEvent arg0)
    {
        iMasterDataEntryEditController.createSubItem();  
    }
}
