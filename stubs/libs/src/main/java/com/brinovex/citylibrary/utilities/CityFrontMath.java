// Stand-in for the maker's citylibrary (not served by any registry): only the members this project calls.
package com.brinovex.citylibrary.utilities;

import com.brinovex.citylibrary.Decimal;
import com.brinovex.citylibrary.instruments.InstrumentClass;
import com.brinovex.citylibrary.instruments.PriceType;

import java.math.BigDecimal;
import java.math.MathContext;

/**
 * Tick-display arithmetic. With a display denominator of 32, a price of 100.5 (100 and 16/32)
 * displays as 100.16: the fraction is shown as a count of ticks, padded to the number of digits
 * of the denominator. A denominator that is not a whole number above 1, or is a power of ten,
 * leaves prices unchanged. The price type and the sub-tick factor (ONE at every call site) are
 * accepted but not used.
 */
public final class CityFrontMath {

	private CityFrontMath() {
	}

	/** Price to display value using the class's display denominator; a null class is the identity. */
	public static Decimal toTickDisplay(Decimal price, InstrumentClass ic, PriceType pt) {
		return new Decimal(convert(big(price), denominator(ic), true).toPlainString());
	}

	/** Inverse of {@link #toTickDisplay}. */
	public static Decimal fromTickDisplay(Decimal display, InstrumentClass ic, PriceType pt) {
		return new Decimal(convert(big(display), denominator(ic), false).toPlainString());
	}

	/** Price to display value for the given denominator. */
	public static Decimal toTradeTickDisplay(Decimal price, Decimal displayTickSize, Decimal subTicks) {
		return new Decimal(convert(big(price), displayTickSize.doubleValue(), true).toPlainString());
	}

	/** Inverse of {@link #toTradeTickDisplay}. */
	public static Decimal fromTradeTickDisplay(Decimal display, Decimal displayTickSize, Decimal subTicks) {
		return new Decimal(convert(big(display), displayTickSize.doubleValue(), false).toPlainString());
	}

	/** Adds two display values as prices and returns the sum as a display value. */
	public static double addTickDisplayValues(Decimal value, Decimal step, Decimal displayTickSize, Decimal subTicks,
			PriceType pt) {
		double den = displayTickSize.doubleValue();
		BigDecimal sum = convert(big(value), den, false).add(convert(big(step), den, false));
		return convert(sum, den, true).doubleValue();
	}

	private static BigDecimal big(Decimal d) {
		return new BigDecimal(d.toString());
	}

	private static double denominator(InstrumentClass ic) {
		return ic == null ? 0 : ic.getDisplayTickSize();
	}

	/** 10^(digits of den) when den is a whole number above 1 and not a power of ten, else 0. */
	private static long fieldWidth(double den) {
		if (!(den > 1) || den != Math.rint(den) || den >= 1e15) {
			return 0;
		}
		long width = 1;
		while (width < den) {
			width *= 10;
		}
		return width == (long) den ? 0 : width;
	}

	/**
	 * Keeps the whole part and rescales the fraction: price to display multiplies it by
	 * den / width, display to price by width / den.
	 */
	private static BigDecimal convert(BigDecimal v, double den, boolean toDisplay) {
		long width = fieldWidth(den);
		if (width == 0) {
			return v;
		}
		BigDecimal abs = v.abs();
		BigDecimal whole = BigDecimal.valueOf(abs.longValue());
		BigDecimal d = BigDecimal.valueOf(den);
		BigDecimal w = BigDecimal.valueOf(width);
		BigDecimal fraction = abs.subtract(whole).multiply(toDisplay ? d : w).divide(toDisplay ? w : d, MathContext.DECIMAL64);
		BigDecimal r = whole.add(fraction);
		return v.signum() < 0 ? r.negate() : r;
	}
}
