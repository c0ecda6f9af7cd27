/*
 * Serves as a dialog cell editor whose subclasses fix only the prompt and title. show opens a
 * plain input box prefilled with the current value's text (or "" for null), and getValue hands
 * back the trimmed text after OK.
 */
package com.brinovex.freeway.onramp.widgets.configure;

import com.brinovex.freeway.onramp.ui.DialogCellEditor;
import com.brinovex.freeway.onramp.ui.FrameRegistry;

import javax.swing.JComponent;
import javax.swing.JOptionPane;

/**
 * Edits a variable's value as its text in an input box.
 */
public class TextValueDialog implements DialogCellEditor.CellEditorDialog {
	private final String prompt;
	private final String title;
	private Object value;

	protected TextValueDialog(String prompt, String title) {
		this.prompt = prompt;
		this.title = title;
	}

	@Override
	public void setValue(Object value) {
		this.value = value;
	}

	@Override
	public boolean show(JComponent renderer) {
		String text = (String) JOptionPane.showInputDialog(FrameRegistry.getActiveWindow(),
				prompt, title,
				JOptionPane.PLAIN_MESSAGE, null, null, value == null ? "" : value.toString());
		// Cancel leaves the value unchanged.
		if (text == null)
			return false;
		// The trimmed String replaces whatever type value held before, so getValue returns a
		// String from here on.
		value = text.trim();
		return true;
	}

	@Override
	public Object getValue() {
		return value;
	}
}
