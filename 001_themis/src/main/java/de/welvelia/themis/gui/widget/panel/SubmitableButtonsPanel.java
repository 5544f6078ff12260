/*
 * Button bar under a horizontal separator, with right-aligned submit and cancel buttons that act
 * on the given ISubmitable through SubmitAction and CancelAction. The panel registers itself as
 * that object's listener. On each state change it enables each button according to isSubmitable
 * and isCancelable.
 */
package de.welvelia.themis.gui.widget.panel;

import de.welvelia.themis.gui.control.action.CancelAction;
import de.welvelia.themis.gui.control.action.SubmitAction;
import de.welvelia.themis.gui.interfaces.ISubmitable;
import de.welvelia.themis.gui.interfaces.ISubmitableListener;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.SwingConstants;

/**
 * Panel mit entsprechenden Speicherbuttons. Verwendet {@link SubmitAction} und
 * {@link CancelAction}.
 */
public class SubmitableButtonsPanel extends JPanel implements ISubmitableListener {

    private static final long serialVersionUID = -7433370316654336591L;
    final JButton cancelButton;
    final JButton submitButton;
    private final ISubmitable iSubmitable;

    public SubmitableButtonsPanel(final ISubmitable iSubmitable) {
        super(new BorderLayout());

        // Rejected up front, because both actions and the listener registration need the object.
        if (iSubmitable == null) {
            throw new IllegalArgumentException(
                "iSubmitable darf nicht null sein.");
        }
        this.iSubmitable = iSubmitable;

        add(new JSeparator(SwingConstants.HORIZONTAL), BorderLayout.NORTH);
        final JPanel buttonPanel = new JPanel();
        add(buttonPanel);
        buttonPanel.setLayout(new FlowLayout(FlowLayout.RIGHT, 5, 5));
        submitButton = new JButton(new SubmitAction(iSubmitable));
        buttonPanel.add(submitButton);
        cancelButton = new JButton(new CancelAction(iSubmitable));
        buttonPanel.add(cancelButton);

        // Both buttons share one size, 100 pixels wide at the submit button's natural height, so
        // they line up whatever their texts.
        final Dimension buttonSize = new Dimension(100,
            submitButton.getPreferredSize().height);

        submitButton.setPreferredSize(buttonSize);
        cancelButton.setPreferredSize(buttonSize);

        // Registered last, once both buttons exist, since stateChanged uses them.
        iSubmitable.addSubmitableListener(this);
    }

    public SubmitableButtonsPanel(final ISubmitable iSubmitable,
        final String submitText, final String cancelText) {
        this(iSubmitable);
        // Replaces any text the actions supplied.
        submitButton.setText(submitText);
        cancelButton.setText(cancelText);
    }

    public JButton getCancelButton() {
        return cancelButton;
    }

    public JButton getSubmitButton() {
        return submitButton;
    }

    public void setCancelButtonText(final String string) {
        cancelButton.setText(string);
    }

    public void setSubmitButtonText(final String string) {
        submitButton.setText(string);
    }

    @Override
    public void stateChanged(final ISubmitable s) {
        // Reads the stored ISubmitable rather than the event argument, so the buttons follow the
        // object given to the constructor.
        final boolean submitable = iSubmitable.isSubmitable();
        submitButton.setEnabled(submitable);

        boolean cancelable = iSubmitable.isCancelable();

        cancelButton.setEnabled(cancelable);
    }
}
