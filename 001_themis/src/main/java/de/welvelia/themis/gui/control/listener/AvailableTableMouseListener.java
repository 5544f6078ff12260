package de.welvelia.themis.gui.control.listener;

import de.welvelia.themis.gui.model.widgets.table.AbstractAvailableTableModel;
import de.welvelia.themis.gui.widget.component.AvailableTablePanel;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JTable;

/**
 * Sets the availability chosen in the panel on the cell that is clicked or dragged over.
 */
public class AvailableTableMouseListener extends MouseAdapter {

	private final AvailableTablePanel availableTablePanel;

	private final JTable table;

	public AvailableTableMouseListener(AvailableTablePanel availableTablePanel, JTable table) {
		this.availableTablePanel = availableTablePanel;
		this.table = table;
	}

	@Override
	public void mouseDragged(MouseEvent e) {
		setCell(e);
	}

	@Override
	public void mousePressed(MouseEvent e) {
		setCell(e);
	}

	/**
	 * Only enabled tables with a model are changed, and only cells that have a timeslot.
	 */
	private void setCell(MouseEvent e) {
		if (!table.isEnabled() || availableTablePanel.getModel() == null) {
			return;
		}
		int row = table.rowAtPoint(e.getPoint());
		int column = table.columnAtPoint(e.getPoint());
		if (row < 0 || column < 0) {
			return;
		}
		Object value = table.getValueAt(row, column);
		Integer selection = Integer.valueOf(availableTablePanel.getSelection());
		if (!value.equals(AbstractAvailableTableModel.UNUSED) && !value.equals(selection)) {
			table.setValueAt(selection, row, column);
		}
	}
}
