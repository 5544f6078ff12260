package de.welvelia.themis.gui.view.dialog.algorithmDialog;

import de.welvelia.themis.algorithm.interfaces.struct.tuple.IIntAlgorithmTuple;

import javax.swing.JLabel;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * This class is for write out the Status Information of a Tuple of type
 * IntTuple to show this information in a dialog
 */
public class AlgorithmStatusInt extends AbstractAlgorithmStatusPanel implements ChangeListener {
	private static final long serialVersionUID = -4356119625504510069L;
	private final JLabel awnser;
	private final JLabel label;
	private final IIntAlgorithmTuple tuple;

	/**
	 * Description and value are read once here, and after that only when stateChanged is called.
	 */
	public AlgorithmStatusInt(IIntAlgorithmTuple t) {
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
		awnser.setText(String.valueOf(tuple.getValue()));
	}

}
