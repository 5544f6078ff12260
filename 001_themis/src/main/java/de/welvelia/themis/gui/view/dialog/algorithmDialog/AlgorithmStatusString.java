package de.welvelia.themis.gui.view.dialog.algorithmDialog;

import de.welvelia.themis.algorithm.interfaces.struct.tuple.IStringAlgorithmTuple;

import javax.swing.JLabel;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * This class is for write out the Status Information of a Tuple of type
 * StringTuple to show this information in a dialog
 */
public class AlgorithmStatusString extends AbstractAlgorithmStatusPanel implements ChangeListener {
	private static final long serialVersionUID = 5323905819932842777L;
	private final JLabel awnser;
	private final JLabel label;
	private final IStringAlgorithmTuple tuple;

	/**
	 * Description and value are read once here, and after that only when stateChanged is called.
	 */
	public AlgorithmStatusString(IStringAlgorithmTuple t) {
		tuple = t;
		label = new JLabel();
		awnser = new JLabel();
		label.setText(tuple.getDescription());
		// String.valueOf renders a null value as the text "null".
		awnser.setText(String.valueOf(tuple.getValue()));
		awnser.setHorizontalAlignment(SwingConstants.RIGHT);
		this.add(label);
		this.add(awnser);
	}

	@Override
	public void stateChanged(ChangeEvent e) {
		label.setText(tuple.getDescription());
		awnser.setText(String.valueOf(tuple.getValue()));

	}
}
