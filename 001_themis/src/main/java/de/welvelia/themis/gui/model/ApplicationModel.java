package de.welvelia.themis.gui.model;

import de.welvelia.themis.database.interfaces.IProject;
import de.welvelia.themis.database.interfaces.ITimetable;
import de.welvelia.themis.gui.interfaces.IApplicationModelChangeListener;
import de.welvelia.themis.gui.widget.table.timetable.TimetableTable;

import java.awt.EventQueue;
import java.util.ArrayList;
import java.util.List;

/**
 * Holds the current project, the current timetable and the active timetable view of the
 * application and informs its listeners about every change of them.
 */
public class ApplicationModel {

	/**
	 * Guarded by its own monitor: addListener and the copy taken before each notification both
	 * lock it, so listeners may be added from any thread.
	 */
	private final List<IApplicationModelChangeListener> listeners = new ArrayList<IApplicationModelChangeListener>();

	/**
	 * Volatile so the getters see the latest value on every thread, as the setters also run on
	 * worker threads.
	 */
	private volatile IProject currentProject;

	private volatile ITimetable currentTimetable;

	private volatile TimetableTable activeTimetable;

	public void addListener(IApplicationModelChangeListener l) {
		synchronized (listeners) {
			listeners.add(l);
		}
	}

	public TimetableTable getActiveTimetable() {
		return activeTimetable;
	}

	public IProject getCurrentProject() {
		return currentProject;
	}

	public ITimetable getCurrentTimetable() {
		return currentTimetable;
	}

	public void setActiveTimetable(TimetableTable activeTimetable) {
		// Identity test: setting the same object again fires nothing.
		if (activeTimetable == this.activeTimetable) {
			return;
		}
		this.activeTimetable = activeTimetable;
		fireApplicationModelChanged();
	}

	/**
	 * Sets the project and makes its timetable with the highest number the current timetable
	 * (none if the project has no timetable or is null).
	 */
	public void setCurrentProject(IProject currentProject) {
		if (currentProject == this.currentProject) {
			return;
		}
		// Stays null when the project has no timetables. For numbers 1, 3, 2 the timetable
		// numbered 3 is taken; on equal numbers the first one met wins.
		ITimetable timetable = null;
		if (currentProject != null) {
			for (ITimetable t : currentProject.getTimetables()) {
				if (timetable == null || t.getNumber() > timetable.getNumber()) {
					timetable = t;
				}
			}
		}
		// Both fields are set before the single notification, so a listener never sees the new
		// project with the old timetable.
		this.currentProject = currentProject;
		this.currentTimetable = timetable;
		fireApplicationModelChanged();
	}

	public void setCurrentTimetable(ITimetable currentTimetable) {
		if (currentTimetable == this.currentTimetable) {
			return;
		}
		this.currentTimetable = currentTimetable;
		fireApplicationModelChanged();
	}

	/**
	 * Informs the listeners on the event dispatch thread, since the setters are also called from
	 * worker threads. A copy of the list is walked, because listeners add listeners while they are
	 * informed.
	 */
	private void fireApplicationModelChanged() {
		Runnable fire = new Runnable() {
			@Override
			public void run() {
				List<IApplicationModelChangeListener> copy;
				synchronized (listeners) {
					copy = new ArrayList<IApplicationModelChangeListener>(listeners);
				}
				for (IApplicationModelChangeListener l : copy) {
					l.applicationModelChanged(ApplicationModel.this);
				}
			}
		};
		// On the dispatch thread the listeners have run before the setter returns; from other
		// threads they run later.
		if (EventQueue.isDispatchThread()) {
			fire.run();
		} else {
			EventQueue.invokeLater(fire);
		}
	}
}
