/*
 * Shows one integer interval tuple as a label above a progress bar whose range runs from the
 * tuple's lower to its upper value. The bar paints its own text of the current and upper value
 * instead of a percentage. Each change event re-reads the description and all three numbers from
 * the tuple.
 */
package de.welvelia.themis.gui.view.dialog.algorithmDialog;

import de.welvelia.themis.algorithm.interfaces.struct.tuple.IIntIntervalAlgorithmTuple;

import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * This class is for write out the Status Information of a Tuple of type
 * IntIntervalTuple to show this information in a dialog
 */
public class AlgorithmStatusIntIntervall extends AbstractAlgorithmStatusPanel implements ChangeListener {

	private static final long serialVersionUID = 5018180178385257037L;
	private final JLabel label;
	private final JProgressBar progressBar;
	private final IIntIntervalAlgorithmTuple tuple;

	public AlgorithmStatusIntIntervall(IIntIntervalAlgorithmTuple t) {
		tuple = t;
		label = new JLabel();
		progressBar = new JProgressBar();
		progressBar.setStringPainted(true);
		label.setText(tuple.getDescription());
		// The maximum is set before the value because the bar clamps a value into its current
		// range; with the default maximum of 100, a value of 150 against an upper value of 200
		// would otherwise be stored as 100.
		this.progressBar.setMaximum(tuple.getUpperValue());
		this.progressBar.setValue(tuple.getValue());
		// A value of 3 with an upper value of 10 is painted as "(3/10)".
		progressBar
				.setString(new StringBuilder("(").append(tuple.getValue()).append("/").append(tuple.getUpperValue()).append(")").toString()); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
		this.progressBar.setMinimum(tuple.getLowerValue());
		this.add(label);

		JPanel progressPanel = new JPanel();
		progressPanel.setLayout(new BoxLayout(progressPanel, BoxLayout.X_AXIS));

		progressPanel.add(progressBar);
		this.add(progressPanel);

	}

	@Override
	public void stateChanged(ChangeEvent e) {
		label.setText(tuple.getDescription());
		this.progressBar.setMaximum(tuple.getUpperValue());
		this.progressBar.setValue(tuple.getValue());
		progressBar
				.setString(new StringBuilder("(").append(tuple.getValue()).append("/").append(tuple.getUpperValue()).append(")").toString()); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
		this.progressBar.setMinimum(tuple.getLowerValue());

	}

}
