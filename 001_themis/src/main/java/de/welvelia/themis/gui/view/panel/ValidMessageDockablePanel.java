package de.welvelia.themis.gui.view.panel;

import de.welvelia.themis.gui.model.FeasibilityEvaluationModel;

import java.awt.BorderLayout;
import java.awt.Color;

import javax.swing.JEditorPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * A panel containing the fesibility evaluation messages.
 */
public class ValidMessageDockablePanel extends JPanel implements
		ChangeListener {
	private static final long serialVersionUID = -6336691559810556173L;
	/**
	 * A singleton instance.
	 */
	private static ValidMessageDockablePanel instance;

	/**
	 * Returns the single instance of the panel.
	 * 
	 * @return A reference to the panel.
	 */
	public static ValidMessageDockablePanel getInstance() {
		// Lazily created on first call without synchronization; like the completeness panel, it is
		// meant for a single thread.
		if (instance == null) {
			instance = new ValidMessageDockablePanel();
		}

		return instance;
	}

	/**
	 * The model.
	 */
	private FeasibilityEvaluationModel model;

	private final JEditorPane textPane;

	/**
	 * Protected constructor declaration..
	 */
	protected ValidMessageDockablePanel() {
		super();
		this.setLayout(new BorderLayout());

		this.textPane = new JEditorPane();
		textPane.setEditable(false);
		textPane.setBackground(Color.WHITE);
		textPane.setContentType("text/html");
		JScrollPane scrollPane = new JScrollPane(this.textPane);
		this.add(scrollPane);
	}

	/**
	 * Returns the model.
	 * 
	 * @return A reference to the model.
	 */
	public FeasibilityEvaluationModel getModel() {
		return model;
	}

	/**
	 * Sets the model.
	 * 
	 * @param model
	 *            A reference to the valid models.
	 */
	public void setModel(final FeasibilityEvaluationModel model) {
		// Reassigning the same model is a no-op, which prevents a duplicate listener.
		if (model == this.model) {
			return;
		}

		if (this.model != null) {
			this.model.removeChangeListener(this);
		}

		this.model = model;

		if (model != null) {
			this.model.addChangeListener(this);
		}
		// The new model is dereferenced even when it is null, so null causes a
		// NullPointerException.
		this.textPane.setText(model.getValidText());
	}

	/**
	 * {@inheritDoc}
	 */
	public void stateChanged(final ChangeEvent e) {
		// Shows the valid text of the current model, not the completeness text.
		this.textPane.setText(model.getValidText());
	}
}
