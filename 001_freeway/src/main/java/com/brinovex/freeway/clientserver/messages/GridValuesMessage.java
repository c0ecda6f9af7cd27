package com.brinovex.freeway.clientserver.messages;

import java.util.Map;

/**
 * Pushed on the topic "grid.name" when a grid changes, and as a whole when a client starts to
 * listen. rows maps a row key to its cells (Double or String), in the order of the column names
 * that the key "{columns}" carries as a String[]; a null row deletes the row, and null rows clear
 * the grid.
 */
public class GridValuesMessage extends Message {
	public final String name;
	public final Map<String, Object[]> rows;

	public GridValuesMessage(String name, Map<String, Object[]> rows) {
		this.name = name;
		this.rows = rows;
	}
}
