/*
 * Shows the student count and collision settings of a selected semester as spinners. The spinners
 * stay disabled until `setModel` receives a non-null semester model. The constructor stacks rows
 * vertically, capping each row at the default spinner height.
 */
package de.welvelia.themis.gui.view.dialog.masterdata.page.cscPage;

import de.welvelia.themis.gui.Messages;
import de.welvelia.themis.gui.main.Themis;
import de.welvelia.themis.gui.model.masterdata.csc.CSCPageEntrySemesterModel;
import de.welvelia.themis.gui.widget.component.NumberSpinner;
import de.welvelia.themis.gui.widget.panel.StandardTitledBorder;

import java.awt.Dimension;
import java.awt.GridLayout;

import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class DegreeProgramPanel extends JPanel {

	private static final long serialVersionUID = 5930386389203807486L;

	NumberSpinner maximalCollisionFreeSpinner;

	NumberSpinner membersSpinner;

	public DegreeProgramPanel() {
		super();

		this.setBorder(new StandardTitledBorder(Messages
				.getString("DegreeProgramPanel.SemesterBorder"))); //$NON-NLS-1$

		// A vertical `BoxLayout` stacks the rows. Their maximum height is capped below, so extra
		// vertical space does not stretch the rows.
		setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));

		maximalCollisionFreeSpinner = new NumberSpinner();
		membersSpinner = new NumberSpinner();

		maximalCollisionFreeSpinner.setEnabled(false);
		membersSpinner.setEnabled(false);

		JPanel panel = new JPanel(new GridLayout(1, 0, 5, 5));
		panel.add(new JLabel(Messages
				.getString("DegreeProgramPanel.Students")));
		panel.add(membersSpinner);
		panel.setMaximumSize(new Dimension(Integer.MAX_VALUE, Themis
				.getDefaultSpinnerSize().height));
		add(panel);

		panel = new JPanel(new GridLayout(1, 0, 5, 5));
		panel.setMaximumSize(new Dimension(Integer.MAX_VALUE, Themis
				.getDefaultSpinnerSize().height));
		add(panel);

		panel = new JPanel(new GridLayout(1, 0, 5, 5));
		panel.setMaximumSize(new Dimension(Integer.MAX_VALUE, Themis
				.getDefaultSpinnerSize().height));
		add(panel);
	}

	/**
	 * A null model disables both spinners and leaves them on their previous models. A non-null
	 * model enables them and binds them to the semester's own spinner models, so edits go straight
	 * into that model.
	 */
	public void setModel(CSCPageEntrySemesterModel model) {
		if (model == null) {
			maximalCollisionFreeSpinner.setEnabled(false);
			membersSpinner.setEnabled(false);
		} else {
			maximalCollisionFreeSpinner.setEnabled(true);
			membersSpinner.setEnabled(true);
			maximalCollisionFreeSpinner.setModel(model
					.getMinimalColusionModel());
			membersSpinner.setModel(model.getMemberModel());
		}
	}

}
