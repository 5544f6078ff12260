package de.welvelia.themis.gui.model;

import de.welvelia.themis.algorithm.interfaces.IAlgorithmComponent;
import de.welvelia.themis.algorithm.interfaces.struct.result.IEvaluationFunctionResult;
import de.welvelia.themis.algorithm.interfaces.struct.result.IFeasibilityCheckingFunctionResult;
import de.welvelia.themis.database.interfaces.IAppointment;
import de.welvelia.themis.database.interfaces.IDatamanagementChangeListener;
import de.welvelia.themis.database.interfaces.IDatamanagementObject;
import de.welvelia.themis.database.interfaces.IProject;
import de.welvelia.themis.database.interfaces.ITimetable;
import de.welvelia.themis.gui.Messages;
import de.welvelia.themis.gui.interfaces.IApplicationModelChangeListener;
import de.welvelia.themis.gui.main.Themis;
import de.welvelia.themis.gui.util.SortedList;

import java.awt.EventQueue;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.tree.DefaultTreeModel;

/**
 * Holds the feasibility result and the penalty tree of the evaluation of the current timetable.
 * As a tree model it shows the penalty tree; change listeners are told about every new result.
 * While a drag is in progress an overlay result of the dragged placement can replace both.
 * The current timetable and its appointments are listened to, so every edit of them is checked.
 */
