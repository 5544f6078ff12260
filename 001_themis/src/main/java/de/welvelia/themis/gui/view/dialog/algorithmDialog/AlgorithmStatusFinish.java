/*
 * Shows the state of one finish tuple as a panel with a label, a message label and an info button.
 * The first label reads a localized working text until the first change event. Each change event
 * copies the tuple's description and message into the labels and enables the button only while the
 * tuple has long-message lines. Clicking the button joins those lines into one HTML text and shows
 * it in a message dialog.
 */
package de.welvelia.themis.gui.view.dialog.algorithmDialog;

import de.welvelia.themis.algorithm.interfaces.struct.tuple.IFinishAlgorithmTuple;
import de.welvelia.themis.gui.Messages;
import de.welvelia.themis.gui.util.IconLoader;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * This class is for write out the Status Information of a Tuple of type
 * FinishTuple to show this information in a dialog
 */
public class AlgorithmStatusFinish extends AbstractAlgorithmStatusPanel implements ChangeListener {
	private static final long serialVersionUID = 3535159318557168724L;
	private final JButton button;
	private final JLabel lable1;
	private final JLabel lable2;
	private final IFinishAlgorithmTuple tuple;

	public AlgorithmStatusFinish(IFinishAlgorithmTuple tuple) {
		super();
		JPanel panel = new JPanel(new BorderLayout());
		this.tuple = tuple;

		lable1 = new JLabel(Messages.getString("AlgorithmStatusFinish.AlgorithemWorking")); //$NON-NLS-1$
		lable2 = new JLabel(""); //$NON-NLS-1$

		button = new JButton(IconLoader.createIcon("info.png")); //$NON-NLS-1$

		// Width is set to the button's own height for both minimum and preferred size, so the icon
		// button stays square.
		button.setMinimumSize(new Dimension(button.getMinimumSize().height, button.getMinimumSize().height));
		button.setPreferredSize(new Dimension(button.getPreferredSize().height, button.getPreferredSize().height));

		// An empty long message leaves the button disabled, since the dialog would have no lines
		// to show.
		button.setEnabled(tuple.getLongMessage().size() > 0);

		this.add(lable1);
		panel.add(lable2);
		JPanel buttonPanel = new JPanel(new GridBagLayout());
		buttonPanel.add(button);
		panel.add(buttonPanel, BorderLayout.EAST);
		this.add(panel);

		button.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				StringBuilder sb = new StringBuilder();
				List<String> longMessage = tuple.getLongMessage();
				// Each line is followed by a break tag, so the lines "a" and "b" give <html>a<br
				// />b<br /></html> and appear on separate rows.
				sb.append("<html>"); //$NON-NLS-1$
				for (String string : longMessage) {
					sb.append(string);
					sb.append("<br />"); //$NON-NLS-1$
				}
				sb.append("</html>"); //$NON-NLS-1$
				JOptionPane.showMessageDialog(null, sb.toString());

			}
		});

	}

	@Override
	public void stateChanged(ChangeEvent e) {
		lable1.setText(tuple.getDescription());
		lable2.setText(tuple.getMessage());
		button.setEnabled(tuple.getLongMessage().size() > 0);

	}
}
