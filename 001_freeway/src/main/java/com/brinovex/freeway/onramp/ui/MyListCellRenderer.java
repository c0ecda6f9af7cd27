package com.brinovex.freeway.onramp.ui;

import javax.swing.DefaultListCellRenderer;

/**
 * Only getName differs; rendering is inherited from DefaultListCellRenderer.
 */
@SuppressWarnings("serial")
public class MyListCellRenderer extends DefaultListCellRenderer
{
	// reports the name of the standard list cell renderer
	@Override
	public String getName()
	{
		return "List.cellRenderer";
	}
}
