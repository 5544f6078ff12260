package de.welvelia.themis.gui.interfaces;

/**
 * A page of the master data dialog.
 */
public interface IMasterdataPage {

	String getHelpMessage();

	ISubmitable getModel();
}
