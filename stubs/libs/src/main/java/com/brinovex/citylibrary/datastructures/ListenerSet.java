// Stand-in for the maker's citylibrary (not served by any registry): only the members this project calls.
package com.brinovex.citylibrary.datastructures;

import java.lang.reflect.Array;
import java.util.Arrays;

/**
 * A copy-on-write set of listeners. Fire events by looping over {@link #listeners}, which is
 * replaced, never changed, so a loop is unaffected by concurrent adds and removes.
 */
public class ListenerSet<T> {
	/** The current listeners, in the order added. */
	public volatile T[] listeners;

	@SuppressWarnings("unchecked")
	public ListenerSet(Class<T> type) {
		listeners = (T[]) Array.newInstance(type, 0);
	}

	/** Adds {@code l} unless it is already present. */
	public synchronized void add(T l) {
		if (indexOf(l) < 0) {
			T[] next = Arrays.copyOf(listeners, listeners.length + 1);
			next[listeners.length] = l;
			listeners = next;
		}
	}

	/** Removes {@code l} if present. */
	public synchronized void remove(T l) {
		int i = indexOf(l);
		if (i >= 0) {
			T[] next = Arrays.copyOf(listeners, listeners.length - 1);
			System.arraycopy(listeners, i + 1, next, i, listeners.length - i - 1);
			listeners = next;
		}
	}

	private int indexOf(T l) {
		for (int i = 0; i < listeners.length; i++) {
			if (listeners[i] == l) {
				return i;
			}
		}
		return -1;
	}
}
