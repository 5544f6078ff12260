/*
 * Edits teachers: a single-selection list over a TeachersPageModel, shown beside an availability
 * table and a preferences grid that holds a consecutive-days check box and two number spinners
 * bound to the selected TeachersPageEntryModel. The constructor creates the model, list,
 * controller and table panel; init creates the check box and spinners and lays everything out, so
 * init must run before any selection change reaches valueChanged. Selecting a teacher rebinds the
 * detail widgets through setSubcomponents, and submit notifications repaint the list.
 */
package de.welvelia.themis.gui.view.dialog.masterdata.page;

import de.welvelia.themis.gui.Messages;
import de.welvelia.themis.gui.control.masterdata.TeachersController;
import de.welvelia.themis.gui.interfaces.IMasterdataPage;
import de.welvelia.themis.gui.interfaces.ISubmitable;
import de.welvelia.themis.gui.interfaces.ISubmitableListener;
import de.welvelia.themis.gui.main.Themis;
import de.welvelia.themis.gui.model.masterdata.Teachers.TeachersPageEntryModel;
import de.welvelia.themis.gui.model.masterdata.Teachers.TeachersPageModel;
import de.welvelia.themis.gui.util.ToolbarFactory;
import de.welvelia.themis.gui.widget.component.AvailableTablePanel;
import de.welvelia.themis.gui.widget.component.NumberSpinner;
import de.welvelia.themis.gui.widget.panel.StandardTitledBorder;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;

import javax.swing.BoxLayout;
import javax.swing.DefaultButtonModel;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JSplitPane;
import javax.swing.ListSelectionModel;
import javax.swing.SpinnerNumberModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class TeachersPage extends JPanel implements IMasterdataPage,
		ISubmitableListener, ListSelectionListener {

	private static final long	serialVersionUID	= -4830892932870552682L;

	/// Private VARIABLES

	// Components u. Dependencies
	private final AvailableTablePanel	availableTablePanel;
	private JCheckBox					coherentDaysCheckBox;
	private JPanel						contentPanel;
	private final JList					list;
	private JSpinner					maxActivitysPerDaySpinner;
	private JSpinner					maxDaysPerWeekSpinner;
	private final TeachersController	teachersController;

	// Models
	private final TeachersPageModel	teachersPageModel;

	/**
	 * The first entry is selected before this page listens to the list, so that selection does not
	 * call setSubcomponents before init has created the check box and spinners.
	 */
	public TeachersPage() {
		super(new BorderLayout());
		this.teachersPageModel = new TeachersPageModel();
		add(ToolbarFactory.createMasterdataPageToolbar(this.teachersPageModel), BorderLayout.NORTH);
		this.list = new JList(this.teachersPageModel);
		this.teachersController = new TeachersController(this.list, this.teachersPageModel);
		this.teachersPageModel.addSubmitableListener(this);
		this.list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		this.list.setSelectedIndex(0);
		// Starts without a model; the setSubcomponents call at the end of init gives it the
		// selected teacher.
		this.availableTablePanel = new AvailableTablePanel(null, true);
		this.list.addListSelectionListener(this);
	}

	@Override
	public String getHelpMessage() {
		return "";
	}

	@Override
	public TeachersPageModel getModel() {
		return this.teachersPageModel;
	}

	/**
	 * The content panel stacks the availability table above the preferences panel. The preferences
	 * grid has any number of rows and two columns, so the three label-and-widget pairs fill three
	 * rows in the order they are added.
	 */
	public void init() {
		final JPanel listPanel = new JPanel();
		listPanel.setPreferredSize(new Dimension(200, 200));
		listPanel.setLayout(new BorderLayout());
		listPanel.setBorder(new StandardTitledBorder(Messages.getString("TeachersPage.TeacherBorder")));
		listPanel.add(ToolbarFactory.createTeacherToolbar(this.teachersController, this.list), BorderLayout.NORTH);
		listPanel.add(new JScrollPane(this.list));

		this.contentPanel = new JPanel();
		this.contentPanel.setLayout(new BoxLayout(this.contentPanel, BoxLayout.Y_AXIS));
		this.contentPanel.add(this.availableTablePanel);

		final JPanel miscPanel = new JPanel();
		miscPanel.setLayout(new GridLayout(0, 2));
		miscPanel.setBorder(new StandardTitledBorder(Messages.getString("TeachersPage.PreferenceBorder")));

		final JLabel coherentDaysLabel = new JLabel(Messages.getString("TeachersPage.ConsecutiveDays"));

		final JLabel maxDaysPerWeekLabel = new JLabel(Messages.getString("TeachersPage.MaxDaysPerWeek"));

		final JLabel maxActivitysPerDayLabel = new JLabel(Messages.getString("TeachersPage.MaxEventsPerDay"));

		this.coherentDaysCheckBox = new JCheckBox();

		this.maxDaysPerWeekSpinner = new NumberSpinner();

		this.maxActivitysPerDaySpinner = new NumberSpinner();
		final Dimension spinnerSize = Themis.getDefaultSpinnerSize();
		this.maxDaysPerWeekSpinner.setPreferredSize(spinnerSize);
		this.maxActivitysPerDaySpinner.setPreferredSize(spinnerSize);

		miscPanel.add(coherentDaysLabel);
		miscPanel.add(this.coherentDaysCheckBox);

		miscPanel.add(maxDaysPerWeekLabel);
		miscPanel.add(this.maxDaysPerWeekSpinner);

		miscPanel.add(maxActivitysPerDayLabel);
		miscPanel.add(this.maxActivitysPerDaySpinner);

		this.contentPanel.add(miscPanel);

		final JSplitPane splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, true, listPanel, this.contentPanel);
		add(splitPane);
		// Binds the newly created widgets to the current selection now, because the selection made
		// in the constructor sent no event to this page.
		setSubcomponents();
	}

	@Override
	public void stateChanged(ISubmitable submitable) {
		this.list.repaint();
	}

	@Override
	public void valueChanged(ListSelectionEvent e) {
		setSubcomponents();
	}

	/**
	 * Rebinds the table, the check box and both spinners to the selected teacher's models. When
	 * nothing is selected, they get fresh defaults instead: an unchecked DefaultButtonModel and
	 * SpinnerNumberModel instances starting at zero with a step of one. All four are then
	 * disabled, so no entry can be edited through them.
	 */
	private void setSubcomponents() {
		TeachersPageEntryModel model = (TeachersPageEntryModel) this.list.getSelectedValue();
		this.availableTablePanel.setModel(model);
		boolean enabled = this.list.getSelectedValue() != null;
		if (enabled) {
			this.coherentDaysCheckBox.setModel(model.getCoherentDaysModel());
			this.maxActivitysPerDaySpinner.setModel(model.getMaxActivitysPerDayModel());
			this.maxDaysPerWeekSpinner.setModel(model.getMaxDaysPerWeekModel());
		} else {
			this.coherentDaysCheckBox.setModel(new DefaultButtonModel());
			this.maxActivitysPerDaySpinner.setModel(new SpinnerNumberModel());
			this.maxDaysPerWeekSpinner.setModel(new SpinnerNumberModel());
		}
		this.availableTablePanel.setEnabled(enabled);
		this.coherentDaysCheckBox.setEnabled(enabled);
		this.maxActivitysPerDaySpinner.setEnabled(enabled);
		this.maxDaysPerWeekSpinner.setEnabled(enabled);
	}
}
