package de.welvelia.themis.gui.model.widgets.table;

import de.welvelia.themis.database.interfaces.IDatamanagementChangeListener;
import de.welvelia.themis.database.interfaces.IDatamanagementObject;
import de.welvelia.themis.database.interfaces.IDay;
import de.welvelia.themis.database.interfaces.ITimeslot;
import de.welvelia.themis.gui.interfaces.ISavable;
import de.welvelia.themis.gui.interfaces.ITimeslotPropertiesModelChangeListener;
import de.welvelia.themis.gui.main.Themis;
import de.welvelia.themis.gui.model.TimeslotPropertiesModel;

import java.awt.EventQueue;
import java.awt.Point;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.swing.table.AbstractTableModel;

/**
 * Abstract model for the verfuegbarkeit table. It manages the data that the
 * jTable view need to show the verfuegbarkeits. table.
 */
public abstract class AbstractAvailableTableModel extends AbstractTableModel
        implements ITimeslotPropertiesModelChangeListener, ISavable,
        IDatamanagementChangeListener {
    /**
     * kennzeichnet die Stundenfelder, welche Verfuegbar sind
     */
    public static final int AVAILABLE = 0;

    /**
     * kennzeichnet die Stundenfelder, welche nicht verfuegbar sind
     */
    public static final int FORBIDDEN = 2;

    /**
     * kennzeichnet die Stundenfelder, welche unerwuenscht sind
     */
    public static final int UNDESIRED = 1;

    /**
     * kennzeichnet die Stundenfelder, welche nicht existieren
     */
    public static final int UNUSED = -1;

    private static final long serialVersionUID = 8869555069423015385L;

    /**
     * Kodiert die Verfuegbarkeiten. Der erste Index ist die Tabellenspalte
     * (Tag), der zweite die Tabellenzeile (Stunde); Werte siehe die
     * Konstanten dieser Klasse.
     */
    protected int[][] availableState;

    /**
     * The constructor for the AvailabelTableModel. It registers itself at the
     * timeslot properties model and at the change listener of all days of the
     * current project and initializes the state array.
     */
    public AbstractAvailableTableModel() {
        // Registers with the properties model and every current project day, so any change to them
        // rebuilds the whole table.
        TimeslotPropertiesModel propertis = Themis.getInstance()
		        .getTimeslotPropertiesModel();
        propertis.addTimeslotPropertiesModelChangeListener(this);
        for (IDay d : Themis.getInstance().getApplicationModel()
		        .getCurrentProject().getDays()) {
            d.addChangeListener(this);
        }

        // Fills the array before the structure event, so listeners read current dimensions and
        // states.
        initializeTable();
        fireTableStructureChanged();
    }

    /**
     * The rebuild runs later on the Swing event thread, and views are told the structure changed.
     */
    public void datamanagemetChanged(IDatamanagementObject l) {
        EventQueue.invokeLater(new Runnable() {
            public void run() {
                initializeTable();
                fireTableStructureChanged();
            }
        });
    }
    /**
     * @param whatToSearch
     * @return Gibt alle Punkte des Types whatToSearch zurueck
     */
    public List<Point> getAllPoint(int whatToSearch) {
        List<Point> list = new ArrayList<Point>();

        // x is the day column and y the hour row, matching the availableState[x][y] layout.
        for (int x = 0; x < availableState.length; x++) {
            for (int y = 0; y < availableState[x].length; y++) {
                if (whatToSearch == availableState[x][y]) {
                    list.add(new Point(x, y));
                }
            }
        }

        return list;
    }

    @Override
    public Class<?> getColumnClass(int columnIndex) {
        return int.class;
    }

    @Override
    public int getColumnCount() {
        return availableState.length;
    }

    @Override
    public String getColumnName(int columnIndex) {
        TimeslotPropertiesModel propertis = Themis.getInstance()
		        .getTimeslotPropertiesModel();
        // Day numbers start at 1, so column 0 asks for day 1.
        return propertis.getDayName(columnIndex + 1);
    }

    /**
     * Number of cells of a column coresponding to the timeslot property model.
     * 
     * @see #timeslotPorpertiesModelChanged(TimeslotPropertiesModel)
     */
    @Override
    public int getRowCount() {
        // With no days there are no rows. Every column has the same length, so the first column
        // gives the row count.
        if (availableState.length <= 0) {
            return 0;
        }
        return availableState[0].length;
    }

    /**
     * Überschreibende Methode von AbstractTableModel der liefert immer einen
     * Integerwert; siehe static Klassenvariablen
     * 
     * @param rowIndex der Zeilenindex
     * @param columnIndex der Spaltenindex
     */
    public Object getValueAt(int rowIndex, int columnIndex) {
        // The array is indexed column first, so the arguments are swapped here.
        return availableState[columnIndex][rowIndex];
    }

    /**
     * This methode will convert the timeslot to coordinates and get then the
     * Value from {@link #availableState availableState}.
     * 
     * @param t the timeslot
     * @return value from {@link #availableState availableState}
     */
    public int getValueAt(ITimeslot t) {
        Point p = convertTimeslotToCoordinates(t);
        return availableState[p.x][p.y];
    }

    /**
     * Reloads the table from the database.
     */
    public void restore() {
        initializeTable();
        fireTableStructureChanged();
    }

    /**
     * This methode will convert the timeslot to coordinates and set the Value
     * in the {@link #availableState availableState}.
     * 
     * @param aValue value for {@link #availableState availableState}
     * @param t the timeslot
     */
    public void setValueAt(Integer aValue, ITimeslot t) {
        Point p = convertTimeslotToCoordinates(t);
        // A Point holds x as the column and y as the row. setValueAt takes the row first, so the
        // order is swapped.
        setValueAt(aValue, p.y, p.x);
    }

    /*
     * (non-Javadoc)
     * 
     * @see javax.swing.table.TableModel#setValueAt(java.lang.Object, int, int)
     */
    public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
        if (!(aValue instanceof Integer)) {
            throw new IllegalArgumentException("aValue muss ein Integer sein.");
        }
        availableState[columnIndex][rowIndex] = (Integer) aValue;

        fireTableCellUpdated(rowIndex, columnIndex);
    }

    /**
     * The methode will initialize the Available model and fire all registerd
     * Tablemodel changelistener. so all changes in the properties models are
     * posible, also the Table structure will be uptodate with the properties
     * model.
     * 
     * @param model the properties model
     */
    public void timeslotPorpertiesModelChanged(TimeslotPropertiesModel model) {
        initializeTable();
        fireTableStructureChanged();
    }

    /**
     * This method will get the state at a given timeslot from database and
     * convert to the integer description.
     * 
     * @param model the timeslot
     * @return value of the state.
     */
    protected abstract int getStateFromDatabase(ITimeslot model);

    /**
     * The method wich will initialze the available model.
     */
    protected void initializeTable() {
        // Without a project or timetable the previous state array is left unchanged.
        if (Themis.getInstance().getApplicationModel() == null
		        || Themis.getInstance().getApplicationModel()
		                .getCurrentProject() == null
		        || Themis.getInstance().getApplicationModel()
		                .getCurrentTimetable() == null) {
            return;
        }
        TimeslotPropertiesModel propertis = Themis.getInstance()
		        .getTimeslotPropertiesModel();

        // feldweite und breite der tabellen initialisieren
        int days = propertis.getNumberOfDays();
        int maxTimeslot = propertis.getMaxHourOfTimeslot();
        int firstDay = propertis.getFirstDay();
        // A fresh int array is all 0, which is AVAILABLE. For example, 5 days and a maximum hour
        // of 8 give a 5x8 array. Columns for days the project lacks stay AVAILABLE.
        availableState = new int[days][maxTimeslot];

        Collection<? extends IDay> day = Themis.getInstance()
		        .getApplicationModel().getCurrentProject().getDays();
        for (IDay iDay : day) {
            // Only days from firstDay to firstDay+days-1 are kept. With firstDay 1 and 5 days, day
            // 3 lands in column 2.
            if (iDay.getDay() >= firstDay && iDay.getDay() <= firstDay + days - 1) {
                int[] slots = availableState[iDay.getDay() - firstDay];

                // fills the array with the unused-value
                for (int i = 0; i < slots.length; i++) {
                    // Every hour of a known day starts as UNUSED, so hours without a timeslot stay
                    // UNUSED.
                    slots[i] = UNUSED;
                }

                Collection<? extends ITimeslot> timeslots = iDay.getTimeslots();
                for (ITimeslot timeslot : timeslots) {
                    // Hours start at 1, so hour h goes to row h-1. Hours beyond maxTimeslot are
                    // dropped.
                    if (timeslot.getHour() - 1 < maxTimeslot) {
                        slots[timeslot.getHour() - 1] = getStateFromDatabase(timeslot);
                    }
                }
            }
        }
    }

    /**
     * Converts a timeslot to coordinates in the {@link #availableState availableState}.
     * 
     * @param timeslot to convert
     * @return at Point with the coordinates (x and y)
     */
    Point convertTimeslotToCoordinates(ITimeslot timeslot) {
        TimeslotPropertiesModel propertis = Themis.getInstance()
		        .getTimeslotPropertiesModel();
        return propertis.timeslotToPoint(timeslot);
    }

}
