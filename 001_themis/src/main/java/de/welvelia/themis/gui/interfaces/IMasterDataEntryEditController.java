package de.welvelia.themis.gui.interfaces;

/**
 * Controller that creates, renames and deletes the entries of a master data page.
 */
public interface IMasterDataEntryEditController {

	void createItem();

	void renameItem();

	void deleteItem();

	void createSubItem();

	void renameSubItem();

	void deleteSubItem();
}
