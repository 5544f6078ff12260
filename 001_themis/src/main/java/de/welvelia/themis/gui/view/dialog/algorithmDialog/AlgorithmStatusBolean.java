/*
 * Shows one boolean tuple as its description on the left and its value right-aligned on the right,
 * and refreshes both from the tuple on each change event.
 */
package de.welvelia.themis.gui.view.dialog.algorithmDialog;

import de.welvelia.themis.algorithm.interfaces.struct.tuple.IBooleanAlgorithmTuple;
import de.welvelia.themis.gui.Messages;

import javax.swing.JLabel;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class AlgorithmStatusBolean extends AbstractAlgorithmStatusPanel
        implements ChangeListener {

    private static final long serialVersionUID = -7296078906894431456L;
    private final JLabel answer;
    private final JLabel lable;
    private final IBooleanAlgorithmTuple tuple;

    public AlgorithmStatusBolean(final IBooleanAlgorithmTuple tuple) {
        super();
        this.tuple = tuple;
        this.lable = new JLabel(tuple.getDescription());
        // The first display is String.valueOf of the value; from the first stateChanged on, the
        // localized yes or no message replaces it.
        this.answer = new JLabel(String.valueOf(tuple.getValue()));
        this.answer.setHorizontalAlignment(SwingConstants.RIGHT);
        this.add(this.lable);
        this.add(this.answer);
    }

    @Override
    public void stateChanged(final ChangeEvent e) {
        this.lable.setText(this.tuple.getDescription());
        this.answer.setText(this.tuple.getValue() ? Messages
                .getString("AlgorithmStatusBolean.Yes") : Messages
                .getString("AlgorithmStatusBolean.No")); //$NON-NLS-1$ //$NON-NLS-2$

    }

}
