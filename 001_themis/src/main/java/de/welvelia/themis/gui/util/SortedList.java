/*
 * Keeps an ArrayList in the order of a comparator and supplies a shared default ordering. The
 * default comparator orders objects by their toString text. It ignores case and spaces and
 * compares runs of digits by numeric value, so "Raum 9" comes before "Raum 10". The constructors
 * and both addAll methods sort the whole list. add and addElement instead insert one element at
 * the slot found by binary search, which is only correct while the list is already sorted by the
 * same comparator.
 */
package de.welvelia.themis.gui.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;

/**
 * Hlaeltklasse, um Systemweit am gleichen ort festzuhalten, wie sortiert wird.
 * 
 * 
 * @see java.util.List
 */
public class SortedList<E> extends ArrayList<E> {

	/**
	 * Raw comparator over any objects: null sorts before everything else, and two nulls are equal.
	 */
	public static final Comparator STD_COMPERATOR = new Comparator() {

		@Override
		public int compare(final Object o1, final Object o2) {
			if (o1 == null && o2 == null) {
				return 0;
			}

			if (o1 == null) {
				return -1;
			}

			if (o2 == null) {
				return +1;
			}

			// Texts that differ only in case return 0 here, before any character walk.
			if (o1.toString().equalsIgnoreCase(o2.toString())) {
				return 0;
			}

			final char[] a = o1.toString().toCharArray();
			final char[] b = o2.toString().toCharArray();
			int aPosition = 0;
			int bPosition = 0;

			// Each text has its own position, since skipped spaces and digit runs of different
			// length move the two positions apart.
			while (aPosition < a.length && bPosition < b.length) {

				char aChar = a[aPosition];
				char bChar = b[bPosition];

				// Leerzeichen heruasschneiden, es sei denn man will etwas wie
				// "A    VL" == "A VL"
				while (isWhiteSpace(aChar) && aPosition < a.length) {
					++aPosition;
					if (aPosition < a.length) {
						aChar = a[aPosition];
					}
				}

				while (isWhiteSpace(bChar) && bPosition < b.length) {
					++bPosition;
					if (bPosition < b.length) {
						bChar = b[bPosition];
					}
				}

				// Either text may have run out while spaces were skipped; then the loop ends and
				// the length checks after it decide.
				if (bPosition < b.length && aPosition < a.length) {

					// A digit on both sides starts a numeric comparison, so "A10" against "A9"
					// compares 10 with 9 and returns 1, rather than comparing '1' with '9'.
					if (isNumber(aChar) && isNumber(bChar)) {
						final int result = this.compareNumber(a, aPosition, b, bPosition);
						if (result != 0) {
							return result;
						}

						// The numbers are equal, so both digit runs are skipped; they may differ
						// in length, as "007" and "7" do.
						while (aPosition < a.length && isNumber(a[aPosition])) {
							++aPosition;
						}

						while (bPosition < b.length && isNumber(b[bPosition])) {
							++bPosition;
						}

						if (aPosition >= a.length && bPosition >= b.length) {
							return 0;
						}

						// The text whose number ended it sorts first, so "A1" comes before "A1b".
						if (aPosition >= a.length) {
							return -1;
						}

						if (bPosition >= b.length) {
							return 1;
						}

						continue;
					}

					// Letters are compared as upper case, so "a" and "B" order the same way as "A"
					// and "B".
					if (IGNORE_CASE) {
						aChar = Character.toUpperCase(aChar);
						bChar = Character.toUpperCase(bChar);
					}

					if (aChar < bChar) {
						return -1;
					}

					if (aChar > bChar) {
						return 1;
					}

					++aPosition;
					++bPosition;
				}
			}

			// All compared characters matched, so the text with characters left sorts last: "Raum"
			// comes before "Raum A".
			if (aPosition < a.length) {
				return 1;
			}

			if (bPosition < b.length) {
				return -1;
			}

			return 0;
		}

		// Compares the digit runs at index1 and index2 as numbers without parsing them, so runs of
		// any length work. Leading zeros are skipped, and a longer run is larger; for runs of
		// equal length the first differing digit decides. Example: for "120" against "13", '2' <
		// '3' sets differences to -1. The first run still has '0' after the second ended, so the
		// result is 1.
		private int compareNumber(final char[] array1, final int index1, final char[] array2, final int index2) {
			final char[] a = array1;
			final char[] b = array2;
			int ai = index1;
			int bi = index2;
			int differences = 0;

			// Nullen am Anfang ignorieren:
			while (ai < a.length && a[ai] == '0') {
				ai++;
			}
			while (bi < b.length && b[bi] == '0') {
				bi++;
			}
			while (ai < a.length && bi < b.length) {
				// Both runs end at the same place, so they have equal length and the recorded
				// first difference decides.
				if (!isNumber(a[ai]) && !isNumber(b[bi])) {
					return differences;
				}
				// Only the first run ended, so it is the shorter number and the smaller one.
				if (!isNumber(a[ai])) {
					return -1;
				}
				if (!isNumber(b[bi])) {
					return 1;
				}
				// Only the first differing digit is kept; it counts only if the runs turn out
				// equally long.
				if (a[ai] < b[bi]) {
					if (differences == 0) {
						differences = -1;
					}
				} else if (a[ai] > b[bi]) {
					if (differences == 0) {
						differences = 1;
					}
				}
				ai++;
				bi++;
			}
			// first one reaches end or finds non-number; the other one's run goes on only if a digit
			// follows
			if (ai < a.length && isNumber(a[ai])) {
				return 1;
			}
			if (bi < b.length && isNumber(b[bi])) {
				return -1;
			}
			return differences;
		}

		// Only ASCII '0' to '9' count as digits.
		private boolean isNumber(final char ca) {
			return (ca >= '0' && ca <= '9');
		}

		// Only the plain space is skipped; tabs are compared like other characters.
		private boolean isWhiteSpace(final char ca) {
			return (ca == ' ');
		}
	};

