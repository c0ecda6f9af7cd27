package com.brinovex.freeway.onramp.ui;

import javax.swing.table.DefaultTableCellRenderer;

/**
 * Only getName differs; rendering is inherited from DefaultTableCellRenderer.
 */
@SuppressWarnings("serial")
public class MyTableCellRenderer extends DefaultTableCellRenderer {
	// reports the name of the standard table cell renderer
	@Override
	public String getName() {
		return "Table.cellRenderer";
	}
}
