package de.welvelia.themis.gui.view.dialog.algorithmDialog;

import de.welvelia.themis.algorithm.exception.IllegalValueException;
import de.welvelia.themis.algorithm.interfaces.struct.tuple.IWriteableDoubleAlgorithmTuple;
import de.welvelia.themis.gui.Messages;
import de.welvelia.themis.gui.widget.component.NumberSpinner;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SpinnerNumberModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * This Class is to show the Values for the User to allow him to influence the
 * Status of an {@link IWriteableDoubleAlgorithmTuple}.
 * <p>
 * The User can change immediately the Value (if setting the value fails, the
 * input is reset to the algorithm's value) which will change the Value in the
 * Algorithm.
 */
public class AlgorithmWritableDouble extends AbstractAlgorithmStatusPanel implements ChangeListener {

	private static final long serialVersionUID = 7706613329164568493L;
	private final NumberSpinner input;
	private final JLabel label;
	private final IWriteableDoubleAlgorithmTuple tuple;

	/**
	 * This is the value when the panel was built. The dialog restores it on the algorithm when it
	 * fires a change at this panel.
	 */
	private final double originalValue;

	public AlgorithmWritableDouble(IWriteableDoubleAlgorithmTuple t) {
		tuple = t;

		label = new JLabel();
		// The spinner starts at 0 with a step of 1 within the tuple's domain, and is then set to
		// the real value. SpinnerNumberModel rejects an initial 0 that lies outside the domain.
		input = new NumberSpinner(new SpinnerNumberModel(0d, tuple.getLowerDomainValue(), tuple.getUpperDomainValue(), 1d));

		label.setText(tuple.getDescription());
		originalValue = tuple.getValue();
		input.setValue(originalValue);
		input.addChangeListener(this);

		this.add(label);

		JPanel inputPanel = new JPanel();
		// This BoxLayout is replaced by the GridBagLayout below before the panel is laid out.
		inputPanel.setLayout(new BoxLayout(inputPanel, BoxLayout.Y_AXIS));
		inputPanel.add(input);

		// This code is to be sure that the input panel is getting bigger if
		// this is needed.
		GridBagLayout gridBagLayout = new GridBagLayout();
		inputPanel.setLayout(gridBagLayout);
		GridBagConstraints constraints = new GridBagConstraints();
		constraints.fill = GridBagConstraints.HORIZONTAL;
		constraints.weightx = 1d;
		// Horizontal fill with weight 1 lets the spinner take all of the panel's width.
		gridBagLayout.setConstraints(input, constraints);

		this.add(inputPanel);

	}

	@Override
	public void stateChanged(ChangeEvent e) {
		// stateChange could be caused:
		// - the user -> then update the algorithm
		// - the algorithm -> then update the input
		// - the dialog -> then set the algorithm to original state

		if (e.getSource().equals(input)) {
			try {
				// The spinner model holds Double values here because it was built from double
				// arguments.
				tuple.setValue((Double) input.getValue());
			} catch (IllegalValueException e1) {
				JOptionPane.showMessageDialog(input, e1.getLocalizedMessage(), Messages.getString("AlgorithmWritableDouble.WrongInput"), //$NON-NLS-1$
						JOptionPane.ERROR_MESSAGE);
				// Setting the spinner back fires stateChanged again with the spinner as source,
				// which rewrites the algorithm's current value.
				input.setValue(tuple.getValue()); // set the value back to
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
			input.setValue(tuple.getValue());
		}

		label.setText(tuple.getDescription()); // because the change of the label
		// description is the algorithm description

	}
}
