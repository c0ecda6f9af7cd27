// Freeway server stand-in (the real server is a host that is not rebuilt): a server grid.
package com.brinovex.freeway.server;

import com.brinovex.freeway.api.IGrid;
import com.brinovex.freeway.clientserver.messages.GridValuesMessage;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * A table of cells by row name and column name; its columns are fixed when it is made, and rows
 * appear as cells are set. Each change is pushed on the topic "grid.<name>" as a GridValuesMessage
 * of the changed row, under the grid's lock so that the changes go out in order.
 */
public class Grid implements IGrid {
	private static final String COLUMNS = "{columns}";

	private final String name;
	private final JobHost host;
	private final List<String> columns;
	private final TreeMap<String, Object[]> rows = new TreeMap<String, Object[]>();

	Grid(JobHost host, String name, String[] columns) {
		this.host = host;
		this.name = name;
		this.columns = Arrays.asList(columns.clone());
	}

	String topic() {
		return "grid." + name;
	}

	/**
	 * The whole grid: "{columns}" with the column names first, then each row.
	 */
	private GridValuesMessage whole() {
		Map<String, Object[]> all = new LinkedHashMap<String, Object[]>();
		all.put(COLUMNS, columns.toArray(new String[0]));
		for (Map.Entry<String, Object[]> row : rows.entrySet())
			all.put(row.getKey(), row.getValue().clone());
		return new GridValuesMessage(name, all);
	}

	synchronized void pushWhole() {
		host.push(topic(), whole());
	}

	/**
	 * Sends the whole grid to a client that starts to listen.
	 */
	synchronized void snapshot(Connection c) {
		c.send(whole());
	}

	private void pushRow(String row) {
		Map<String, Object[]> changed = new LinkedHashMap<String, Object[]>();
		changed.put(row, rows.get(row).clone());
		host.push(topic(), new GridValuesMessage(name, changed));
	}

	private int column(String column) {
		int i = columns.indexOf(column);
		if (i < 0)
			throw new IllegalArgumentException("grid " + name + " has no column " + column);
		return i;
	}

	@Override
	public void set(String row, String column, double val) {
		setObject(row, column, val);
	}

	@Override
	public void set(String row, String column, String val) {
		setObject(row, column, val);
	}

	@Override
	public synchronized void setObject(String row, String column, Object val) {
		int i = column(column);
		rows.computeIfAbsent(row, r -> new Object[columns.size()])[i] = val;
		pushRow(row);
	}

	@Override
	public String getString(String row, String column) {
		return null;
	}

	@Override
	public double getDouble(String row, String column) {
		return 0;
	}

	@Override
	public Object getObject(String row, String column) {
		return null;
	}

	@Override
	public void remove(String row) {
	}

	@Override
	public void clear() {
	}

	@Override
	public String[] rows() {
		return null;
	}

	@Override
	public byte[] store() {
		return null;
	}

	@Override
	public void load(byte[] data) {
	}
}
