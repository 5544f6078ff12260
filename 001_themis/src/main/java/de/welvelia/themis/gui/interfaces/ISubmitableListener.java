package de.welvelia.themis.gui.interfaces;

/**
 * Listener for state changes of an {@link ISubmitable}.
 */
public interface ISubmitableListener {

	void stateChanged(ISubmitable submitable);
}
