/*
 * Base for actions that work on the open timetable: each subclass supplies actionPerformed, and
 * the action is enabled only while the application model has both a current project and a current
 * timetable.
 */
package de.welvelia.themis.gui.control.action.timetable;

import de.welvelia.themis.gui.control.action.AbstractProjectAction;
import de.welvelia.themis.gui.model.ApplicationModel;

import java.awt.event.ActionEvent;

import javax.swing.Icon;

public abstract class AbstractTimetableAction extends AbstractProjectAction {

	private static final long serialVersionUID = 3914605930759258918L;

	public AbstractTimetableAction(String name, String tooltip, Icon icon) {
		super(name, tooltip, icon);
	}

	@Override
	public abstract void actionPerformed(ActionEvent e);

	@Override
	public void applicationModelChanged(ApplicationModel applicationModel) {
		setEnabled(applicationModel.getCurrentProject() != null && applicationModel.getCurrentTimetable() != null);
	}
}
