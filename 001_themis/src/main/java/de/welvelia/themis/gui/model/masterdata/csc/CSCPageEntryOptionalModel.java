/*
 * Course-entry model for elective blocks, adding a capacity spinner (member) started from the
 * preferences' capacity with a minimum of 1. Its changes go through the base stateChanged, marking
 * the page modified. The label inserts the module's name.
 */
package de.welvelia.themis.gui.model.masterdata.csc;

import de.welvelia.themis.database.interfaces.IOptionalCSCPreferences;
import de.welvelia.themis.gui.Messages;

import javax.swing.SpinnerNumberModel;
import javax.swing.tree.TreeNode;

public class CSCPageEntryOptionalModel extends AbstractCSCPageEntryCourseModel {

	private static final long serialVersionUID = 7563062108153018658L;

	private final SpinnerNumberModel member;

	private final IOptionalCSCPreferences optionalCSCPreferences;

	public CSCPageEntryOptionalModel(final TreeNode parent,
			final IOptionalCSCPreferences o) {
		super(parent, o);
		this.member = new SpinnerNumberModel(o.getCapacity(), 1, Integer.MAX_VALUE, 1);
		this.member.addChangeListener(this);
		// The spinner already holds this capacity, so setting it again changes nothing and fires
		// no event to stateChanged.
		this.member.setValue(o.getCapacity());
		this.optionalCSCPreferences = o;
	}

	public int getMember() {
		return ((Integer) this.member.getValue()).intValue();
	}

	/**
	 * @return the member
	 */
	public SpinnerNumberModel getMemberModel() {
		return this.member;
	}

	/**
	 * @return the optionalCSCPreferences
	 */
	public IOptionalCSCPreferences getOptionalCSCPreferences() {
		return this.optionalCSCPreferences;
	}

	public void setMember(final int member) {
		this.member.setValue(member);
	}

	@Override
	public String toString() {
		// The preferences must have a module, as its name fills the label pattern.
		return String.format(Messages.getString("CSCPageEntryOptionalModel.OptionalBlocks"), //$NON-NLS-1$
				this.optionalCSCPreferences.getModule().getName());
	}
}
