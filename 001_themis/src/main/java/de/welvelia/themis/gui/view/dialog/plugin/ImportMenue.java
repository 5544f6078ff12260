/*
 * The import menu collects IImport plugins into ImportMenueItem entries and has no bundled
 * standard plugins to copy.
 */
package de.welvelia.themis.gui.view.dialog.plugin;

public class ImportMenue extends AbstractPluginMenue<IImport> {
	
    private static final long serialVersionUID = -714986401115424654L;

	public ImportMenue() {
		super(IImport.class, "Import");
	}

	@Override
	protected AbstractPluginMenueItem<IImport> generateNewItem() {
		return new ImportMenueItem();
	}

	@Override
	protected String[] GetStandardPlugins() {
		return new String[] { };
	}

}
