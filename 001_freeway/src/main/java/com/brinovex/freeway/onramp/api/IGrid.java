package com.brinovex.freeway.onramp.api;

import com.brinovex.freeway.onramp.ui.GridTableModel;

/**
 * This interface provides access to information in a grid presented
 * by the server.  Typically, the information is presented via a table
 * model (see: {@link #createTableModel()}); however, it can be accessed
 * and manipulated in other ways as well (see: {@link #getString},
 * {@link #getDouble},
 * {@link #getObject}).
 */
public interface IGrid
{
	/**
	 * A listener interface for grids.
     */
	public interface Listener
	{
		/** 
		 * Reports that a grid's structure has changed.
	     * @param gridKey the grid key
		 */
		void structureChanged(String gridKey);
		/**
		 * Reports that any data in a row has changed.
	     * @param gridKey the grid key
	     * @param primaryKey the primary key of the row being updated
		 */
		void rowChanged(String gridKey, String primaryKey);
		/**
		 * Reports that a row has been added.
	     * @param gridKey the grid key
	     * @param primaryKey the primary key of the row being added
		 */
		void rowAdded(String gridKey, String primaryKey);
		/**
		 * Reports that a row has been removed.
	     * @param gridKey the grid key
	     * @param primaryKey the primary key of the row being removed
		 */
		void rowRemoved(String gridKey, String primaryKey);
		/**
		 * Reports that a grid has been cleared (and will soon be refilled).
	     * @param gridKey the grid key
		 */
		void cleared(String gridKey);
	}

	/** 
	 * Creates a {@link GridTableModel} and connects it to this grid.  The 
	 * table model enables you to use a grid in a JTable.  
	 * @return a {@link GridTableModel} object.
	 */
	GridTableModel createTableModel();
	
	// A listener can be added and removed at any time.
	/**
	 * Adds a listener to the grid. 
	 * @param listener an {@link IGrid.Listener} object.
	 */
	void addListener(Listener listener);

	/**
	 * Removes a listener from the grid. 
	 * @param listener an {@link IGrid.Listener} object.
	 */
	void removeListener(Listener listener);
	
	// These are usable without adding a listener.  If there is no entry, the 
	// default value will be null.
	/** 
	 * Obtains a string value of a viewers grid cell. 
	 * Throws an exception if the grid is not a viewer.
	 * @param primaryKey the primary key identifying the row.
	 * @param columnKey the column key identifying the column.
	 * @return a string.
	 * @throws  IllegalArgumentException if the primary or column key is not found, or grid is not a viewer.
	 * @throws  ClassCastException if the grid cell cannot be cast to a string.
	 */
	String getString(String primaryKey, String columnKey)
		throws IllegalArgumentException, ClassCastException;
	/** 
	 * Obtains a double value of a viewers grid cell. 
	 * Throws an exception if the grid is not a viewer. 
	 * @param primaryKey the primary key identifying the row.
	 * @param columnKey the column key identifying the column.
	 * @return a double number.
	 * @throws  IllegalArgumentException if the primary or column key is not found, or grid is not a viewer.
	 * @throws  ClassCastException if the grid cell cannot be cast to a double.
	 */
	Double getDouble(String primaryKey, String columnKey)
		throws IllegalArgumentException, ClassCastException;
	/** 
	 * Obtains a generic object of a viewers grid cell. 
	 * Throws an exception if the grid is not a viewer.
	 * @param primaryKey the primary key identifying the row.
	 * @param columnKey the column key identifying the column.
	 * @return a generic object.
	 * @throws  IllegalArgumentException if the primary or column key is not found, or grid is not a viewer.
	 * @throws  ClassCastException if the grid cell cannot be cast to an object.
	 */
	Object getObject(String primaryKey, String columnKey)
		throws IllegalArgumentException, ClassCastException;
	/** Close the grid when you know you're done with it. */
	void close();
}
