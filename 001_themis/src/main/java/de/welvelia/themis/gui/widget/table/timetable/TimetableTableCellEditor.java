/*
 * Supplies the component JTable shows for each timetable cell: a scrollable view listing the
 * presets and appointments of a timeslot that pass the current filter. The editor caches one view
 * per table and cell, creating it on the first request and reusing it until any change event from
 * a table model it listens to discards all cached views. Each view listens to its cell model and
 * to the shared filter model, and rebuilds its whole content on every change. The view type given
 * to the editor is handed to every view and decides which entries are listed and which
 * drag-and-drop transfer handler is set.
 */
package de.welvelia.themis.gui.widget.table.timetable;

import de.welvelia.themis.database.interfaces.IActivity;
import de.welvelia.themis.database.interfaces.IAppointment;
import de.welvelia.themis.database.interfaces.IBlock;
import de.welvelia.themis.database.interfaces.ICSC;
import de.welvelia.themis.database.interfaces.ICSCPreferences;
import de.welvelia.themis.database.interfaces.ICourse;
import de.welvelia.themis.database.interfaces.IModule;
import de.welvelia.themis.database.interfaces.IRoom;
import de.welvelia.themis.database.interfaces.ITeacher;
import de.welvelia.themis.database.interfaces.ITimeslotDesiredPreset;
import de.welvelia.themis.database.interfaces.ITimeslotForbiddenPreset;
import de.welvelia.themis.database.interfaces.ITimeslotLockedPreset;
import de.welvelia.themis.gui.Messages;
import de.welvelia.themis.gui.control.dragndrop.PostProcessingDataFlavor;
import de.welvelia.themis.gui.control.dragndrop.PreplanningDataFlavor;
import de.welvelia.themis.gui.control.dragndrop.ToTimetableTableTransferHandler;
import de.welvelia.themis.gui.model.widgets.table.TimetableTableModel;
import de.welvelia.themis.gui.util.ActivityComperator;
import de.welvelia.themis.gui.util.SortedList;
import de.welvelia.themis.gui.util.StaticColors;

import java.awt.Component;
import java.awt.Point;
import java.util.Collections;
import java.util.Comparator;
import java.util.EventObject;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Map;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableCellEditor;

/**
 * TableCellEditor für die Visualisierung im {@link TimetableTable}
 *
 */
public class TimetableTableCellEditor implements TableCellEditor, TableModelListener {

	/**
	 * Konstante für den "Postprocessing-Modus"
	 */
	public static final int POSTPROCESSING = 0;
	/**
	 * Konstante für den "Preplaning-Modus"
	 */
	public static final int PREPLANING = 1;
	/**
	 * Konstante für den "Result-Modus"
	 */
	public static final int RESULT = 2;
	/**
	 * Cache of views per table, keyed by Point(column, row), so x holds the column and y the row;
	 * tableChanged empties it as a whole.
	 */
	private final Map<JTable, Map<Point, TimeslotInfoView>> map = new HashMap<JTable, Map<Point, TimeslotInfoView>>();
	private final int viewType;

	/**
	 * Konstruktor
	 *
	 * @param viewType
	 *            {@link #POSTPROCESSING}, {@link #PREPLANING} oder
	 *            {@link #RESULT}
	 */
	public TimetableTableCellEditor(int viewType) {
		this.viewType = viewType;
	}

	@Override
	public void addCellEditorListener(CellEditorListener l) {
		// Ignorieren
	}

	@Override
	public void cancelCellEditing() {
		// Ignorieren
	}

	@Override
	public Object getCellEditorValue() {
		// Always null; the editor keeps no value of its own and hands out the cached view as its
		// component instead.
		return null;
	}

	@Override
	public Component getTableCellEditorComponent(JTable table, Object value,
			boolean isSelected, int row, int column) {
		// Removing before adding keeps repeated calls from registering this editor on the same
		// model more than once.
		table.getModel().removeTableModelListener(this);
		table.getModel().addTableModelListener(this);

		if (!map.containsKey(table)) {
			map.put(table, new HashMap<Point, TimeslotInfoView>());
		}

		// A view is built only on the first request for a cell; the casts require a TimetableTable
		// whose cell values are TimeslotInfo objects.
		if (!map.get(table).containsKey(new Point(column, row))) {
			TimeslotInfoView info = new TimeslotInfoView(
					(TimetableTableModel.TimeslotInfo) table.getValueAt(row, column),
					((TimetableTable) table).getFilter(), viewType);
			map.get(table).put(new Point(column, row), info);
		}

		// Later calls return the same view instance until tableChanged clears the cache.
		return map.get(table).get(new Point(column, row));

	}

