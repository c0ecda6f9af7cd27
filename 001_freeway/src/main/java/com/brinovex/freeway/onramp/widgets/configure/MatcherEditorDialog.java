package com.brinovex.freeway.onramp.widgets.configure;

/**
 * Edits an "instruments" value: a comma separated list of instrument ids or subscription
 * expressions such as "XYZ.F." (see SubscriptionExpression).
 */
public class MatcherEditorDialog extends TextValueDialog {
	public MatcherEditorDialog() {
		super("Instruments or expressions, separated by commas (e.g. XYZ.F.):", "Edit Instruments");
	}
}
