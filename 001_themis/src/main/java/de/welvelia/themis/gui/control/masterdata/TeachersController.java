package de.welvelia.themis.gui.control.masterdata;

import de.welvelia.themis.gui.Messages;
import de.welvelia.themis.gui.interfaces.IMasterDataEntryEditController;
import de.welvelia.themis.gui.model.masterdata.Teachers.TeachersPageEntryModel;
import de.welvelia.themis.gui.model.masterdata.Teachers.TeachersPageModel;

import javax.swing.JList;

/**
 * Creates, renames and deletes the teachers of the teacher page; the page model stores them on
 * submit.
 */
public class TeachersController implements IMasterDataEntryEditController {

	private final JList				list;
	private final TeachersPageModel	model;

	public TeachersController(JList list, TeachersPageModel model) {
		this.list = list;
		this.model = model;
	}

	@Override
	public void createItem() {
		String name = EntryDialogs.askName(this.list, Messages.getString("TeachersController.Name"), null, this.model.getValues(), null);
		if (name != null) {
			TeachersPageEntryModel entry = new TeachersPageEntryModel(name);
			this.model.addElement(entry);
			this.list.setSelectedValue(entry, true);
		}
	}

	@Override
	public void createSubItem() {
	}

	@Override
	public void deleteItem() {
		this.model.removeElement((TeachersPageEntryModel) this.list.getSelectedValue());
	}

	@Override
	public void deleteSubItem() {
	}

	@Override
	public void renameItem() {
		TeachersPageEntryModel entry = (TeachersPageEntryModel) this.list.getSelectedValue();
		String name = EntryDialogs.askName(this.list, Messages.getString("TeachersController.Name"), entry.getName(), this.model.getValues(), entry);
		if (name != null) {
			// The list sorts only on insertion, so the entry is put back in under its new name;
			// addElement registers the page with the entry again.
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
}
