/*
 * Shows an availability table with a toolbar of three mutually exclusive toggle buttons (desired,
 * undesired, forbidden) that choose the status to apply. Each button's controller calls
 * setSelction with its status constant, and the panel keeps that value in the selection field. A
 * mouse listener on the table also gets this panel. A numbered row header list beside the table
 * follows the table's row count and row height. setModel swaps the table model, putting an empty
 * placeholder with the old column names and row count in place when given null.
 */
package de.welvelia.themis.gui.widget.component;

import de.welvelia.themis.gui.Messages;
import de.welvelia.themis.gui.control.listener.AvailableTableMouseListener;
import de.welvelia.themis.gui.model.widgets.table.AbstractAvailableTableModel;
import de.welvelia.themis.gui.util.IconLoader;
import de.welvelia.themis.gui.util.ToolbarFactory;
import de.welvelia.themis.gui.widget.panel.StandardTitledBorder;
import de.welvelia.themis.gui.widget.table.AvailableTableCellRenderer;
import de.welvelia.themis.gui.widget.table.timetable.RowHeaderRender;
import de.welvelia.themis.gui.widget.table.timetable.UpperLeftCorner;

import java.awt.BorderLayout;
import java.awt.Color;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.AbstractListModel;
import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.ListModel;
import javax.swing.table.DefaultTableModel;

/**
 * Panel to show a table used to set availiblity.
 * 
 * 
 */
public class AvailableTablePanel extends JPanel {
	private static final long serialVersionUID = 5835144971770266409L;

	private final JToggleButton desired;

	private final JToggleButton forbidden;

	private final JToolBar jToolBar;

	/**
	 * Current status chosen through the buttons, one of the model's status constants or any value
	 * passed to setSelction or setSelection.
	 */
	private int selection;

	private final JTable table;

	private final JToggleButton undesired;

	/**
	 * Creates a panel with a table and choice to select a availabilitystatus.
	 * 
	 * @param model
	 *            Model for the AvaStatus.
	 * @param isUndesiredAllowd
	 *            Flag if choice undesired should be allowd.
	 */
	public AvailableTablePanel(final AbstractAvailableTableModel model,
			boolean isUndesiredAllowd) {
		super(new BorderLayout());
		this.setBorder(new StandardTitledBorder(Messages
				.getString("AvailableTablePanel.AvailaibilityBorder")));

		this.jToolBar = ToolbarFactory.createDefaultToolBar();
		this.table = new JTable();
		this.table.getTableHeader().setReorderingAllowed(false);

		this.table.setGridColor(Color.BLACK);

		final JScrollPane scroll = new JScrollPane(this.table);
		scroll.setViewportBorder(BorderFactory.createEmptyBorder());
		// Row header entries are 1-based row numbers; the size is read from the table on every
		// call, so it follows the current model's row count.
		final ListModel lm = new AbstractListModel() {

			private static final long serialVersionUID = 6899339531321645721L;

			public Object getElementAt(final int index) {
				return index + 1;
			}

			public int getSize() {
				return AvailableTablePanel.this.table.getRowCount();
			}
		};
		final JList rowHeader = new JList(lm);

		rowHeader.setCellRenderer(new RowHeaderRender());
		rowHeader.setFixedCellWidth(60);
		this.table
				.addPropertyChangeListener("rowHeight", new PropertyChangeListener() {

					// When the new height equals the current fixed height, the list is first set
					// to 1 so the following call is a real change and the list updates its layout.
					public void propertyChange(PropertyChangeEvent evt) {
						if (rowHeader.getFixedCellHeight() == (Integer) evt
								.getNewValue()) {
							rowHeader.setFixedCellHeight(1);
						}

						rowHeader.setFixedCellHeight((Integer) evt.getNewValue());

					}

				});
		scroll.setRowHeaderView(rowHeader);
		// Initial sync of the header height, since the listener only fires on later rowHeight
		// changes.
		rowHeader.setFixedCellHeight(this.table.getRowHeight());
		scroll.setCorner(JScrollPane.UPPER_LEFT_CORNER,
				new UpperLeftCorner());

		this.add(scroll);
		this.add(this.jToolBar, BorderLayout.NORTH);
		this.table.setDefaultRenderer(int.class,
				new AvailableTableCellRenderer());

		// The group keeps at most one of the three buttons selected.
		final ButtonGroup group = new ButtonGroup();
		this.desired = new JToggleButton(IconLoader.createIcon("avaible_green.png"));
		this.forbidden = new JToggleButton(IconLoader.createIcon("avaible_red.png"));
		this.undesired = new JToggleButton(IconLoader
				.createIcon("avaible_yellow.png"));

		group.add(this.forbidden);
		group.add(this.desired);
		group.add(this.undesired);

		this.forbidden.setToolTipText(Messages
				.getString("AvailableTablePanel.forbidden"));
		this.desired.setToolTipText(Messages
				.getString("AvailableTablePanel.desired"));
		this.undesired.setToolTipText(Messages
				.getString("AvailableTablePanel.undesired"));

		// The undesired button is only hidden; it stays in the group and keeps its controller.
		if (!isUndesiredAllowd) {
			this.undesired.setVisible(false);
		}
		this.desired.setSelected(true);

		this.jToolBar.add(this.desired);
		this.jToolBar.add(this.undesired);
		this.jToolBar.add(this.forbidden);

		this.desired.addActionListener(new AvailableButtonControler(this,
				AbstractAvailableTableModel.AVAILABLE));
		this.forbidden.addActionListener(new AvailableButtonControler(
				this, AbstractAvailableTableModel.FORBIDDEN));
		this.undesired.addActionListener(new AvailableButtonControler(
				this, AbstractAvailableTableModel.UNDESIRED));

		// The same listener handles clicks and drags on the table and receives this panel and the
		// table.
		final AvailableTableMouseListener availableTableMouseListener = new AvailableTableMouseListener(
				this, this.table);
		this.table.addMouseListener(availableTableMouseListener);
		this.table.addMouseMotionListener(availableTableMouseListener);
		// Called last, after the buttons and listeners exist, because setModel enables or disables
		// the buttons.
		this.setModel(model);
	}

