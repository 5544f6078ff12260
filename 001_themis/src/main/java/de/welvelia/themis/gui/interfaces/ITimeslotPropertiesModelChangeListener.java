package de.welvelia.themis.gui.interfaces;

import de.welvelia.themis.gui.model.TimeslotPropertiesModel;

/**
 * Listener for changes of the {@link TimeslotPropertiesModel}.
 */
public interface ITimeslotPropertiesModelChangeListener {

	void timeslotPorpertiesModelChanged(TimeslotPropertiesModel model);
}
