package de.welvelia.themis.gui.view.dialog.algorithmDialog;

import de.welvelia.themis.algorithm.exception.IllegalValueException;
import de.welvelia.themis.algorithm.interfaces.struct.tuple.IWriteableBooleanAlgorithmTuple;
import de.welvelia.themis.gui.Messages;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * This Class is to show the Values for the User to allow him to influence the
 * Status of an {@link IWriteableBooleanAlgorithmTuple}.
 * <p>
 * The User can change immediately the Value (if setting the value fails, the
 * input is reset to the algorithm's value) which will change the Value in the
 * Algorithm.
 */
public class AlgorithmWritableBoolean extends AbstractAlgorithmStatusPanel implements ChangeListener {

	private static final long serialVersionUID = 3930940185148631333L;
	private final JCheckBox input;
	private final JLabel label;
	private final IWriteableBooleanAlgorithmTuple tuple;

	/**
	 * This is the value when the panel was built. The dialog restores it on the algorithm when it
	 * fires a change at this panel.
	 */
	private final boolean originalValue;

	public AlgorithmWritableBoolean(IWriteableBooleanAlgorithmTuple t) {
		tuple = t;

		label = new JLabel();
		input = new JCheckBox();

		label.setText(tuple.getDescription());
		originalValue = tuple.getValue();
		input.setSelected(originalValue);
		// The panel listens to its own checkbox, so user clicks and programmatic setSelected calls
		// both come back through stateChanged.
		input.addChangeListener(this);

		this.add(label);
		this.add(input);

	}

	@Override
	public void stateChanged(ChangeEvent e) {
		// stateChange could be caused:
		// - the user -> then update the algorithm
		// - the algorithm -> then update the input
		// - the dialog -> then set the algorithm to original state

		if (e.getSource().equals(input)) {
			try {
				tuple.setValue(input.isSelected());
			} catch (IllegalValueException e1) {
				JOptionPane.showMessageDialog(input, e1.getLocalizedMessage(), Messages.getString("AlgorithmWritableBoolean.WrongInput"), //$NON-NLS-1$
						JOptionPane.ERROR_MESSAGE);
				// Resetting the checkbox fires stateChanged again with the checkbox as source,
				// which writes the algorithm's current value back to it.
				input.setSelected(tuple.getValue()); // set the value back to
				// algorithm state
			}
		} else if (e.getSource() instanceof AbstractAlgorithmDialog) {
			// force the correct state at the algorithm again

			try {
				tuple.setValue(originalValue);
			} catch (IllegalValueException e1) {
				// The stored original value came from the tuple itself, so its rejection is
				// treated as an impossible state.
				throw new IllegalStateException("Der originalzustand muss immer g\u00fcltig sein"); //$NON-NLS-1$
			}
		} else {
			input.setSelected(tuple.getValue());
		}

		label.setText(tuple.getDescription()); // because the change of the label
		// description is the algorithm description

	}
}
