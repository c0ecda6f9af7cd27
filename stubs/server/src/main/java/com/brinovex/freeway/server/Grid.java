// Freeway server stand-in (the real server is a host that is not rebuilt): a server grid.
package com.brinovex.freeway.server;

import com.brinovex.freeway.api.IGrid;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.UncheckedIOException;
import java.util.Arrays;
import java.util.List;
import java.util.TreeMap;

/**
 * A table of cells by row name and column name; its columns are fixed when it is made, and rows
 * appear as cells are set.
 */
public class Grid implements IGrid {
	public final String name;
	private final List<String> columns;
	private TreeMap<String, Object[]> rows = new TreeMap<String, Object[]>();

	Grid(String name, String[] columns) {
		this.name = name;
		this.columns = Arrays.asList(columns.clone());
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
		rows.remove(row);
	}

	@Override
	public synchronized void clear() {
		rows.clear();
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
	}
}
