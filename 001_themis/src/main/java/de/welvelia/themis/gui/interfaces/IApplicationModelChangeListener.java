package de.welvelia.themis.gui.interfaces;

import de.welvelia.themis.gui.model.ApplicationModel;

/**
 * Listener for changes of the {@link ApplicationModel}.
 */
public interface IApplicationModelChangeListener {

	void applicationModelChanged(ApplicationModel applicationModel);
}
