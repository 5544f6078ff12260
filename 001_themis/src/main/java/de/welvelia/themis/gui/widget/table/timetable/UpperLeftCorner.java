/*
 * Paints a single table-header cell that fills the whole panel, captioned by default with the
 * localized hour text, by driving a standalone JTableHeader and its basic UI delegate.
 */
package de.welvelia.themis.gui.widget.table.timetable;

import de.welvelia.themis.gui.Messages;

import java.awt.Graphics;

import javax.swing.JPanel;
import javax.swing.plaf.TableHeaderUI;
import javax.swing.plaf.basic.BasicTableHeaderUI;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumn;

public class UpperLeftCorner extends JPanel {

	private static final long serialVersionUID = 8956180303977399888L;

	private final TableColumn colum;

	private final DefaultTableColumnModel dcm;

	private final JTableHeader header;

	private final TableHeaderUI tableHaderUi;

	public UpperLeftCorner (){
		header = new JTableHeader();
		dcm = new DefaultTableColumnModel();
		colum = new TableColumn();
		colum.setHeaderValue(Messages.getString("UpperLeftCorner.Hour"));
		dcm.addColumn(colum);
		header.setColumnModel(dcm);
		tableHaderUi = (TableHeaderUI) BasicTableHeaderUI.createUI(header);
		tableHaderUi.installUI(header);
	}

	public String getText(){
		return (String)colum.getHeaderValue();
	}

	public void setText(String text){
		colum.setHeaderValue(text);
	}

	@Override
	protected void paintComponent(Graphics g) {
		// The column and header are sized to the panel on every paint, so the one header cell
		// always spans the panel; text set through setText appears on the next paint.
		colum.setWidth(getWidth());
		header.setBounds(0, 0, getWidth(), getHeight());
		tableHaderUi.paint(g, header);
	}
}
