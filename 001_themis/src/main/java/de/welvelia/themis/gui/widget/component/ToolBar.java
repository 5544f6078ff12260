package de.welvelia.themis.gui.widget.component;

import java.awt.Component;

import javax.swing.JToolBar;

/**
 * The tool bar used for every tool bar of Themis: it cannot be dragged off, and enabling or
 * disabling it does the same to its buttons.
 */
public class ToolBar extends JToolBar {

	private static final long serialVersionUID = -5519420407186591186L;

	public ToolBar() {
		// Fixed in place; it cannot be dragged out.
		setFloatable(false);
	}

	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		// Only the direct children are switched; components nested inside them are not.
		for (Component component : getComponents()) {
			component.setEnabled(enabled);
		}
	}
}
