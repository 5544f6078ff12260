package de.welvelia.themis.gui.widget.table;

import de.welvelia.themis.gui.model.widgets.table.AbstractAvailableTableModel;
import de.welvelia.themis.gui.util.StaticColors;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

/**
 * Dieser TableCellRenderer wird genutzt um in den Tabellen des Raum- und des
 * Krokorumtab durch eine farbliche Darstellung anzuzeigen welche Zeiteinheiten
 * (gemäß Standard- Legende) zur Verfügung stehen.
 */
public class AvailableTableCellRenderer implements TableCellRenderer {

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value,
			boolean isSelected, boolean hasFocus, int row, int column) {
		// A new panel is built per call, so the color set below never leaks into other cells.
		JPanel lable = new JPanel();

		// The cell value must be an Integer; any other type throws ClassCastException and null
		// throws NullPointerException.
		int state = (Integer) value;

		switch (state) {
		case AbstractAvailableTableModel.UNUSED:
			lable.setBackground(StaticColors.AVAILABLETABLE_UNUSED);
			break;
		case AbstractAvailableTableModel.AVAILABLE:
			lable.setBackground(StaticColors.AVAILABLETABLE_AVAILABLE);
			break;
		case AbstractAvailableTableModel.UNDESIRED:
			lable.setBackground(StaticColors.AVAILABLETABLE_UNDESIRED);
			break;
		case AbstractAvailableTableModel.FORBIDDEN:
			lable.setBackground(StaticColors.AVAILABLETABLE_FORBIDDEN);
			break;
		// Values outside -1 to 2 show pink so unknown states stay visible.
		default:
			lable.setBackground(Color.PINK);
			break;
		}

		// Deaktivierte Tabellen werden einheitlich blau dargestellt
		if (!table.isEnabled())
			lable.setBackground(Color.BLUE);

		return lable;
	}

}
