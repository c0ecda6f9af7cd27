/*
 * Renders a table cell as a centred check box on this panel, reusing one check box for every cell
 * and ticking it from the cell value.
 */
package com.brinovex.freeway.onramp.ui;

import java.awt.Component;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

public class CheckBoxCellRenderer extends PanelRenderer implements TableCellRenderer {

	/**
	 * Reporting no focus keeps the focus look off the check box.
	 */
	private final JCheckBox checkbox = new JCheckBox() {
		public boolean hasFocus() {return false;}};

	public CheckBoxCellRenderer() {
		checkbox.setHorizontalAlignment(JLabel.CENTER);
		checkbox.setBorderPainted(false);
		checkbox.setOpaque(false);
		checkbox.setForeground(null);
		checkbox.setBackground(null);
		add(checkbox);
	}
	
	@Override
	public Component getTableCellRendererComponent(JTable table, Object value,
			boolean isSelected, boolean hasFocus, int row, int column) {
		// Null renders unticked and a Boolean is used directly. Any other value is ticked only
		// when its text is "true" ignoring case, so "TRUE" ticks and "yes" does not. isSelected
		// and hasFocus are not used.
		if (value == null) {
			value = Boolean.FALSE;
		}
		if (value instanceof Boolean)
			checkbox.setSelected((Boolean)value);
		else
			checkbox.setSelected(Boolean.parseBoolean(value.toString()));
		return this;
	}
}
