/*
 * Swing action that calls the controller's deleteItem method when fired. When built with a JList,
 * it also listens to that list's selection and stays enabled only while a row is selected. When
 * built without one, this class leaves its enabled state alone.
 */
package de.welvelia.themis.gui.control.action.masterdata;

import de.welvelia.themis.gui.control.action.AbstractExtendedAction;
import de.welvelia.themis.gui.interfaces.IMasterDataEntryEditController;

import java.awt.event.ActionEvent;

import javax.swing.Icon;
import javax.swing.JList;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class DeleteItemAction extends AbstractExtendedAction
    implements ListSelectionListener
{
    private static final long serialVersionUID = -3660158657712466532L;

    private final IMasterDataEntryEditController iMasterDataEntryEditController;

    public DeleteItemAction(IMasterDataEntryEditController iMasterDataEntryEditController,
                                  String name,
                                  String tooltip,
                                  Icon   icon)
    {
        super(name, tooltip, icon);
        this.iMasterDataEntryEditController = iMasterDataEntryEditController;
    }

    /**
     * Registers on the list and sets the initial state from the current selection, so the action
     * is right before the first selection event arrives.
     */
    public DeleteItemAction(IMasterDataEntryEditController iMasterDataEntryEditController,
                                  String name,
                                  String tooltip,
                                  Icon   icon,
                                  JList  list)
    {
        this(iMasterDataEntryEditController, name, tooltip, icon);
        list.addListSelectionListener(this);
        // getSelectedIndex returns -1 when nothing is selected, so index 0 or higher means at
        // least one row is chosen.
        setEnabled(list.getSelectedIndex() >= 0);
    }

    @Override
	public void actionPerformed(ActionEvent e)
    {
        iMasterDataEntryEditController.deleteItem();    
    }

    @Override
	public void valueChanged(ListSelectionEvent e)
    {
        Object source = e.getSource();
        // Events whose source is not a JList leave the enabled state unchanged.
        if (source instanceof JList)
        {
            setEnabled(((JList) source).getSelectedIndex() >= 0);
        }
    }
}
