/*
 * An empty panel for a tutorial group node: its constructor and setModel do nothing, so it shows
 * no content.
 */
package de.welvelia.themis.gui.view.dialog.masterdata.page.modulePage;

import de.welvelia.themis.gui.model.masterdata.module.ModulePageEntryTutorialGroupModel;

import javax.swing.JPanel;

/**
 * Panel of an tutorial group in a course.
 *
 */
public class TutorialGroupPanel extends JPanel {
	private static final long serialVersionUID = 6855958398985953519L;

	public TutorialGroupPanel() {
	}
	
	public void setModel(ModulePageEntryTutorialGroupModel node) {
		
	}
}
