/*
 * Shows the tuples of a new AlgorithmOptionDialogModel in a dialog owned by the main frame, with a
 * Reset button under the content. Reset calls resetAlgo on the model for the selected row and then
 * rebuilds that row's panel. Cancel fires a change event, submit notifies the model, and both then
 * dispose the dialog.
 */
package de.welvelia.themis.gui.view.dialog.algorithmDialog;

import de.welvelia.themis.gui.Messages;
import de.welvelia.themis.gui.main.Themis;
import de.welvelia.themis.gui.model.algorithmDialog.AlgorithmOptionDialogModel;

import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JPanel;

/**
 * {@link AbstractAlgorithmDialog} für Optionen Tuples.
 * 
 */
public class AlgorithmOptionDialog extends AbstractAlgorithmDialog {

	// <editor-fold defaultstate="collapsed" desc="Fields">
	private static final long serialVersionUID = 6997612369272059570L;

	// </editor-fold> 
	
	// <editor-fold defaultstate="collapsed" desc="Constructor">
	/**
     * Erstellt ein neuer {@link AlgorithmOptionDialog}
     */
	public AlgorithmOptionDialog() {
		super(Themis.getInstance().getMainFrame(),new AlgorithmOptionDialogModel());

        JPanel panel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        JButton button = new JButton(Messages.getString("AlgorithmOptionDialog.Reset"));
        panel.add(button);
        // The superclass constructor has already built the dialog, so this panel lands in
        // centerPanel's SOUTH below the cards.
        setSouthPanel(panel);
        
        button.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				// Row i maps to model algorithm i and to containerList entry i; -1 means no row is
				// selected, so nothing is reset.
				int i = selectionList.getSelectedIndex();
				if (i != -1) {
					((AlgorithmOptionDialogModel) model).resetAlgo(i);
					// The panel is rebuilt from its tuple after the model reset, and validate then
					// lays out the new rows.
					containerList.get(i).resetView();
					AlgorithmOptionDialog.this.validate();
				}

			}
        });
    }
	
    // </editor-fold>
	
	// <editor-fold defaultstate="collapsed" desc="Override methods">
    @Override
    public void cancel() {
        this.fireChangeListener();
        this.dispose();

    }

    @Override
    public boolean isCancelable() {
        return true;
    }

    @Override
    public boolean isModified() {
        return false;
    }

    @Override
    public boolean isSubmitable() {
        return true;
    }

    @Override
    public void submit() {
        super.submit();
        this.dispose();
    }

    // </editor-fold>
}
