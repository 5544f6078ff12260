/*
 * Swing action that asks the master data list management controller to insert an item. It is
 * labelled and given an icon for one MasterDataList type.
 */
package de.welvelia.themis.gui.control.action.masterdata;

import de.welvelia.themis.gui.Messages;
import de.welvelia.themis.gui.control.action.AbstractExtendedAction;
import de.welvelia.themis.gui.interfaces.IMasterDataListManagementController;
import de.welvelia.themis.gui.util.IconLoader;
import de.welvelia.themis.gui.widget.component.MasterDataList;

import java.awt.event.ActionEvent;

public class InsertItemAction extends AbstractExtendedAction
{
    private static final long                          serialVersionUID = -4395102097292768901L;

    private final IMasterDataListManagementController masterDataListManagementController;
    
    public InsertItemAction(MasterDataList.Type pType, IMasterDataListManagementController masterDataListManagementController)
    {
        // Title and tooltip are message templates filled by String.format with the type's name.
        // The icon file is the type's icon prefix plus _add.png, so a prefix p gives p_add.png.
        // Both arrays are indexed by the enum ordinal, so each needs an entry for every Type
        // constant in declaration order.
        super(String.format(
                  Messages.getString("InsertItemAction.Title"),
                  MasterDataList.TYPE_NAME[pType.ordinal()]),
              String.format(
                  Messages.getString("InsertItemAction.Tooltip"),
                  MasterDataList.TYPE_NAME[pType.ordinal()]),
              IconLoader.createIcon(MasterDataList.TYPE_ICON[pType.ordinal()] + "_add.png"));

        this.masterDataListManagementController = masterDataListManagementController;
    }

    @Override
	public void actionPerformed(ActionEvent e)
    {
        masterDataListManagementController.insertItem();
    }
}