	@Override
	public boolean isCellEditable(EventObject anEvent) {
		// Ignorieren
		return true;
	}

	@Override
	public void removeCellEditorListener(CellEditorListener l) {
		// Ignorieren
	}

	@Override
	public boolean shouldSelectCell(EventObject anEvent) {
		// Ignorieren
		return true;
	}

	@Override
	public boolean stopCellEditing() {
		// Reports that editing did not stop; since listener registration is ignored, no
		// editing-stopped event is ever sent from this editor.
		return false;
	}

	@Override
	public void tableChanged(TableModelEvent e) {
		// zwischengespeicherte Ansichten verwerfen und bei Filter und Model abmelden
		for (Map<Point, TimeslotInfoView> views : map.values()) {
			for (TimeslotInfoView view : views.values()) {
				view.model.removeChangeListener(view);
				view.filter.removeChangemodelListener(view);
			}
		}
		// Any event from any registered model clears the views of every table, not only those of
		// the event's source; the next getTableCellEditorComponent call builds them again.
		map.clear();
	}


	/**
	 * Klasse zur Darstellung von einem Timeslot im {@link TimetableTable}
	 *
	 */
	public static class TimeslotInfoView extends JScrollPane implements ChangeListener {
		private static final long serialVersionUID = -5793721953420786956L;
		/**
		 * Shared filter state; each view registers itself here so that a filter change triggers
		 * stateChanged and a rebuild.
		 */
		private final TimetableFilterModel filter;
		private final TimetableTableModel.TimeslotInfo model;
		private final int viewType;

		/**
		 * Konstruktur
		 *
		 * @param model
		 *            Model des Timeslots
		 * @param filter
		 *            derzeitige Filtereinstellung
		 * @param viewType
		 *            {@link TimetableTableCellEditor#POSTPROCESSING},
		 *            {@link TimetableTableCellEditor#PREPLANING} oder
		 *            {@link TimetableTableCellEditor#RESULT}
		 */
		public TimeslotInfoView(TimetableTableModel.TimeslotInfo model, TimetableFilterModel filter, int viewType) {
			this.setBorder(BorderFactory.createEmptyBorder());

			// Only cells with a timeslot accept drops, using the flavor of the current mode; a
			// RESULT view gets no handler here.
			if (model.hastTimeslot()) {
				if (viewType == POSTPROCESSING) {
					setTransferHandler(new ToTimetableTableTransferHandler(
							PostProcessingDataFlavor.POSTPRCESSING_FLAVOR));
				} else if (viewType == PREPLANING) {
					setTransferHandler(new ToTimetableTableTransferHandler(
							PreplanningDataFlavor.PREPLANING_FLAVOR));
				}
			}

			this.model = model;
			// Both registrations lead to stateChanged; the editor's tableChanged removes them
			// again when it discards the view.
			model.addChangeListener(this);
			this.viewType = viewType;
			filter.addChangemodelListener(this);
			this.filter = filter;
			initializeComponent();

		}

		/**
		 * Gibt das Model zurück
		 *
		 * @return das Model
		 */
		public TimetableTableModel.TimeslotInfo getModel() {
			return model;
		}

		public int getViewType() {
			return viewType;
		}

		@Override
		public void stateChanged(ChangeEvent e) {
			// Unlike the constructor, a RESULT view with a timeslot has its handler cleared; a
			// view without a timeslot keeps whatever handler it already has.
			if (model.hastTimeslot()) {
				if (viewType == POSTPROCESSING) {
					setTransferHandler(new ToTimetableTableTransferHandler(
							PostProcessingDataFlavor.POSTPRCESSING_FLAVOR));
				} else if (viewType == PREPLANING) {
					setTransferHandler(new ToTimetableTableTransferHandler(
							PreplanningDataFlavor.PREPLANING_FLAVOR));
				} else{
					setTransferHandler(null);
				}
			}
			initializeComponent();
		}

