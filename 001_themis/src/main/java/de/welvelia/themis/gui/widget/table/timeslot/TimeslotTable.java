/*
 * Shows and edits a grid of penalty values, one column per day and one row per hour, and writes
 * the grid back to the project's timeslots. The table model keeps a map from (day, hour) points to
 * a penalty plus the stored timeslot; init fills it from the project, and property changes reshape
 * it. Editing a cell creates a spinner whose model is also the text field's document, limited to 0
 * to 10 or the NOT text. Each change to that document calls the table model's stateChanged, which
 * writes the value into the map at once. save then creates, edits or deletes timeslots to match
 * the map and reloads it, while restore reloads it and resets the properties to the values
 * captured at construction or the last save.
 */
package de.welvelia.themis.gui.widget.table.timeslot;

import de.welvelia.themis.database.interfaces.IDay;
import de.welvelia.themis.database.interfaces.IProject;
import de.welvelia.themis.database.interfaces.ITimeslot;
import de.welvelia.themis.gui.Messages;
import de.welvelia.themis.gui.interfaces.ISavable;
import de.welvelia.themis.gui.interfaces.ITimeslotPropertiesModelChangeListener;
import de.welvelia.themis.gui.main.Themis;
import de.welvelia.themis.gui.model.TimeslotPropertiesModel;
import de.welvelia.themis.gui.model.masterdata.Timeslot.TimeslotPageModel;

import java.awt.Color;
import java.awt.Component;
import java.awt.Point;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SpinnerModel;
import javax.swing.SwingConstants;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

public class TimeslotTable extends JTable implements ISavable {
	private static final long serialVersionUID = 47822134737489344L;

	/**
	 * Text shown for cells with no penalty (negative values); the spinner model also uses it as
	 * document content for that state and returns it from getValue.
	 */
	private static final String NOT = Messages.getString("TimeslotTable.NoTimeslot"); //$NON-NLS-1$

	/**
	 * Edits a cell with a spinner; the value reaches the table model once immediately through the
	 * spinner model's change listener, and again through the editingStopped listeners, which read
	 * getCellEditorValue.
	 */
	public class TimeslotCellEditor implements TableCellEditor {

		List<CellEditorListener> listener = new ArrayList<CellEditorListener>();
		/**
		 * Spinner model of the cell currently being edited; replaced on each
		 * getTableCellEditorComponent call and null before the first one.
		 */
		TimeslotSpinnerModel model;

		public TimeslotCellEditor() {
		}

		@Override
		public void addCellEditorListener(CellEditorListener l) {
			listener.add(l);
		}

		@Override
		public void cancelCellEditing() {
			fireEditingCanceled();
		}

		@Override
		public Object getCellEditorValue() {
			// When parsing fails, -1 is returned, the table's value for no penalty.
			int i = -1;
			try {
				i = Integer.parseInt((String) model.getValue());
			} catch (NumberFormatException e) {

			}
			return i;
		}

		@Override
		public Component getTableCellEditorComponent(JTable table,
				final Object value, boolean isSelected, final int row,
				final int column) {
			// Marks the page as modified as soon as editing starts, even if the value ends up
			// unchanged.
			timeslotPageModel.setModified(true);
			// The value is set before the table model is added as a listener, so opening the
			// editor writes nothing back into the map; a value of -1 arrives as "-1", which
			// insertString turns into NOT.
			model = new TimeslotSpinnerModel(value);
			// Stores column as x and row as y; stateChanged swaps them back when calling
			// setValueAt.
			model.setPoint(row, column);
			model.addChangeListener(timeslotTableModel);

			JSpinner spinner = new JSpinner(model);

			JTextField tf = new JTextField();
			// The text field shares the spinner model as its document, so typed text passes
			// through insertString's checks and notifies the table model.
			tf.setDocument(model);
			spinner.setEditor(tf);

			tf.addFocusListener(new FocusAdapter() {
				@Override
				public void focusLost(FocusEvent e) {
					// Focus moving into the table itself is left to the table's own handling; any
					// other focus loss ends editing so the value is committed.
					if (e.getOppositeComponent() != TimeslotTable.this) {
						stopCellEditing();
					}
				}
			});
			return spinner;
		}

