/*
 * Displays the total size of the student blocks that want to attend a lecture node's module, based
 * on mandatory and selected optional curriculum subject category (CSC) assignments. setModel moves
 * this panel's change-listener registrations off the previous lecture model, module, CSC
 * preferences, CSCs and blocks and onto the new ones, then recounts. Any ChangeEvent from those
 * sources reaches stateChanged, which re-runs setModel with the same node, so the lists and the
 * label are rebuilt from the module's current state. datamanagemetChanged re-registers on module
 * notifications and recounts for every notification.
 */
package de.welvelia.themis.gui.view.dialog.masterdata.page.modulePage;

import de.welvelia.themis.database.interfaces.IBlock;
import de.welvelia.themis.database.interfaces.ICSC;
import de.welvelia.themis.database.interfaces.ICSCPreferences;
import de.welvelia.themis.database.interfaces.IDatamanagementChangeListener;
import de.welvelia.themis.database.interfaces.IDatamanagementObject;
import de.welvelia.themis.database.interfaces.IModule;
import de.welvelia.themis.database.interfaces.IOptionalCSCPreferences;
import de.welvelia.themis.gui.Messages;
import de.welvelia.themis.gui.model.masterdata.module.ModulePageEntryLectureModel;
import de.welvelia.themis.gui.model.masterdata.module.ModulePageEntryModel;

import java.awt.FlowLayout;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.tree.TreeNode;

/**
 * Panel of an lecture in a module.<br>
 * Holds all information for an lecture. The summery of all students is shown on the panel. 
 * 
 *
 */
public class LecturePanel extends JPanel implements IDatamanagementChangeListener, ChangeListener{
	private static final long serialVersionUID = 3110004824108014796L;
	
	/**
	 * Blocks of every CSC preference collected in setModel, each with this panel as a listener; it
	 * is cleared and refilled on every setModel.
	 */
	private final ArrayList<IBlock> blockList = new ArrayList<IBlock>();
	/**
	 * CSCs of the module's mandatory preferences that this panel listens to, kept so they can be
	 * detached on the next rebuild.
	 */
	private ArrayList<ICSC> cscList = new ArrayList<ICSC>();
	/**
	 * Preferences this panel listens to; setModel adds the mandatory ones after the optional ones,
	 * while datamanagemetChanged keeps only the optional ones.
	 */
	private ArrayList<ICSCPreferences> cscPrefList = new ArrayList<ICSCPreferences>();
	/**
	 * Block count from the previous getCountOfPeople call, used only as the initial capacity of
	 * the next block list.
	 */
	private int lastListSize;
	/**
	 * Module of the lecture's parent node; null until setModel runs or when that parent has no
	 * module.
	 */
	private IModule module;
	/**
	 * Current lecture node; null before the first setModel, and reused by stateChanged to rebuild.
	 */
	private ModulePageEntryLectureModel modulePageEntrymodel;
	/**
	 * Only child component; recalculateStudents overwrites its text.
	 */
	private final JLabel sumOfStudents;
 
	public LecturePanel() {
		this.setLayout(new FlowLayout(FlowLayout.LEFT));
		this.setBorder(BorderFactory.createEmptyBorder(20, 20, 20, 20));
		sumOfStudents = new JLabel();
		add(sumOfStudents);
	}
	
	/*
	 * (non-Javadoc)
	 * @see de.welvelia.themis.database.interfaces.IDatamanagementChangeListener#datamanagemetChanged(de.welvelia.themis.database.interfaces.IDatamanagementObject)
	 */
	public void datamanagemetChanged(IDatamanagementObject data) {
		// Only module notifications rebuild the CSC lists here; blockList is left as it is, and
		// other objects only trigger the recount below.
		if (data instanceof IModule) {
			ArrayList<ICSCPreferences> list;
			// Detach from the old lists before replacing them, so the old objects no longer notify
			// this panel.
			for (ICSCPreferences c: cscPrefList) {
				c.removeChangeListener(this);
			}
			
			for (ICSC c: cscList) {
				c.removeChangeListener(this);
			}
			
			list = new ArrayList<ICSCPreferences>(module.getOptionalCSCPreferences());
			cscPrefList = list;
			
			cscList = new ArrayList<ICSC>();
			for (ICSCPreferences c: module.getMandatoryCSCPreferences()) {
				cscList.add(c.getCSC());
				c.getCSC().addChangeListener(this);
			}
			
			for (ICSCPreferences c: list) {
				c.addChangeListener(this);
			}
		}
		// Runs for every notification, not only module ones.
		recalculateStudents(modulePageEntrymodel);
	}
	
