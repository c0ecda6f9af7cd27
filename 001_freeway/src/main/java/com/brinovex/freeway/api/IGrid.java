/*
 * Table keyed by row and column names that holds numbers, strings or objects. Its typed getters
 * declare ClassCastException for a value of another type, and store and load convert the whole
 * table to and from bytes.
 */
package com.brinovex.freeway.api;

public interface IGrid
{
	void set(String row, String column, double val) throws IllegalArgumentException;
	void set(String row, String column, String val) throws IllegalArgumentException;
	void setObject(String row, String column, Object val) throws IllegalArgumentException;
	String getString(String row, String column) throws IllegalArgumentException, ClassCastException;
	double getDouble(String row, String column) throws IllegalArgumentException, ClassCastException;
	Object getObject(String row, String column) throws IllegalArgumentException, ClassCastException;
	void remove(String row);
	void clear();
	String[] rows();
	byte[] store();
	void load(byte[] data);
}
