package com.brinovex.freeway.onramp.ui;

import javax.swing.JComponent;
import javax.swing.text.JTextComponent;

/**
 * Accepts a text field whose text is a whole number; otherwise marks the field's label.
 */
public class IntegerInputVerifier extends AbstractInputVerifier {

	@Override
	public boolean verify(JComponent input) {
		String text = ((JTextComponent) input).getText();
		try {
			Integer.parseInt(text.trim());
			clearError(input);
			return true;
		} catch (NumberFormatException e) {
			setErrorOnField(input, "'" + text + "' is not a whole number");
			return false;
		}
	}
}
