/*
 * Edit model for one room. It combines spinner models for capacity (at least 1) and penalty (0 to
 * 10), a list of assigned resources, and a per-timeslot availability table inherited from the
 * superclass. A change in any of these sub-models sets the modified flag and notifies the
 * submitable listeners. One constructor loads a stored room, and the other starts a new room from
 * a name alone. cancel reloads the stored values, while the database write is done by the page
 * model's submit through this class's getters.
 */
package de.welvelia.themis.gui.model.masterdata.room;

import de.welvelia.themis.database.interfaces.IResource;
import de.welvelia.themis.database.interfaces.IRoom;
import de.welvelia.themis.database.interfaces.ITimeslot;
import de.welvelia.themis.gui.interfaces.ISubmitable;
import de.welvelia.themis.gui.interfaces.ISubmitableListener;
import de.welvelia.themis.gui.model.widgets.list.MasterDataListModel;
import de.welvelia.themis.gui.model.widgets.table.AbstractAvailableTableModel;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;

import javax.swing.SpinnerNumberModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

/**
 * Model fuer einen Raum-Eintrag der Stammdaten-Seite.
 */
public class RoomPageEntryModel extends AbstractAvailableTableModel
    implements ISubmitable, ChangeListener, ListDataListener {
    private static final long serialVersionUID = -2658572700346595329L;
    /**
     * Package-private, unlike the other fields, and notified on every setModified call.
     */
    final ArrayList<ISubmitableListener> submitableListeners;
    private final SpinnerNumberModel capacityModel;
    private boolean modified;
    private String name;
    private final SpinnerNumberModel penaltyModel;
    private final MasterDataListModel<IResource> resourceListModel;
    private IRoom room;

    public RoomPageEntryModel(IRoom room) {
        // The name-only constructor runs first so that the sub-models and their listeners exist
        // before any values are loaded.
        this(room.getName());
        resourceListModel.setValues(new ArrayList<IResource>(room
            .getResources()));

        this.room = room;

        initializeTable();

        // Setting the spinner values fires stateChanged and leaves the entry modified. The page
        // model clears the flag after adding the entry.
        this.penaltyModel.setValue(room.getPenalty());
        this.capacityModel.setValue(room.getCapacity());
    }

    public RoomPageEntryModel(String name) {
        this.name = name;
        // The penalty starts at 0 and may range from 0 to 10 in steps of 1. The capacity starts at
        // 1 and has no upper bound below Integer.MAX_VALUE.
        penaltyModel = new SpinnerNumberModel(0, 0, 10, 1);
        capacityModel = new SpinnerNumberModel(1, 1, Integer.MAX_VALUE, 1);

        submitableListeners = new ArrayList<ISubmitableListener>();

        resourceListModel = new MasterDataListModel<IResource>();
        // Listeners are attached here, so every later edit of the resources, capacity or penalty
        // marks the entry modified.
        resourceListModel.addListDataListener(this);

        capacityModel.addChangeListener(this);
        penaltyModel.addChangeListener(this);
    }

    @Override
    public void addSubmitableListener(ISubmitableListener l) {
        submitableListeners.add(l);
        // Only the new listener gets the immediate callback.
        l.stateChanged(this);
    }

    @Override
    public void cancel() {
        // A room that has not been stored has nothing to go back to, so only its flag is cleared.
        if (room != null) {
            capacityModel.setValue(room.getCapacity());
            penaltyModel.setValue(room.getPenalty());
            resourceListModel.setValues(new ArrayList<IResource>(room
                .getResources()));

            restore();
        }

        // The resets above marked the entry modified again, so the flag is cleared afterwards.
        setModified(false);
    }

    @Override
    public void contentsChanged(ListDataEvent e) {
        setModified(true);
    }

    @Override
    public void fireTableCellUpdated(int row, int column) {
        super.fireTableCellUpdated(row, column);
        setModified(true);
    }

    public int getCapacity() {
        return (Integer) capacityModel.getValue();
    }

    public javax.swing.SpinnerNumberModel getCapacityModel() {
        return capacityModel;
    }

    public String getName() {
        return name;
    }

    public int getPenalty() {
        return (Integer) getPenaltyModel().getValue();
    }

    public javax.swing.SpinnerNumberModel getPenaltyModel() {
        return penaltyModel;
    }

    public MasterDataListModel<IResource> getResourceListModel() {
        return resourceListModel;
    }

    public Collection<IResource> getResources() {
        // Collects the list into a set, so a resource listed twice counts once.
        HashSet<IResource> resources = new HashSet<IResource>();

        for (int i = 0; i < resourceListModel.size(); i++) {
            resources.add(resourceListModel.getElementAt(i));
        }

        return resources;
    }

    public IRoom getRoom() {
        return room;
    }

    @Override
    public int hashCode() {
        return super.hashCode();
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
        return modified;
    }

    @Override
    public boolean isSubmitable() {
        return isModified();
    }

    @Override
    public void removeSubmitableListener(ISubmitableListener l) {
        submitableListeners.remove(l);
    }

    @Override
    public void save() {

    }

    public void setModified(boolean modified) {
        // Unlike the page models, this notifies the listeners even when the flag does not change.
        this.modified = modified;

        fireStateChanged();
    }

    public void setName(String name) {
        if (name == null) {
            throw new IllegalArgumentException(
                "name darf nicht null sein.");
        }

        this.name = name;
    }

    public void setRoom(IRoom room) {
        if (room == null) {
            throw new IllegalArgumentException(
                "room darf nicht null sein.");
        }

        this.room = room;
        // Like the resource rows, a room attached later replaces the edited name with the stored
        // name.
        this.name = room.getName();
    }

    @Override
    public void stateChanged(ChangeEvent e) {
        setModified(true);
    }

    @Override
    public void submit() {
        // Only clears the flag. The page model writes the room before it calls this.
        setModified(false);
    }

    @Override
    public String toString() {
        return name;
    }

    @Override
    protected int getStateFromDatabase(ITimeslot timeslot) {
        // Returns 0 for a room that has not been stored yet, and for a stored room that lists the
        // timeslot as available. Otherwise it returns 2. The page's submit treats only 0 as
        // available.
        if (room == null) {
            return 0;
        } else if (room.getTimeslotsAvailable().contains(timeslot)) {
            return 0;
        } else {
            return 2;
        }
    }

    private void fireStateChanged() {
        for (int i = 0; i < submitableListeners.size(); i++) {
            submitableListeners.get(i).stateChanged(this);
        }
    }
}
