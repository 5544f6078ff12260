/*
 * Sorted list of room entries for the current project. Its own flag tracks changes to the list,
 * and isModified also asks each entry. The page listens to every entry it adds and passes entry
 * changes on to its own listeners. submit creates the new rooms, writes the full state of every
 * entry and deletes rooms no longer listed, all in one transaction. cancel restores the list from
 * the project and then each entry's own values.
 */
package de.welvelia.themis.gui.model.masterdata.room;

import de.welvelia.themis.database.interfaces.IProject;
import de.welvelia.themis.database.interfaces.IRoom;
import de.welvelia.themis.database.interfaces.ITimeslot;
import de.welvelia.themis.gui.interfaces.ISubmitable;
import de.welvelia.themis.gui.interfaces.ISubmitableListener;
import de.welvelia.themis.gui.main.Themis;
import de.welvelia.themis.gui.util.SortedListModel;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

public class RoomsPageModel extends SortedListModel<RoomPageEntryModel>
    implements ISubmitable, ListDataListener, ISubmitableListener {
    /**
     * Covers changes to the list only. Edits inside an entry are seen through isAnyEntryModified.
     */
    private boolean modified;
    private final ArrayList<ISubmitableListener> submitableListeners;

    public RoomsPageModel() {
        submitableListeners = new ArrayList<ISubmitableListener>();
        Themis themis = Themis.getInstance();

        IProject project = themis.getApplicationModel().getCurrentProject();
        Collection<? extends IRoom> rooms = project.getRooms();

        for (IRoom room : rooms) {
            RoomPageEntryModel roomPageEntryModel = new RoomPageEntryModel(room);
            this.addElement(roomPageEntryModel);
            // Building the entry set its spinners and left it modified, so the flag is cleared for
            // freshly loaded rooms.
            roomPageEntryModel.setModified(false);
        }

        // The listener is added after the initial fill, so loading does not set the page flag.
        addListDataListener(this);
    }

    @Override
    public void addElement(RoomPageEntryModel entry) {
        // Every add, including those from cancel, makes the page a listener of the entry, so entry
        // edits reach the page's listeners.
        super.addElement(entry);
        entry.addSubmitableListener(this);
    }

    @Override
    public void addSubmitableListener(ISubmitableListener l) {
        submitableListeners.add(l);
        l.stateChanged(this);
    }

    @Override
    public void cancel() {
        // entferne alle neuen Raeume
        for (int i = this.getSize() - 1; i >= 0; i--) {
            // The loop runs backwards so that removals do not shift the indices still to be
            // visited.
            RoomPageEntryModel entry = getElementAt(i);
            if (entry.getRoom() == null && entry.getName() != null) {
                this.removeElement(entry);
            }
        }

        // stelle geloeschte Raeume wieder her und setze Namen zurueck
        Set<RoomPageEntryModel> set = getValues();
        // A stored room that has a row gets its name back, and one without a row is added again.
        for (IRoom room : Themis.getInstance().getApplicationModel()
            .getCurrentProject().getRooms()) {
            boolean contained = false;
            for (RoomPageEntryModel entry : set) {
                if (room.equals(entry.getRoom())) {
                    contained = true;
                    entry.setName(room.getName());
                    break;
                }
            }
            if (!contained) {
                this.addElement(new RoomPageEntryModel(room));
            }
        }

        for (RoomPageEntryModel roomPageEntryModel : getValues()) {
            // Each entry then reloads its capacity, penalty, resources and table. A re-added entry
            // also clears the modified flag that its constructor left set.
            roomPageEntryModel.cancel();
        }

        setModified(false);
    }

    @Override
    public void contentsChanged(ListDataEvent e) {
        setModified(true);
    }

    @Override
    public void intervalAdded(ListDataEvent e) {
        setModified(true);
    }

    @Override
    public void intervalRemoved(ListDataEvent e) {
        setModified(true);
    }

    @Override
    public boolean isCancelable() {
        return isModified();
    }

    @Override
    public boolean isModified() {
        // True when either the list changed or any entry did. For example, an untouched list with
        // one edited capacity still counts as modified.
        if (!modified && !this.isAnyEntryModified()) {
            return false;
        }
        return true;
    }

    @Override
    public boolean isSubmitable() {
        return isModified();
    }

    @Override
    public void removeSubmitableListener(ISubmitableListener l) {
        submitableListeners.remove(l);
    }

    public void setModified(boolean modified) {
        if (this.modified != modified) {
            this.modified = modified;
            fireStateChanged();
        }
    }

    @Override
    public void stateChanged(ISubmitable submitable) {
        // The change is passed on without touching the page's own flag. The listeners then ask
        // isModified, which includes the entries.
        fireStateChanged();
    }

    @Override
    public void submit() {
        Themis themis = Themis.getInstance();
        IProject project = themis.getApplicationModel().getCurrentProject();
        // A copy of the stored rooms. Rooms left in it after the write loop have no entry on the
        // page and are deleted.
        Collection<? extends IRoom> rooms = new HashSet<IRoom>(
            project.getRooms());

        Themis.getInstance().getDatabase().beginTransaction();
        try {
            // neu hinzugefuegte, noch nicht abgespeicherte Elemente uebernehmen
            for (int i = 0; i < getSize(); i++) {
                RoomPageEntryModel entry = getElementAt(i);

                if (entry.getRoom() == null && entry.getName() != null) {
                    entry.setRoom(themis.getDatabase().createRoom(project,
                        entry.getName()));
                }
            }

            // Every entry is written in full, whether or not it was edited, and by now each entry
            // has a room.
            for (int i = 0; i < getSize(); i++) {
                RoomPageEntryModel entry = getElementAt(i);
                String name = entry.getName();
                IRoom room = entry.getRoom();
                HashSet<ITimeslot> timeslotsAvailable = new HashSet<ITimeslot>();
                for (ITimeslot timeslot : project.getTimeslots()) {
                    // A timeslot is stored as available only if its table value is 0. Any other
                    // value leaves it out.
                    if (entry.getValueAt(timeslot) == 0) {
                        timeslotsAvailable.add(timeslot);
                    }
                }

                room.edit(name, entry.getPenalty(), entry.getCapacity(),
                    timeslotsAvailable, entry.getResources());
                rooms.remove(entry.getRoom());
            }

            for (IRoom room : rooms) {
                room.delete();
            }

            for (RoomPageEntryModel roomPageEntryModel : getValues()) {
                // Clearing each entry's flag here lets isModified return false once the page flag
                // is cleared below.
                roomPageEntryModel.submit();
            }
        } finally {
            // The transaction is closed even if a create, edit or delete throws.
            Themis.getInstance().getDatabase().endTransaction();
        }
        themis.checkConsistency();
        themis.getFeasibilityEvaluationModel().checkFeasibility();

        setModified(false);
    }

    private void fireStateChanged() {
        // Iterates from last to first, so a listener that removes itself during its callback does
        // not cause the next one to be skipped.
        for (int i = submitableListeners.size() - 1; i >= 0; i--) {
            submitableListeners.get(i).stateChanged(this);
        }
    }

    private boolean isAnyEntryModified() {
        // Reads the superclass's list field directly.
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).isModified()) {
                return true;
            }
        }
        return false;
    }
}
