/*
 * Tree-node model for one module entry on the module page. It holds three CSC list models
 * (mandatory, optional, not assigned), a spinner for the maximum exercise size and a planning
 * toggle, and it always has three children: the lecture, exercise and tutorial submodels. Edits to
 * these models climb to the root ModulePageModel and mark it modified. A project change resyncs
 * the three lists on the event thread, with the list callbacks muted by suspendChangeListener.
 * List changes also rewire the exercise model's not-assigned-blocks table as a listener on the
 * assigned CSCs' preferences.
 */
package de.welvelia.themis.gui.model.masterdata.module;

import de.welvelia.themis.database.interfaces.ICSC;
import de.welvelia.themis.database.interfaces.IDatamanagementChangeListener;
import de.welvelia.themis.database.interfaces.IDatamanagementObject;
import de.welvelia.themis.database.interfaces.IMandatoryCSCPreferences;
import de.welvelia.themis.database.interfaces.IModule;
import de.welvelia.themis.database.interfaces.IOptionalCSCPreferences;
import de.welvelia.themis.gui.main.Themis;
import de.welvelia.themis.gui.util.SortedListModel;

import java.awt.EventQueue;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashSet;

import javax.swing.ButtonModel;
import javax.swing.JToggleButton;
import javax.swing.SpinnerModel;
import javax.swing.SpinnerNumberModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

