package de.welvelia.themis.gui.interfaces;

/**
 * Controller that inserts items into and removes items from a master data list.
 */
public interface IMasterDataListManagementController {

	void insertItem();

	void removeItem();
}
