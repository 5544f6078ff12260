/*
 * Timetable grid whose cells show editor components all the time, not only while a cell is being
 * edited. setModel and doLayout ask the cell editor for a TimeslotInfoView for each cell, add it
 * as a child of the table and keep it in an array indexed [column][row]. doLayout also stretches
 * the rows to fill the table's height and moves each editor onto its cell. The table owns a
 * TimetableFilterModel and tells weakly held listeners about a model swap, but only while it is
 * the active timetable. After normal painting it draws optional overlay drawers over their cells.
 */
package de.welvelia.themis.gui.widget.table.timetable;

import de.welvelia.themis.gui.interfaces.ITableOverlayDrawer;
import de.welvelia.themis.gui.main.Themis;
import de.welvelia.themis.gui.model.widgets.table.TimetableTableModel;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.WeakHashMap;

import javax.swing.BorderFactory;
import javax.swing.JTable;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

public class TimetableTable extends JTable {

	private static final long serialVersionUID = 6535376162486944061L;

	private final TimetableFilterModel filter;

	/**
	 * Listeners are held weakly, so a listener that is no longer referenced elsewhere drops out of
	 * the set on its own.
	 */
	private final Set<ChangeListener> filterModelListener = Collections
			.newSetFromMap(new WeakHashMap<ChangeListener, Boolean>());

	/**
	 * Overlay drawers indexed [column][row]; null until setTableOverlay runs, and then nothing
	 * extra is painted.
	 */
	private ITableOverlayDrawer[][] overlay;

	private TimetableTableCellEditor.TimeslotInfoView[][] timeslotEditor;

	/**
	 * Registriert Listener, die auf Größenänderung reagieren und die
	 * Zeilenhöhe anpassen.
	 * 
	 * @param dm
	 */
	public TimetableTable(final TimetableTableModel dm) {
		super(dm);
		// JTable's constructor already calls the overridden setModel before this class's fields
		// exist. Calling it again here rebuilds the editors and notifies listeners now that the
		// listener set is initialized.
		setModel(dm);
		getTableHeader().setReorderingAllowed(false);
		// Adjust row height when the component is resized
		this.addComponentListener(new ComponentAdapter() {
			@Override
			public void componentResized(final ComponentEvent e) {
				final TimetableTable t = (TimetableTable) e.getComponent();
				final int numberofRows = t.getRowCount();
				// Divides the height evenly among the rows, with at least 1 pixel each: height 600
				// with 12 rows gives 50. With 0 rows the divisor becomes 1, so the whole height of
				// 600 is used.
				t.setRowHeight(Math.max(1, t.getHeight()
						/ Math.max(1, numberofRows)));
			}
		});

		filter = new TimetableFilterModel(this);

		setIntercellSpacing(new Dimension(1, 1));

		setBorder(BorderFactory.createEmptyBorder());
	}

	public void addFilterModelListener(final ChangeListener l) {
		filterModelListener.add(l);
	}

	@Override
	public void doLayout() {
		final int numberofRows = getRowCount();
		setRowHeight(Math.max(1, getHeight() / Math.max(1, numberofRows)));
		super.doLayout();

		int aColumn;
		final int columnMargin;

		final TableColumnModel cm = getColumnModel();
		columnMargin = cm.getColumnMargin();

		Rectangle cellRect;
		final int rMax = getRowCount() - 1;
		int rMin = 0;
		final int cMax = getColumnCount() - 1;

		int cMin = 0;

		// Rebuilt on every layout, so getTimeslotInfoViews always matches the current row and
		// column counts.
		timeslotEditor = new TimetableTableCellEditor.TimeslotInfoView[cMax + 1][rMax + 1];

		final Collection<Component> coll = new HashSet<>();

		int row = rMin;
		for (; row <= rMax; row++) {
			cellRect = getCellRect(row, 0, false);
			for (int column = cMin; column <= cMax; column++) {
				aColumn = column;

				final TableColumn tableColumn = cm.getColumn(aColumn);
				final int columnWidth = tableColumn.getWidth();
				// Each editor is sized to its column width minus the column margin, then the x
				// position advances by the full column width.
				cellRect.width = columnWidth - columnMargin;

				// Get the editor component for this cell
				final Component component = getCellEditor(row, column)
						.getTableCellEditorComponent(this,
								getValueAt(row, column),
								isCellSelected(row, column), row, aColumn);

				// Add editor to container and save for other things
				coll.add(component);
				if (component.getParent() != this) {
					add(component);
				}
				// Bounds are only reset when they differ from the cell, so an unchanged cell
				// triggers no revalidation.
				if (component.getBounds().height != cellRect.height
						|| component.getBounds().width != cellRect.width
						|| component.getBounds().x != cellRect.x
						|| component.getBounds().y != cellRect.y) {
					component.validate();
					component.setBounds(cellRect);
				}

				cellRect.x += columnWidth;
				// Assumes every editor component is a TimeslotInfoView. Any other kind causes a
				// ClassCastException during layout.
				timeslotEditor[column][row] = (TimetableTableCellEditor.TimeslotInfoView) component;
			}
			// Remove components that are not current editors
			for (final Component component : getComponents()) {
				// Any child that has not been returned as an editor so far is removed from the
				// table.
				if (!coll.contains(component))
					remove(component);
			}
		}

	}

