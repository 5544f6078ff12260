/*
 * Shows a cancel tuple as its description plus a stop-icon button that calls cancel on the tuple.
 * The button is enabled only while the tuple reports isCancelable, which is checked at
 * construction and again on each change event.
 */
package de.welvelia.themis.gui.view.dialog.algorithmDialog;

import de.welvelia.themis.algorithm.interfaces.struct.tuple.ICancelAlgorithmTuple;
import de.welvelia.themis.gui.util.IconLoader;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class AlgorithmStatusCancel extends AbstractAlgorithmStatusPanel
        implements ChangeListener {

    private static final long serialVersionUID = 5035711927666679844L;
    private final JButton button;
    private final JLabel lable;
    private final ICancelAlgorithmTuple tuple;

    public AlgorithmStatusCancel(final ICancelAlgorithmTuple tuple) {
        super();
        this.tuple = tuple;

        this.lable = new JLabel(tuple.getDescription());
        this.add(this.lable);

        this.button = new JButton(IconLoader.createIcon("stop.png"));
        // Makes the button square by using its height for both sides, e.g. a preferred size of 60
        // by 26 becomes 26 by 26.
        this.button.setMinimumSize(new Dimension(
                this.button.getMinimumSize().height, this.button
                        .getMinimumSize().height));
        this.button.setPreferredSize(new Dimension(
                this.button.getPreferredSize().height, this.button
                        .getPreferredSize().height));

        JPanel jPanel = new JPanel(new BorderLayout());

        // GridBagLayout keeps the single button at its preferred size and centered, while the EAST
        // slot of jPanel pushes it to the right edge.
        JPanel buttonPanel = new JPanel(new GridBagLayout());
        buttonPanel.add(this.button);
        jPanel.add(buttonPanel, BorderLayout.EAST);
        this.add(jPanel);
        this.button.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(final ActionEvent e) {
                // The button's enabled state does not change here; it updates on the next
                // stateChanged.
                tuple.cancel();
            }
        });
        this.button.setEnabled(this.tuple.isCancelable());
    }

    @Override
    public void stateChanged(final ChangeEvent e) {

        this.button.setEnabled(this.tuple.isCancelable());
        this.lable.setText(this.tuple.getDescription());
    }

}
