package de.welvelia.themis.gui.view.dialog.algorithmDialog;

import de.welvelia.themis.algorithm.interfaces.IAlgorithm;
import de.welvelia.themis.algorithm.interfaces.struct.tuple.IAlgorithmTuple;
import de.welvelia.themis.algorithm.interfaces.struct.tuple.IFinishAlgorithmTuple;
import de.welvelia.themis.gui.Messages;
import de.welvelia.themis.gui.main.Themis;
import de.welvelia.themis.gui.model.algorithmDialog.AbstractAlgorithmDialogModel;
import de.welvelia.themis.gui.model.algorithmDialog.AlgorithmStatusDialogModel;

import java.awt.Dialog;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.Window;
import java.util.Iterator;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionEvent;

/**
 * This dialog shows the status of the algorithms; the user can cancel them.
 */
public class AlgorithmStatusDialog extends AbstractAlgorithmDialog implements ChangeListener {

	private static final long serialVersionUID = 584840514451794834L;

	/**
	 * flag to decide to close the dialog
	 */
	volatile boolean autoClose;

	/**
	 * this array marks which algorithms are already finished, so that the
	 * consistency check is invoked only once per algorithm.
	 */
	private boolean[] allreadyFinishedArray;

	/**
	 * Create the dialog.
	 * 
	 * @param algorithmDialogModel
	 *            the model from the algorithm
	 * @param parent
	 *            the parent component
	 */
	public AlgorithmStatusDialog(AlgorithmStatusDialogModel algorithmDialogModel, Dialog parent) {
		super(parent, algorithmDialogModel);
	}

	/**
	 * Create the dialog.
	 * 
	 * @param algorithmDialogModel
	 *            the model from the algorithm
	 * @param parent
	 *            the parent component
	 */
	public AlgorithmStatusDialog(AlgorithmStatusDialogModel algorithmDialogModel, Frame parent) {
		super(parent, algorithmDialogModel);
	}

	/**
	 * Create the dialog.
	 * 
	 * @param algorithmDialogModel
	 *            the model from the algorithm
	 * @param parent
	 *            the parent component
	 */
	public AlgorithmStatusDialog(AlgorithmStatusDialogModel algorithmDialogModel, Window parent) {
		super(parent, algorithmDialogModel);
	}

	@Override
	public void cancel() {
		// Every panel that holds a cancel handle is asked to cancel, whether or not its algorithm
		// is still running.
		for (AlgorithmStatusContainerPanel c : containerList) {
			if (c.getCancel() != null) {
				c.getCancel().cancel();
			}
		}
		// Set before the submitable check, so isSubmitable() can schedule dispose() once all
		// algorithms have stopped, now or on a later status change.
		autoClose = true;
		if (this.isSubmitable()) {
			this.dispose();
		}
		// Listeners are told afterwards because the cancel state has changed: with autoClose set,
		// isCancelable() now returns false.
		this.fireSubmitableListener();

	}

	@Override
	public boolean isCancelable() {
		// Cancelling is offered only while something is still running and no cancel has been
		// requested yet.
		if (!isSubmitable() && autoClose == false) {
			return true;
		}
		return false;

	}

	@Override
	public boolean isModified() {
		return false;
	}

	@Override
	public boolean isSubmitable() {
		// The first container in list order decides: a user abort without result makes the dialog
		// submitable at once, and a running algorithm makes it not submitable. Containers with no
		// finish tuple yet are skipped.
		Iterator<AlgorithmStatusContainerPanel> iterator = containerList.iterator();
		AlgorithmStatusContainerPanel con;
		while (iterator.hasNext()) {
			con = iterator.next();
			if (con.getFinish() != null
					&& con.getFinish().getExitCode() == IAlgorithm.AlgorithmExitCode.ABORTED_BY_USER_WITHOUT_RESULT)
				return true;

			if (con.getFinish() != null && con.getFinish().getExitCode().isRunning()) {
				return false;
			}

		}
		// This getter has a side effect. After a cancel, every call that reaches this point queues
		// another dispose() on the event thread, so it may run more than once.
		if (autoClose) {
			EventQueue.invokeLater(new Runnable() {

				@Override
				public void run() {
					dispose();
				}
			});
		}
		return true;
	}

	@Override
	public void stateChanged(ChangeEvent e) {
		// A ChangeEvent whose source is an Integer carries the index of an algorithm to show.
		// Other sources fall through to the plain refresh below.
		if (e.getSource() instanceof Integer) {
			if (selectionList.getSelectedIndex() == ((Integer) e.getSource()).intValue()) {
				// das select der aktuellen auswahl
				valueChanged(null);
			} else {
				// andernfalls das Select einer anderen auswahl
				selectionList.setSelectedIndex((Integer) e.getSource());
			}
		}

		// The change is passed on to listeners before the finished algorithms are scanned.
		fireChangeListener(e);
		this.fireSubmitableListener();

		// allreadyFinishedArray is sized from the same list in initAlgorithmStatusDialog, so the
		// list must not grow after init or this index goes out of bounds.
		for (int i = 0; i < model.getAlgorithems().size(); i++) {

			if (!allreadyFinishedArray[i]) {

				IAlgorithm algo = (IAlgorithm) model.getAlgorithems().get(i);
				for (IAlgorithmTuple j : algo.getStatusTuples().getTuples()) {
					// The flag is set on the first FINISH tuple whose exit code is no longer
					// running. Later events skip this algorithm, so the consistency check is
					// queued only once per algorithm.
					if (j.getNature().equals(IAlgorithmTuple.AlgorithmTupleNature.FINISH)
							&& !((IFinishAlgorithmTuple) j).getExitCode().isRunning()) {
						allreadyFinishedArray[i] = true;
						EventQueue.invokeLater(new Runnable() {

							@Override
							public void run() {
								Themis.getInstance().checkConsistency();
							}
						});
					}
				}
			}

		}
	}

	@Override
	public void submit() {
		super.submit();
		this.dispose();
	}

	@Override
	public void valueChanged(ListSelectionEvent e) {
		int index = selectionList.getSelectedIndex();
		// A negative index or an algorithm that has not started yet both show the card named "-1",
		// which is expected to be the blank panel.
		if (index < 0 || !((AlgorithmStatusDialogModel) model).getAlgorithmStarted().get(index)) {
			index = -1;
		}
		cardLayout.show(contentPanel, String.valueOf(index));
	}

	@Override
	protected void initAlgorithmStatusDialog(AbstractAlgorithmDialogModel model) {
		AlgorithmStatusDialogModel m = (AlgorithmStatusDialogModel) model;
		// This must be created before super.initAlgorithmStatusDialog and addChangeListener,
		// because stateChanged reads it.
		allreadyFinishedArray = new boolean[m.getAlgorithems().size()];

		super.initAlgorithmStatusDialog(m);
		m.addChangeListener(this);
		// Scanning backwards selects the last algorithm that has started. Only one event is fired,
		// and if none has started nothing is selected.
		for (int i = m.getAlgorithmStarted().size() - 1; i >= 0; i--) {
			if (m.getAlgorithmStarted().get(i)) {
				stateChanged(new ChangeEvent(i));
				break;
			}
		}

		blankLable.setText(Messages.getString("AlgorithmStatusDialog.AlgorithemNotStarted")); //$NON-NLS-1$
	}

}
