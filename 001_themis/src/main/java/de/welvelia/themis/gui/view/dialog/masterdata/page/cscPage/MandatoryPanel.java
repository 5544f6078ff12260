/*
 * Mandatory-course variant of the block editor. It lays out the inherited widgets in two areas: a
 * preferences grid at the bottom and a titled block area with a toolbar and the block table. The
 * student count is read-only here. It is shown as text copied from the parent semester's member
 * model each time `setModel` runs.
 */
package de.welvelia.themis.gui.view.dialog.masterdata.page.cscPage;

import de.welvelia.themis.gui.Messages;
import de.welvelia.themis.gui.interfaces.ISubmitable;
import de.welvelia.themis.gui.main.Themis;
import de.welvelia.themis.gui.model.masterdata.csc.AbstractCSCPageEntryCourseModel;
import de.welvelia.themis.gui.util.ToolbarFactory;
import de.welvelia.themis.gui.widget.panel.StandardTitledBorder;

import java.awt.BorderLayout;
import java.awt.GridLayout;

import javax.swing.Box;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;

public class MandatoryPanel extends AbstractCSCPropertyPanel {
	private static final long serialVersionUID = -2497631531270603228L;

	private final JLabel member;

	public MandatoryPanel(ISubmitable submitable) {
		super(submitable);

		setLayout(new BorderLayout());

		member = new JLabel();

		final JPanel miscPanel = new JPanel();
		// A grid with 0 rows and 4 columns fills two label/widget pairs per line. The first line
		// is students and minimum block size; the second is block size and maximum block size.
		miscPanel.setLayout(new GridLayout(0, 4, 5, 5));

		final JPanel contentPanel = new JPanel();

		contentPanel.setBorder(new StandardTitledBorder(Messages
				.getString("MandatoryPanel.BlocksBorder"))); //$NON-NLS-1$
		contentPanel.setLayout(new BorderLayout());

		miscPanel.setBorder(new StandardTitledBorder(Messages
				.getString("MandatoryPanel.PreferencesBorder"))); //$NON-NLS-1$

		miscPanel.add(new JLabel(Messages
				.getString("MandatoryPanel.Studensts"))); //$NON-NLS-1$

		miscPanel.add(member);

		miscPanel.add(new JLabel(Messages
				.getString("MandatoryPanel.MinBlockSize"))); //$NON-NLS-1$
		miscPanel.add(minBlockSize);
		minBlockSize.setPreferredSize(Themis.getDefaultSpinnerSize());
		miscPanel.add(new JLabel(Messages
				.getString("MandatoryPanel.BlockSize"))); //$NON-NLS-1$
		miscPanel.add(newBlockSize);
		newBlockSize.setPreferredSize(Themis.getDefaultSpinnerSize());
		miscPanel.add(new JLabel(Messages
				.getString("MandatoryPanel.MaxBlockSize"))); //$NON-NLS-1$
		miscPanel.add(maxBlockSize);
		maxBlockSize.setPreferredSize(Themis.getDefaultSpinnerSize());
		add(miscPanel, BorderLayout.SOUTH);

		JToolBar toolBar = ToolbarFactory.createDefaultToolBar();
		toolBar.add(addBlockButton);
		toolBar.add(deleteBlockButton);
		toolBar.add(paritionateBlockButton);
		// The glue pushes the total-members label to the right end of the toolbar.
		toolBar.add(Box.createHorizontalGlue());
		toolBar.add(allBlockMembersLable);
		contentPanel.add(toolBar, BorderLayout.NORTH);

		// With no constraint, `BorderLayout` puts the table's scroll pane in the center.
		contentPanel.add(new JScrollPane(table));

		add(contentPanel);
	}

	/**
	 * Calls the base binding first, then copies the parent semester's current member count as
	 * text. The label is a snapshot and does not follow later changes to that count. The model
	 * must be non-null and have a parent.
	 */
	@Override
	public void setModel(AbstractCSCPageEntryCourseModel model) {
		super.setModel(model);

		member.setText(String
				.valueOf(model.getParent()
						.getMemberModel().getValue()));
	}
}
