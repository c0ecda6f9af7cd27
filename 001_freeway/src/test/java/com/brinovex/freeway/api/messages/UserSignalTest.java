/*
 * Tests the parsing of a UserSignal: the text before the first ';' becomes clazz, the rest becomes
 * message, and each key=value pair becomes a param.
 */
package com.brinovex.freeway.api.messages;

import static org.junit.Assert.*;

import org.junit.Test;

public class UserSignalTest {

	@Test
	public void headBecomesClazzAndPairsBecomeParams() {
		UserSignal signal = new UserSignal("run;qty=5;px=1.5;side=buy");
		assertEquals("run", signal.clazz);
		assertEquals("qty=5;px=1.5;side=buy", signal.message);
		assertEquals(5, signal.getIntParam("qty"));
		assertEquals(1.5, signal.getDoubleParam("px"), 0);
		assertEquals("buy", signal.getStringParam("side"));
		// A missing key gives 0 or "" and no exception, so contains is the way to tell a missing
		// key from an empty one.
		assertEquals(0, signal.getIntParam("missing"));
		assertEquals("", signal.getStringParam("missing"));
		assertFalse(signal.contains("missing"));
	}

	@Test
	public void emptyCellAndValueWithEqualsSign() {
		UserSignal signal = new UserSignal("apply;row=1;px=;f=x=y");
		assertTrue(signal.contains("px"));
		assertEquals("", signal.getStringParam("px"));
		// The pair splits at its first '=' only, so later '=' signs stay in the value; "px=" gives
		// a present key with an empty value.
		assertEquals("x=y", signal.getStringParam("f"));
	}

	@Test(expected = NumberFormatException.class)
	public void nonNumericParamIsRefused() {
		new UserSignal("run;qty=lots").getIntParam("qty");
	}
}
