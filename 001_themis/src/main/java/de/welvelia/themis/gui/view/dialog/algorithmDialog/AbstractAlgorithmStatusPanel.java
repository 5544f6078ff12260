/*
 * Base for single-row status panels: GridLayout(1, 0) puts children side by side in equal columns,
 * with a preferred size of 300 by 32 and a maximum height of 50 so stacked rows stay short.
 */
package de.welvelia.themis.gui.view.dialog.algorithmDialog;

import java.awt.Dimension;
import java.awt.GridLayout;

import javax.swing.JPanel;

public abstract class AbstractAlgorithmStatusPanel extends JPanel {

	private static final long serialVersionUID = -365866570581136841L;

	public AbstractAlgorithmStatusPanel() {
		this.setLayout(new GridLayout(1, 0));
		this.setPreferredSize(new Dimension(300, 32));
		this.setMaximumSize(new Dimension(Integer.MAX_VALUE, 50));
		this.setVisible(true);
		this.setBounds(0, 0, this.getPreferredSize().width, this
				.getPreferredSize().height);
		repaint();
	}
}
