/*
 * Closable, non-externalizable dock view that wraps a ResultPanel and ties its timetable to the
 * application's active timetable. Gaining focus refreshes the editors and makes it active, and
 * losing focus clears the active timetable if it is still this one. Each instance takes a running
 * index from a static counter.
 */
package de.welvelia.themis.gui.view.dockable;

import bibliothek.gui.dock.common.DefaultMultipleCDockable;
import bibliothek.gui.dock.common.MultipleCDockableFactory;
import bibliothek.gui.dock.common.action.CAction;
import bibliothek.gui.dock.common.action.predefined.CBlank;
import bibliothek.gui.dock.common.event.CFocusListener;
import bibliothek.gui.dock.common.intern.CDockable;

import de.welvelia.themis.gui.Messages;
import de.welvelia.themis.gui.main.Themis;
import de.welvelia.themis.gui.util.IconLoader;
import de.welvelia.themis.gui.widget.component.ResultPanel;
import de.welvelia.themis.gui.widget.table.timetable.TimetableTable;

public class ResultDockable extends DefaultMultipleCDockable {

	/**
	 * Shared by all instances and incremented on each construction, so indices run 0, 1, 2 in
	 * creation order.
	 */
	static int instanceCount = 0;

	int instanceIndex;
	
	private final ResultPanel resultPanel;

	public ResultDockable(final MultipleCDockableFactory<?, ?> factory) {
		// The private constructor takes the panel as a parameter so the same instance can be
		// passed to super and stored in the field.
		this(factory, new ResultPanel());
		setExternalizable(false);
	}
	
	private ResultDockable(final MultipleCDockableFactory<?, ?> factory, final ResultPanel resultPanel) {
		super (factory, 
				IconLoader.createIcon("result_view.png"),
				Messages.getString("ResultDockable.Title"), //$NON-NLS-1$
				resultPanel, 
				new CAction[0]);
		// Replaces the minimize action with a blank one, so no minimize button is offered.
		this.putAction("cdockable.minimize", CBlank.BLANK);
		this.resultPanel = resultPanel;
		setCloseable(true);
		instanceIndex = instanceCount++;
		this.addFocusListener(new CFocusListener() {
			
			@Override
			public void focusLost(CDockable dockable) {
				// Clears only when this view's timetable is the active one, so a view that has
				// already become active is not reset.
				if(resultPanel.getTimetable() != null && resultPanel.getTimetable().equals(Themis.getInstance().getApplicationModel().getActiveTimetable()))
					Themis.getInstance().getApplicationModel().setActiveTimetable(null);
			}
			
			@Override
			public void focusGained(CDockable dockable) {
				final TimetableTable timetable = resultPanel.getTimetable();
				timetable.updateEditors();
				Themis.getInstance().getApplicationModel().setActiveTimetable(timetable);
			}
		});
		setExternalizable(false);
	}

	public TimetableTable getTimeTable() {
		return resultPanel.getTable();
	}
}
