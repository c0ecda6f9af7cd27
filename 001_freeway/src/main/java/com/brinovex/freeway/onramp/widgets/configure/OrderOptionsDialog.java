package com.brinovex.freeway.onramp.widgets.configure;

import com.brinovex.freeway.onramp.ui.DialogCellEditor;
import com.brinovex.freeway.onramp.ui.FrameRegistry;

import javax.swing.JComponent;
import javax.swing.JOptionPane;

/**
 * Edits an "orderoptions" value. Its encoding belongs to the job that reads it, so the value is
 * edited as its text.
 */
public class OrderOptionsDialog implements DialogCellEditor.CellEditorDialog {
	private Object value;

	@Override
	public void setValue(Object value) {
		this.value = value;
	}

	@Override
	public boolean show(JComponent renderer) {
		String text = (String) JOptionPane.showInputDialog(FrameRegistry.getActiveWindow(),
				"Order options:", "Edit Order Options",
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
