/*
 * Lets the user pick and run timetable algorithms on the current timetable. After a feasibility
 * check, it narrows the extension and optimisation algorithms of the algorithm component to those
 * whose precondition holds for the current project and timetable. It then shows one chooser per
 * kind in an OK/Cancel dialog and hands the chosen algorithms to an algorithm status dialog. If
 * neither kind has a runnable algorithm, only a message is shown.
 */
package de.welvelia.themis.gui.control.action.timetable;

import de.welvelia.themis.algorithm.interfaces.IAlgorithm;
import de.welvelia.themis.algorithm.interfaces.IAlgorithmComponent;
import de.welvelia.themis.algorithm.interfaces.feasibility.ITimetableExtensionAlgorithm;
import de.welvelia.themis.algorithm.interfaces.optimisation.ITimetableOptimisationAlgorithm;
import de.welvelia.themis.gui.Messages;
import de.welvelia.themis.gui.main.Themis;
import de.welvelia.themis.gui.model.algorithmDialog.AlgorithmStatusDialogModel;
import de.welvelia.themis.gui.util.IconLoader;
import de.welvelia.themis.gui.view.dialog.algorithmDialog.AlgorithmStatusDialog;
import de.welvelia.themis.gui.widget.component.SingleSelectionChooser;
import de.welvelia.themis.gui.widget.panel.StandardTitledBorder;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import javax.swing.BoxLayout;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

public class TimetableAlgorithmAction extends AbstractTimetableAction {

	private static final long serialVersionUID = -6732561158798777623L;

	public TimetableAlgorithmAction() {
		super(Messages.getString("TimetableAlgorithmAction.Title"),
				Messages.getString("TimetableAlgorithmAction.Tooltip"),
				IconLoader.createIcon("timetable_algo.png"));
	}

	public void actionPerformed(ActionEvent e) {
		Themis themis = Themis.getInstance();

		// Feasibility is evaluated before any algorithm precondition is checked.
		themis.getFeasibilityEvaluationModel().checkFeasibility();
		IAlgorithmComponent algoritmComponent = themis.getAlgoritmComponent();
		List<ITimetableExtensionAlgorithm> timetableCreationAlgorithms = new LinkedList<ITimetableExtensionAlgorithm>();

		// Iterates over a copy of the component's extension list, and only algorithms whose
		// precondition holds for the current project and timetable go into the runnable list.
		List<ITimetableExtensionAlgorithm> tmpTimetableCreationAlgorithms = new ArrayList<ITimetableExtensionAlgorithm>(
				algoritmComponent.getTimetableExtensionAlgorithms());
		for (ITimetableExtensionAlgorithm iTimetableCreationAlgorithm : tmpTimetableCreationAlgorithms) {
			if (iTimetableCreationAlgorithm.isPreconditionFulfilled(
					themis.getApplicationModel().getCurrentProject(),
					themis.getApplicationModel().getCurrentTimetable())) {
				timetableCreationAlgorithms.add(iTimetableCreationAlgorithm);
			}
		}

		List<ITimetableOptimisationAlgorithm> timetableOptimisationAlgorithms = new LinkedList<ITimetableOptimisationAlgorithm>();

		for (ITimetableOptimisationAlgorithm iTimetableOptimisationAlgorithm : algoritmComponent
				.getTimetableOptimisationAlgorithms()) {
			if (iTimetableOptimisationAlgorithm.isPreconditionFulfilled(
					themis.getApplicationModel().getCurrentProject(),
					themis.getApplicationModel().getCurrentTimetable())) {
				timetableOptimisationAlgorithms
						.add(iTimetableOptimisationAlgorithm);
			}
		}

		// The action stops here only when both lists are empty, so one runnable algorithm of
		// either kind is enough to show the dialog.
		if (timetableCreationAlgorithms.isEmpty()
				&& timetableOptimisationAlgorithms.isEmpty()) {
			JOptionPane.showMessageDialog(
					themis.getMainFrame(),
					Messages.getString("TimetableAlgorithmAction.NoAlgorithemCanStart"));
			return;
		}

		JPanel panel = new JPanel();
		panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
		panel.setPreferredSize(new Dimension(640, 400));
		// Each chooser gets the full list of its kind and the runnable subset. The last argument
		// is true only if the other kind has a runnable algorithm: with 2 extension algorithms, 1
		// of them runnable, and no runnable optimisation algorithm, the creation chooser gets
		// false.
		SingleSelectionChooser creationChooser = new SingleSelectionChooser(
				algoritmComponent.getTimetableExtensionAlgorithms(),
				timetableCreationAlgorithms,
				!timetableOptimisationAlgorithms.isEmpty());
		creationChooser
				.setBorder(new StandardTitledBorder(
						Messages.getString("TimetableAlgorithmAction.CreationBorder")));
		SingleSelectionChooser optimisationChooser = new SingleSelectionChooser(
				algoritmComponent.getTimetableOptimisationAlgorithms(),
				timetableOptimisationAlgorithms,
				!timetableCreationAlgorithms.isEmpty());
		optimisationChooser
				.setBorder(new StandardTitledBorder(
						Messages.getString("TimetableAlgorithmAction.OptimaisationBorder")));
		panel.add(creationChooser);
		panel.add(optimisationChooser);

		int option = JOptionPane.showConfirmDialog(themis.getMainFrame(),
				panel, Messages.getString("TimetableAlgorithmAction.SelectAlgorithm"), 
				JOptionPane.OK_CANCEL_OPTION);

		if (option != JOptionPane.OK_OPTION) {
			return;
		}

		// The extension algorithm is added before the optimisation algorithm, so with both chosen
		// the list holds two entries in that order. A chooser without a selection adds nothing.
		List<IAlgorithm> algoList = new ArrayList<IAlgorithm>();
		if (creationChooser.getSelectedAlgorithm() != null) {
			algoList.add(creationChooser.getSelectedAlgorithm());
		}
		if (optimisationChooser.getSelectedAlgorithm() != null) {
			algoList.add(optimisationChooser.getSelectedAlgorithm());
		}

		// If OK is pressed with nothing selected, no status dialog opens.
		if (!algoList.isEmpty()) {
			final AlgorithmStatusDialogModel model = new AlgorithmStatusDialogModel(
					algoList, null);
			final AlgorithmStatusDialog dialog = new AlgorithmStatusDialog(model,
					Themis.getInstance().getMainFrame());
			dialog.setVisible(true);
		}
	}
}