		@Override
		public boolean isCellEditable(EventObject anEvent) {

			return true;
		}

		@Override
		public void removeCellEditorListener(CellEditorListener l) {
			listener.remove(l);
		}

		@Override
		public boolean shouldSelectCell(EventObject anEvent) {
			return true;
		}

		@Override
		public boolean stopCellEditing() {
			fireEditingStopped();
			return true;
		}

		private void fireEditingCanceled() {
			// Iterates from the end so a listener that removes itself during the callback, as a
			// JTable does when it removes the editor, does not cause another listener to be
			// skipped.
			for (int i = listener.size() - 1; i >= 0; i--) {
				listener.get(i).editingCanceled(new ChangeEvent(this));
			}
		}

		private void fireEditingStopped() {
			for (int i = listener.size() - 1; i >= 0; i--) {
				listener.get(i).editingStopped(new ChangeEvent(this));
			}
		}

	}

	public class TimeslotCellRenderer implements TableCellRenderer {

		@Override
		public Component getTableCellRendererComponent(JTable t, Object value,
				boolean isSelected, boolean hasFocus, int row, int column) {
			// Negative values, such as -1 for no penalty, show the NOT text; others show the
			// number.
			JLabel lable = ((Integer) value < 0) ? new JLabel(NOT)
					: new JLabel(value.toString());
			JPanel panel = new JPanel();
			// Even rows get a white background; odd rows keep the panel's default, which gives
			// striped rows.
			if (row % 2 == 0) {
				panel.setBackground(Color.WHITE);
			}

			lable.setHorizontalAlignment(SwingConstants.CENTER);
			lable.setVerticalAlignment(SwingConstants.CENTER);

			panel.add(lable);
			return panel;
		}

	}

