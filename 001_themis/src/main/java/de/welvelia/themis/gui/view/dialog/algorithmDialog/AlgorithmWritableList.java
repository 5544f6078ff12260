/*
 * Shows one selectable algorithm setting as a label and a combo box filled from the tuple's
 * selectable values. Picking an entry writes its index straight into the tuple. If the tuple
 * rejects the index, an error dialog appears and the box goes back to the tuple's current index.
 * Change events bring the box and label back in step with the tuple. When the event comes from an
 * AbstractAlgorithmDialog, the tuple is instead reset to the index it held when this panel was
 * built.
 */
package de.welvelia.themis.gui.view.dialog.algorithmDialog;

import de.welvelia.themis.algorithm.exception.IllegalValueException;
import de.welvelia.themis.algorithm.interfaces.struct.tuple.IWriteableListAlgorithmTuple;
import de.welvelia.themis.gui.Messages;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.BoxLayout;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class AlgorithmWritableList extends AbstractAlgorithmStatusPanel
        implements ChangeListener, ItemListener {

    private static final long serialVersionUID = 4157749210865919486L;
    private final IWriteableListAlgorithmTuple tuple;

    private final JComboBox input;
    private final JLabel label;

    /**
     * Index the tuple held at construction; stateChanged writes it back when a dialog is the event
     * source.
     */
    private final int originalValue;

    public AlgorithmWritableList(final IWriteableListAlgorithmTuple writableTuple) {
        this.tuple = writableTuple;
        this.label = new JLabel();

        // Entries keep the order of getSelectableValues, so a box index is used directly as the
        // tuple's selected index, for example entry 2 in the box is index 2 in the tuple.
        this.input = new JComboBox<Object>(tuple.getSelectableValues()
                .toArray());

        // init input component
        this.label.setText(tuple.getDescription());
        originalValue = tuple.getSelectedIndex();
        this.input.setSelectedIndex(originalValue);
        // The listener is added after the first selection is set, so that setSelectedIndex does
        // not write back into the tuple.
        this.input.addItemListener(this);

        add(this.label);

        final JPanel jPanel = new JPanel();
        jPanel.setLayout(new BoxLayout(jPanel, BoxLayout.Y_AXIS));
        jPanel.add(this.input);

        GridBagLayout gridBagLayout = new GridBagLayout();
        jPanel.setLayout(gridBagLayout);
        GridBagConstraints constraints = new GridBagConstraints();
        // Horizontal fill with weight 1.0 lets the combo box stretch over the whole width of its
        // panel.
        constraints.fill = GridBagConstraints.HORIZONTAL;
        constraints.weightx = 1.0;
        gridBagLayout.setConstraints(this.input, constraints);
        add(jPanel);
    }

    @Override
    public void itemStateChanged(final ItemEvent e) {
        if (e.getSource().equals(this.input)) {
            try {
                tuple.setSelectedIndex(this.input.getSelectedIndex());
            } catch (IllegalValueException exception) {

                JOptionPane.showMessageDialog(this.input,
                        exception.getLocalizedMessage(),
                        Messages.getString("AlgorithmWritableList.WrongInput"),
                        JOptionPane.ERROR_MESSAGE);
                // Setting the box back fires item events again, which hand the tuple its own
                // current index.
                this.input.setSelectedIndex(tuple.getSelectedIndex());
            }
        }
    }

    @Override
    public void stateChanged(final ChangeEvent e) {
        if (e.getSource() instanceof AbstractAlgorithmDialog) {
            try {
                tuple.setSelectedIndex(originalValue);
            } catch (IllegalValueException exception) {
                throw new IllegalStateException(
                                "Der originalzustand muss immer g\u00fcltig sein");
            }
        } else {
            this.input.setSelectedIndex(tuple.getSelectedIndex());
        }
        // Reached on both branches, so the label always shows the description the tuple gives
        // after the change.
        this.label.setText(tuple.getDescription());
    }
}
