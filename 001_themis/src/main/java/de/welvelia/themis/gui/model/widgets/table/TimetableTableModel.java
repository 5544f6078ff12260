package de.welvelia.themis.gui.model.widgets.table;

import de.welvelia.themis.database.interfaces.IAppointment;
import de.welvelia.themis.database.interfaces.IDatamanagementChangeListener;
import de.welvelia.themis.database.interfaces.IDatamanagementDeleteListener;
import de.welvelia.themis.database.interfaces.IDatamanagementObject;
import de.welvelia.themis.database.interfaces.IDay;
import de.welvelia.themis.database.interfaces.IProject;
import de.welvelia.themis.database.interfaces.ITimeslot;
import de.welvelia.themis.database.interfaces.ITimeslotDesiredPreset;
import de.welvelia.themis.database.interfaces.ITimeslotForbiddenPreset;
import de.welvelia.themis.database.interfaces.ITimeslotLockedPreset;
import de.welvelia.themis.database.interfaces.ITimetable;
import de.welvelia.themis.gui.interfaces.ITimeslotPropertiesModelChangeListener;
import de.welvelia.themis.gui.main.Themis;
import de.welvelia.themis.gui.model.TimeslotPropertiesModel;

import java.awt.EventQueue;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.table.AbstractTableModel;

/**
 * Model fuer die Stundenplan Tabelle.
 */