	/**
	 * Serves both as the spinner's model and as the text field's document, so the spinner value is
	 * the document text itself: digits from 0 to 10, or the NOT text.
	 */
	public class TimeslotSpinnerModel extends PlainDocument implements
			SpinnerModel {
		private static final long serialVersionUID = -5201365349889066658L;

		/**
		 * Notified after every insertString; the cell editor registers the table model here.
		 */
		private final Collection<ChangeListener> listener = new ArrayList<ChangeListener>();

		/**
		 * Cell being edited, as set by setPoint, with x as column and y as row.
		 */
		private Point point;

		public TimeslotSpinnerModel() {
		}

		public TimeslotSpinnerModel(Object value) {
			this();
			setValue(value);
		}

		@Override
		public void addChangeListener(ChangeListener l) {
			listener.add(l);
		}

		@Override
		public Object getNextValue() {
			try {
				String s = this.getText(0, this.getLength());
				int i = Integer.parseInt(s);
				i++;
				// Clamps to the range 0 to 10; for example "10" gives 11, which becomes 10.
				if (i < 0)
					i = 0;
				else if (i > 10)
					i = 10;

				return ((Integer) i).toString();
			} catch (NumberFormatException e1) {
				// When the text does not parse, stepping up starts at 0.
				return ((Integer) 0).toString();
			} catch (BadLocationException e1) {
				return NOT;
			}

		}

		public Point getPoint() {
			return point;
		}

		@Override
		public Object getPreviousValue() {
			try {
				String s = this.getText(0, this.getLength());
				int i = Integer.parseInt(s);
				// Stepping down from 0 leaves the number range and yields NOT, so the spinner runs
				// NOT, 0, 1 up to 10.
				if (i <= 0)
					return NOT;
				else
					return ((Integer) (i - 1)).toString();
			} catch (NumberFormatException e1) {
				return NOT;
			} catch (BadLocationException e1) {
				return NOT;
			}
		}

		@Override
		public Object getValue() {
			try {
				String s = this.getText(0, this.getLength());
				int i = Integer.parseInt(s);
				// Negative numbers are reported as NOT, matching the renderer.
				if (i <= -1)
					return NOT;
				else {
					return ((Integer) i).toString();
				}

			} catch (NumberFormatException e1) {
				return NOT;
			} catch (BadLocationException e1) {
				return NOT;
			}
		}

		@Override
		public void insertString(int offs, String string, AttributeSet a)
				throws BadLocationException {
			String str = string;
			try {
				// A leading minus is treated like non-numeric input, so any negative entry,
				// including -1 passed to setValue, turns the whole document into NOT.
				if (str.startsWith("-"))
					throw new NumberFormatException();
				// Parses only the inserted piece; a piece above 10 is shortened to "10" before
				// insertion.
				int i = Integer.parseInt(str);
				if (i > 10)
					str = ((Integer) 10).toString();
				super.insertString(offs, str, a);
				// Then checks the combined text: with "5" present, typing "7" gives "57", which is
				// replaced by "10".
				if (Integer.parseInt(super.getText(0, super.getLength())) > 10) {
					super.remove(0, getLength());
					super.insertString(0, ((Integer) 10).toString(), a);
				}
			} catch (NumberFormatException e1) {
				// On any parse failure the whole content, not just the inserted piece, becomes
				// NOT; super calls are used so this does not run these checks again.
				super.remove(0, getLength());
				super.insertString(0, NOT, a);
			}
			// Fires for every insertion, so each keystroke updates the table model.
			fireChangeListener();
		}

		@Override
		public void removeChangeListener(ChangeListener l) {
			listener.remove(l);
		}

		public void setPoint(int row, int column) {
			// Point takes x first, so column becomes x and row becomes y.
			point = new Point(column, row);
		}

		@Override
		public void setValue(Object value) {
			String s = value.toString();
			try {
				// Values above 10 are clamped here; non-numeric text is passed on unchanged and
				// insertString decides what it becomes.
				if (Integer.parseInt(s) > 10)
					s = ((Integer) 10).toString();
			} catch (NumberFormatException ignored) {

			}

			try {
				// Clears the document and inserts through this class's own insertString, so its
				// checks apply and listeners are notified.
				remove(0, getLength());
				insertString(0, s, this.getAttributeContext().getEmptySet());

			} catch (BadLocationException e) {
			}
		}

		private void fireChangeListener() {
			// Iterates over a copy so listeners may add or remove listeners while being notified.
			for (ChangeListener l : new ArrayList<ChangeListener>(listener)) {
				l.stateChanged(new ChangeEvent(this));
			}
		}
	}

