/*
 * Carries a client's edits to one named grid: for each row key, the cells it changes, each given
 * as a column name and its new value.
 */
package com.brinovex.freeway.clientserver.messages;

import java.io.Serializable;
import java.util.Collection;
import java.util.Map;

/**
 * Edits of a server grid: for each row key, the changed cells.
 */
public class GridChangeRequest extends Message {
	public final String grid;
	public final Map<String, Collection<Change>> changes;

	public GridChangeRequest(String grid, Map<String, Collection<Change>> changes) {
		this.grid = grid;
		this.changes = changes;
	}

	/**
	 * One changed cell, Serializable so it can be written out with the map that holds it.
	 */
	public static class Change implements Serializable {
		public final String column;
		public final Object value;

		public Change(String column, Object value) {
			this.column = column;
			this.value = value;
		}
	}
}