	/**
	 * Compile-time switch read by the default comparator; when true, characters are uppercased
	 * before they are compared.
	 */
	private static final boolean IGNORE_CASE = true;

	/** serialVersionUID. */
	private static final long serialVersionUID = 8926864179452597381L;
	/**
	 * Ordering of this list, used for sorting, for insertion and for the indexOf search.
	 */
	private final Comparator<E> comp;

	public SortedList() {
		this(new ArrayList<E>());
	}

	public SortedList(final Collection<? extends E> modules) {
		this(modules, STD_COMPERATOR);
	}

	/**
	 * Copies the given elements and sorts them once, so the list starts sorted as addElement
	 * requires.
	 */
	public SortedList(final Collection<? extends E> modules,
	        final Comparator<E> comp) {
		super(modules);
		this.comp = comp;
		sort();
	}

	public SortedList(final Comparator<E> comp) {
		this(new ArrayList<E>(), comp);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.util.List#add(java.lang.Object)
	 */
	@Override
	public boolean add(final E e) {
		addElement(e);
		return true;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.util.List#add(int, java.lang.Object)
	 */
	@Override
	public void add(final int index, final E element) {
		// Inserting at a chosen index would break the order, so this is refused.
		throw new IllegalArgumentException(
		        "Kann nicht an beligbigen Index eingefügt werden.");
	}

	@Override
	public boolean addAll(final Collection<? extends E> c) {
		final boolean b = super.addAll(c);
		sort();
		return b;
	}

	@Override
	public boolean addAll(final int index, final Collection<? extends E> c) {
		// The index only decides where the elements go before the full sort, so it has no lasting
		// effect.
		final boolean b = super.addAll(index, c);
		sort();
		return b;
	}

	/**
	 * Fügt das Element an der sortierten Position ein.
	 * 
	 * @param e
	 *            einzufügendes Element
	 * @return Index, an dem das Element eingefügt wurde
	 */
	public int addElement(final E e) {
		// A negative result encodes the insertion point as -(point)-1. Inserting "b" into ["a",
		// "c"] gives -2, so "b" goes to index 1. When an equal element is found, the new element
		// is placed before it.
		final int index = Collections.binarySearch(this, e, comp);
		if (index < 0) {
			super.add(-index - 1, e);
			return -index - 1;
		}
		super.add(index, e);
		return index;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.util.ArrayList#indexOf(java.lang.Object)
	 */
	@SuppressWarnings("unchecked")
	@Override
	public int indexOf(final Object o) {
		final E e = (E) o;
		final int index = Collections.binarySearch(this, e, comp);
		// The comparator can rank different objects as equal, such as "A" and "a", so a hit is
		// checked with equals; otherwise the linear scan of ArrayList runs.
		if (index >= 0 && this.get(index).equals(e)) {
			return index;
		}
		return super.indexOf(e);
	}

	public void sort() {
		Collections.sort(this, comp);
	}

}
