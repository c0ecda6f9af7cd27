/*
 * Presents a GridModel's rows as table rows with an extra leading column 0 holding each row's
 * identifier, so table column n is grid column n-1. Edits are not written into the rows:
 * setColumnValue stores them in a map keyed by row identifier and column name, getColumnValue
 * shows them over the grid values, and createGridChangeRequest groups them by row for sending.
 * clearChanges drops them all and fires a table-changed event.
 */
package com.brinovex.freeway.onramp.ui;

import com.brinovex.freeway.clientserver.messages.GridChangeRequest;
import com.brinovex.freeway.onramp.widgets.grids.GridsModel;

import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

import javax.swing.event.TableModelEvent;

public class GridTableModel extends ObjectTModel<GridsModel.GridRow>
{
    /**
     * Keyed by column name rather than index, so a pending edit stays on its column when a
     * structure change reorders columns.
     */
    private Map<RowCol, Object> changes = new HashMap<RowCol, Object>();
    public GridsModel.GridModel gridModel;

    public GridTableModel(GridsModel.GridModel model)
    {
        super(model, addRowColumn(model.columns));
        this.gridModel = model;
    }

    @Override
    public Object getColumnValue(GridsModel.GridRow gridRow, int columnIndex)
    {
        // Index -1 is what GridTable gives a spec column the grid does not have.
        if (columnIndex == 0)
            return gridRow.row;
        if (columnIndex == -1)
            return "* N/A *";

        // need to check changes table for changed value
        Object change = this.changes.get(new RowCol(gridRow.row, this.gridModel.columns[columnIndex - 1]));
        if (change != null)
            return change;
        return gridRow.columns[columnIndex - 1];
    }

    private static String[] addRowColumn(String[] columns)
    {
        // Example: bid, ask becomes row, bid, ask.
        String[] newColumns = new String[columns.length + 1];
        System.arraycopy(columns, 0, newColumns, 1, columns.length);
        newColumns[0] = "row";
        return newColumns;
    }

    public void clearChanges()
    {
        this.changes.clear();
        fireTableChanged(new TableModelEvent(this));
    }

    public void structureChanged()
    {
        fireTableChanged(new TableModelEvent(this, TableModelEvent.HEADER_ROW));
    }

    @Override
    public int getColumnCount()
    {
        // Read from the grid on each call so the count follows structure changes.
        return this.gridModel.columns.length + 1;
    }

    private static class RowCol
    {
        final String row;
        final String col;

        public RowCol(String row, String col)
        {
            this.row = row;
            this.col = col;
        }

        @Override
        public int hashCode()
        {
            // Hashing only the row agrees with equals, which also compares the column; all of a
            // row's columns share a bucket.
            return this.row.hashCode();
        }

        @Override
        public boolean equals(Object o)
        {
            RowCol other = (RowCol)o;
            return this.row.equals(other.row) && this.col.equals(other.col);
        }
    }

    @Override
    public boolean setColumnValue(GridsModel.GridRow gridRow, Object aValue, int columnIndex)
    {
        if (columnIndex == -1)
            return false;
        if (columnIndex == 0)
            throw new IllegalStateException("row identifier should not be changed");

        // Null is never recorded, nor is a value equal to what the cell already shows, pending
        // edit included; false reports that nothing changed.
        if ((aValue == null) || aValue.equals(getColumnValue(gridRow, columnIndex)))
            return false;
        this.changes.put(new RowCol(gridRow.row, this.gridModel.columns[columnIndex - 1]), aValue);
        return true;
    }

    public boolean hasChanges()
    {
        return !this.changes.isEmpty();
    }

    public boolean isChanged(String row, int columnIndex)
    {
        if (columnIndex == -1)
            return false;
        if (columnIndex == 0) // row field
            return false;

        return this.changes.containsKey(new RowCol(row, this.gridModel.columns[columnIndex - 1]));
    }

    public GridChangeRequest createGridChangeRequest()
    {
        Map<String, Collection<GridChangeRequest.Change>> changesByRow = new HashMap<String, Collection<GridChangeRequest.Change>>();

        // Example: (r1,bid)=5, (r1,ask)=6, (r2,bid)=7 give r1 with two changes and r2 with one;
        // order within a row follows map iteration, not edit order, and the pending map is left
        // intact.
        for (Map.Entry<RowCol,Object> entry : this.changes.entrySet())
        {
            String row = entry.getKey().row;
            Collection<GridChangeRequest.Change> rowChanges = changesByRow.get(row);
            if (rowChanges == null)
            {
                rowChanges = new LinkedList<GridChangeRequest.Change>();
                changesByRow.put(row, rowChanges);
            }
            rowChanges.add(new GridChangeRequest.Change(entry.getKey().col, entry.getValue()));
        }

        return new GridChangeRequest(this.gridModel.name, changesByRow);
    }
}
