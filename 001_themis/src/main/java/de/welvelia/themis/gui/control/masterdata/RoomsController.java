package de.welvelia.themis.gui.control.masterdata;

import de.welvelia.themis.database.interfaces.IResource;
import de.welvelia.themis.gui.Messages;
import de.welvelia.themis.gui.interfaces.IMasterDataEntryEditController;
import de.welvelia.themis.gui.interfaces.IMasterDataListManagementController;
import de.welvelia.themis.gui.main.Themis;
import de.welvelia.themis.gui.model.masterdata.room.RoomPageEntryModel;
import de.welvelia.themis.gui.model.masterdata.room.RoomsPageModel;
import de.welvelia.themis.gui.widget.component.MasterDataList;

import javax.swing.JList;

/**
 * Creates, renames and deletes the rooms of the room page and adds or removes resources of the
 * selected room; the page model stores them on submit.
 */
public class RoomsController implements IMasterDataEntryEditController, IMasterDataListManagementController {

	private final JList						list;
	private final RoomsPageModel			model;
	private MasterDataList<IResource>		resourceList;

	public RoomsController(RoomsPageModel model, JList list) {
		this.model = model;
		this.list = list;
	}

	@Override
	public void createItem() {
		String name = EntryDialogs.askName(this.list, Messages.getString("RoomsController.Name"), null, this.model.getValues(), null);
		if (name != null) {
			RoomPageEntryModel entry = new RoomPageEntryModel(name);
			this.model.addElement(entry);
			this.list.setSelectedValue(entry, true);
		}
	}

	@Override
	public void createSubItem() {
	}

	@Override
	public void deleteItem() {
		this.model.removeElement((RoomPageEntryModel) this.list.getSelectedValue());
	}

	@Override
	public void deleteSubItem() {
	}

	/**
	 * Offers the stored resources of the project that the selected room does not have yet.
	 */
	@Override
	public void insertItem() {
		EntryDialogs.insertChosen(this.resourceList, MasterDataList.Type.Resource, Themis.getInstance().getApplicationModel().getCurrentProject().getResources());
	}

	@Override
	public void removeItem() {
		this.resourceList.removeSelected();
	}

	@Override
	public void renameItem() {
		RoomPageEntryModel entry = (RoomPageEntryModel) this.list.getSelectedValue();
		String name = EntryDialogs.askName(this.list, Messages.getString("RoomsController.Name"), entry.getName(), this.model.getValues(), entry);
		if (name != null) {
			// A new name alone fires no list event; taking the entry out and back in re-sorts it
			// and marks the page modified. addElement registers the page with the entry again.
			this.model.removeElement(entry);
			entry.removeSubmitableListener(this.model);
			entry.setName(name);
			this.model.addElement(entry);
			this.list.setSelectedValue(entry, true);
		}
	}

	@Override
	public void renameSubItem() {
	}

	public void setResourceList(MasterDataList<IResource> resourceList) {
		this.resourceList = resourceList;
	}
}