	/**
	 * Returns the model fo the table.
	 * 
	 * @return the model of the table.
	 */
	public AbstractAvailableTableModel getModel() {
		// Returns null while the table holds the DefaultTableModel placeholder that setModel
		// installs for a null model.
		return (AbstractAvailableTableModel) (this.table.getModel() instanceof AbstractAvailableTableModel ? this.table
				.getModel()
				: null);
	}

	/**
	 * Returns the choused status of an availiblity
	 * 
	 * @return The choused status.
	 */
	public int getSelection() {
		return this.selection;
	}

	/**
	 * Return the table used.
	 * 
	 * @return the table used.
	 */
	public JTable getTable() {
		return this.table;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void setEnabled(boolean enabled) {
		// Forwards the flag to the table and the toolbar before applying it to the panel itself.
		this.table.setEnabled(enabled);
		this.jToolBar.setEnabled(enabled);
		super.setEnabled(enabled);
	}

	/**
	 * Set the model for this panel.
	 * 
	 * @param model
	 *            Model for this.
	 */
	public void setModel(final AbstractAvailableTableModel model) {
		// Setting the same model again does nothing, so the table is not reset.
		if (model == this.getModel()) {
			return;
		}
		this.desired.setEnabled(model != null);
		this.forbidden.setEnabled(model != null);
		this.undesired.setEnabled(model != null);

		// Column names are taken from the outgoing model so the placeholder keeps the headers;
		// e.g. an old model with 7 columns and 12 rows is replaced by a DefaultTableModel with the
		// same 7 names and 12 empty rows.
		Object[] colNames = null;
		if (this.getModel() != null) {
			colNames = new Object[this.getModel().getColumnCount()];
			for (int i = 0; i < colNames.length; i++) {
				colNames[i] = this.getModel().getColumnName(i);
			}
		}
		this.table
				.setModel(model == null ? new DefaultTableModel(colNames, this
						.getModel().getRowCount()) : model);
	}

	/**
	 * Set the choice for the status.
	 * 
	 * @param i
	 *            the status.
	 */
	public void setSelction(final int i) {
		// Selects the button matching the status; for any value matching none of the three
		// constants, each button gets setSelected(false). The value is stored in every case.
		switch (i) {
		case AbstractAvailableTableModel.AVAILABLE:
			desired.setSelected(true);
			break;
		case AbstractAvailableTableModel.UNDESIRED:
			undesired.setSelected(true);
			break;
		case AbstractAvailableTableModel.FORBIDDEN:
			forbidden.setSelected(true);
			break;
		default:
			undesired.setSelected(false);
			desired.setSelected(false);
			forbidden.setSelected(false);
			break;

		}
		this.selection = i;
	}

	/**
	 * Set the selection.
	 * 
	 * @param selection
	 *            the selection.
	 */
	public void setSelection(final int selection) {
		// Stores the value only; unlike setSelction, the toggle buttons are not updated, so they
		// can differ from the stored selection.
		this.selection = selection;
	}

}
