package de.welvelia.themis.gui.control.masterdata;

import de.welvelia.themis.gui.Messages;
import de.welvelia.themis.gui.interfaces.IMasterDataEntryEditController;
import de.welvelia.themis.gui.model.masterdata.resources.ResourcePageEntryModel;
import de.welvelia.themis.gui.model.masterdata.resources.ResourcesPageModel;

import javax.swing.JList;

/**
 * Creates, renames and deletes the resources of the resource page; the page model stores them on
 * submit.
 */
public class ResourcesController implements IMasterDataEntryEditController {

	private final JList					list;
	private final ResourcesPageModel	model;

	public ResourcesController(JList list, ResourcesPageModel model) {
		this.list = list;
		this.model = model;
	}

	@Override
	public void createItem() {
		String name = EntryDialogs.askName(this.list, Messages.getString("ResourcesController.Name"), null, this.model.getValues(), null);
		if (name != null) {
			ResourcePageEntryModel entry = new ResourcePageEntryModel(name);
			this.model.addElement(entry);
			this.list.setSelectedValue(entry, true);
		}
	}

	@Override
	public void createSubItem() {
	}

	@Override
	public void deleteItem() {
		this.model.removeElement((ResourcePageEntryModel) this.list.getSelectedValue());
	}

	@Override
	public void deleteSubItem() {
	}

	@Override
	public void renameItem() {
		ResourcePageEntryModel entry = (ResourcePageEntryModel) this.list.getSelectedValue();
		String name = EntryDialogs.askName(this.list, Messages.getString("ResourcesController.Name"), entry.getName(), this.model.getValues(), entry);
		if (name != null) {
			// A new name alone fires no list event; taking the entry out and back in re-sorts it
			// and marks the page modified.
			this.model.removeElement(entry);
			entry.setName(name);
			this.model.addElement(entry);
			this.list.setSelectedValue(entry, true);
		}
	}

	@Override
	public void renameSubItem() {
	}
}