	/**
	 * Holds the grid state: the map from (day, hour) to penalty and stored timeslot, the current
	 * grid size, and the properties snapshot used by restore.
	 */
	public static class TimeslotTableModel extends AbstractTableModel
			implements ITimeslotPropertiesModelChangeListener, ISavable,
			ChangeListener {
		private static final long serialVersionUID = 5310360085956952521L;

		/**
		 * Set by init from the properties model and by the setters; they decide both the table
		 * shape and which map entries save treats as inside the grid.
		 */
		private int collumCount;
		private int rowCount;

		private final ArrayList<ChangeListener> listeners;
		/**
		 * Keyed by Point(day, hour) as built by collumToDay and rowToHoure, not by table position;
		 * entries outside the current grid stay here until save or init.
		 */
		private final Map<Point, TimeslotModel> map;

		private final IProject project;
		private final TimeslotPageModel timeslotPageModel;

		private int firstDay;
		/**
		 * Properties values captured at construction and after each save; restore puts them back.
		 */
		private Object originalFromDay;
		private Object originalTillDay;
		private Object originalHouresPerDay;

		public TimeslotTableModel(IProject currentProject,
				TimeslotPageModel timeslotPageModel) {
			this.timeslotPageModel = timeslotPageModel;
			listeners = new ArrayList<ChangeListener>();
			TimeslotPropertiesModel propertiesModel = Themis.getInstance()
					.getTimeslotPropertiesModel();
			project = currentProject;
			map = new HashMap<Point, TimeslotModel>();
			firstDay = propertiesModel.getFirstDay();

			originalFromDay = propertiesModel.getFromDayModel()
					.getSelectedItem();
			originalTillDay = propertiesModel.getTillDayModel()
					.getSelectedItem();
			originalHouresPerDay = propertiesModel.getHoursPerDayModel()
					.getValue();

			init();

		}

		public TimeslotTableModel(TimeslotPageModel timeslotPageModel) {
			this(Themis.getInstance().getApplicationModel()
					.getCurrentProject(), timeslotPageModel);
		}

		public void addChangeListener(ChangeListener l) {
			listeners.add(l);

		}

		/**
		 * Maps a column to a day number from 1 to 7 starting at firstDay; with firstDay 3, column
		 * 0 is day 3 and column 5 is 1 + 7 % 7 = day 1.
		 */
		public int collumToDay(int collum) {
			return 1 + (collum + firstDay - 1) % 7;
		}

		/**
		 * Inverse of collumToDay: with firstDay 3, day 1 gives (1 - 3 + 7) % 7 = 5; adding 7 keeps
		 * the operand from going negative when the day precedes firstDay.
		 */
		public int dayToColumn(int day) {
			return (day - firstDay + 7) % 7;
		}

		@Override
		public int getColumnCount() {
			return collumCount;
		}

		@Override
		public String getColumnName(int column) {
			TimeslotPropertiesModel propertis = Themis.getInstance()
					.getTimeslotPropertiesModel();
			return propertis.getDayName(column + 1);
		}

		@Override
		public int getRowCount() {
			return rowCount;
		}

		@Override
		public Object getValueAt(int rowIndex, int columnIndex) {
			Point point = new Point(collumToDay(columnIndex),
					rowToHoure(rowIndex));
			if (map.containsKey(point)) {
				// Any stored negative is reported as -1; cells without an entry are -1 as well.
				int penality = map.get(point).penality;
				return (penality < 0 ? -1 : penality);
			} else {
				return -1;
			}
		}

		/**
		 * Hours are 1-based and rows 0-based, so hour 1 is row 0.
		 */
		public int houreToRow(int houre) {
			return houre - 1;
		}

		@Override
		public boolean isCellEditable(int rowIndex, int columnIndex) {
			return true;
		}

		public void removeChangeListener(ChangeListener l) {
			listeners.remove(l);
		}

		@Override
		public void restore() {
			// Rebuilds the map from the project, discarding unsaved edits, then fires a structure
			// change because init sets the sizes without events.
			init();
			this.fireTableStructureChanged();
			TimeslotPropertiesModel propertiesModel = Themis.getInstance()
					.getTimeslotPropertiesModel();
			// Resets the properties widgets to the snapshot taken at construction or at the last
			// save.
			propertiesModel.getFromDayModel().setSelectedItem(originalFromDay);
			propertiesModel.getTillDayModel().setSelectedItem(originalTillDay);
			propertiesModel.getHoursPerDayModel().setValue(
					originalHouresPerDay);
		}

		public int rowToHoure(int row) {
			return row + 1;
		}

		/**
		 * Die veränderten und die neu erstellten Timeslots werden in der
		 * Datenbank verändert bzw. angelegt; Timeslots außerhalb des aktuellen
		 * Rasters oder ohne Wert werden gelöscht.
		 */
		@Override
		public void save() {
			// Day numbers index this list as day - 1 when new timeslots are created.
			List<IDay> days = new ArrayList<IDay>(Themis.getInstance()
					.getApplicationModel().getCurrentProject().getDays());
			// Every timeslot handled below is removed from this collection, so what remains at the
			// end is not referenced by any map entry, such as a timeslot overwritten in init by
			// another with the same day and hour, and is deleted.
			Collection<? extends ITimeslot> timeslots = project.getTimeslots();
			ITimeslot t;

			for (Map.Entry<Point, TimeslotModel> e : map.entrySet()) {
				if (e.getValue().penality >= 0) {
					// A set penalty outside the current grid deletes its stored timeslot; for
					// example hour 7 with rowCount 6 gives row 6, which is not below 6.
					if (dayToColumn(e.getKey().x) < 0
							|| dayToColumn(e.getKey().x) >= collumCount
							|| houreToRow(e.getKey().y) < 0
							|| houreToRow(e.getKey().y) >= rowCount) {
						if (e.getValue().timeslot != null) {
							timeslots.remove(e.getValue().timeslot);
							e.getValue().timeslot.delete();
						}
					} else {
						// A cell without a stored timeslot gets a new one for day x, list index x
						// - 1, and hour y.
						if (e.getValue().timeslot == null) {
							t = Themis
									.getInstance()
									.getDatabase()
									.createTimeslot(
											days.get(e.getKey().x - 1),
											e.getKey().y);
							e.getValue().timeslot = t;
							t.edit(e.getValue().penality);
							// Removed in case the collection already contains the new timeslot, so
							// the final sweep does not delete it.
							timeslots.remove(t);
						} else {
							e.getValue().timeslot.edit(e.getValue().penality);
							timeslots.remove(e.getValue().timeslot);
						}
					}
				} else {
					// A cleared cell with penalty -1 deletes its stored timeslot and drops the
					// reference.
					if (e.getValue().timeslot != null) {
						e.getValue().timeslot.delete();
						timeslots.remove(e.getValue().timeslot);
						e.getValue().timeslot = null;
					}
				}
			}
			for (ITimeslot iTimeslot : timeslots) {
				iTimeslot.delete();
			}
			// Takes the current properties as the new restore point, then reloads the map from the
			// database.
			TimeslotPropertiesModel propertiesModel = Themis.getInstance()
					.getTimeslotPropertiesModel();
			originalFromDay = propertiesModel.getFromDayModel()
					.getSelectedItem();
			originalTillDay = propertiesModel.getTillDayModel()
					.getSelectedItem();
			originalHouresPerDay = propertiesModel.getHoursPerDayModel()
					.getValue();
			init();
		}

		public void setCollumCount(int collumCount) {
			// Only a real size change fires a structure change, which rebuilds the columns.
			if (collumCount != this.collumCount) {
				this.collumCount = collumCount;
				fireTableStructureChanged();
			} else {
				this.collumCount = collumCount;
			}
		}

		public void setMatrix(int rowCount, int collumCount) {
			if (rowCount != this.rowCount || collumCount != this.collumCount) {
				this.rowCount = rowCount;
				this.collumCount = collumCount;
				fireTableStructureChanged();
			} else {
				this.collumCount = collumCount;
				this.rowCount = rowCount;
			}

		}

		public void setRowCount(int rowCount) {
			if (rowCount != this.rowCount) {
				this.rowCount = rowCount;
				fireTableStructureChanged();
			} else {
				this.rowCount = rowCount;
			}
		}

		@Override
		public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
			Point point = new Point(collumToDay(columnIndex),
					rowToHoure(rowIndex));
			if (map.containsKey(point)) {
				// An existing entry is updated even to -1, so save can still delete its stored
				// timeslot.
				map.get(point).penality = (Integer) aValue;
			} else {
				// A new entry is created only for a real value, so clearing an empty cell adds
				// nothing.
				if (!aValue.equals(-1)) {
					TimeslotModel model = new TimeslotModel();
					model.penality = (Integer) aValue;
					map.put(point, model);
				}
			}
			fireTableCellUpdated(rowIndex, columnIndex);
		}

