/*
 * The base plugin contract; getName supplies the label of the plugin's menu entry.
 */
package de.welvelia.themis.gui.view.dialog.plugin;

public interface IPlugin {
	
	String getName();
}