	@Override
	public String getColumnName(final int column) {
		return super.getColumnName(column);
	}

	/**
	 * Model for filter data.
	 * 
	 * @return The filter modell.
	 */
	public TimetableFilterModel getFilter() {
		return filter;
	}

	@Override
	public TimetableTableModel getModel() {
		return (TimetableTableModel) super.getModel();
	}

	/**
	 * Gets the editor views of the timeslots, indexed by column and row.
	 * 
	 * @return Components
	 */
	public TimetableTableCellEditor.TimeslotInfoView[][] getTimeslotInfoViews() {
		return timeslotEditor;
	}

	@Override
	public void paint(final Graphics g) {
		super.paint(g);

		if (overlay == null)
			return;

		final Graphics2D g2 = (Graphics2D) g;
		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
				RenderingHints.VALUE_ANTIALIAS_ON);
		for (int x = 0; x < overlay.length; x++) {
			for (int y = 0; y < overlay[x].length; y++) {
				if (overlay[x][y] != null) {
					final Rectangle r = getCellRect(y, x, true);
					g2.setClip(r);
					overlay[x][y].draw(g2, r);

				}
			}
		}
	}

	public void removeFilterModelListener(final ChangeListener l) {
		filterModelListener.remove(l);
	}

	/**
	 * Creates and adds the editor components for all timeslots.
	 */
	@Override
	public void setModel(final TableModel dataModel) {
		super.setModel(dataModel);
		final int rMax = getRowCount() - 1;
		int rMin = 0;
		final int cMax = getColumnCount() - 1;

		int cMin = 0;

		// A cell whose editor lookup throws, or whose component is not a TimeslotInfoView, is
		// skipped and stays null in this array.
		timeslotEditor = new TimetableTableCellEditor.TimeslotInfoView[cMax + 1][rMax + 1];

		for (int row = rMin; row <= rMax; row++) {
			for (int column = cMin; column <= cMax; column++) {
				try {
					final Component component = getCellEditor(row, column)
							.getTableCellEditorComponent(this,
									getValueAt(row, column),
									isCellSelected(row, column), row, column);
					timeslotEditor[column][row] = (TimetableTableCellEditor.TimeslotInfoView) component;
					if (component.getParent() != this) {
						add(component);
					}
				} catch (final Exception e) {

				}
			}
		}
		fireFilterModelListener();
	}

	@Override
	public void setRowHeight(final int rowHeight) {
		// JTable fires no property change when the value is unchanged. Firing with -1 as the old
		// value makes sure listeners still get a rowHeight event.
		final int old = this.rowHeight;
		super.setRowHeight(rowHeight);
		if (old == rowHeight)
			firePropertyChange("rowHeight", -1, rowHeight);
	}

	/**
	 * Adds all given overlays to the table. they will be drawn in paint method.
	 * 
	 * @param c
	 */
	public void setTableOverlay(final ITableOverlayDrawer[][] c) {
		// Stores the drawers and repaints on the event dispatch thread, so callers may pass
		// overlays from any thread. Drawers are indexed [column][row], and each gets its cell
		// rectangle as the clip.
		EventQueue.invokeLater(new Runnable() {
			@Override
			public void run() {
				overlay = c;
				repaint();
			}
		});
	}

	public void updateEditors() {
		for (final Component c : getComponents()) {
			if (c instanceof TimetableTableCellEditor.TimeslotInfoView) {
				final TimetableTableCellEditor.TimeslotInfoView v = (TimetableTableCellEditor.TimeslotInfoView) c;
				// Passes a null event and refreshes every TimeslotInfoView currently added as a
				// child.
				v.stateChanged(null);
			}
		}
	}

	private void fireFilterModelListener() {
		// Needed because JTable's constructor reaches setModel before the listener set field has
		// been initialized.
		if (filterModelListener == null)
			return;
		if (Themis.getInstance().getApplicationModel().getActiveTimetable() != this)
			return;
		// Iterates over a copy, so a listener can register or unregister while it is being
		// notified.
		for (final ChangeListener l : new HashSet<>(
				filterModelListener)) {
			l.stateChanged(new ChangeEvent(this));
		}
	}

}