		@Override
		public void stateChanged(ChangeEvent e) {
			Object source = e.getSource();
			// Only spinner models carry a cell value; the change is forwarded to this model's own
			// listeners whatever its source.
			if (source instanceof TimeslotSpinnerModel) {
				TimeslotSpinnerModel spinnerModel = (TimeslotSpinnerModel) source;
				Point point = spinnerModel.getPoint();
				int value = -1;
				try {
					// If parsing fails the cell is set to -1.
					value = Integer.parseInt((String) spinnerModel.getValue());
				} catch (Exception ex) {
				}
				// The point holds column as x and row as y, hence the swapped arguments.
				setValueAt(value, point.y, point.x);
			}

			fireChangeListeners();
		}

		@Override
		public void timeslotPorpertiesModelChanged(
				TimeslotPropertiesModel model) {

			// The passed model is not read; the values come from the application's properties
			// model.
			TimeslotPropertiesModel propertiesModel = Themis.getInstance()
					.getTimeslotPropertiesModel();
			firstDay = propertiesModel.getFirstDay();
			// Rows follow the highest hour and columns the number of days.
			setMatrix(propertiesModel.getMaxHourOfTimeslot(),
					propertiesModel.getNumberOfDays());
		}

		/**
		 * 
		 * @return true, wenn Termine Geloescht werden müssen, false wenn nicht.
		 */
		public boolean willAppointmentsBeDeleted() {
			// Checks the cases in which save deletes a mapped timeslot, a set penalty outside the
			// grid or a cleared penalty, and returns true as soon as such a timeslot has
			// appointments.
			for (Map.Entry<Point, TimeslotModel> e : map.entrySet()) {
				if (e.getValue().penality >= 0) {
					if ((dayToColumn(e.getKey().x) < 0
							|| dayToColumn(e.getKey().x) >= collumCount
							|| houreToRow(e.getKey().y) < 0 || houreToRow(e
							.getKey().y) >= rowCount)
							&& e.getValue().timeslot != null
							&& !e.getValue().timeslot.getAppointments()
									.isEmpty())
						return true;
				} else {
					if (e.getValue().timeslot != null
							&& !e.getValue().timeslot.getAppointments()
									.isEmpty())
						return true;
				}
			}
			return false;
		}

