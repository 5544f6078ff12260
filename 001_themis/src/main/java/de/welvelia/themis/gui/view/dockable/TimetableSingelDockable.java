/*
 * Single dock view around a timetable panel that keeps the application's active timetable in step
 * with focus, in the same way as the result view.
 */
package de.welvelia.themis.gui.view.dockable;

import bibliothek.gui.dock.common.DefaultSingleCDockable;
import bibliothek.gui.dock.common.action.CAction;
import bibliothek.gui.dock.common.event.CFocusListener;
import bibliothek.gui.dock.common.intern.CDockable;

import de.welvelia.themis.gui.interfaces.ITimetablePanel;
import de.welvelia.themis.gui.main.Themis;
import de.welvelia.themis.gui.widget.table.timetable.TimetableTable;

import java.awt.Component;

public class TimetableSingelDockable extends DefaultSingleCDockable {

	private final ITimetablePanel tablePanel;

	public TimetableSingelDockable(final String id, final String title, ITimetablePanel panel) {
		// The panel must also be a Component, otherwise this cast throws ClassCastException.
		super(id, title, (Component)panel, new CAction[0]);
		this.tablePanel = panel;
		addFocusListener(new CFocusListener() {

			@Override
			public void focusLost(CDockable dockable) {
				// Clears the active timetable only if it still belongs to this panel, leaving
				// another view's selection alone.
				if (tablePanel.getTimetable() != null
						&& tablePanel.getTimetable().equals(
								Themis.getInstance()
										.getApplicationModel()
										.getActiveTimetable()))
					Themis.getInstance().getApplicationModel()
							.setActiveTimetable(null);
			}

			@Override
			public void focusGained(CDockable dockable) {
				final TimetableTable timetable = tablePanel.getTimetable();
				// Editors are refreshed before the timetable is made active.
				timetable.updateEditors();
				Themis.getInstance().getApplicationModel()
						.setActiveTimetable(timetable);
			}
		});
	}
}
