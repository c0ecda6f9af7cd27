package com.brinovex.freeway.onramp.widgets.configure;

/**
 * Edits an "orderoptions" value. Its encoding belongs to the job that reads it, so the value is
 * edited as its text.
 */
public class OrderOptionsDialog extends TextValueDialog {
	public OrderOptionsDialog() {
		super("Order options:", "Edit Order Options");
	}
}
