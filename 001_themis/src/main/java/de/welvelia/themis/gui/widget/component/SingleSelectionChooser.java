/*
 * Offers a set of algorithms as mutually exclusive radio buttons, with an optional None entry at
 * the top. A read-only text area below shows the long description of whichever button gains focus.
 * Each algorithm button's model maps to its algorithm in a table, which getSelectedAlgorithm
 * consults; the None button has no entry, so selecting it yields null. Algorithms outside the
 * selectable collection appear but are disabled.
 */
package de.welvelia.themis.gui.widget.component;

import de.welvelia.themis.algorithm.interfaces.IAlgorithm;
import de.welvelia.themis.gui.Messages;
import de.welvelia.themis.gui.widget.panel.StandardTitledBorder;

import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.util.Collection;
import java.util.Hashtable;

import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.ButtonModel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultStyledDocument;
import javax.swing.text.StyleContext;

public class SingleSelectionChooser extends JPanel implements FocusListener {

    private static final long serialVersionUID = 722242306094137214L;
    private final ButtonGroup bg;
    private final JTextArea descTextArea;
    /**
     * Maps each algorithm button's model to its algorithm; the None button is never added.
     */
    private final Hashtable<ButtonModel, IAlgorithm> hashtable;

    public SingleSelectionChooser(
            final Collection<? extends IAlgorithm> algorithms,
            final Collection<? extends IAlgorithm> selectableAlgorithms) {
        this(algorithms, selectableAlgorithms, true);
    }

    public SingleSelectionChooser(
            final Collection<? extends IAlgorithm> algorithms,
            final Collection<? extends IAlgorithm> selectableAlgorithms,
            final boolean withNone) {
        super();
        setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
        bg = new ButtonGroup();
        hashtable = new Hashtable<>();
        descTextArea = new JTextArea();
        descTextArea.setEditable(false);
        descTextArea.setRows(6);
        descTextArea.setLineWrap(true);
        descTextArea.setWrapStyleWord(true);
        descTextArea.setEnabled(true);

        // None is selected first, but any selectable algorithm added later takes over the
        // selection.
        if(withNone) {
            final JRadioButton rButton = new JRadioButton(
                    Messages.getString("SingleSelectionChooser.None"));
            rButton.addFocusListener(this);
            bg.add(rButton);
            add(rButton);
            bg.setSelected(rButton.getModel(), true);
            descTextArea.setText("");
        }

        for (final IAlgorithm algorithm : algorithms) {
            final JRadioButton radioButton = new JRadioButton(
                    algorithm.getName());

            radioButton.addFocusListener(this);

            bg.add(radioButton);
            add(radioButton);

            // Membership is decided by the collection's contains. Each selectable algorithm
            // becomes the selection in turn, so the last one wins: for A, B, C with B and C
            // selectable, C ends up selected and its description is shown.
            if (!selectableAlgorithms.contains(algorithm)) {
                radioButton.setEnabled(false);
            } else {
                bg.setSelected(radioButton.getModel(), true);
                descTextArea.setText(algorithm.getLongDescription());
            }
            hashtable.put(radioButton.getModel(), algorithm);
        }

        final JScrollPane scrollPane = new JScrollPane(descTextArea);

        final JPanel descPanel = new JPanel();
        descPanel.setBorder(new StandardTitledBorder(Messages
                .getString("SingleSelectionChooser.PanelDesc")));
        descPanel.setLayout(new BoxLayout(descPanel, BoxLayout.Y_AXIS));
        descPanel.add(scrollPane);
        add(descPanel);
    }

    @Override
    public void focusGained(final FocusEvent e) {
        if (e.getComponent() instanceof JRadioButton) {

            final IAlgorithm algo = hashtable
                    .get(((JRadioButton) e.getComponent())
                            .getModel());

            // A fresh document replaces the old one rather than being edited; the None button, or
            // any button without an entry, gives an empty text.
            final StyleContext sc = new StyleContext();
            final DefaultStyledDocument doc = new DefaultStyledDocument(sc);
            descTextArea.setDocument(doc);

            try {
                final String str = (algo == null) ? "" : algo
                                .getLongDescription();
                doc.insertString(0, str, null);
            } catch (final BadLocationException e1) {
            }

        }
    }

    @Override
    public void focusLost(final FocusEvent e) {
    }

    public IAlgorithm getSelectedAlgorithm() {
        // Returns null when no button is selected, e.g. when withNone is false and no algorithm is
        // selectable, and also when None is selected because it has no entry.
        final ButtonModel selection = bg.getSelection();

        if (selection != null) {
            return hashtable.get(selection);
        }
        return null;
    }

}
