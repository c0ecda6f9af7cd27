// Stand-in for the maker's citylibrary (not served by any registry): only the members this project calls.
package com.brinovex.citylibrary;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Decimal fixed point: a value is held as a long scaled by 10^8, so the range is about ±9.2e10.
 */
public final class MathFP {
	private static final int SCALE = 8;

	private MathFP() {
	}

	/**
	 * Converts a double (from its shortest decimal form), rounding HALF_UP to 8 places.
	 * @throws ArithmeticException when the value is outside the fixed-point range
	 */
	public static long toFP(double d) {
		return BigDecimal.valueOf(d).setScale(SCALE, RoundingMode.HALF_UP).unscaledValue().longValueExact();
	}

	/** The number of fractional digits left once trailing zeros are dropped (0 to 8). */
	public static int numPlaces(long fp) {
		int places = SCALE;
		while (places > 0 && fp % 10 == 0) {
			fp /= 10;
			places--;
		}
		return places;
	}

	/** Exactly {@code nplaces} decimals (negative counts as 0), rounded HALF_UP. */
	public static String toString(long fp, int nplaces) {
		return BigDecimal.valueOf(fp, SCALE).setScale(Math.max(0, nplaces), RoundingMode.HALF_UP).toPlainString();
	}

	/** As many decimals as {@link #numPlaces} reports, so 1.5 gives "1.5" and 2.0 gives "2". */
	public static String toString(long fp) {
		return toString(fp, numPlaces(fp));
	}
}
