/*
 * Base for Swing input verifiers that report errors on the label bound to a field through the
 * "labeledBy" client property. An error turns that label red, sets its tooltip and shows the tip
 * at once. Clearing restores the look-and-feel label colour and hides the tip. Focus is never held
 * back.
 */
package com.brinovex.freeway.onramp.ui;

import java.awt.Color;
import java.awt.event.MouseEvent;

import javax.swing.InputVerifier;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.ToolTipManager;
import javax.swing.UIManager;

public abstract class AbstractInputVerifier extends InputVerifier {

	protected void setErrorOnField(JComponent comp, String msg) {
		JLabel label = getLabelFor(comp);
		if (label == null)
			return;
		// A null message is treated as a request to clear the error.
		if (msg == null) {
			clearError(comp);
		} else {
			label.setForeground(Color.RED);
			label.setToolTipText(msg);
			showToolTip(label);
		}
	}

	protected void clearError(JComponent comp) {
		JLabel label = getLabelFor(comp);
		if (label == null)
			return;
		label.setForeground(UIManager.getColor("Label.foreground"));
		label.setToolTipText(null);
		hideToolTip(label);
	}

	/**
	 * JLabel.setLabelFor stores the label under this key; a field with no such label gets no
	 * feedback, because both callers return early on null.
	 */
	protected JLabel getLabelFor(JComponent comp) {
		return (JLabel) comp.getClientProperty("labeledBy");
	}

	/**
	 * Sends a synthetic mouse move to the shared ToolTipManager so the tip appears without waiting
	 * for the user to hover.
	 */
	private void showToolTip(JComponent comp) {
		ToolTipManager.sharedInstance().mouseMoved(
				new MouseEvent(comp, 0, 0, 0, 0, 0, 0, false));
	}

	private void hideToolTip(JComponent comp) {
		ToolTipManager.sharedInstance().mouseExited(
				new MouseEvent(comp, 0, 0, 0, 0, 0, 0, false));
	}

	/**
	 * Always lets focus leave, even when verify fails, so a field showing an error never traps the
	 * user.
	 */
	@Override
	public boolean shouldYieldFocus(JComponent input) {
		return true;
	}
}
