/*
 * Adapts a SortedList to the Swing ListModel so a JList shows its elements in sorted order. Each
 * change made through this class goes to the list first and is then reported to the registered
 * listeners with the affected row range. The row is taken from where the SortedList placed or
 * found the element.
 */
package de.welvelia.themis.gui.util;

import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Set;

import javax.swing.ListModel;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

public class SortedListModel<E> implements ListModel {
	/**
	 * Built with the default comparator of SortedList, so elements are ordered by their text.
	 */
	protected SortedList<E> list = new SortedList<E>();
	protected LinkedList<ListDataListener> listDataListeners = new LinkedList<ListDataListener>();
	
	public SortedListModel() {
		super();
	}
	
	/**
	 * Fills the list directly; no listener can be registered yet, so no events are sent.
	 */
	public SortedListModel(E[] array) {
		this();
		for (E e : array) {
			list.add(e);
		}
	}
	
	public void addElement(E entry) {
		// The sorted slot chosen by the list is the row reported as added.
		int row = list.addElement(entry);
		fireIntervalAdded(new ListDataEvent(this, ListDataEvent.INTERVAL_ADDED, row, row));
	}

	public void addListDataListener(ListDataListener l) {
		listDataListeners.add(l);
	}
	
	public void clear() {
		int size = list.size();
		list.clear();
		fireIntervalRemoved(new ListDataEvent(this, ListDataEvent.INTERVAL_REMOVED, 0, size));
	}
	
	public E getElementAt(int index) {
		return list.get(index);
	}
	
	public int getSize() {
		return list.size();
	}
	
	/**
	 * Collects the elements into a HashSet, so elements equal by equals collapse into one and the
	 * order is lost.
	 */
	public Set<E> getValues() {
		Set<E> set = new HashSet<E>();
		for(int i=0; i < this.getSize(); i++) {
			set.add(this.getElementAt(i)); 
		}
		return set;
	}
	
	public void remove(int index) {
		list.remove(index);
		fireIntervalRemoved(new ListDataEvent(this, ListDataEvent.INTERVAL_REMOVED, index, index));
	}
	
	public void removeAllElements() {
		// Sends one removal event for all old rows, so listeners stay in step when setValues
		// re-adds afterwards.
		int size = list.size();
		list.clear();
		if (size > 0) {
			fireIntervalRemoved(new ListDataEvent(this, ListDataEvent.INTERVAL_REMOVED, 0, size - 1));
		}
	}

	public void removeElement(E entry) {
		// The row is looked up before removal, because the event must name the row the element
		// held.
		int index = list.indexOf(entry);
		if (index == -1) {
            return; 
        } else {
        	list.remove(entry);
        }
        fireIntervalRemoved(new ListDataEvent(this, ListDataEvent.INTERVAL_REMOVED, index, index));
	}

	public void removeListDataListener(ListDataListener l) {
		listDataListeners.remove(l);
	}

	/**
	 * Replaces all contents: one removal event covers the old rows, then each value sends its own
	 * added event at its sorted row.
	 */
	public void setValues(Collection<E> values) {
		removeAllElements();
		for (E val : values) {
			addElement(val);
		}
	}
	
	public int size(){
		return list.size();
	}
	
	public void sort(){
		list.sort();
	}
	
	public Object[] toArray() {
		Object[] objects = new Object[list.size()];
		for (int i = 0; i < list.size(); i++) {
			objects[i] = list.get(i);
		}
		return objects;
	}

	public E[] toArray(E[] a) {
		return list.toArray(a);
	}

	protected void fireContentsChanged(ListDataEvent e) {
		// Listeners are notified in the order they were registered.
		for (ListDataListener l : listDataListeners) {
			l.contentsChanged(e);
		}
	}
	
	protected void fireIntervalAdded(ListDataEvent e) {
		for (ListDataListener l : listDataListeners) {
			l.intervalAdded(e);
		}
	}
	
	protected void fireIntervalRemoved(ListDataEvent e) {
		for (ListDataListener l : listDataListeners) {
			l.intervalRemoved(e);
		}
	}
}
