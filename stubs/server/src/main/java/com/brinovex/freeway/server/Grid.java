// Freeway server stand-in (the real server is a host that is not rebuilt): a server grid.
package com.brinovex.freeway.server;

import com.brinovex.freeway.api.IGrid;
import com.brinovex.freeway.clientserver.messages.GridValuesMessage;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.UncheckedIOException;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * A table of cells by row name and column name; its columns are fixed when it is made, and rows
 * appear as cells are set. Each change is pushed on the topic "grid.<name>" as a GridValuesMessage
 * of the changed row (null when it went; null rows when all went), under the grid's lock so that
 * the changes go out in order.
 */
public class Grid implements IGrid {
	private static final String COLUMNS = "{columns}";

	public final String name;
	private final JobHost host;
	private final List<String> columns;
	private TreeMap<String, Object[]> rows = new TreeMap<String, Object[]>();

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
		Object[] cells = rows.get(row);
		changed.put(row, cells == null ? null : cells.clone());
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
		return (String) getObject(row, column);
	}

	/**
	 * NaN for an empty cell.
	 */
	@Override
	public double getDouble(String row, String column) {
		Object value = getObject(row, column);
		return value == null ? Double.NaN : (Double) value;
	}

	@Override
	public synchronized Object getObject(String row, String column) {
		int i = column(column);
		Object[] cells = rows.get(row);
		return cells == null ? null : cells[i];
	}

	@Override
	public synchronized void remove(String row) {
		if (rows.remove(row) != null)
			pushRow(row);
	}

	@Override
	public synchronized void clear() {
		rows.clear();
		host.push(topic(), new GridValuesMessage(name, null));
	}

	@Override
	public synchronized String[] rows() {
		return rows.keySet().toArray(new String[0]);
	}

	@Override
	public synchronized byte[] store() {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
			out.writeObject(rows);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		return bytes.toByteArray();
	}

	@SuppressWarnings("unchecked")
	@Override
	public synchronized void load(byte[] data) {
		try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(data))) {
			rows = (TreeMap<String, Object[]>) in.readObject();
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		} catch (ClassNotFoundException e) {
			throw new IllegalArgumentException(e);
		}
		host.push(topic(), new GridValuesMessage(name, null));
		pushWhole();
	}
}
