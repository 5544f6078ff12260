/*
 * Swing action that asks the master data list management controller to remove an item. It is
 * labelled and given an icon for one MasterDataList type.
 */
package de.welvelia.themis.gui.control.action.masterdata;

import de.welvelia.themis.gui.Messages;
import de.welvelia.themis.gui.control.action.AbstractExtendedAction;
import de.welvelia.themis.gui.interfaces.IMasterDataListManagementController;
import de.welvelia.themis.gui.util.IconLoader;
import de.welvelia.themis.gui.widget.component.MasterDataList;

import java.awt.event.ActionEvent;

public class RemoveItemAction extends AbstractExtendedAction
{
    private static final long                          serialVersionUID = -1071385884126761956L;

    private final IMasterDataListManagementController masterDataListManagementController;

    public RemoveItemAction(MasterDataList.Type pType, IMasterDataListManagementController masterDataListManagementController)
    {
        // Name and icon prefix are looked up by the type's ordinal, so TYPE_NAME and TYPE_ICON
        // must cover every Type constant. The message templates are filled with the name, and a
        // prefix p yields the icon file p_delete.png.
        super(String.format(
                Messages.getString("RemoveItemAction.Title"), 
                MasterDataList.TYPE_NAME[pType.ordinal()]),
              String.format(
                Messages.getString("RemoveItemAction.Tooltip"), 
                MasterDataList.TYPE_NAME[pType.ordinal()]),
		      IconLoader.createIcon(MasterDataList.TYPE_ICON[pType.ordinal()] + "_delete.png"));
        this.masterDataListManagementController = masterDataListManagementController;
    }

    @Override
	public void actionPerformed(ActionEvent e)
    {
        masterDataListManagementController.removeItem();
    }
}
