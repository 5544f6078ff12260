/*
 * An empty JPanel whose setModel takes an exercise group node without reading or showing it.
 */
package de.welvelia.themis.gui.view.dialog.masterdata.page.modulePage;

import de.welvelia.themis.gui.model.masterdata.module.ModulePageEntryExerciseGroupModel;

import javax.swing.JPanel;

public class ExerciseGroupPanel extends JPanel {

	private static final long serialVersionUID = 2510264290162706691L;

	public void setModel(ModulePageEntryExerciseGroupModel treeNode) {
	}

}
