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
public class CompletnesMessageDockablePanel extends JPanel implements
		ChangeListener {
	/**
	 * The serialVersionUID has the same value as in ValidMessageDockablePanel.
	 */
	private static final long serialVersionUID = -6336691559810556173L;
	/**
	 * A singleton instance.
	 */
	private static CompletnesMessageDockablePanel instance;

	/**
	 * Returns the single instance of the panel.
	 * 
	 * @return A reference to the panel.
	 */
	public static CompletnesMessageDockablePanel getInstance() {
		// Lazily created on first call; there is no synchronization, so this is meant for a single
		// thread such as the Swing event thread.
		if (instance == null) {
			instance = new CompletnesMessageDockablePanel();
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
	protected CompletnesMessageDockablePanel() {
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
	 *            A reference to the model.
	 */
	public void setModel(final FeasibilityEvaluationModel model) {
		// Setting the same model again does nothing, so the listener is never registered twice.
		if (model == this.model) {
			return;
		}

		// Unregisters from the previous model so it stops updating this panel.
		if (this.model != null) {
			this.model.removeChangeListener(this);
		}

		this.model = model;

		if (model != null) {
			this.model.addChangeListener(this);
		}
		// This dereferences the new model unconditionally, so passing null throws a
		// NullPointerException after the listener has been removed.
		this.textPane.setText(model.getCompletnesText());
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void stateChanged(final ChangeEvent e) {
		// Rebuilds the whole HTML text on every change from the model.
		this.textPane.setText(model.getCompletnesText());
	}
}
