/*
 * Course-entry model for mandatory blocks that keeps a typed reference to its
 * IMandatoryCSCPreferences beside the base class's generic preferences and labels itself with a
 * fixed message text.
 */
package de.welvelia.themis.gui.model.masterdata.csc;

import de.welvelia.themis.database.interfaces.IMandatoryCSCPreferences;
import de.welvelia.themis.gui.Messages;

import javax.swing.tree.TreeNode;

public class CSCPageEntryMandatoryModel extends AbstractCSCPageEntryCourseModel {

	private static final long serialVersionUID = -6752901227177790643L;

	private IMandatoryCSCPreferences mandatoryCSCPreferences;

	public CSCPageEntryMandatoryModel(final TreeNode parent) {
		super(parent);
		// Without preferences, getPreferences returns null and new blocks are numbered from the
		// existing rows only.
		this.mandatoryCSCPreferences = null;
	}

	public CSCPageEntryMandatoryModel(final TreeNode parent,
			final IMandatoryCSCPreferences mandatoryCSCPreferences) {
		super(parent, mandatoryCSCPreferences);
		// Stores the typed reference; the superclass constructor has already bound the same object
		// as generic preferences.
		this.setMandatoryCSCPreferences(mandatoryCSCPreferences);

	}

	/**
	 * @return the mandatoryCSCPreferences
	 */
	public IMandatoryCSCPreferences getMandatoryCSCPreferences() {
		return this.mandatoryCSCPreferences;
	}

	/**
	 * @param mandatoryCSCPreferences
	 *            the mandatoryCSCPreferences to set
	 */
	public void setMandatoryCSCPreferences(
			final IMandatoryCSCPreferences mandatoryCSCPreferences) {
		// The base setter registers this model as change listener of the preferences, so the
		// argument must be non-null.
		super.setPreferences(mandatoryCSCPreferences);
		this.mandatoryCSCPreferences = mandatoryCSCPreferences;
	}

	@Override
	public String toString() {
		return Messages.getString("CSCPageEntryMandatoryModel.MandatoryBlocks"); //$NON-NLS-1$
	}
}
