/*
 * Unit tests of the API helpers: the order in which BestEdge polls, the weighted averages and
 * extremes of ValueTracker, the schedule window of TimeInterval, and Formatting and Parsing. The
 * time test reads the clock and builds its window around the current hour.
 */
package com.brinovex.freeway.api.helpers;

import static org.junit.Assert.*;

import java.util.Calendar;
import java.util.Date;

import org.junit.Test;

public class HelpersTest {

	/**
	 * Gives the test a concrete entry type to put in a BestEdge.
	 */
	static class Edge extends BestEdge.Entry {
		Edge(String instrumentId, double edge) {
			super(instrumentId, edge);
		}
	}

	@Test
	public void bestEdgePollsHighestEdgeFirstAndTiesByInstrument() {
		BestEdge<Edge> best = new BestEdge<Edge>();
		best.add(new Edge("B", 1.0));
		best.add(new Edge("C", 3.0));
		best.add(new Edge("A", 1.0));
		best.add(new Edge("D", 2.0));
		// D is removed before polling, so only C, A and B remain; A and B tie at 1.0 and A comes
		// first by instrument id.
		best.removeByInstrument("D");
		assertEquals("C", best.poll().instrumentId);
		assertEquals("A", best.poll().instrumentId);
		assertEquals("B", best.poll().instrumentId);
		assertTrue(best.isEmpty());
	}

	@Test
	public void valueTrackerKeepsWeightedAverageAndExtremesBeyondIntRange() {
		ValueTracker tracker = new ValueTracker();
		tracker.add("k", 5e9, 1);
		tracker.add("k", 7e9, 3);
		assertEquals(5e9, tracker.min("k"), 0);
		assertEquals(7e9, tracker.max("k"), 0);
		// Weights 1 and 3 give (5e9·1 + 7e9·3)/4 = 26e9/4 = 6.5e9, values beyond the int range.
		assertEquals(6.5e9, tracker.getAndReset("k"), 1);
		tracker.add("n", -5e9, 1);
		// With the single value -5e9, max returns that value and not 0.
		assertEquals(-5e9, tracker.max("n"), 0);
	}

	@Test
	public void valueTrackerSmoothResetOfEmptyKeyKeepsItUsable() {
		ValueTracker tracker = new ValueTracker();
		// A smooth reset of a key that was never added gives NaN, and the key still takes values
		// afterwards.
		assertTrue(Double.isNaN(tracker.getAndResetSmooth("k")));
		tracker.add("k", 4, 1);
		assertEquals(4, tracker.get("k"), 0);
	}

	@Test
	public void timeIntervalScheduleWindowAndNextRun() {
		Calendar now = Calendar.getInstance();
		int hour = now.get(Calendar.HOUR_OF_DAY);
		// At hour 14 the window is 13:00 to 15:59, so now is inside it.
		String before = String.format("%02d:00", (hour + 23) % 24);
		String after = String.format("%02d:59", (hour + 1) % 24);
		TimeInterval open = new TimeInterval(before, after, 15);
		assertTrue(open.inSchedule());
		long next = open.getNextRun();
		assertTrue(next > System.currentTimeMillis());
		assertTrue(next <= System.currentTimeMillis() + 15 * 60 * 1000);
		// The next run falls on a 15-minute mark counted from local midnight.
		assertEquals(0, (next - startOfDay()) % (15 * 60 * 1000));
		assertFalse(open.shouldRun());
		// At hour 14 this window is 15:00 to 15:30, so now is outside it, yet a next run is still
		// in the future.
		String later = String.format("%02d:", (hour + 1) % 24);
		TimeInterval closed = new TimeInterval(later + "00", later + "30", 15);
		assertFalse(closed.inSchedule());
		assertTrue(closed.getNextRun() > System.currentTimeMillis());
	}

	private static long startOfDay() {
		Calendar c = Calendar.getInstance();
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		return c.getTimeInMillis();
	}

	@Test
	public void formattingPlacesAndSpecialValues() {
		assertEquals("1.2346", Formatting.format(1.23456, -1));
		assertEquals("2.50", Formatting.format(2.5, 2));
		assertEquals("1.5", Formatting.format(1.5));
		assertEquals(2, Formatting.nPlaces(0.25));
		assertEquals("Inf", Formatting.format(Double.NEGATIVE_INFINITY));
		assertEquals("NaN", Formatting.format(Double.NaN, 2));
		Calendar c = Calendar.getInstance();
		c.set(2024, Calendar.MARCH, 5, 14, 7, 9);
		assertEquals("20240305140709", Formatting.toYYMMDDHHMMSS(c.getTime()));
	}

	@Test
	public void parsingDatesListsAndEmptiness() {
		Date d = Parsing.parseDate("20240305");
		Calendar c = Calendar.getInstance();
		c.setTime(d);
		assertEquals(2024, c.get(Calendar.YEAR));
		assertEquals(Calendar.MARCH, c.get(Calendar.MONTH));
		assertEquals(5, c.get(Calendar.DAY_OF_MONTH));
		// Spaces after commas are trimmed, and an empty string gives no elements.
		assertArrayEquals(new String[] {"a", "b", "c"}, Parsing.toArray("a, b,c"));
		assertEquals(0, Parsing.toArray("").length);
		assertTrue(Parsing.isEmpty(null));
		assertTrue(Parsing.isEmpty(""));
		assertFalse(Parsing.isEmpty("x"));
	}
}
