// Stand-in for the maker's citylibrary (not served by any registry): only the members this project calls.
package com.brinovex.citylibrary.utilities;

import com.brinovex.citylibrary.constants.Side;
import com.brinovex.citylibrary.instruments.Instrument;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Price rounding to an instrument's tick size (its class's {@code getTickSize()}), and other
 * instrument helpers. A tick size of 0 or less leaves prices unchanged. Prices within 1e-9 of a
 * tick count as on it, and results are computed in decimal so they carry no binary noise.
 */
public final class Utilities {
	private static final double EPSILON = 1e-9;
	private static final String MONTHS = "JANFEBMARAPRMAYJUNJULAUGSEPOCTNOVDEC";
	private static final Pattern EXPIRATION =
			Pattern.compile("(\\d{1,2})?(JAN|FEB|MAR|APR|MAY|JUN|JUL|AUG|SEP|OCT|NOV|DEC)(\\d{2}|\\d{4})");

	private Utilities() {
	}

	/** Rounds away from the market: a BID down to a tick, an ASK up to a tick. */
	public static double findRoundAwayPrice(Instrument i, Side side, double price) {
		return side == Side.BID ? findClosestPriceDown(i, price) : findClosestPriceUp(i, price);
	}

	/** The nearest tick (halves round away from zero). */
	public static double findClosestPrice(Instrument i, double price) {
		return round(i, price, RoundingMode.HALF_UP, 0);
	}

	/** The nearest tick at or above {@code price}. */
	public static double findClosestPriceUp(Instrument i, double price) {
		return round(i, price, RoundingMode.CEILING, 0);
	}

	/** The nearest tick at or below {@code price}. */
	public static double findClosestPriceDown(Instrument i, double price) {
		return round(i, price, RoundingMode.FLOOR, 0);
	}

	/** The closest tick plus {@code n} ticks ({@code n} may be negative). */
	public static double roundNTicks(Instrument i, double price, int n) {
		return round(i, price, RoundingMode.HALF_UP, n);
	}

	/** False for null or for an instrument without an instrument class. */
	public static boolean isInstrumentAvailable(Instrument i) {
		return i != null && i.instrumentClass != null;
	}

	/**
	 * A sort key for a display expiration: "MAR24" and "MAR2024" give "202403", "15MAR24" gives
	 * "20240315". Other text comes back unchanged; null gives "".
	 */
	public static String unformatDisplayExpiration(String s) {
		if (s == null) {
			return "";
		}
		Matcher m = EXPIRATION.matcher(s.trim().toUpperCase(Locale.ROOT));
		if (!m.matches()) {
			return s;
		}
		int month = MONTHS.indexOf(m.group(2)) / 3 + 1;
		String year = m.group(3).length() == 2 ? "20" + m.group(3) : m.group(3);
		String day = m.group(1) == null ? "" : String.format("%02d", Integer.parseInt(m.group(1)));
		return year + String.format("%02d", month) + day;
	}

	private static double round(Instrument i, double price, RoundingMode mode, int extraTicks) {
		if (i == null) {
			throw new IllegalArgumentException("unknown instrument");
		}
		double tick = i.instrumentClass == null ? 0 : i.instrumentClass.getTickSize();
		if (!(tick > 0) || Double.isNaN(price) || Double.isInfinite(price)) {
			return price;
		}
		BigDecimal tickSize = BigDecimal.valueOf(tick);
		BigDecimal ticks = BigDecimal.valueOf(price).divide(tickSize, 12, RoundingMode.HALF_EVEN);
		BigDecimal nearest = ticks.setScale(0, RoundingMode.HALF_UP);
		if (ticks.subtract(nearest).abs().doubleValue() < EPSILON) {
			ticks = nearest;
		}
		BigDecimal n = ticks.setScale(0, mode).add(BigDecimal.valueOf(extraTicks));
		return n.multiply(tickSize).doubleValue();
	}
}
