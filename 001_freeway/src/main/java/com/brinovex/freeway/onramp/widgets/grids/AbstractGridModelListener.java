/*
 * Gives every GridModelListener callback an empty body, so a listener can extend this class and
 * override only the grid events it cares about.
 */
package com.brinovex.freeway.onramp.widgets.grids;

/**
 * abstract class that implements the GridsModel.GridModelListener interface.
 */
public abstract class AbstractGridModelListener implements GridsModel.GridModelListener {
    @Override
    public void gridChanged(String gridName) { }
    @Override
    public void structureChanged(String gridName) { }
    @Override
    public void rowAdded(String gridName, String row) { }
    @Override
    public void rowChanged(String gridName, String row) { }
    @Override
    public void rowRemoved(String gridName, String row) { }
    @Override
    public void cleared(String gridName) { }

}
