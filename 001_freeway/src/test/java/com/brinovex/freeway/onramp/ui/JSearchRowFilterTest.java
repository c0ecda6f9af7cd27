/*
 * Checks that simpleRegEx keeps "(" literal and ignores case: "job(1" matches all of "Job(1)
 * running" but not "Job 1 running".
 */
package com.brinovex.freeway.onramp.ui;

import static org.junit.Assert.*;

import org.junit.Test;

public class JSearchRowFilterTest {

	@Test
	public void searchTextWithAnOpenBracketFindsItAsText() {
		assertTrue(JSearchRowFilter.simpleRegEx("job(1").matcher("Job(1) running").matches());
		assertFalse(JSearchRowFilter.simpleRegEx("job(1").matcher("Job 1 running").matches());
	}
}
