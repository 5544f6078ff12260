/*
 * Keeps a consistency flag and an HTML report for the current project, and notifies registered
 * Swing ChangeListeners whenever either may have changed. Data flows from the algorithm
 * component's consistency check into setText, which builds the report, and into the flag. When the
 * application model changes, the check runs only if a project is open. Otherwise the flag is
 * cleared and the previous report text is left in place.
 */
package de.welvelia.themis.gui.model.masterdata;

import de.welvelia.themis.algorithm.interfaces.struct.result.IConsistencyCheckingFunctionResult;
import de.welvelia.themis.database.interfaces.IProject;
import de.welvelia.themis.gui.Messages;
import de.welvelia.themis.gui.interfaces.IApplicationModelChangeListener;
import de.welvelia.themis.gui.main.Themis;
import de.welvelia.themis.gui.model.ApplicationModel;
import de.welvelia.themis.gui.util.SortedList;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class ConsistencyModel implements IApplicationModelChangeListener {

	/**
	 * Listeners are kept in registration order and duplicates are allowed; removeChangeListener
	 * drops only the first matching occurrence.
	 */
	ArrayList<ChangeListener> listeners = new ArrayList<ChangeListener>();

	private boolean consistent;

	/**
	 * HTML report built by setText; null until the first check has run.
	 */
	private String text;

	public void addChangeListener(ChangeListener l) {
		listeners.add(l);
	}

	@Override
	public void applicationModelChanged(ApplicationModel applicationModel) {
		if (applicationModel.getCurrentProject() != null) {
			// checkConsistency already fires its own event, so with an open project listeners
			// receive two events for one model change.
			checkConsistency();
		}
		else {
			consistent = false;
		}
		fireStateChanged();
	}

	public boolean checkConsistency() {
		Themis themis = Themis.getInstance();
		IProject project = themis.getApplicationModel().getCurrentProject();
		IConsistencyCheckingFunctionResult result = themis.getAlgoritmComponent().getConsistencyChecking()
				.checkConsistencyWithInformations(project);
		// The text is set before the flag, and both before fireStateChanged, so listeners always
		// read a report and flag from the same check.
		setText(result);
		consistent = result.isConsistent();
		fireStateChanged();
		return consistent;
	}

	public String getText() {
		return text;
	}

	public boolean isConsistent() {
		return consistent;
	}

	public void removeChangeListener(ChangeListener l) {
		listeners.remove(l);
	}

	private void fireStateChanged() {
		// Walking backwards notifies the most recently added listener first, and it lets a
		// listener remove itself during the loop without a later listener being skipped.
		for (int i = listeners.size() - 1; i >= 0; i--) {
			listeners.get(i).stateChanged(new ChangeEvent(this));
		}
	}

	private void setText(IConsistencyCheckingFunctionResult result) {
		// Layout: a heading and message only when consistent, then up to four groups. Each group
		// is a sorted copy, skipped when empty, and every entry is followed by two line breaks.
		// For example, a consistent result with one module violation yields the heading, the
		// message paragraph, then the course heading and one paragraph.
		StringBuilder stringBuilder = new StringBuilder("<html>");
		if (result.isConsistent()) {
			stringBuilder.append("<h3>" + Messages.getString("ConsistencyModel.NoViolations") + "</h3>" + "<p>"
					+ Messages.getString("ConsistencyModel.ConsistentModel") + "</p>");
		}
		// The violations are copied into a new list so that sorting never reorders the result's
		// own collection; project violations get no heading.
		List<String> projectViolations = new LinkedList<String>(result.getProjectViolationsAsStrings());
		Collections.sort(projectViolations, SortedList.STD_COMPERATOR);
		if (projectViolations.size() > 0) {
			stringBuilder.append("<p>");
			for (String string : projectViolations) {
				stringBuilder.append(string);
				stringBuilder.append("<br/>");
				stringBuilder.append("<br/>");
			}
			stringBuilder.append("</p>");
		}
		List<String> cscViolations = new LinkedList<String>(result.getCSCViolationsAsStrings());
		Collections.sort(cscViolations, SortedList.STD_COMPERATOR);
		if (cscViolations.size() > 0) {
			stringBuilder.append("<h3>" + Messages.getString("ConsistencyModel.CSCViolations") + "</h3>" + "<p>");
			for (String string : cscViolations) {
				stringBuilder.append(string);
				stringBuilder.append("<br/>");
				stringBuilder.append("<br/>");
			}
			stringBuilder.append("</p>");
		}
		List<String> teacherViolations = new LinkedList<String>(result.getTeacherViolationsAsStrings());
		Collections.sort(teacherViolations, SortedList.STD_COMPERATOR);
		if (teacherViolations.size() > 0) {
			stringBuilder.append("<h3>" + Messages.getString("ConsistencyModel.TeacherViolations") + "</h3>" + "<p>");
			for (String string : teacherViolations) {
				stringBuilder.append(string);
				stringBuilder.append("<br/>");
				stringBuilder.append("<br/>");
			}
			stringBuilder.append("</p>");
		}
		List<String> moduleViolations = new LinkedList<String>(result.getModuleViolationsAsStrings());
		Collections.sort(moduleViolations, SortedList.STD_COMPERATOR);
		if (moduleViolations.size() > 0) {
			stringBuilder.append("<h3>" + Messages.getString("ConsistencyModel.CourseViolations") + "</h3>" + "<p>");
			for (String string : moduleViolations) {
				stringBuilder.append(string);
				stringBuilder.append("<br/>");
				stringBuilder.append("<br/>");
			}
			stringBuilder.append("</p>");
		}
		stringBuilder.append("</html>");
		text = stringBuilder.toString();
	}
}
