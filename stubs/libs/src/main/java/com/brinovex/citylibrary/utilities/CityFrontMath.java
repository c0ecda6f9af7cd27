// Stand-in for the maker's citylibrary (not served by any registry): only the members this project calls.
package com.brinovex.citylibrary.utilities;

import com.brinovex.citylibrary.Decimal;
import com.brinovex.citylibrary.instruments.InstrumentClass;
import com.brinovex.citylibrary.instruments.PriceType;

/**
 * Tick-display arithmetic. With a display denominator of 32, a price of 100.5 (100 and 16/32)
 * displays as 100.16: the fraction is shown as a count of ticks, padded to the number of digits
 * of the denominator. A denominator that is not a whole number above 1, or is a power of ten,
 * leaves prices unchanged. The price type and the sub-tick factor (ONE at every call site) are
 * accepted but not used.
 */
public final class CityFrontMath {
	private static final Decimal ZERO = new Decimal(0);

	private CityFrontMath() {
	}

	/** Price to display value using the class's display denominator; a null class is the identity. */
	public static Decimal toTickDisplay(Decimal price, InstrumentClass ic, PriceType pt) {
		return toDisplay(price, denominator(ic));
	}

	/** Inverse of {@link #toTickDisplay}. */
	public static Decimal fromTickDisplay(Decimal display, InstrumentClass ic, PriceType pt) {
		return fromDisplay(display, denominator(ic));
	}

	/** Price to display value for the given denominator. */
	public static Decimal toTradeTickDisplay(Decimal price, Decimal displayTickSize, Decimal subTicks) {
		return toDisplay(price, displayTickSize.doubleValue());
	}

	/** Inverse of {@link #toTradeTickDisplay}. */
	public static Decimal fromTradeTickDisplay(Decimal display, Decimal displayTickSize, Decimal subTicks) {
		return fromDisplay(display, displayTickSize.doubleValue());
	}

	/** Adds two display values as prices and returns the sum as a display value. */
	public static double addTickDisplayValues(Decimal value, Decimal step, Decimal displayTickSize, Decimal subTicks,
			PriceType pt) {
		double den = displayTickSize.doubleValue();
		return toDisplay(fromDisplay(value, den).add(fromDisplay(step, den)), den).doubleValue();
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

	private static Decimal toDisplay(Decimal price, double den) {
		long width = fieldWidth(den);
		if (width == 0) {
			return price;
		}
		boolean negative = price.compareTo(ZERO) < 0;
		Decimal abs = negative ? ZERO.subtract(price) : price;
		Decimal whole = new Decimal((double) abs.longValue());
		Decimal ticks = abs.subtract(whole).multiply(new Decimal(den));
		Decimal shown = whole.add(ticks.divide(new Decimal((double) width)));
		return negative ? ZERO.subtract(shown) : shown;
	}

	private static Decimal fromDisplay(Decimal display, double den) {
		long width = fieldWidth(den);
		if (width == 0) {
			return display;
		}
		boolean negative = display.compareTo(ZERO) < 0;
		Decimal abs = negative ? ZERO.subtract(display) : display;
		Decimal whole = new Decimal((double) abs.longValue());
		Decimal ticks = abs.subtract(whole).multiply(new Decimal((double) width));
		Decimal price = whole.add(ticks.divide(new Decimal(den)));
		return negative ? ZERO.subtract(price) : price;
	}
}
