package de.welvelia.themis.gui.model.widgets.list;

import de.welvelia.themis.database.interfaces.IDatamanagementChangeListener;
import de.welvelia.themis.database.interfaces.IDatamanagementDeleteListener;
import de.welvelia.themis.database.interfaces.IDatamanagementObject;
import de.welvelia.themis.gui.util.SortedListModel;

import java.awt.EventQueue;

import javax.swing.event.ListDataEvent;

/**
 * 
 * Dies ist das, Model fuer alle Listen, welche Objecte die
 * IDatamanagmentOjbect implementieren, anbietet. Die Liste wird automatisch
 * sortiert und aktualisiert, wann sich die Objecte veraendert haben.
 */
public class MasterDataListModel<E extends IDatamanagementObject> extends
        SortedListModel<E> implements IDatamanagementDeleteListener,
        IDatamanagementChangeListener {

	/**
	 * While true, removals are not reported to list listeners; only fireIntervalRemoved checks
	 * this flag.
	 */
	private boolean silent;

	private static final long serialVersionUID = 5947538739024284393L;

	@Override
	public void addElement(E entry) {
		if (!(entry instanceof IDatamanagementObject)) {
			throw new IllegalArgumentException(
					"obj muss vom Typ IDatamanagementObject sein.");
		}

		IDatamanagementObject obj = (IDatamanagementObject) entry;
		obj.addChangeListener(this);
		obj.addDeleteListener(this);

		super.addElement(entry);
	}

	/**
	 * Re-sorts later on the Swing event thread. Removal events are suppressed during the sort, so
	 * reordering is not reported as entries disappearing.
	 */
	public void datamanagemetChanged(final IDatamanagementObject l) {
		EventQueue.invokeLater(new Runnable() {
			public void run() {
				setSilent(true);
				sort();
				setSilent(false);
			}
		});
	}

	/**
	 * Drops a deleted object on the Swing event thread and reports the removal, so views drop its
	 * row. removeElement also unregisters this model from the object.
	 */
	public void datamanagemetDeleted(final IDatamanagementObject l) {
		EventQueue.invokeLater(new Runnable() {
			@SuppressWarnings("unchecked")
			public void run() {
				removeElement((E) l);
				
			}
		});
	}

	public boolean isSilent() {
		return silent;
	}

	/**
	 * Entfernt das Element aus der Liste.
	 * 
	 * @param index Listenindex
	 */
	@SuppressWarnings("unchecked")
	public void remove(int index) {

		E e = getElementAt(index);
		e.removeChangeListener(this);
		e.removeDeleteListener(this);
		removeElement(e);
	}

	/**
	 * Unregisters both listeners before removing, so a removed entry no longer re-sorts or removes
	 * itself from this list.
	 */
	@Override
	public void removeElement(E entry) {
		entry.removeChangeListener(this);
		entry.removeDeleteListener(this);
		super.removeElement(entry);
	}

	public void setSilent(boolean silent) {
		this.silent = silent;
	}

	/**
	 * Suppressed only while silent; adds and other changes are still reported.
	 */
	@Override
	protected void fireIntervalRemoved(ListDataEvent e) {
		if (!isSilent()) {
			super.fireIntervalRemoved(e);
		}
	}

}
