package de.welvelia.themis.gui.view.dialog.algorithmDialog;

import de.welvelia.themis.algorithm.interfaces.struct.tuple.IDoubleAlgorithmTuple;

import javax.swing.JLabel;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * This class is for write out the Status Information of a Tuple of type Double
 * to show this information in a dialog
 */
public class AlgorithmStatusDouble extends AbstractAlgorithmStatusPanel implements ChangeListener {

	private static final long serialVersionUID = -7565569888171078476L;
	private final JLabel awnser;
	private final JLabel label;
	private final IDoubleAlgorithmTuple tuple;

	/**
	 * Description and value are read once here, and after that only when stateChanged is called.
	 */
	public AlgorithmStatusDouble(IDoubleAlgorithmTuple t) {
		tuple = t;
		label = new JLabel();
		awnser = new JLabel();
		label.setText(tuple.getDescription());
		awnser.setText(String.valueOf(tuple.getValue()));
		awnser.setHorizontalAlignment(SwingConstants.RIGHT);
		this.add(label);
		this.add(awnser);

	}

	@Override
	public void stateChanged(ChangeEvent e) {
		label.setText(tuple.getDescription());
		// String.valueOf on a double produces Java's default rendering, for example 0.5 or 1.0E-4,
		// without locale formatting.
		awnser.setText(String.valueOf(tuple.getValue()));

	}
}
