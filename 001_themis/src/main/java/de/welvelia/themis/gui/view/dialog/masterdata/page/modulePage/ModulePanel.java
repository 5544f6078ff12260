/*
 * Lays out a module's CSC assignment as three lists: unassigned on the left, and mandatory above
 * optional on the right, with a planning-enabled checkbox on top. All three lists share one
 * ListTransferHandler, so a CSC can be dragged from any list to any other. setModel connects the
 * lists and the checkbox directly to a ModulePageEntryModel's models, so drags and toggles change
 * that node without any extra copying.
 */
package de.welvelia.themis.gui.view.dialog.masterdata.page.modulePage;

import de.welvelia.themis.database.interfaces.ICSC;
import de.welvelia.themis.gui.Messages;
import de.welvelia.themis.gui.control.action.masterdata.BlockAllocationAlgorithmAction;
import de.welvelia.themis.gui.model.masterdata.module.ModulePageEntryModel;
import de.welvelia.themis.gui.widget.panel.StandardTitledBorder;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.datatransfer.DataFlavor;
import java.util.ArrayList;

import javax.swing.DropMode;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.TransferHandler;

/**
 * Panel of an Module in course planning.<br>
 * This panel shows all Curriculum subject categories and the assignment between modules and categories.
 *
 */
public class ModulePanel extends JPanel{
	private static final long serialVersionUID = 7286055457142985915L;
	
	/**
	 * Created without being added to the layout; it only carries the action set in setModel.
	 */
	private final JButton algoButton;
	/**
	 * The three lists are empty until setModel installs a node's list models.
	 */
	private final JList mandatoryCSC;
	private final JList notAssingedCSC;
	private final JList optionalCSC;
	private final JCheckBox planingEnabledButton;
 
	@SuppressWarnings("unchecked")
	public ModulePanel() {
		super(new BorderLayout());
		
		// A single handler instance serves all three lists, and its flavor is built from the ICSC
		// class so every list uses an equal flavor.
		TransferHandler transfare = new ListTransferHandler<ICSC>(new DataFlavor(ICSC.class, "ICSC"));
        
		mandatoryCSC = new JList();
		optionalCSC = new JList();
		notAssingedCSC = new JList();
		
		planingEnabledButton = new JCheckBox(Messages.getString("ModulePanel.PlaningEnabled"));
		
		// One row holding the unassigned list and the right-hand column side by side.
		JPanel panel1 = new JPanel(new GridLayout(1, 0, 10, 10));
		// One column stacking the mandatory list above the optional list.
		JPanel panel2 = new JPanel(new GridLayout(0, 1, 10, 10));
		
		JPanel notAssingedCSCPanel = new JPanel(new BorderLayout()); 
		notAssingedCSC.setDragEnabled(true);
		notAssingedCSC.setDropMode(DropMode.INSERT);
		notAssingedCSC.setTransferHandler(transfare);
		notAssingedCSCPanel.add(new JScrollPane(notAssingedCSC));
		// A one-space label takes the header slot that the other two lists fill with their titles.
		JLabel unassingedLabel = new JLabel(" ");
		notAssingedCSCPanel.add(unassingedLabel, BorderLayout.NORTH);
		panel1.add(notAssingedCSCPanel);
		
		JPanel mandatoryCSCPanel = new JPanel(new BorderLayout());
		mandatoryCSC.setDragEnabled(true);
		mandatoryCSC.setDropMode(DropMode.INSERT);
		mandatoryCSC.setTransferHandler(transfare);
		mandatoryCSCPanel.add(new JScrollPane(mandatoryCSC));
		JLabel mandatoryLabel = new JLabel(Messages.getString("ModulePanel.Mandatory"));
		mandatoryCSCPanel.add(mandatoryLabel, BorderLayout.NORTH);
		panel2.add(mandatoryCSCPanel);
		
		JPanel optionalCSCPanel = new JPanel(new BorderLayout());
		optionalCSC.setDragEnabled(true);
		optionalCSC.setDropMode(DropMode.INSERT);
		optionalCSC.setTransferHandler(transfare);
		optionalCSCPanel.add(new JScrollPane(optionalCSC));
		JLabel optionalLabel = new JLabel(Messages.getString("ModulePanel.Optional"));
		optionalCSCPanel.add(optionalLabel, BorderLayout.NORTH);
		panel2.add(optionalCSCPanel);
		
		panel1.add(panel2);
		
		// The titled border wraps all three lists together, not the checkbox row.
		panel1.setBorder(new StandardTitledBorder(Messages
				.getString("ModulePanel.CSC")));
		
		JPanel panel3 = new JPanel(new BorderLayout());
		
		panel3.add(planingEnabledButton, BorderLayout.WEST);
		
		// The algo button gets an action in setModel but is not added to the panel.
	    algoButton = new JButton();

		// The checkbox row goes on top, and the list area fills the rest of the BorderLayout.
		add(panel3, BorderLayout.NORTH);
		add(panel1);
	}
	
	/**
	 * Sets the model(STM) of the panel. The STM is a {@link ModulePageEntryModel}.
	 * @param node
	 */
	public void setModel(ModulePageEntryModel node) {
		// The allocation action receives a list containing just this node, with null as its first
		// argument.
		ArrayList<ModulePageEntryModel> l = new ArrayList<ModulePageEntryModel>();
		l.add(node);
		algoButton.setAction(new BlockAllocationAlgorithmAction(null, l));
		
		// Replacing each list model drops the previous node's models from the view; the node must
		// not be null.
		mandatoryCSC.setModel(node.getMandatoryCSC());
		optionalCSC.setModel(node.getOptionalCSC());
		notAssingedCSC.setModel(node.getNotAssigend());
		
		// The checkbox shares the node's button model, so a toggle writes to that model directly.
		planingEnabledButton.setModel(node.getPlanningEnabledModel());
	}
}