		/**
		 * Feuert alle Listener
		 */
		private void fireChangeListeners() {
			for (ChangeListener l : new ArrayList<ChangeListener>(listeners)) {
				l.stateChanged(new ChangeEvent(this));
			}
		}

		private void init() {
			map.clear();
			Collection<? extends ITimeslot> col = project.getTimeslots();
			for (ITimeslot iTimeslot : col) {
				TimeslotModel m = new TimeslotModel();
				m.timeslot = iTimeslot;
				m.penality = iTimeslot.getPenalty();
				// A later timeslot with the same day and hour overwrites an earlier one in the
				// map.
				map.put(
						new Point(iTimeslot.getDay(), iTimeslot.getHour()),
						m);
			}
			// Sizes are set directly without events; restore fires the structure change itself.
			this.rowCount = Themis.getInstance()
					.getTimeslotPropertiesModel().getMaxHourOfTimeslot();
			this.collumCount = Themis.getInstance()
					.getTimeslotPropertiesModel().getNumberOfDays();

			// Registers this model for property changes so the grid follows the day and hour
			// settings.
			Themis.getInstance().getTimeslotPropertiesModel()
					.addTimeslotPropertiesModelChangeListener(this);
		}
	}

	/**
	 * Ein Timeslot zum Speichern des Wunsches oder Foribddnen.
	 */
	private static class TimeslotModel {
		/**
		 * Der Wunsch oder Forbiddn, ab 0 oder<br>
		 * -1 fuer nichts
		 */
		int penality;
		/**
		 * Referenz auf einen Timeslot, für Datenbankabgleich.
		 */
		ITimeslot timeslot;
	}

	/**
	 * Page model taken from the table model, marked modified whenever a cell editor opens.
	 */
	private final TimeslotPageModel timeslotPageModel;

	private final TimeslotTableModel timeslotTableModel;

	public TimeslotTable(TimeslotTableModel model) {
		this.timeslotPageModel = model.timeslotPageModel;

		// Editor and renderer are registered for TimeslotModel.class, and getColumnClass returns
		// that class for each column, so every cell uses them although the values are Integers.
		setDefaultEditor(TimeslotModel.class, new TimeslotCellEditor());
		setDefaultRenderer(TimeslotModel.class, new TimeslotCellRenderer());
		this.timeslotTableModel = model;
		setModel(timeslotTableModel);
		setFillsViewportHeight(false);
		setRowHeight(32);
		// Columns cannot be moved, so each view column index stays equal to its model column.
		getTableHeader().setReorderingAllowed(false);

	}

	@Override
	public Class<?> getColumnClass(int column) {
		return TimeslotModel.class;
	}

	/**
	 * restore and save only delegate; the table model holds all grid state.
	 */
	@Override
	public void restore() {
		timeslotTableModel.restore();
	}

	@Override
	public void save() {
		timeslotTableModel.save();
	}

}