		/**
		 * Rebuilds the whole content from scratch: a new panel replaces the viewport view each
		 * time, so earlier entries are dropped rather than updated. Entries stack top to bottom as
		 * forbidden, locked and desired presets (PREPLANING only), then appointments in every
		 * mode.
		 */
		protected void initializeComponent() {


			// One comparator instance serves all four groups; each group is ordered by its
			// entries' activities.
			final ActivityComperator activityComperator = new ActivityComperator();

			JPanel contentPane = new JPanel();


			contentPane.setBorder(BorderFactory.createEmptyBorder());
			setViewportBorder(BorderFactory.createEmptyBorder());
			setBorder(BorderFactory.createEmptyBorder());
			setViewportView(contentPane);
			// A cell without a timeslot shows only the no-timeslot background and gets no layout
			// or entries.
			if (!model.hastTimeslot()) {

				contentPane.setBackground(StaticColors.TIMETABLE_NOTIMESLOT);

				return;
			}
			contentPane.setLayout(new BoxLayout(contentPane, BoxLayout.Y_AXIS));

			contentPane.setBackground(StaticColors.TIMETABLE_EMPTYBACKGROUND);

			if (viewType == PREPLANING) {

				Iterable<ITimeslotForbiddenPreset> forbidden = model
				.getForbidden();

				// The model hands out an Iterable, so the entries are copied into a list before
				// being passed to SortedList with a comparator on their activities.
				LinkedList<ITimeslotForbiddenPreset> liste = new LinkedList<ITimeslotForbiddenPreset>();
				for (ITimeslotForbiddenPreset preset : forbidden) {
					liste.add(preset);
				}

				for (ITimeslotForbiddenPreset ele : new SortedList<ITimeslotForbiddenPreset>(
						liste, new Comparator<ITimeslotForbiddenPreset>() {

					@Override
					public int compare(ITimeslotForbiddenPreset o1,
							ITimeslotForbiddenPreset o2) {
						return activityComperator.compare(o1.getActivity(),
								o2.getActivity());
					}

				})) {
					IActivity activity = ele.getActivity();

					// Entries whose activity the filter hides get no panel.
					if(shuldAbortFilter(activity))continue;

					JPanel p = new TimetableElementPanel(ele);
					contentPane.add(p);
				}

			}

			if (viewType == PREPLANING) {
				Iterable<ITimeslotLockedPreset> locked = model.getLocked();

				LinkedList<ITimeslotLockedPreset> liste = new LinkedList<ITimeslotLockedPreset>();
				for (ITimeslotLockedPreset iTimeslotLockedPreset : locked) {
					liste.add(iTimeslotLockedPreset);
				}

				for (ITimeslotLockedPreset ele : new SortedList<ITimeslotLockedPreset>(
						liste, new Comparator<ITimeslotLockedPreset>() {

					@Override
					public int compare(ITimeslotLockedPreset o1,
							ITimeslotLockedPreset o2) {
						return activityComperator.compare(o1.getActivity(),
								o2.getActivity());
					}

				})) {
					IActivity activity = ele.getActivity();

					if(shuldAbortFilter(activity))continue;

					JPanel p = new TimetableElementPanel(ele);
					contentPane.add(p);
				}
			}

			if (viewType == PREPLANING) {
				Iterable<ITimeslotDesiredPreset> desired = model.getDesired();

				LinkedList<ITimeslotDesiredPreset> liste = new LinkedList<ITimeslotDesiredPreset>();
				for (ITimeslotDesiredPreset iTimeslotDesiredPreset : desired) {
					liste.add(iTimeslotDesiredPreset);
				}

				for (ITimeslotDesiredPreset ele : new SortedList<ITimeslotDesiredPreset>(
						liste, new Comparator<ITimeslotDesiredPreset>() {

					@Override
					public int compare(ITimeslotDesiredPreset o1,
							ITimeslotDesiredPreset o2) {
						return activityComperator.compare(o1.getActivity(),
								o2.getActivity());
					}

				})) {
					IActivity activity = ele.getActivity();

					if(shuldAbortFilter(activity))continue;

					JPanel p = new TimetableElementPanel(ele);
					contentPane.add(p);
				}
			}

			Iterable<IAppointment> appointments = model.getAppointments();

			LinkedList<IAppointment> liste = new LinkedList<IAppointment>();
			for (IAppointment iAppointment : appointments) {
				liste.add(iAppointment);
			}

			for (IAppointment ele : new SortedList<IAppointment>(liste,
					new Comparator<IAppointment>() {

				@Override
				public int compare(IAppointment o1, IAppointment o2) {
					return activityComperator.compare(o1.getActivity(),
							o2.getActivity());
				}

			})) {
				IActivity activity = ele.getActivity();

				if(shuldAbortFilter(activity))continue;
				// Only appointments are checked against the room filter: with an IRoom selected,
				// appointments in other rooms are skipped, while any other selected item leaves
				// them unrestricted by room.
				if(filter.getRoomFilterModel().getSelectedItem() instanceof IRoom && !filter
						.getRoomFilterModel().getSelectedItem().equals(ele.getRoom())){
					continue;
				}

				// Appointment panels also receive the view type, unlike the preset panels.
				JPanel p = new TimetableElementPanel(ele, viewType);
				contentPane.add(p);


				p.revalidate();
			}

			// Revalidating makes the scroll pane lay out the replaced viewport view.
			revalidate();
		}

