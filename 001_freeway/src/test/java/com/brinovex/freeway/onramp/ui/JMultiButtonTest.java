/*
 * Checks on the Swing thread that choices set after the button is disabled come out as disabled
 * child components.
 */
package com.brinovex.freeway.onramp.ui;

import static org.junit.Assert.*;

import java.awt.Component;

import javax.swing.SwingUtilities;

import org.junit.Test;

public class JMultiButtonTest {

	@Test
	public void buttonsBuiltWhileDisabledAreDisabled() throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			JMultiButton multi = new JMultiButton();
			multi.setEnabled(false);
			multi.setChoices(new String[] { "A", "B" });
			for (Component c : multi.getComponents())
				assertFalse(c.isEnabled());
		});
	}
}
