/*
 * Shows the text of the application's consistency model in a read-only HTML pane inside a titled
 * scroll panel. The model is fetched once from the application instance at construction, and the
 * panel registers itself as a change listener. Each change notification replaces the whole pane
 * text with the model's current text.
 */
package de.welvelia.themis.gui.view.panel;

import de.welvelia.themis.gui.Messages;
import de.welvelia.themis.gui.main.Themis;
import de.welvelia.themis.gui.model.masterdata.ConsistencyModel;
import de.welvelia.themis.gui.widget.panel.StandardTitledBorder;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;

import javax.swing.JEditorPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * A panel containing the messages for the masterdata consistency checks.
 */
public class MasterdataMessagePanel extends JPanel implements ChangeListener {
	private static final long serialVersionUID = -3588135295745266618L;
	/**
	 * The model.
	 */
	private final ConsistencyModel model;
	private final JEditorPane textPane;

	/**
	 * The standard constructor.
	 */
	public MasterdataMessagePanel() {
		super();
		this.setLayout(new BorderLayout());
		this.setBorder(new StandardTitledBorder(Messages
				.getString("MasterdataMessagePanel.MessageBorder")));
		// The model comes from the application singleton, so every instance of this panel shows
		// the same consistency text.
		this.model = Themis.getInstance().getConsistencyModel();
		this.model.addChangeListener(this);

		this.textPane = new JEditorPane();
		this.textPane.setEditable(false);
		this.textPane.setContentType("text/html");

		final JScrollPane scrollPane = new JScrollPane(this.textPane);
		this.textPane.setBackground(Color.WHITE);
		scrollPane.setPreferredSize(new Dimension(200, 200));
		scrollPane.setAutoscrolls(true);
		this.add(scrollPane);
		// Fills the pane once at creation, because the listener only reacts to later changes.
		this.textPane.setText(this.model.getText());
	}

	/**
	 * {@inheritDoc}
	 */
	public void stateChanged(final ChangeEvent e) {
		// Replaces the whole text rather than appending, so the pane always mirrors the model's
		// current text.
		this.textPane.setText(this.model.getText());
	}
}
