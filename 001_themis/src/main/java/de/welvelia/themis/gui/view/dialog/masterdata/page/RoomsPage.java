/*
 * Edits rooms: a single-selection list over a RoomsPageModel on the left and, on the right, an
 * availability table, a resource list and penalty and capacity spinners that show the selected
 * room's RoomPageEntryModel. The constructor builds the models, controller and detail widgets and
 * binds them to the first room, if there is one; init then lays them out in a split pane using
 * SpringLayout. Each selection change runs setSubcomponents, which moves the detail widgets onto
 * the new room's models or disables them when nothing is selected. Submit and data-management
 * notifications repaint the list.
 */
package de.welvelia.themis.gui.view.dialog.masterdata.page;

import de.welvelia.themis.database.interfaces.IDatamanagementChangeListener;
import de.welvelia.themis.database.interfaces.IDatamanagementObject;
import de.welvelia.themis.database.interfaces.IResource;
import de.welvelia.themis.gui.Messages;
import de.welvelia.themis.gui.control.masterdata.RoomsController;
import de.welvelia.themis.gui.interfaces.IMasterdataPage;
import de.welvelia.themis.gui.interfaces.ISubmitable;
import de.welvelia.themis.gui.interfaces.ISubmitableListener;
import de.welvelia.themis.gui.main.Themis;
import de.welvelia.themis.gui.model.masterdata.room.RoomPageEntryModel;
import de.welvelia.themis.gui.model.masterdata.room.RoomsPageModel;
import de.welvelia.themis.gui.model.widgets.list.MasterDataListModel;
import de.welvelia.themis.gui.util.ToolbarFactory;
import de.welvelia.themis.gui.widget.component.AvailableTablePanel;
import de.welvelia.themis.gui.widget.component.MasterDataList;
import de.welvelia.themis.gui.widget.component.NumberSpinner;
import de.welvelia.themis.gui.widget.panel.StandardTitledBorder;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.EventQueue;

