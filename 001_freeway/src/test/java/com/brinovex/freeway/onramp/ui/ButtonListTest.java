/*
 * Checks, on the Swing thread, that after setButtons reorders the existing buttons, one click on a
 * moved button fires the change listener exactly once.
 */
package com.brinovex.freeway.onramp.ui;

import static org.junit.Assert.*;

import java.util.Arrays;

import javax.swing.SwingUtilities;

import org.junit.Test;

public class ButtonListTest {

	@Test
	public void aButtonMovedBySetButtonsReportsEachClickOnce() throws Exception {
		final int[] changes = new int[1];
		SwingUtilities.invokeAndWait(() -> {
			ButtonList list = new ButtonList();
			list.addButtons(Arrays.asList("a", "b"));
			list.addChangeListener(e -> changes[0]++);
			list.setButtons(Arrays.asList("b", "a"));
			list.getButton(1).doClick();
		});
		assertEquals(1, changes[0]);
	}
}
