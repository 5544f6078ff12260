package de.welvelia.themis.gui.interfaces;

/**
 * Something whose state can be saved and restored.
 */
public interface ISavable {

	void save();

	void restore();
}
