/*
 * Moves selected items between JLists backed by SortedListModel, using a single DataFlavor.
 * Dragging wraps the source list's selected values in an Object array. Dropping appends each value
 * to the target model. After a MOVE completes, exportDone removes the same values from the source
 * model. The drop index is never read, so where an item lands depends on the target model.
 */
package de.welvelia.themis.gui.view.dialog.masterdata.page.modulePage;

import de.welvelia.themis.gui.util.RepairTransferHandler;
import de.welvelia.themis.gui.util.SortedListModel;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;

import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.TransferHandler;

/**
 * Special Transferhandler for Lists with Drag and Drop functionality inside course planning.
 *
 * @param <T> the generic type of the object that can be dragged and dropped in the List
 */
class ListTransferHandler<T> extends RepairTransferHandler{
	private static final long serialVersionUID = -1666282497734305719L;
	
	/**
	 * The only flavor this handler accepts on import and offers on export; both lists must share
	 * an equal flavor for a drag to succeed.
	 */
	DataFlavor flavor;
	
	public ListTransferHandler(DataFlavor flavor) {
		this.flavor = flavor;
	}
	
	/**
	 * Accepts any transfer that offers the flavor, whatever the target list or position.
	 */
	@Override
	public boolean canImport(TransferSupport info) {
		// Check for the handler's flavor
        if (!info.isDataFlavorSupported(flavor)) {
            return false;
        }
 
        return true;
	}
	
	@Override
	public int getSourceActions(JComponent c) {
        // Offering only MOVE is what makes exportDone remove dragged items from the source.
        return MOVE;
    }
	
	@Override
	public boolean importData(TransferSupport info) {
        // Clipboard pastes are refused; only drag-and-drop drops are handled.
        if (!info.isDrop()) {
            return false;
        }
        
 
        JList list = (JList) info.getComponent();
        SortedListModel<T> listModel = (SortedListModel<T>) list.getModel();
        Transferable t = info.getTransferable();
        Object[] data;
 
        try {
        	// The Object[] built in createTransferable; if it cannot be read, the import aborts
        	// with false and the target stays unchanged.
        	data = (Object[]) t.getTransferData(flavor);
        } catch (Exception e) {
        	e.printStackTrace();
        	return false;
        }
        
        for (Object cs: data) {
        	@SuppressWarnings("unchecked")
			T s = (T) cs;
        	// Appended through the model, which decides the final position.
        	listModel.addElement(s);
        }
        
        return true;
	}
	
	@Override
	protected Transferable createTransferable(JComponent c) {
		JList list = (JList) c;
		// The selection is captured when the drag starts, so later selection changes do not alter
		// what is transferred.
		final Object[] values = list.getSelectedValues();

		return new Transferable() {
 
                @Override
                public Object getTransferData(DataFlavor flavor)
                        throws UnsupportedFlavorException, IOException {

                        if (isDataFlavorSupported(flavor))
                                return values;

                        throw new UnsupportedFlavorException(flavor);
                }

                @Override
                public DataFlavor[] getTransferDataFlavors() {
                        return new DataFlavor[] { flavor };
                }

                @Override
                public boolean isDataFlavorSupported(DataFlavor flavor) {
                        // The parameter shadows the field, so the qualified outer reference is
                        // needed to compare against the handler's flavor.
                        return flavor.equals(ListTransferHandler.this.flavor);
                }
        };
	}

	@Override
	protected void exportDone(JComponent c, Transferable data, int action) {
		super.exportDone(c, data, action);
		JList source = (JList) c;
		SortedListModel<T> listModel = (SortedListModel<T>) source.getModel();
 
        // Swing reports an action other than MOVE when no move took place, so items stay in the
        // source in that case.
        if (action == MOVE) {
                try {
                	// The unchecked cast succeeds because T is erased; the array is the same
                	// Object[] that was exported.
                	T[] t = (T[]) data.getTransferData(flavor);
                	for (T cs: t) {
                		listModel.removeElement(cs);
                	}
                	return;
                } catch (UnsupportedFlavorException e) {
                	e.printStackTrace();
                } catch (IOException e) {
                	e.printStackTrace();
                }
        }
	}
}
