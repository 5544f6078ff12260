/*
 * A button action that forwards invocation to an ISubmitable and mirrors that object's
 * submitability in its enabled state.
 */
package de.welvelia.themis.gui.control.action;

import de.welvelia.themis.gui.Messages;
import de.welvelia.themis.gui.interfaces.ISubmitable;

import java.awt.event.ActionEvent;

import javax.swing.Action;
import javax.swing.Icon;

public class SubmitAction extends AbstractSubmitableAction implements Action {
	private static final long serialVersionUID = 786634488675176020L;

	public SubmitAction(final ISubmitable iSubmitable) {
		super(iSubmitable, Messages.getString("SubmitAction.OK"));
	}

	public SubmitAction(final ISubmitable iSubmitable, final String string) {
		super(iSubmitable, string);
	}

	public SubmitAction(final ISubmitable iSubmitable, final String string,
			final Icon icon) {
		super(iSubmitable, string, icon);
	}

	public void actionPerformed(final ActionEvent e) {
		iSubmitable.submit();
	}

	/**
	 * Ignores the submitable passed in and queries the one given at construction. It therefore
	 * tracks only that instance, even if it is registered with others.
	 */
	@Override
	public void stateChanged(ISubmitable submitable) {
		final boolean enabled = iSubmitable.isSubmitable();
		setEnabled(enabled);
	}
}