		/**
		 * Prüft, ob die Aktivität durch die aktuellen Filtereinstellungen
		 * ausgeblendet wird.
		 *
		 * @param activity
		 *            zu prüfende Aktivität
		 * @return true, wenn die Aktivität nicht angezeigt werden soll
		 */
		private boolean shuldAbortFilter(IActivity activity) {
			// Each filter restricts only when its selected item has the expected type; any other
			// item, such as a placeholder string or null, lets that check pass. In the module
			// check, an activity from another module is still shown when the course selected in
			// the module-activity filter shares at least one block with the activity's course.
			if(filter.getModuleFilterModel().getSelectedItem() instanceof IModule && !activity.getCourse().getModule()
					.equals(filter.getModuleFilterModel().getSelectedItem())){

				if(!(filter.getModuleActivityFilterModel().getSelectedItem() instanceof ICourse)){
					return true;
				}

				ICourse course = (ICourse)filter.getModuleActivityFilterModel().getSelectedItem();
				boolean foundBlock = false;
				// Example: the selected course has blocks B1 and B2, the activity's course has B2
				// and B3; the loop stops at B2 and the activity stays. A selected course without
				// blocks never matches.
				for(IBlock b: course.getBlocks()){
					foundBlock = activity.getCourse().getBlocks().contains(b);
					if(foundBlock) break;
				}
				if(!foundBlock){
					return true;
				}

			}


			if(filter.getTeacherFilterModel().getSelectedItem() instanceof ITeacher && !activity.getTeachers()
					.contains(filter.getTeacherFilterModel().getSelectedItem())){
				return true;
			}

			// Preferences of all blocks of the activity's course; the CSC and WPF checks below
			// compare against this set.
			Set<ICSCPreferences> pref = new HashSet<ICSCPreferences>();
			for(IBlock b: activity.getCourse().getBlocks()){
				pref.add(b.getCSCPreferences());
			}

			// With an ICSC selected, the activity is hidden only if its blocks carry neither the
			// mandatory preferences of that CSC nor any of its optional ones.
			if(filter.getCscFilterModel().getSelectedItem() instanceof ICSC && !pref.contains(
					((ICSC) filter.getCscFilterModel().getSelectedItem()).getMandatoryCSCPreferences())
					&& Collections.disjoint(pref,
							((ICSC) filter.getCscFilterModel().getSelectedItem()).getOptionalCSCPreferences())){
				return true;
			}

			if(filter.getWpfFilterModel().getSelectedItem() instanceof ICSCPreferences && !pref.contains(
					filter.getWpfFilterModel().getSelectedItem())){
				return true;
			}

			// The all-optional choice is recognized by comparing with its localized text; this
			// cast relies on the CSC filter holding an ICSC whenever that choice is selected.
			if(Messages.getString("TimetableFilterModel.AllOptonal").equals(filter.getWpfFilterModel().getSelectedItem())
					&& Collections.disjoint(pref,
							((ICSC) filter.getCscFilterModel().getSelectedItem()).getOptionalCSCPreferences())){
				return true;
			}

			// A selected IBlock must belong to the activity's course.
			if(filter.getBlockFilterModel().getSelectedItem() instanceof IBlock && !activity.getCourse()
					.getBlocks().contains(filter.getBlockFilterModel().getSelectedItem())){
				return true;
			}

			// Reached only when no filter rejected the activity, so it is shown.
			return false;
		}


	}

}