import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JSplitPane;
import javax.swing.ListSelectionModel;
import javax.swing.SpringLayout;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class RoomsPage extends JPanel implements IMasterdataPage,
		IDatamanagementChangeListener, ISubmitableListener,
		ListSelectionListener {

	private static final long				serialVersionUID		= -3791797017804190055L;

	/// Private VARIABLEN

	// Components u. Dependencies
	private final AvailableTablePanel		availableTablePanel;
	private final JSpinner					capacitySpinner;
	private final JPanel					contentPanel;
	private final JList						list;
	private final JSpinner					penaltySpinner;
	/**
	 * Shared with the controller, which receives it through setResourceList in the constructor.
	 */
	private final MasterDataList<IResource>	resourceList;
	private final RoomsController			roomsController;

	// Models
	private final RoomsPageModel	roomsPageModel;

	/**
	 * The order of steps matters. Index 0 is selected before the detail widgets exist, so they can
	 * start on the first room's models. The page registers as selection listener last, so that
	 * initial selection does not reach setSubcomponents while the widget fields are still null.
	 */
	public RoomsPage() {
		this.roomsPageModel = new RoomsPageModel();
		this.setLayout(new BorderLayout());
		this.contentPanel = new JPanel();
		this.add(ToolbarFactory.createMasterdataPageToolbar(this.roomsPageModel), BorderLayout.NORTH);
		this.list = new JList(this.roomsPageModel);
		this.list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		this.roomsController = new RoomsController(this.roomsPageModel, this.list);
		this.list.setSelectedIndex(0);
		// Null when the model is empty, because setSelectedIndex(0) then selects nothing; the null
		// check below leaves the widgets on their own default models in that case.
		RoomPageEntryModel model = (RoomPageEntryModel) this.list.getSelectedValue();
		this.availableTablePanel = new AvailableTablePanel(model, false);
		// The resource list starts on a fresh empty MasterDataListModel and is switched to the
		// room's own list model below when a room is selected.
		this.resourceList = new MasterDataList<IResource>(MasterDataList.Type.Resource, this.roomsController, new MasterDataListModel<IResource>());
		this.roomsController.setResourceList(this.resourceList);
		this.penaltySpinner = new NumberSpinner();
		this.capacitySpinner = new NumberSpinner();
		if (model != null) {
			this.resourceList.setModel(model.getResourceListModel());
			this.penaltySpinner.setModel(model.getPenaltyModel());
			this.capacitySpinner.setModel(model.getCapacityModel());
		}
		// Resets the modified flag after the controller and widgets are set up, so the page starts
		// out unmodified.
		this.roomsPageModel.setModified(false);
		this.roomsPageModel.addSubmitableListener(this);
		this.list.addListSelectionListener(this);
	}

	@Override
	public void datamanagemetChanged(
			IDatamanagementObject datamanagementObject) {
		// Queues the repaint on the AWT event thread, so it runs there whichever thread sends the
		// notification.
		EventQueue.invokeLater(new Runnable() {
			@Override
			public void run() {
				RoomsPage.this.list.repaint();
			}
		});
	}

	@Override
	public String getHelpMessage() {
		return "";
	}

	@Override
	public RoomsPageModel getModel() {
		return this.roomsPageModel;
	}

	public RoomsController getRoomsController() {
		return this.roomsController;
	}

	/**
	 * Builds the layout. The list panel with its toolbar sits on the left of a split pane that
	 * redraws continuously while the divider is dragged. On the right is a content panel where
	 * SpringLayout places the availability table on top, with the resource list and the
	 * preferences panel side by side beneath it. setSubcomponents runs once here so the detail
	 * widgets match the current selection, including their enabled state.
	 */
	public void init() {
		final JPanel listPanel = new JPanel();
		listPanel.setLayout(new BorderLayout());
		listPanel.setBorder(new StandardTitledBorder(Messages.getString("RoomsPage.RoomsBorder")));
		listPanel.add(ToolbarFactory.createRoomToolbar(this.roomsController, this.list), BorderLayout.NORTH);
		listPanel.add(new JScrollPane(this.list));

		final SpringLayout springLayout = new SpringLayout();
		this.contentPanel.setLayout(springLayout);
		this.contentPanel.add(this.availableTablePanel);
		this.contentPanel.add(this.resourceList);

		final JPanel miscPanel = new JPanel();
		miscPanel.setBorder(new StandardTitledBorder(Messages.getString("RoomsPage.PreferenceBorder")));
		final SpringLayout miscLayout = new SpringLayout();
		miscPanel.setLayout(miscLayout);
		miscPanel.setMinimumSize(new Dimension(200, 200));

		final JLabel penaltyLabel = new JLabel(Messages.getString("RoomsPage.Penelety"));
		miscPanel.add(penaltyLabel);
		miscPanel.add(this.penaltySpinner);

		final JLabel capacityLabel = new JLabel(Messages.getString("RoomsPage.Capacity"));
		miscPanel.add(capacityLabel);
		miscPanel.add(this.capacitySpinner);

		this.contentPanel.add(miscPanel);

		final JSplitPane splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, true, listPanel, this.contentPanel);
		add(splitPane);
		setSubcomponents();

		listPanel.setPreferredSize(new Dimension(200, 200));
		this.availableTablePanel.setPreferredSize(new Dimension(200, 200));
		this.resourceList.setPreferredSize(new Dimension(300, 200));
		this.capacitySpinner.setPreferredSize(Themis.getDefaultSpinnerSize());
		this.penaltySpinner.setPreferredSize(Themis.getDefaultSpinnerSize());

		// The availability table is pinned to the top, left and right of the content panel; its
		// bottom edge has no constraint, so its height comes from its preferred size of 200
		// pixels.
		springLayout.putConstraint(SpringLayout.NORTH, this.availableTablePanel, 0, SpringLayout.NORTH, this.contentPanel);
		springLayout.putConstraint(SpringLayout.WEST, this.availableTablePanel, 0, SpringLayout.WEST, this.contentPanel);
		springLayout.putConstraint(SpringLayout.EAST, this.availableTablePanel, 0, SpringLayout.EAST, this.contentPanel);
		// The resource list runs from under the table to the bottom of the panel at the left edge,
		// and its width is its preferred 300 pixels; the preferences panel fills the remaining
		// width up to the right edge.
		springLayout.putConstraint(SpringLayout.NORTH, this.resourceList, 0, SpringLayout.SOUTH, this.availableTablePanel);
		springLayout.putConstraint(SpringLayout.SOUTH, this.resourceList, 0, SpringLayout.SOUTH, this.contentPanel);
		springLayout.putConstraint(SpringLayout.WEST, this.resourceList, 0, SpringLayout.WEST, this.contentPanel);
		springLayout.putConstraint(SpringLayout.NORTH, miscPanel, 0, SpringLayout.SOUTH, this.availableTablePanel);
		springLayout.putConstraint(SpringLayout.WEST, miscPanel, 0, SpringLayout.EAST, this.resourceList);
		springLayout.putConstraint(SpringLayout.EAST, miscPanel, 0, SpringLayout.EAST, this.contentPanel);
		springLayout.putConstraint(SpringLayout.SOUTH, miscPanel, 0, SpringLayout.SOUTH, this.contentPanel);

		// Inside the preferences panel the capacity spinner sits at the top right and the penalty
		// spinner directly below it. Each spinner keeps its preferred width against the right
		// edge, while its label stretches from the left edge up to the spinner and is vertically
		// centred on it.
		miscLayout.putConstraint(SpringLayout.VERTICAL_CENTER, capacityLabel, 0, SpringLayout.VERTICAL_CENTER, this.capacitySpinner);
		miscLayout.putConstraint(SpringLayout.WEST, capacityLabel, 0, SpringLayout.WEST, miscPanel);
		miscLayout.putConstraint(SpringLayout.NORTH, this.capacitySpinner, 0, SpringLayout.NORTH, miscPanel);
		miscLayout.putConstraint(SpringLayout.EAST, capacityLabel, 0, SpringLayout.WEST, this.capacitySpinner);
		miscLayout.putConstraint(SpringLayout.EAST, this.capacitySpinner, 0, SpringLayout.EAST, miscPanel);

		miscLayout.putConstraint(SpringLayout.VERTICAL_CENTER, penaltyLabel, 0, SpringLayout.VERTICAL_CENTER, this.penaltySpinner);
		miscLayout.putConstraint(SpringLayout.WEST, penaltyLabel, 0, SpringLayout.WEST, miscPanel);
		miscLayout.putConstraint(SpringLayout.NORTH, this.penaltySpinner, 0, SpringLayout.SOUTH, this.capacitySpinner);
		miscLayout.putConstraint(SpringLayout.EAST, penaltyLabel, 0, SpringLayout.WEST, this.penaltySpinner);
		miscLayout.putConstraint(SpringLayout.EAST, this.penaltySpinner, 0, SpringLayout.EAST, miscPanel);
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
	 * Reads the current selection and rebinds every detail widget to it. When a room is selected,
	 * the resource list and both spinners take that room's own models, so changes made in the
	 * widgets land in that entry's models. With no selection, the table panel receives null, the
	 * resource list gets a null model, both spinners share the model of a throwaway NumberSpinner,
	 * and all four widgets are disabled.
	 */
	private void setSubcomponents() {
		RoomPageEntryModel roomModel = (RoomPageEntryModel) this.list.getSelectedValue();
		this.availableTablePanel.setModel(roomModel);
		boolean enabled = roomModel != null;
		if (enabled) {
			this.resourceList.setModel(roomModel.getResourceListModel());
			this.penaltySpinner.setModel(roomModel.getPenaltyModel());
			this.capacitySpinner.setModel(roomModel.getCapacityModel());
		} else {
			this.resourceList.setModel(null);
			JSpinner s = new NumberSpinner();
			this.penaltySpinner.setModel(s.getModel());
			this.capacitySpinner.setModel(s.getModel());
		}
		this.availableTablePanel.setEnabled(enabled);
		this.resourceList.setEnabled(enabled);
		this.penaltySpinner.setEnabled(enabled);
		this.capacitySpinner.setEnabled(enabled);
	}

}
