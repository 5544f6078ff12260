/*
 * Swing action that forwards each firing to the master data entry edit controller's createItem
 * method. Its name, tooltip and icon come from the caller rather than from message keys.
 */
package de.welvelia.themis.gui.control.action.masterdata;

import de.welvelia.themis.gui.control.action.AbstractExtendedAction;
import de.welvelia.themis.gui.interfaces.IMasterDataEntryEditController;

import java.awt.event.ActionEvent;

import javax.swing.Icon;

public class CreateItemAction extends AbstractExtendedAction
{
    private static final long serialVersionUID = 3710023801626523819L;

    /**
     * The controller that does the creation; the action keeps no other state.
     */
    private final IMasterDataEntryEditController iMasterDataEntryEditController;

    public CreateItemAction(IMasterDataEntryEditController iMasterDataEntryEditController,
                                      String name,
                                      String tooltip,
                                      Icon   icon)
    {
        super(name, tooltip, icon);
        this.iMasterDataEntryEditController = iMasterDataEntryEditController;
    }

    @Override
	public void actionPerformed(ActionEvent e)
    {
        iMasterDataEntryEditController.createItem();    
    }
}