	/**
	 * Sets the model for the lecture
	 * @param treeNode
	 */
	public void setModel(ModulePageEntryLectureModel treeNode) {

		// Must happen before the field is overwritten, otherwise the old model keeps calling
		// stateChanged.
		if (modulePageEntrymodel != null) 
			modulePageEntrymodel.RemoveChangeListener(this);

		
		modulePageEntrymodel = treeNode;
		
		if (modulePageEntrymodel != null)
			modulePageEntrymodel.AddChangeListener(this);

		// The module field still holds the previous module here; it is replaced below.
		if (module != null)
			module.removeChangeListener(this);
		
		for (ICSCPreferences c: cscPrefList) {
			c.removeChangeListener(this);
		}
		for (ICSC c: cscList) {
			c.removeChangeListener(this);
		}
		
		for (IBlock c: blockList) {
			c.removeChangeListener(this);
		}
		// Cleared so that blocks from the previous module do not pile up across rebuilds.
		blockList.clear();
		
		// The lecture's parent must be a ModulePageEntryModel, and treeNode must not be null, or
		// this line throws.
		module = ((ModulePageEntryModel)treeNode.getParent()).getModule();
		if (module != null) {
			module.addChangeListener(this);
			
			// Unlike datamanagemetChanged, mandatory preferences are added to this list as well,
			// so their blocks are collected in the loop below.
			cscPrefList = new ArrayList<ICSCPreferences>(module.getOptionalCSCPreferences());
			cscList = new ArrayList<ICSC>();
			for (ICSCPreferences c: module.getMandatoryCSCPreferences()) {
				cscList.add(c.getCSC());
				c.getCSC().addChangeListener(this);
				cscPrefList.add(c);
			}
			
			for (ICSCPreferences c: cscPrefList) {
				c.addChangeListener(this);
				blockList.addAll(c.getBlocks());
			}
			
			for (IBlock blco: blockList) {
				blco.addChangeListener(this);
			}
		} 
		
		// The label is refreshed even when the parent has no module.
		recalculateStudents(treeNode);
	}

	/**
	 * Every change event triggers a full rebuild through setModel rather than an incremental
	 * update.
	 */
	public void stateChanged(ChangeEvent arg0) {
		setModel(modulePageEntrymodel);
	}
	
	/** Calculate how many mandatory and optional students would like to attend this lecture. 
	 * @return Summary of mandatory and optional people who would like to attend this lecture.
	 */
	private int getCountOfPeople(ModulePageEntryLectureModel module) {
		
		// Sizing from the last count avoids regrowth when the set of blocks stays about the same.
		List<IBlock> unassingBlocks = new ArrayList<IBlock>(lastListSize);
		
		/* Go through all entries of the model till your reach the model of the specific module */
		TreeNode node = module;
		// Climbs parents until a module node is reached; it relies on one existing above the
		// lecture.
		while(!(node instanceof ModulePageEntryModel)) {
			node = node.getParent();
		}
		
		ModulePageEntryModel m = (ModulePageEntryModel) node;
		
		// The mandatory side comes from the page model's current mandatory list, not from the
		// module; CSCs without mandatory preferences, or with null or empty block sets, add
		// nothing.
		for (ICSC csc: m.getMandatoryCSC().getValues()) {
			if (csc.getMandatoryCSCPreferences() == null) {
				continue;
			}
			Set<? extends IBlock> blocks = csc.getMandatoryCSCPreferences().getBlocks();
			if (blocks != null && blocks.size() > 0) {
				unassingBlocks.addAll(blocks);
			}
		}
		// The optional side counts only the module's optional preferences whose CSC currently sits
		// in the page model's optional list.
		if (m.getModule() != null) {
			for (IOptionalCSCPreferences o: m.getModule().getOptionalCSCPreferences()) {
				if (m.getOptionalCSC().getValues().contains(o.getCSC())) {
					unassingBlocks.addAll(o.getBlocks());
				}
			}
		}
		
		lastListSize = unassingBlocks.size();
		
		int totalSize = 0;
		
		// Sums the block sizes: blocks of 30, 25 and 30 give 85, and a block collected twice is
		// counted twice.
		for (IBlock block: unassingBlocks) {
			totalSize += block.getSize();
		}
		return totalSize;
	}
	
	private void recalculateStudents(ModulePageEntryLectureModel module) {
		int size = getCountOfPeople(module);
		
		// The localized pattern receives the sum as its only format argument.
		sumOfStudents.setText(String.format(Messages.getString("LecturePanel.NumberOfStudents"), size));
	}
}