public class TimetableTableModel extends AbstractTableModel implements
		IDatamanagementChangeListener, ITimeslotPropertiesModelChangeListener {
	
	private static final long serialVersionUID = -3477425501757484301L;
	
	private ITimetable model;
	
	private final IProject project;
	
	private TimeslotInfo[][] timeSlotInfos;

	/**
	 * Without a timetable and project the table is empty (0x0) and listens to nothing.
	 */
	public TimetableTableModel(ITimetable model, IProject project) {
		// ohne Stundenplan und Projekt bleibt die Tabelle leer
		if (model == null && project == null) {
			timeSlotInfos = new TimeslotInfo[0][0];
			this.project = null;
			return;
		}
		
		this.project = project;
		for (IDay d : project.getDays()) {
			d.addChangeListener(this);
		}
		this.model = model;
		model.addChangeListener(this);
		TimeslotPropertiesModel propertis = Themis.getInstance()
				.getTimeslotPropertiesModel();
		propertis.addTimeslotPropertiesModelChangeListener(this);
		initializeModel();
	}
	
	/*
	 * (non-Javadoc)
	 * 
	 * @see de.welvelia.themis.database.interfaces.IDatamanagementChangeListener#
	 * datamanagemetChanged
	 * (de.welvelia.themis.database.interfaces.IDatamanagementObject)
	 */
	public void datamanagemetChanged(final IDatamanagementObject l) {
		
		// Only day or appointment changes rebuild the grid, and the rebuild runs on the Swing
		// event thread.
		EventQueue.invokeLater(new Runnable() {
			public void run() {
				if (l instanceof IDay) {
					initializeModel();
				}
				if (l instanceof IAppointment) {
					initializeModel();
				}
			}
		});
	}
	
	/*
	 * (non-Javadoc)
	 * 
	 * @see javax.swing.table.TableModel#getColumnClass(int)
	 */
	@Override
	public Class<?> getColumnClass(int columnIndex) {
		
		return TimeslotInfo.class;
	}
	
	/*
	 * (non-Javadoc)
	 * 
	 * @see javax.swing.table.TableModel#getColumnCount()
	 */
	@Override
	public int getColumnCount() {
		
		return timeSlotInfos.length;
	}
	
	/*
	 * (non-Javadoc)
	 * 
	 * @see javax.swing.table.AbstractTableModel#getColumnName(int)
	 */
	@Override
	public String getColumnName(int column) {
		
		TimeslotPropertiesModel propertis = Themis.getInstance()
				.getTimeslotPropertiesModel();
		return propertis.getDayName(column + 1);
	}
	
	public ITimetable getModel() {
		
		return model;
	}
	
	public IProject getProject() {
		
		return project;
	}
	
	/*
	 * (non-Javadoc)
	 * 
	 * @see javax.swing.table.TableModel#getRowCount()
	 */
	@Override
	public int getRowCount() {
		
		// All columns have the same length, so the first column gives the row count.
		if (timeSlotInfos.length <= 0)
			return 0;
		return timeSlotInfos[0].length;
	}
	
	/*
	 * (non-Javadoc)
	 * 
	 * @see javax.swing.table.TableModel#getValueAt(int, int)
	 */
	@Override
	public TimeslotInfo getValueAt(int rowIndex, int columnIndex) {
		
		// The array is indexed column (day) first, then row (hour).
		return timeSlotInfos[columnIndex][rowIndex];
	}
	
	public void setModel(ITimetable model) {
		
		this.model = model;
	}
	
	/*
	 * (non-Javadoc)
	 * 
	 * @see javax.swing.table.TableModel#setValueAt(java.lang.Object, int, int)
	 */
	@Override
	public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
		
		if (!(aValue instanceof TimeslotInfo)) {
			throw new IllegalArgumentException(
					"aValue muss vom Type Timeslot sein");
		}
		// Replaces the cell without firing a table event.
		timeSlotInfos[columnIndex][rowIndex] = (TimeslotInfo) aValue;
	}
	
	public void timeslotPorpertiesModelChanged(TimeslotPropertiesModel model) {
		
		initializeModel();
	}
	
	/**
	 * The method wich will initialze the model.
	 */
	protected void initializeModel() {
		// Without a current project the existing grid is kept.
		if (Themis.getInstance().getApplicationModel().getCurrentProject() == null) {			
			return;
		}
		
		TimeslotPropertiesModel propertis = Themis.getInstance()
				.getTimeslotPropertiesModel();
		
		// feldweite und breite der tabellen initialisieren
		int days = propertis.getNumberOfDays();
		int maxTimeslot = propertis.getMaxHourOfTimeslot();
		int firstDay = propertis.getFirstDay();
		if (timeSlotInfos != null) {
			for (TimeslotInfo[] column : timeSlotInfos) {
				for (TimeslotInfo info : column) {
					if (info != null && info.getModel() != null) {
						info.getModel().removeChangeListener(info);
						info.getModel().removeDeleteListener(info);
					}
				}
			}
		}
		timeSlotInfos = new TimeslotInfo[days][maxTimeslot];
		
		Collection<? extends IDay> day = Themis.getInstance()
				.getApplicationModel().getCurrentProject().getDays();
		for (IDay iDay : day) {
			// The day window may wrap past 7. With firstDay 6 and 4 days the window ends at 9, so
			// the wrapped end is 9 % 7 + 1 = 3. Days 6 and 7 pass the first test, and days 1 and 2
			// pass the wrapped test.
			if ((iDay.getDay() >= firstDay || (firstDay + days - 1 > 7 && iDay
					.getDay() < (firstDay + days - 1) % 7 + 1))
					&& iDay.getDay() < firstDay + days) {
				// Maps the wrapped day to its column. With firstDay 6: day 6 goes to 0, day 7 to
				// 1, day 1 to 2 and day 2 to 3.
				TimeslotInfo[] slotes = timeSlotInfos[(iDay.getDay() - firstDay + 7) % 7];
				
				Collection<? extends ITimeslot> timeslots = iDay.getTimeslots();
				
				for (ITimeslot timeslot : timeslots) {
					// Hour h goes to row h-1. Hours above maxTimeslot are not shown.
					if (timeslot.getHour() <= maxTimeslot) {
						slotes[timeslot.getHour() - 1] = new TimeslotInfo(
								model, timeslot);
					}
				}
			}
		}
		
		// fill empty timeslotinfos
		for (int i = 0; i < timeSlotInfos.length; i++) {
			for (int j = 0; j < timeSlotInfos[i].length; j++) {
				
				// Cells with no timeslot get an info object without a timeslot, so getValueAt
				// never returns null after a rebuild.
				if (timeSlotInfos[i][j] == null)
					timeSlotInfos[i][j] = new TimeslotInfo(model);
				
			}
		}
		
		// The grid dimensions may have changed, so a structure event is fired instead of a data
		// event.
		fireTableStructureChanged();
	}
	
	/**
	 * Info zu einem einzelen Timeslot
	 */
	public static class TimeslotInfo implements IDatamanagementChangeListener,
			IDatamanagementDeleteListener {
		
		LinkedList<ChangeListener> listener;
		
		final Collection<IAppointment> appointments;
		
		final Collection<ITimeslotDesiredPreset> desired;
		
		final Collection<ITimeslotForbiddenPreset> forbidden;
		
		final Collection<ITimeslotLockedPreset> locked;
		
		private ITimeslot model;
		
		private final ITimetable timetable;
		
		/**
		 * Starts with empty collections and no timeslot. Every add and remove throws until a
		 * timeslot is set.
		 */
		public TimeslotInfo(ITimetable timetable) {
			
			this.timetable = timetable;
			listener = new LinkedList<ChangeListener>();
			appointments = new LinkedList<IAppointment>();
			desired = new LinkedList<ITimeslotDesiredPreset>();
			forbidden = new LinkedList<ITimeslotForbiddenPreset>();
			locked = new LinkedList<ITimeslotLockedPreset>();
		}
		
		/**
		 * @param timeslot kann null sein
		 */
		public TimeslotInfo(ITimetable timetable, ITimeslot timeslot) {
			
			this(timetable);
			setModel(timeslot);
			initialize();
		}
		
		/**
		 * Verschiebt ein Appointment auf den aktuellen Timeslot Die
		 * Verschiebung wird persistent durchgefuert.
		 * 
		 * @param e Das EO des Appointments
		 */
		public void add(IAppointment e) {
			if (model == null) {
				throw new IllegalArgumentException("Diese"
						+ " Feld besitzt keinen Timeslot.");
			}
			
			// The move is persisted and listeners are told only when the list accepts the entry.
			if (appointments.add(e)) {
				// Keeps the appointment's room and changes only its timeslot.
				e.edit(e.getRoom(), model);
				fireChangeListener();
			}
		}
		
		/**
		 * Fuegt ein Preset mit den Desired werten zum aktuellen Timeslot hinzu.
		 * Die Verschiebung wird persistent durchgeführt.
		 * 
		 * @param e Das EO des Presets
		 */
		public void add(ITimeslotDesiredPreset e) {
			if (model == null) {
				throw new IllegalArgumentException("Diese"
						+ " Feld besitzt keinen Timeslot.");
			}
			
			if (desired.add(e)) {
				e.edit(model);
				fireChangeListener();
			}
		}
		
		/**
		 * Fuegt ein Preset mit den Forbidden werten zum aktuellen Timeslot
		 * hinzu. Die Verschiebung wird persistent durchgeführt.
		 * 
		 * @param e Das EO des Presets
		 */
		public void add(ITimeslotForbiddenPreset e) {
			if (model == null) {
				throw new IllegalArgumentException("Diese"
						+ " Feld besitzt keinen Timeslot.");
			}
			
			if (forbidden.add(e)) {
				e.edit(model);
				fireChangeListener();
			}
		}
		
		/**
		 * Fuegt ein Preset mit den Locked werten zum aktuellen Timeslot hinzu.
		 * Die Verschiebung wird persistent durchgeführt.
		 * 
		 * @param e Das EO des Presets
		 */
		public void add(ITimeslotLockedPreset e) {
			if (model == null) {
				throw new IllegalArgumentException("Diese"
						+ " Feld besitzt keinen Timeslot.");
			}
			
			if (locked.add(e)) {
				e.edit(model);
				fireChangeListener();
			}
		}
		
		public void addChangeListener(ChangeListener l) {
			listener.add(l);
		}
		
		/*
		 * (non-Javadoc)
		 * 
		 * @see de.welvelia.themis.database.interfaces.
		 * IDatamanagementChangeListener
		 * #datamanagemetChanged(de.welvelia.themis.database
		 * .interfaces.IDatamanagementObject)
		 */
		public void datamanagemetChanged(IDatamanagementObject l) {
			
			// Reloads the contents on the Swing event thread when the timeslot changes.
			EventQueue.invokeLater(new Runnable() {
				public void run() {
					initialize();
				}
			});
		}
		
		/*
		 * (non-Javadoc)
		 * 
		 * @see de.welvelia.themis.database.interfaces.
		 * IDatamanagementDeleteListener
		 * #datamanagemetDeleted(de.welvelia.themis.database
		 * .interfaces.IDatamanagementObject)
		 */
		public void datamanagemetDeleted(IDatamanagementObject l) {
			
			EventQueue.invokeLater(new Runnable() {
				public void run() {
					// Once the timeslot is deleted, this cell detaches from it and empties itself.
					setModel(null);
				}
			});
		}
		
		public Iterable<IAppointment> getAppointments() {
			
			// Returns a view over the live list, not a copy, so later reloads show through.
			return new Iterable<IAppointment>() {
				
				public Iterator<IAppointment> iterator() {
					
					return appointments.iterator();
				}
			};
		}
		
		public Iterable<ITimeslotDesiredPreset> getDesired() {
			
			return new Iterable<ITimeslotDesiredPreset>() {
				
				public Iterator<ITimeslotDesiredPreset> iterator() {
					
					return desired.iterator();
				}
			};
		}
		
		public Iterable<ITimeslotForbiddenPreset> getForbidden() {
			
			return new Iterable<ITimeslotForbiddenPreset>() {
				
				public Iterator<ITimeslotForbiddenPreset> iterator() {
					
					return forbidden.iterator();
				}
			};
		}
		
		public Iterable<ITimeslotLockedPreset> getLocked() {
			
			return new Iterable<ITimeslotLockedPreset>() {
				
				public Iterator<ITimeslotLockedPreset> iterator() {
					
					return locked.iterator();
				}
			};
		}
		
		public ITimeslot getModel() {
			
			return model;
		}
		
		/**
		 * Liefert <code>true</code> wenn das Objekt einen Timeslot besitzt.
		 * 
		 * @return <code>true</code>, wenn ein Timeslot gesetzt ist
		 */
		public boolean hastTimeslot() {
			
			if (model != null) {
				return true;
			} else {
				return false;
			}
		}
		
		/**
		 * Loescht ein Appointment vom aktuellen Timeslot. Das Loeschen wird
		 * persistent durchgefuehrt.
		 * 
		 * @param e EO des Appointments
		 */
		public void remove(IAppointment e) {
			if (model == null) {
				throw new IllegalArgumentException("Diese"
						+ " Feld besitzt keinen Timeslot.");
			}
			// Deletes persistently only if the appointment belonged to this cell.
			if (appointments.remove(e)) {
				e.delete();
				fireChangeListener();
			}
		}
		
		/**
		 * Entfernt ein Preset mit den Desired werten von dem aktuellen
		 * Timeslot. Das Loeschen wird persistent durchgefuehrt.
		 * 
		 * @param e EO des Presets
		 */
		public void remove(ITimeslotDesiredPreset e) {
			if (model == null) {
				throw new IllegalArgumentException("Diese"
						+ " Feld besitzt keinen Timeslot.");
			}
			
			if (desired.remove(e)) {
				e.delete();
				fireChangeListener();
			}
		}
		
		/**
		 * Entfernt ein Preset mit den Forbidden werten von dem aktuellen
		 * Timeslot. Das Loeschen wird persistent durchgefuehrt.
		 * 
		 * @param e EO des Presets
		 */
		public void remove(ITimeslotForbiddenPreset e) {
			if (model == null) {
				throw new IllegalArgumentException("Diese"
						+ " Feld besitzt keinen Timeslot.");
			}
			if (forbidden.remove(e)) {
				e.delete();
				fireChangeListener();
			}
		}
		
		/**
		 * Entfernt ein Preset mit den Locked werten von dem aktuellen Timeslot.
		 * Das Loeschen wird persistent durchgefuehrt.
		 * 
		 * @param e EO des Presets
		 */
		public void remove(ITimeslotLockedPreset e) {
			if (model == null) {
				throw new IllegalArgumentException("Diese"
						+ " Feld besitzt keinen Timeslot.");
			}
			
			if (locked.remove(e)) {
				e.delete();
				fireChangeListener();
			}
		}
		
		public void removeChangeListener(ChangeListener l) {
			listener.remove(l);
		}
		
		/**
		 * Setzt den Timeslot.
		 * 
		 * @param model EO des Timeslots. Kann null sein.
		 */
		public void setModel(ITimeslot model) {
			// Unregisters from the old timeslot first, so it no longer reloads or clears this
			// cell.
			if (this.model != null) {
				this.model.removeChangeListener(this);
				this.model.removeDeleteListener(this);
			}
			this.model = model;
			if (model != null) {
				this.model.addChangeListener(this);
				this.model.addDeleteListener(this);
			}
			// Reloads the contents for the new timeslot (or none) and notifies listeners.
			initialize();
		}
		
		/**
		 * Informiert alle LIstener.
		 */
		protected void fireChangeListener() {
			for (ChangeListener l : listener) {
				// Each listener gets its own event whose source is this info.
				l.stateChanged(new ChangeEvent(this));
			}
		}
		
		/**
		 * Initialisiert dieses Object und holt die Objecte.
		 */
		protected void initialize() {
			// Clears the lists first, so a reload never duplicates entries.
			appointments.clear();
			desired.clear();
			forbidden.clear();
			locked.clear();
			
			if (model != null) {
				Collection<? extends IAppointment> timtableAppointments = timetable
						.getAppointments();
				
				for (IAppointment ele : model.getAppointments()) {
					// Only appointments of this timetable are shown. Presets are taken without
					// that filter.
					if (timtableAppointments.contains(ele)) {
						appointments.add(ele);
					}
				}
				
				for (ITimeslotDesiredPreset ele : model
						.getTimeslotDesiredPresets()) {
					desired.add(ele);
				}
				
				for (ITimeslotForbiddenPreset ele : model
						.getTimeslotsForbiddenPresets()) {
					forbidden.add(ele);
				}
				
				for (ITimeslotLockedPreset ele : model
						.getTimeslotLockedPresets()) {
					locked.add(ele);
				}
			}
			// Listeners are notified even when no timeslot is set, so views can clear the cell.
			fireChangeListener();
		}
	}
	
}
