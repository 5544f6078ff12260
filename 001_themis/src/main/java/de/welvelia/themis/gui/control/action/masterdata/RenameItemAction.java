/*
 * Swing action that calls the controller's renameItem method when fired. When given a JList, it
 * listens to that list's selection and is enabled exactly while a row is selected. Without a list,
 * its enabled state is not managed here.
 */
package de.welvelia.themis.gui.control.action.masterdata;

import de.welvelia.themis.gui.control.action.AbstractExtendedAction;
import de.welvelia.themis.gui.interfaces.IMasterDataEntryEditController;

import java.awt.event.ActionEvent;

import javax.swing.Icon;
import javax.swing.JList;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class RenameItemAction extends AbstractExtendedAction
    implements ListSelectionListener
{
    private static final long serialVersionUID = -8749504195088918615L;

    private final IMasterDataEntryEditController iMasterDataEntryEditController;

    public RenameItemAction(IMasterDataEntryEditController iMasterDataEntryEditController,
                                  String name,
                                  String tooltip,
                                  Icon   icon)
    {
        super(name, tooltip, icon);
        this.iMasterDataEntryEditController = iMasterDataEntryEditController;
    }

    /**
     * Chains to the four-argument constructor and then ties the enabled state to the list. Setting
     * it from the current selection covers a list that already has a row selected.
     */
    public RenameItemAction(IMasterDataEntryEditController iMasterDataEntryEditController,
                                  String name,
                                  String tooltip,
                                  Icon   icon,
                                  JList  list)
    {
        this(iMasterDataEntryEditController, name, tooltip, icon);
        list.addListSelectionListener(this);
        // With no selection getSelectedIndex is -1, so the action starts disabled.
        setEnabled(list.getSelectedIndex() >= 0);
    }

    @Override
	public void actionPerformed(ActionEvent e)
    {
        iMasterDataEntryEditController.renameItem();
    }

    @Override
	public void valueChanged(ListSelectionEvent e)
    {
        Object source = e.getSource();
        // Only JList sources are handled; any other event source leaves the enabled state as it
        // was.
        if (source instanceof JList)
        {
            setEnabled(((JList) source).getSelectedIndex() >= 0);
        }
    }
}
