package com.brinovex.freeway.onramp.ui;

import java.awt.Component;

import javax.swing.JList;
import javax.swing.JSeparator;

/**
 * Draws the "{separator}" entry of a list or combo box as a horizontal line, and every other
 * entry as usual.
 */
@SuppressWarnings("serial")
public class SeparatorCellRenderer extends MyListCellRenderer {
	private final JSeparator separator = new JSeparator(JSeparator.HORIZONTAL);

	@Override
	public Component getListCellRendererComponent(JList list, Object value, int index,
			boolean isSelected, boolean cellHasFocus) {
		if ("{separator}".equals(value))
			return separator;
		return super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
	}
}
