/*
 * The export menu collects IExport plugins into ExportMenueItem entries and copies the bundled
 * export.jar into the plugins folder when it is absent.
 */
package de.welvelia.themis.gui.view.dialog.plugin;

import de.welvelia.themis.gui.Messages;

public class ExportMenue extends AbstractPluginMenue<IExport> {

	private static final long serialVersionUID = -714986401115424654L;

	public ExportMenue() {
		super(IExport.class, Messages.getString("ExportMenue.Export"));
	}

	@Override
	protected AbstractPluginMenueItem<IExport> generateNewItem() {
		return new ExportMenueItem();
	}

	@Override
	protected String[] GetStandardPlugins() {
		return new String[] { "export.jar" };
	}

}
