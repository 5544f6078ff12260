package de.welvelia.themis.gui.widget.component;

import bibliothek.gui.dock.common.action.CButton;

import de.welvelia.themis.database.interfaces.IProject;
import de.welvelia.themis.gui.Messages;
import de.welvelia.themis.gui.interfaces.IApplicationModelChangeListener;
import de.welvelia.themis.gui.main.Themis;
import de.welvelia.themis.gui.model.ApplicationModel;
import de.welvelia.themis.gui.util.IconLoader;
import de.welvelia.themis.gui.widget.tree.ActivityTree;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JToggleButton;

/**
 * Panel to show the actives. Used to specify filter on the current table.
 */
public class ActivityPanel extends JPanel implements
		IApplicationModelChangeListener {
	/**
	 * The unique serial version id. Define to avoid an automatical generated
	 * one.
	 */
	private static final long serialVersionUID = 5201594759999250180L;
	/**
	 * The tree shown while the filter is off.
	 */
	ActivityTree tree1;

	/**
	 * The layout used to denote if the activities are filtered or not.
	 */
	private final CardLayout cardLayout;

	/** Define which project is currently/last selected. */
	private IProject currentProject;

	/**
	 * The container shown while the filter is off.
	 */
	private final JScrollPane filterOff;

	/**
	 * The container shown while the filter is on.
	 */
	private final JScrollPane filterOn;

	/**
	 * The main panel of this.
	 */
	private final JPanel jPanel = new JPanel();

	/**
	 * The filter button for the selection.
	 */
	private final JToggleButton jToggleButton;

	/**
	 * The filter button for the selection.
	 */
	private final CButton selectionButton;

	/**
	 * The tree shown while the filter is on.
	 */
	private ActivityTree tree2;

	/** Default constructor. */
	public ActivityPanel() {
		// Two trees sit in a CardLayout under the keys "on" and "off"; the filter controls switch
		// between them.
		super(new BorderLayout());

		this.cardLayout = new CardLayout();
		this.jPanel.setLayout(this.cardLayout);
		this.filterOn = new JScrollPane();
		this.filterOff = new JScrollPane();

		// The "on" card is added first, so CardLayout shows it initially, which matches the
		// CButton's initial selected state of true.
		this.jPanel.add(this.filterOn, "on");
		this.jPanel.add(this.filterOff, "off");

		this.add(this.jPanel);

		this.jToggleButton = new JCheckBox(Messages
				.getString("ActivityPanel.Filter"));
		final JPanel togglePanel = new JPanel(new BorderLayout());
		togglePanel.add(this.jToggleButton);
		togglePanel
				.setBorder(BorderFactory.createEmptyBorder(3, 3, 3, 3));

		// The check box and the CButton switch the same cards but keep separate state, so after
		// one is used the other can show the opposite state.
		this.jToggleButton.addActionListener(new ActionListener() {
			public void actionPerformed(final ActionEvent e) {
				ActivityPanel.this.cardLayout.show(ActivityPanel.this.jPanel,
						ActivityPanel.this.jToggleButton.isSelected() ? "on" : "off");
			}
		});
		final ImageIcon inactiveIcon = IconLoader.createIcon("event_filter_inactive.png");
		final ImageIcon activeIcon = IconLoader.createIcon("event_filter_active.png");

		this.selectionButton = new CButton() {

			private boolean selected = true;

			@Override
			protected void action() {
				this.selected = !this.selected;
				ActivityPanel.this.cardLayout.show(ActivityPanel.this.jPanel, this.selected ? "on"
						: "off");
				this.setIcon(this.selected ? activeIcon : inactiveIcon);
			}
		};
		this.selectionButton.setTooltip(Messages
				.getString("ActivityPanel.OnlyUnassignedEvents"));
		this.selectionButton.setText(Messages
				.getString("ActivityPanel.OnlyUnassignedEvents"));
		this.selectionButton.setIcon(activeIcon);
		// The panel registers itself before initialize, so later project changes rebuild the
		// trees.
		Themis.getInstance().getApplicationModel().addListener(this);

		this.initialize();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void applicationModelChanged(ApplicationModel applicationModel) {
		// The trees are rebuilt only when the project reference changes; a timetable change within
		// the same project does not rebuild them.
		if (this.currentProject != applicationModel.getCurrentProject()) {

			this.currentProject = applicationModel.getCurrentProject();
			initialize();
		}
	}

	/**
	 * @return A Button to filter the unselected activities.
	 */
	public CButton getSelectionButton() {
		return this.selectionButton;
	}

	private void initialize() {
		// With no project the card panel is hidden instead of holding empty trees.
		if (Themis.getInstance().getApplicationModel().getCurrentProject() == null) {
			this.jPanel.setVisible(false);
			this.repaint();
		} else {
			this.jPanel.setVisible(true);
			// The tree built with true goes to the "off" card and the tree built with false goes
			// to the "on" card.
			this.tree1 = new ActivityTree(Themis.getInstance()
					.getApplicationModel().getCurrentProject(), Themis
					.getInstance().getApplicationModel().getCurrentTimetable(),
					true);
			this.filterOff.setViewportView(this.tree1);
			this.tree1.setRootVisible(false);

			this.tree2 = new ActivityTree(Themis.getInstance()
					.getApplicationModel().getCurrentProject(), Themis
					.getInstance().getApplicationModel().getCurrentTimetable(),
					false);
			this.filterOn.setViewportView(this.tree2);
			this.tree2.setRootVisible(false);
		}
	}

}
