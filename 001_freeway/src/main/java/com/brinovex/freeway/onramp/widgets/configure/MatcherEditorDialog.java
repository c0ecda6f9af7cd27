package com.brinovex.freeway.onramp.widgets.configure;

import com.brinovex.freeway.onramp.ui.DialogCellEditor;
import com.brinovex.freeway.onramp.ui.FrameRegistry;

import javax.swing.JComponent;
import javax.swing.JOptionPane;

/**
 * Edits an "instruments" value: a comma separated list of instrument ids or subscription
 * expressions such as "XYZ.F." (see SubscriptionExpression).
 */
public class MatcherEditorDialog implements DialogCellEditor.CellEditorDialog {
	private Object value;

	@Override
	public void setValue(Object value) {
		this.value = value;
	}

	@Override
	public boolean show(JComponent renderer) {
		String text = (String) JOptionPane.showInputDialog(FrameRegistry.getActiveWindow(),
				"Instruments or expressions, separated by commas (e.g. XYZ.F.):", "Edit Instruments",
				JOptionPane.PLAIN_MESSAGE, null, null, value == null ? "" : value.toString());
		// Cancel leaves the value unchanged.
		if (text == null)
			return false;
		value = text.trim();
		return true;
	}

	@Override
	public Object getValue() {
		return value;
	}
}
