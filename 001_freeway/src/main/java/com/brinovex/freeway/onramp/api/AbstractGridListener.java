/*
 * Implements every IGrid.Listener callback as a no-op, so a subclass overrides only the grid
 * events it needs.
 */
package com.brinovex.freeway.onramp.api;

public class AbstractGridListener implements IGrid.Listener
{
	public void structureChanged(String gridName) {}
	public void rowChanged(String gridName, String primaryKey) {}
	public void rowAdded(String gridName, String primaryKey) {}
	public void rowRemoved(String gridName, String primaryKey) {}
	public void cleared(String gridName) {}
}
