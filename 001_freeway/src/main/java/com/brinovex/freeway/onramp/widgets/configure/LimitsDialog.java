package com.brinovex.freeway.onramp.widgets.configure;

/**
 * Edits a "limits" value. Its encoding belongs to the job that reads it, so the value is
 * edited as its text.
 */
public class LimitsDialog extends TextValueDialog {
	public LimitsDialog() {
		super("Limits:", "Edit Limits");
	}
}
