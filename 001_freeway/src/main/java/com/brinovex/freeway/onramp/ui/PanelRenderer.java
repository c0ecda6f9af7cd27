package com.brinovex.freeway.onramp.ui;

import java.awt.BorderLayout;
import java.awt.Component;

import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

/**
 * A panel used as a table cell renderer. Subclasses add their components, which fill the cell;
 * the panel takes the table's colours for the selection state.
 */
@SuppressWarnings("serial")
public class PanelRenderer extends JPanel implements TableCellRenderer {

	public PanelRenderer() {
		super(new BorderLayout());
	}

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value,
			boolean isSelected, boolean hasFocus, int row, int column) {
		if (isSelected) {
			setBackground(table.getSelectionBackground());
			setForeground(table.getSelectionForeground());
		} else {
			setBackground(table.getBackground());
			setForeground(table.getForeground());
		}
		return this;
	}
}
