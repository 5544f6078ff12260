/*
 * A Swing action that wraps one plugin instance. setPlugin stores the plugin and uses its getName
 * as the action's label, while subclasses supply the click behaviour and the enablement.
 */
package de.welvelia.themis.gui.view.dialog.plugin;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

public abstract class AbstractPluginMenueItem<T extends IPlugin> extends AbstractAction {

    private static final long serialVersionUID = -498642227463604202L;

    private T plugin;

    @Override
    public abstract void actionPerformed(ActionEvent event);
    
    public T getPlugin() {
		return plugin;
	}

    @Override
    public abstract boolean isEnabled();

	public void setPlugin(T plugin) {
		this.plugin = plugin;
		putValue(NAME, plugin.getName());
	}

}
