/*
 * Panel showing the application model's current timetable in an editable table set up for
 * pre-planning. The table is created once. Each application model change triggers a rebuild only
 * when the table's model no longer wraps the current timetable. A rebuild clears the panel.
 * Without a current timetable or project, it only gives the table an empty model and leaves the
 * panel empty. Otherwise it wraps the table in a new scroll pane with numbered row headers, a
 * resize handler, the pre-planning cell editor and a corner piece. getTable and getTimetable
 * return the same table.
 */
package de.welvelia.themis.gui.widget.component;

import de.welvelia.themis.gui.interfaces.IApplicationModelChangeListener;
import de.welvelia.themis.gui.interfaces.ITimetablePanel;
import de.welvelia.themis.gui.main.Themis;
import de.welvelia.themis.gui.model.ApplicationModel;
import de.welvelia.themis.gui.model.widgets.table.TimetableTableModel;
import de.welvelia.themis.gui.widget.table.timetable.RowHeaderRender;
import de.welvelia.themis.gui.widget.table.timetable.TimetableTable;
import de.welvelia.themis.gui.widget.table.timetable.TimetableTableCellEditor;
import de.welvelia.themis.gui.widget.table.timetable.UpperLeftCorner;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.AbstractListModel;
import javax.swing.BorderFactory;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListModel;
import javax.swing.ScrollPaneConstants;

public class PreplaningPanel extends JPanel implements
		IApplicationModelChangeListener, ITimetablePanel {

	private static final long serialVersionUID = 4489238213487635018L;

	private final TimetableTable table;

	public PreplaningPanel() {
		super(new BorderLayout());

		this.table = new TimetableTable(new TimetableTableModel(null, null));

		Themis.getInstance().getApplicationModel().addListener(this);

		initialize();
	}

	public void applicationModelChanged(ApplicationModel applicationModel) {
		// The comparison is by identity, so only a different current timetable object causes a
		// rebuild, not changes inside the same one.
		if (table == null
				|| (table.getModel().getModel() != Themis.getInstance()
						.getApplicationModel().getCurrentTimetable())) {
			initialize();
		}
	}

	public TimetableTable getTable() {
		return table;
	}

	public TimetableTable getTimetable() {
		return table;
	}

	private void initialize() {

		removeAll();

		// The table is not hidden here; it disappears from view because its scroll pane was
		// removed by removeAll.
		if (Themis.getInstance().getApplicationModel().getCurrentTimetable() == null
				|| Themis.getInstance().getApplicationModel()
						.getCurrentProject() == null) {
			repaint();
			table.setModel(new TimetableTableModel(null, null));
			return;
		}

		TimetableTableModel model = new TimetableTableModel(Themis
				.getInstance().getApplicationModel().getCurrentTimetable(),
				Themis.getInstance().getApplicationModel().getCurrentProject());

		table.setModel(model);

		table.setBorder(BorderFactory.createEmptyBorder());

		table.setGridColor(Color.BLACK);
		final JScrollPane scroll = new JScrollPane(table);
		scroll.setViewportBorder(BorderFactory.createEmptyBorder());
		scroll.addComponentListener(new ComponentAdapter() {

			@Override
			public void componentResized(ComponentEvent e) {
				// Fits the table to the scroll pane minus 4 pixels and the column header height:
				// an 800 x 500 pane with a 20-pixel header gives 800 x 476.
				table.setPreferredSize(new Dimension(e.getComponent()
						.getWidth(), e.getComponent().getSize().height - 4
						- scroll.getColumnHeader().getHeight()));
				table.revalidate();
			}

		});

		ListModel lm = new AbstractListModel() {

			private static final long serialVersionUID = 6899339531321645721L;

			public Object getElementAt(int index) {
				// Row labels start at 1, and the list size tracks the table's row count.
				return index + 1;
			}

			public int getSize() {
				return table.getRowCount();
			}

		};

		final JList rowHeader = new JList(lm);
		rowHeader.setCellRenderer(new RowHeaderRender());
		rowHeader.setFixedCellWidth(60);

		table.addPropertyChangeListener("rowHeight",
				new PropertyChangeListener() {

					public void propertyChange(PropertyChangeEvent evt) {
						// When the new height equals the header's current fixed height, setting 1
						// first makes the following call a real change, so the row header still
						// re-lays out and stays aligned with the table rows.
						if (rowHeader.getFixedCellHeight() == ((Integer) evt
								.getNewValue()).intValue()) {
							rowHeader.setFixedCellHeight(1);
						}
						rowHeader.setFixedCellHeight(((Integer) evt.getNewValue())
								.intValue());
					}

				});

		scroll.setRowHeaderView(rowHeader);
		add(scroll);

		table.setDefaultEditor(TimetableTableModel.TimeslotInfo.class, new TimetableTableCellEditor(TimetableTableCellEditor.PREPLANING));

		scroll.setCorner(ScrollPaneConstants.UPPER_LEFT_CORNER,
				new UpperLeftCorner());
		revalidate();

	}

}
