package com.brinovex.freeway.onramp.ui;

import javax.swing.tree.DefaultTreeCellRenderer;

/**
 * Only getName differs; rendering is inherited from DefaultTreeCellRenderer.
 */
@SuppressWarnings("serial")
public class MyTreeCellRenderer extends DefaultTreeCellRenderer
{
	// reports the name of the standard tree cell renderer
	@Override
	public String getName()
	{
		return "Tree.cellRenderer";
	}
}