public class FeasibilityEvaluationModel extends DefaultTreeModel implements
		IApplicationModelChangeListener, IDatamanagementChangeListener {

	private static final long serialVersionUID = -2707271106402733361L;

	/**
	 * Not synchronized; it is copied before every notification, so a listener may remove itself
	 * while it is told.
	 */
	private final List<ChangeListener> listeners = new ArrayList<ChangeListener>();

	private IProject checkedProject;

	private ITimetable checkedTimetable;

	private IFeasibilityCheckingFunctionResult feasabilityResult;

	private IEvaluationFunctionResult evaluationResult;

	private IFeasibilityCheckingFunctionResult overlayFeasabilityResult;

	private IEvaluationFunctionResult overlayEvaluationResult;

	/**
	 * Whether a check after a change waits on the event queue; all changes until it runs share it.
	 */
	private final AtomicBoolean checkPending = new AtomicBoolean();

	public FeasibilityEvaluationModel() {
		// Null root: the tree is empty until a check yields a penalty tree.
		super(null);
	}

	public void addChangeListener(ChangeListener l) {
		listeners.add(l);
	}

	/**
	 * A new project or timetable is checked at once; a change of the active view alone is not.
	 */
	@Override
	public void applicationModelChanged(ApplicationModel applicationModel) {
		// Identity comparison with what was checked last; checkFeasibility records both before
		// checking.
		if (applicationModel.getCurrentProject() != checkedProject
				|| applicationModel.getCurrentTimetable() != checkedTimetable) {
			checkFeasibility();
		}
	}

	/**
	 * Checks the feasibility of the current timetable and evaluates it if it is valid. Without a
	 * current project or timetable there is no result.
	 */
	public void checkFeasibility() {
		ApplicationModel applicationModel = Themis.getInstance().getApplicationModel();
		IProject project = applicationModel.getCurrentProject();
		ITimetable timetable = applicationModel.getCurrentTimetable();
		// The old timetable and its appointments are let go first, so edits of a timetable no
		// longer current start no check.
		if (checkedTimetable != null && checkedTimetable != timetable) {
			checkedTimetable.removeChangeListener(this);
			for (IAppointment appointment : checkedTimetable.getAppointments()) {
				appointment.removeChangeListener(this);
			}
		}
		checkedProject = project;
		checkedTimetable = timetable;
		if (timetable != null) {
			// Creations and removals are told by the timetable, moves and room changes by the
			// appointment; registering again is harmless.
			timetable.addChangeListener(this);
			for (IAppointment appointment : timetable.getAppointments()) {
				appointment.addChangeListener(this);
			}
		}
		// Without a result the listeners are still told, so the texts become empty and the tree is
		// cleared unless an overlay is shown.
		if (project == null || timetable == null) {
			feasabilityResult = null;
			evaluationResult = null;
		} else {
			IAlgorithmComponent algorithmComponent = Themis.getInstance().getAlgoritmComponent();
			feasabilityResult = algorithmComponent.getFeasibilityChecking()
					.checkFeasibilityWithInformations(project, timetable);
			// The evaluation accepts valid timetables only; an invalid one has no penalty tree.
			evaluationResult = feasabilityResult.isValid() ? algorithmComponent.getEvaluationFunction()
					.evaluateAndCreatePenaltyTree(project, timetable) : null;
		}
		fireStateChanged();
	}

	/**
	 * The current timetable or one of its appointments changed: one check follows on the event
	 * queue, also when an algorithm's transaction tells of many appointments at its end.
	 */
	@Override
	public void datamanagemetChanged(IDatamanagementObject datamanagementObject) {
		// Only the first change since the last check queues one; later changes find the flag set
		// and return.
		if (checkPending.compareAndSet(false, true)) {
			EventQueue.invokeLater(new Runnable() {
				@Override
				public void run() {
					// Cleared before checking, so a change made during the check queues a further
					// check.
					checkPending.set(false);
					checkFeasibility();
				}
			});
		}
	}

	/**
	 * HTML text of the completeness violations.
	 */
	public String getCompletnesText() {
		IFeasibilityCheckingFunctionResult result = getFeasabilityResult();
		// No result gives an empty string, not an empty HTML page.
		if (result == null) {
			return "";
		}
		return createText(result.isComplete(),
				Messages.getString("FeasibilityEvaluationModel.NoCompletenessViolations"),
				result.getCompletenessViolationsAsStrings());
	}

	/**
	 * @return the shown feasibility result (the overlay while one is set), null if there is none.
	 */
	public IFeasibilityCheckingFunctionResult getFeasabilityResult() {
		// While an overlay is set it wins over the timetable's own result.
		if (overlayFeasabilityResult != null) {
			return overlayFeasabilityResult;
		}
		return feasabilityResult;
	}

	/**
	 * HTML text of the validity violations.
	 */
	public String getValidText() {
		IFeasibilityCheckingFunctionResult result = getFeasabilityResult();
		if (result == null) {
			return "";
		}
		return createText(result.isValid(),
				Messages.getString("FeasibilityEvaluationModel.NoValidityViolations"),
				result.getValidityViolationsAsStrings());
	}

	public void removeChangeListener(ChangeListener l) {
		listeners.remove(l);
	}

	/**
	 * Shows the given results instead of those of the current timetable; (null, null) shows the
	 * current timetable's results again.
	 */
	public void setFeasabilityOverlay(IFeasibilityCheckingFunctionResult feasabilityResult,
			IEvaluationFunctionResult evaluationResult) {
		// The getters return the overlay at once; only the tree and the listeners follow later.
		this.overlayFeasabilityResult = feasabilityResult;
		this.overlayEvaluationResult = evaluationResult;
		// The listeners are told later, not inside Swing's drop handling, which calls canImport
		// while the mouse moves.
		EventQueue.invokeLater(new Runnable() {
			@Override
			public void run() {
				fireStateChanged();
			}
		});
	}

	@SuppressWarnings("unchecked")
	private String createText(boolean noViolations, String noViolationsText,
			List<String> violations) {
		StringBuilder stringBuilder = new StringBuilder("<html>");
		// The heading comes before any list, and violations are still listed if there are some.
		if (noViolations) {
			stringBuilder.append("<h3>" + noViolationsText + "</h3>");
		}
		// The result's list is copied before sorting so the result itself is never reordered.
		List<String> sorted = new LinkedList<String>(violations);
		Collections.sort(sorted, SortedList.STD_COMPERATOR);
		if (sorted.size() > 0) {
			stringBuilder.append("<p>");
			for (String string : sorted) {
				stringBuilder.append(string);
				stringBuilder.append("<br/>");
				// Two breaks leave an empty line between entries.
				stringBuilder.append("<br/>");
			}
			stringBuilder.append("</p>");
		}
		stringBuilder.append("</html>");
		return stringBuilder.toString();
	}

	/**
	 * Shows the penalty tree of the shown result and informs the listeners, both on the event
	 * dispatch thread.
	 */
	private void fireStateChanged() {
		// Taken now and final, so a later run shows the state of this call. The overlay's
		// evaluation is preferred.
		final IEvaluationFunctionResult shown = overlayEvaluationResult != null ? overlayEvaluationResult
				: evaluationResult;
		Runnable fire = new Runnable() {
			@Override
			public void run() {
				// Runs on the event dispatch thread, where DefaultTreeModel tells its tree
				// listeners about the new root.
				setRoot(shown == null ? null : shown.getTreeNode());
				for (ChangeListener l : new ArrayList<ChangeListener>(listeners)) {
					l.stateChanged(new ChangeEvent(FeasibilityEvaluationModel.this));
				}
			}
		};
		if (EventQueue.isDispatchThread()) {
			fire.run();
		} else {
			EventQueue.invokeLater(fire);
		}
	}
}
