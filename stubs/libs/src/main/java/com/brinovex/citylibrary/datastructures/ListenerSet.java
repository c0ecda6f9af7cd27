// Stand-in for the maker's citylibrary (not served by any registry): only the members this project calls.
package com.brinovex.citylibrary.datastructures;

import java.lang.reflect.Array;
import java.util.Arrays;

/**
 * A copy-on-write set of listeners. Fire events by looping over {@link #listeners}, which is
 * replaced, never changed, so a loop is unaffected by concurrent adds.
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
		for (T t : listeners) {
			if (t == l) {
				return;
			}
		}
		T[] next = Arrays.copyOf(listeners, listeners.length + 1);
		next[listeners.length] = l;
		listeners = next;
	}
}