public class ModulePageEntryModel implements TreeNode,
		IDatamanagementChangeListener, ListDataListener, ChangeListener,
		ItemListener {

	private final SortedListModel<ICSC> mandatoryCSC;
	private final SpinnerNumberModel maxExerciseSize;
	/**
	 * Stays null for entries built with the name-only constructor until setModule is called.
	 */
	private IModule module;
	private final ModulePageEntryExerciseModel modulePageEntryExerciseModel;
	private final ModulePageEntryLectureModel modulePageEntryLectureModel;
	private final ModulePageEntryTutorialModel modulePageEntryTutorialModel;
	private String name;
	private final SortedListModel<ICSC> notAssigend;
	private final SortedListModel<ICSC> optionalCSC;
	private final ModulePageModel parent;
	private final ButtonModel planningEnabledModel;
	/**
	 * Raised while datamanagemetChanged rewrites the lists, so the three list callbacks neither
	 * rewire CSC listeners nor mark the page modified.
	 */
	private boolean suspendChangeListener;

	/**
	 * Needs a current project, because both the constructor and initLists dereference it.
	 * Listeners are attached before initLists fills the lists, so list events it raises reach the
	 * callbacks. Those callbacks use the exercise submodel, which is why the submodels are created
	 * before initLists.
	 */
	public ModulePageEntryModel(ModulePageModel modulePageModel, IModule module) {
		this.module = module;
		this.parent = modulePageModel;

		name = module.getName();
		// SpinnerNumberModel rejects an initial value outside [1, Integer.MAX_VALUE], so a module
		// whose stored size is below 1 makes this throw IllegalArgumentException.
		maxExerciseSize = new SpinnerNumberModel(module.getMaxExerciseSize(),
				1, Integer.MAX_VALUE, 5);
		maxExerciseSize.addChangeListener(this);

		optionalCSC = new SortedListModel<ICSC>();
		mandatoryCSC = new SortedListModel<ICSC>();
		notAssigend = new SortedListModel<ICSC>();
		planningEnabledModel = new JToggleButton.ToggleButtonModel();

		optionalCSC.addListDataListener(this);
		mandatoryCSC.addListDataListener(this);
		notAssigend.addListDataListener(this);
		planningEnabledModel.addItemListener(this);

		modulePageEntryLectureModel = new ModulePageEntryLectureModel(this,
				module);
		modulePageEntryExerciseModel = new ModulePageEntryExerciseModel(this,
				module);
		modulePageEntryTutorialModel = new ModulePageEntryTutorialModel(this,
				module);
		initLists();

		// The toggle model starts unselected, so this raises itemStateChanged only when the module
		// has planning enabled.
		planningEnabledModel
				.setSelected(this.module.isPlanningEnabled());

		Themis.getInstance().getApplicationModel().getCurrentProject()
				.addChangeListener(this);
	}

	/**
	 * Entry for a module that does not exist yet: module stays null, the size defaults to 30,
	 * planning is on, and initLists puts every project CSC into notAssigend.
	 */
	public ModulePageEntryModel(ModulePageModel modulePageModel, String name) {
		parent = modulePageModel;
		this.name = name;

		optionalCSC = new SortedListModel<ICSC>();
		mandatoryCSC = new SortedListModel<ICSC>();
		notAssigend = new SortedListModel<ICSC>();
		planningEnabledModel = new JToggleButton.ToggleButtonModel();

		optionalCSC.addListDataListener(this);
		mandatoryCSC.addListDataListener(this);
		notAssigend.addListDataListener(this);
		planningEnabledModel.addItemListener(this);

		maxExerciseSize = new SpinnerNumberModel(30, 1, Integer.MAX_VALUE, 5);
		maxExerciseSize.addChangeListener(this);
		modulePageEntryLectureModel = new ModulePageEntryLectureModel(this);
		modulePageEntryExerciseModel = new ModulePageEntryExerciseModel(this);
		modulePageEntryTutorialModel = new ModulePageEntryTutorialModel(this);
		initLists();

		planningEnabledModel.setSelected(true);

		Themis.getInstance().getApplicationModel().getCurrentProject()
				.addChangeListener(this);
	}

	@Override
	public Enumeration<TreeNode> children() {
		// index is bumped before the choice, so the calls yield index 1, 2, 3 for lecture,
		// exercise and tutorial, matching getChildAt's 0..2. hasMoreElements turns false once
		// index reaches 3.
		return new Enumeration<TreeNode>() {
			int index;

			public boolean hasMoreElements() {

				if (index < 3) {
					return true;
				} else {
					return false;
				}
			}

			public TreeNode nextElement() {
				index++;
				return index == 1 ? modulePageEntryLectureModel
						: index == 2 ? modulePageEntryExerciseModel
								: index == 3 ? modulePageEntryTutorialModel
										: null;
			}
		};
	}

	/**
	 * Ignored while suspended. Otherwise the loop walks up to the node whose parent is null, which
	 * must be a ModulePageModel or the cast throws ClassCastException.
	 */
	public void contentsChanged(ListDataEvent e) {
		if (suspendChangeListener)
			return;
		changeCSCListener();

		TreeNode node;
		for (node = this; node.getParent() != null; node = node.getParent())
			;
		((ModulePageModel) node).setModified();
	}

	/**
	 * Skipped when no project is open. The rest runs later on the event thread, because it mutates
	 * Swing models.
	 */
	public void datamanagemetChanged(final IDatamanagementObject l) {
		if (Themis.getInstance().getApplicationModel().getCurrentProject() == null)
			return;

		EventQueue.invokeLater(new Runnable() {
			public void run() {
				suspendChangeListener = true;
				Collection<? extends ICSC> csc = Themis.getInstance()
						.getApplicationModel().getCurrentProject().getCSC();

				Collection<ICSC> cscMandatory = mandatoryCSC.getValues();
				Collection<ICSC> cscOptional = optionalCSC.getValues();
				Collection<ICSC> cscNotAssinged = notAssigend.getValues();

				// After removeAll, each collection holds only the CSCs missing from the project.
				// Example: project {A,B} and mandatory {A,C} leave {C}, and C is then removed from
				// mandatoryCSC.
				cscMandatory.removeAll(csc);
				cscOptional.removeAll(csc);
				cscNotAssinged.removeAll(csc);

				for (ICSC icsc : cscMandatory) {
					mandatoryCSC.removeElement(icsc);
				}
				for (ICSC icsc : cscOptional) {
					optionalCSC.removeElement(icsc);
				}
				for (ICSC icsc : cscNotAssinged) {
					notAssigend.removeElement(icsc);
				}

				// A fresh copy of the project's CSCs minus everything already in any list leaves
				// the newly added ones. Example: project {A,B,D} with A, B listed adds D to
				// notAssigend.
				Collection<ICSC> cscColl = new HashSet<ICSC>(Themis
						.getInstance().getApplicationModel()
						.getCurrentProject().getCSC());
				cscColl.removeAll(notAssigend.getValues());
				cscColl.removeAll(mandatoryCSC.getValues());
				cscColl.removeAll(optionalCSC.getValues());

				for (ICSC icsc : cscColl) {
					notAssigend.addElement(icsc);
				}

				// Only an existing module can supply a stored planning flag.
				if (module != null) {
					planningEnabledModel.setSelected(module
							.isPlanningEnabled());
				}

				suspendChangeListener = false;

			}
		});
	}

	@Override
	public boolean getAllowsChildren() {
		return true;
	}

	@Override
	public TreeNode getChildAt(int childIndex) {
		// Indexes outside 0..2 yield null.
		return childIndex == 0 ? modulePageEntryLectureModel : childIndex == 1 ? modulePageEntryExerciseModel
				: childIndex == 2 ? modulePageEntryTutorialModel : null;
	}

	@Override
	public int getChildCount() {
		return 3;
	}

	@Override
	public int getIndex(TreeNode node) {
		// Uses equals, and returns -1 for a node that is not one of the three submodels.
		if (node.equals(modulePageEntryLectureModel))
			return 0;
		if (node.equals(modulePageEntryExerciseModel))
			return 1;
		if (node.equals(modulePageEntryTutorialModel))
			return 2;
		return -1;
	}

	public SortedListModel<ICSC> getMandatoryCSC() {
		return mandatoryCSC;
	}

	public int getMaxExerciseSize() {
		// The cast holds because the model was built with int values.
		return ((Integer) maxExerciseSize.getValue()).intValue();
	}

	public SpinnerModel getMaxExerciseSizeModel() {
		return maxExerciseSize;
	}

	public IModule getModule() {
		return module;
	}

	public ModulePageEntryExerciseModel getModulePageEntryExerciseModel() {
		return modulePageEntryExerciseModel;
	}

	public ModulePageEntryLectureModel getModulePageEntryLectureModel() {
		return modulePageEntryLectureModel;
	}

	public ModulePageEntryTutorialModel getModulePageEntryTutorialModel() {
		return modulePageEntryTutorialModel;
	}

	public String getName() {
		return name;
	}

	public SortedListModel<ICSC> getNotAssigend() {
		return notAssigend;
	}

	public SortedListModel<ICSC> getOptionalCSC() {
		return optionalCSC;
	}

	@Override
	public ModulePageModel getParent() {
		return parent;
	}

	public ButtonModel getPlanningEnabledModel() {
		return planningEnabledModel;
	}

	public void intervalAdded(ListDataEvent e) {
		if (suspendChangeListener)
			return;
		changeCSCListener();

		TreeNode node;
		for (node = this; node.getParent() != null; node = node.getParent())
			;
		((ModulePageModel) node).setModified();

	}

	public void intervalRemoved(ListDataEvent e) {
		if (suspendChangeListener)
			return;
		changeCSCListener();

		TreeNode node;
		for (node = this; node.getParent() != null; node = node.getParent())
			;
		((ModulePageModel) node).setModified();

	}

	@Override
	public boolean isLeaf() {
		return false;
	}

	/**
	 * Unlike the list callbacks, this does not check suspendChangeListener.
	 */
	public void itemStateChanged(ItemEvent e) {
		TreeNode node;
		for (node = this; node.getParent() != null; node = node.getParent())
			;
		((ModulePageModel) node).setModified();
	}

	/**
	 * Only swaps the reference: the lists, spinner and toggle are not rebuilt from the new module.
	 */
	public void setModule(IModule module) {
		this.module = module;
	}

	public void setName(String name) {

		this.name = name;
		// The path [parent, this] presumes this entry is a direct child of the page model.
		getParent().fireNodeChanged(
				new TreePath(new Object[] { getParent(), this }));

	}

	public void stateChanged(ChangeEvent e) {
		TreeNode node;
		for (node = this; node.getParent() != null; node = node.getParent())
			;
		((ModulePageModel) node).setModified();

	}

	@Override
	public String toString() {
		return name;
	}

	/**
	 * Detaches the exercise model's not-assigned-blocks table from the preferences of CSCs in
	 * notAssigend. It then attaches the table to the mandatory preferences of mandatory CSCs and
	 * to the optional preferences of optional CSCs, so the table hears block changes only for
	 * assigned CSCs.
	 */
	private void changeCSCListener() {
		for (ICSC c : notAssigend.getValues()) {
			c.getMandatoryCSCPreferences().removeChangeListener(
					modulePageEntryExerciseModel
							.getNotAssingedBlocksTableModel());
			for (IOptionalCSCPreferences op : c.getOptionalCSCPreferences()) {
				op.removeChangeListener(modulePageEntryExerciseModel
						.getNotAssingedBlocksTableModel());
			}
		}
		for (ICSC c : mandatoryCSC.getValues()) {
			c.getMandatoryCSCPreferences().addChangeListener(
					modulePageEntryExerciseModel
							.getNotAssingedBlocksTableModel());
		}
		for (ICSC c : optionalCSC.getValues()) {

			for (IOptionalCSCPreferences op : c.getOptionalCSCPreferences()) {
				op.addChangeListener(modulePageEntryExerciseModel
						.getNotAssingedBlocksTableModel());
			}
		}
	}

	private void initLists() {
		optionalCSC.clear();
		mandatoryCSC.clear();
		notAssigend.clear();

		// Copied into a HashSet so the removals below leave the project's own collection
		// untouched.
		Collection<? extends ICSC> allCSC = new HashSet<ICSC>(Themis
				.getInstance().getApplicationModel().getCurrentProject()
				.getCSC());

		// Example: project {A,B,C}, an optional preference on A and a mandatory one on B give
		// optional [A], mandatory [B] and notAssigend [C]. A CSC with both kinds of preference
		// lands in both lists.
		if (module != null) {
			for (IOptionalCSCPreferences p : module.getOptionalCSCPreferences()) {
				optionalCSC.addElement(p.getCSC());
				allCSC.remove(p.getCSC());
			}

			for (IMandatoryCSCPreferences p : module
					.getMandatoryCSCPreferences()) {
				mandatoryCSC.addElement(p.getCSC());
				allCSC.remove(p.getCSC());
			}
		}

		for (ICSC icsc : allCSC) {
			notAssigend.addElement(icsc);
		}

	}
}
