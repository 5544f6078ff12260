/*
 * Implements the selection and listener parts of a Swing combo box model and leaves getSize and
 * getElementAt to subclasses. Listeners are held in a weakly keyed set. Selection changes are
 * announced through fireSelectionChanged, and subclasses call fireListDataListener after changing
 * their items so views reload every index.
 */
package de.welvelia.themis.gui.util;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.WeakHashMap;

import javax.swing.ComboBoxModel;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

public abstract class AbstractComboboxModel implements ComboBoxModel {
    /**
     * Backed by a WeakHashMap, so adding the same listener twice keeps one entry, and a listener
     * nothing else refers to can be garbage-collected without ever being removed.
     */
    private final Set<ListDataListener> listener;
    private Object selection;

    public AbstractComboboxModel() {
        this.listener = Collections
                .newSetFromMap(new WeakHashMap<ListDataListener, Boolean>());
    }

    @Override
    public void addListDataListener(final ListDataListener l) {
        this.listener.add(l);
    }

    @Override
    public Object getSelectedItem() {
        return this.selection;
    }

    @Override
    public void removeListDataListener(final ListDataListener l) {
        this.listener.remove(l);
    }

    @Override
    public void setSelectedItem(final Object anItem) {
        // Compares by identity. Passing the current object again fires nothing, but an equal yet
        // distinct object is stored and fires an event.
        if (this.selection != anItem) {
            this.selection = anItem;
            fireSelectionChanged();
        }
    }

    protected void fireListDataListener() {
        // Covers indices 0 to getSize() - 1. With an empty model the range is 0 to -1.
        final ListDataEvent e = new ListDataEvent(this,
                ListDataEvent.CONTENTS_CHANGED, 0, getSize() - 1);
        // Iterates over a copy so a listener may add or remove listeners while being notified.
        for (final ListDataListener l : new HashSet<ListDataListener>(
                this.listener)) {
            l.contentsChanged(e);
        }
    }

    protected void fireSelectionChanged() {
        // Both indices are -1: the event names no item range, only that the selected item changed.
        final ListDataEvent e = new ListDataEvent(this,
                ListDataEvent.CONTENTS_CHANGED, -1, -1);
        for (final ListDataListener l : new HashSet<ListDataListener>(
                this.listener)) {
            l.contentsChanged(e);
        }
    }
}
