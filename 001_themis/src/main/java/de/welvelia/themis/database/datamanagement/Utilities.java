package de.welvelia.themis.database.datamanagement;

import de.welvelia.themis.database.interfaces.IDatamanagementChangeListener;
import de.welvelia.themis.database.interfaces.IDatamanagementDeleteListener;
import de.welvelia.themis.database.interfaces.IDatamanagementObject;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

/**
 * Helpers of the datamanagement: listener tuples and set operations.
 */
final class Utilities {

	/**
	 * Private constructor
	 */
	private Utilities() {
		// Do nothing
	}

	/**
	 * A delete listener together with the object it is notified about.
	 */
	static class DeleteListenerTuple {

		private final IDatamanagementDeleteListener listener;

		private final IDatamanagementObject sender;

		DeleteListenerTuple(IDatamanagementDeleteListener listener,
				IDatamanagementObject sender) {
			this.listener = listener;
			this.sender = sender;
		}

		IDatamanagementDeleteListener getListener() {
			return listener;
		}

		IDatamanagementObject getSender() {
			return sender;
		}

		/**
		 * A change listener together with the object it is notified about.
		 */
		static class ChangeListenerTuple {

			/**
			 * Nested in DeleteListenerTuple, so it is named
			 * Utilities.DeleteListenerTuple.ChangeListenerTuple.
			 */
			private final IDatamanagementChangeListener listener;

			private final IDatamanagementObject sender;

			ChangeListenerTuple(IDatamanagementChangeListener listener,
					IDatamanagementObject sender) {
				this.listener = listener;
				this.sender = sender;
			}

			IDatamanagementChangeListener getListener() {
				return listener;
			}

			IDatamanagementObject getSender() {
				return sender;
			}
		}
	}

	/**
	 * Returns the member of the collection that equals the given object, or null.
	 */
	static <T> T getElement(Collection<? extends T> collection, T object) {
		for (T element : collection) {
			// Returns the collection's own instance, which may be a different object from the
			// equal one passed in. A null element in the collection throws.
			if (element.equals(object)) {
				return element;
			}
		}
		return null;
	}

	/**
	 * Whether both collections hold the same elements, regardless of order.
	 */
	static boolean equal(Collection<?> a, Collection<?> b) {
		// Duplicates and order are ignored, so [a, a, b] equals [b, a].
		return new HashSet<Object>(a).equals(new HashSet<Object>(b));
	}

	static <T> Set<T> intersect(Collection<? extends T> a, Collection<? extends T> b) {
		Set<T> set = new HashSet<T>(a);
		// The result is a new set; neither argument changes.
		set.retainAll(b);
		return set;
	}

	static <T> Set<T> union(Collection<? extends T> a, Collection<? extends T> b) {
		Set<T> set = new HashSet<T>(a);
		set.addAll(b);
		return set;
	}

	/**
	 * Makes the target hold exactly the elements of the source, in place.
	 * 
	 * @return whether the target changed
	 */
	@SuppressWarnings("unchecked")
	static boolean transferCollections(Collection<?> source, Collection<?> target) {
		// With source [a, b] and target [b, c], c is removed and a is added, giving true.
		// Duplicates in the source are added once.
		boolean changed = target.retainAll(source);
		for (Object element : source) {
			if (!target.contains(element)) {
				((Collection<Object>) target).add(element);
				changed = true;
			}
		}
		return changed;
	}
}
