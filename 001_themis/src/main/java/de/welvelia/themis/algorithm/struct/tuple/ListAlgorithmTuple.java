/*
 * A selection tuple of nature WRITEABLE_LIST: a fixed list of selectable strings and the index of
 * the selected one. setSelectedIndex checks the index against the list, while
 * setSelectedIndexForced and the constructor store it unchecked.
 */
package de.welvelia.themis.algorithm.struct.tuple;

import de.welvelia.themis.algorithm.exception.IllegalValueException;
import de.welvelia.themis.algorithm.interfaces.struct.tuple.IWriteableListAlgorithmTuple;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * {@link IWriteableListAlgorithmTuple} impl.
 * 
 */
public class ListAlgorithmTuple extends AbstractAlgorithmTuple implements
		IWriteableListAlgorithmTuple {

	private final static long serialVersionUID = -1939272262880582055L;

	private AtomicInteger index;

	private List<String> list;

	public ListAlgorithmTuple(final String description,
			final String longDescription, final List<String> list,
			final int index) {
		super(description, longDescription,
				AlgorithmTupleNature.WRITEABLE_LIST);
		// The wrapper is a read-only view, not a copy, so changes the caller makes to its own list
		// still show here and change the range setSelectedIndex accepts.
		this.list = Collections.unmodifiableList(list);
		this.index = new AtomicInteger(index);
	}

	/**
	 * Liefert eine unmodifizierbare Liste mit den wählbaren Elementen.
	 * 
	 * @see java.util.Collections#unmodifiableList
	 */
	public final List<String> getSelectableValues() {
		return list;
	}

	public final int getSelectedIndex() {
		return index.get();
	}

	public final void setSelectedIndex(final int newIndex)
			throws IllegalValueException {
		// With three entries, indices 0 to 2 pass while -1 or 3 throw; with an empty list every
		// index throws.
		if (newIndex < 0 || newIndex >= list.size()) {
			throw new IllegalValueException("Ung\u00fcltiger Indexzugriff");
		}
		index.set(newIndex);
	}

	/**
	 * Setzt {@link #index} zwangsweise.
	 * 
	 */
	public final void setSelectedIndexForced(final int newIndex) {
		index.set(newIndex);
	}
}
