/*
 * Checks that a "number:" spec still parses when one range has a single bound, as 75=red+black, or
 * no colour, as 40-50. The value 80.25 then takes red on black from the 75 range, and the string
 * "10" takes green from 0-25.
 */
package com.brinovex.freeway.onramp.widgets.dashboard.formatters;

import static org.junit.Assert.assertEquals;

import java.awt.Color;

import org.junit.Test;

/**
 * A dashboard panel's number format with its coloured value ranges.
 */
public class NumberFormatterTest {

	@Test
	public void rangeWithOneBoundOrWithoutColourIsRead() {
		NumberFormatter f = (NumberFormatter) FormatterFactory.get("number:#.#;0-25=green,75=red+black,40-50");
		f.setValue(80.25);
		assertEquals("80.2", f.getText());
		assertEquals(Color.RED, f.getForeground());
		assertEquals(Color.BLACK, f.getBackground());
		f.setValue("10");
		assertEquals(Color.GREEN, f.getForeground());
	}
}
