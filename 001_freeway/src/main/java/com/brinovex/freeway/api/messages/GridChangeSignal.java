package com.brinovex.freeway.api.messages;

import java.io.Serializable;
import java.util.Collection;

/**
 * Signal sent each time there is a change to the grid values.
 *
 */
public class GridChangeSignal extends Signal {
	public final String gridName;
	public final Collection<Change> changes;

	public GridChangeSignal(String gridName, Collection<Change> changes) {
		super("gridchange", gridName);
		this.gridName = gridName;
		this.changes = changes;
	}

	public static class Change implements Serializable {
		/** row name, or null for header row */
		public String row;
		/** column name or null for index column */
		public String column;
		/** new value */
		public Object value;

		@Override
		public String toString() {
			return "" + row + ":" + column + "=" + value;
		}
	}
}
