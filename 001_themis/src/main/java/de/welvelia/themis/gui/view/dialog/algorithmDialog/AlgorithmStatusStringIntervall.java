/*
 * Shows one big interval tuple as a description label and a right-aligned text built from a
 * localized pattern, passing the current value first and the upper value second; each change event
 * rebuilds both labels from the tuple.
 */
package de.welvelia.themis.gui.view.dialog.algorithmDialog;

import de.welvelia.themis.algorithm.interfaces.struct.tuple.IBigIntervalAlgorithmTuple;
import de.welvelia.themis.gui.Messages;

import javax.swing.JLabel;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * This class is for write out the Status Information of a BigIntervalTuple to
 * show this information in a dialog.
 */
public class AlgorithmStatusStringIntervall extends AbstractAlgorithmStatusPanel implements ChangeListener {

	private static final long serialVersionUID = -8014172336693249562L;
	private final JLabel label;
	private final IBigIntervalAlgorithmTuple tuple;
	private final JLabel value;

	public AlgorithmStatusStringIntervall(IBigIntervalAlgorithmTuple t) {
		tuple = t;
		label = new JLabel();
		value = new JLabel();
		label.setText(tuple.getDescription());
		// The pattern is applied with String.format, so its placeholders must take two arguments
		// in this order; the interval's lower value is not shown.
		value.setText(String.format(Messages.getString("AlgorithmStatusStringIntervall.1of2"), tuple.getValue(), tuple.getUpperValue())); //$NON-NLS-1$
		value.setHorizontalAlignment(SwingConstants.RIGHT);
		this.add(label);
		this.add(value);
	}

	@Override
	public void stateChanged(ChangeEvent e) {
		label.setText(tuple.getDescription());
		value.setText(String.format(Messages.getString("AlgorithmStatusStringIntervall.1of2"), tuple.getValue(), tuple.getUpperValue())); //$NON-NLS-1$

	}
}
