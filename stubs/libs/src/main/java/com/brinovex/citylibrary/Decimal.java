// Stand-in for the maker's citylibrary (not served by any registry): only the members this project calls.
package com.brinovex.citylibrary;

import java.math.BigDecimal;

/**
 * An immutable decimal number backed by a BigDecimal; {@link #toString()} gives its plain form,
 * which {@link #Decimal(String)} reads back.
 */
public final class Decimal {
	public static final Decimal ONE = new Decimal("1");

	private final BigDecimal value;

	/** From the double's shortest decimal form, so 0.1 is exactly 0.1. */
	public Decimal(double d) {
		value = BigDecimal.valueOf(d);
	}

	/** Accepts anything {@code new BigDecimal(String)} does, including "1.0E7". */
	public Decimal(String s) {
		value = new BigDecimal(s);
	}

	public double doubleValue() {
		return value.doubleValue();
	}

	@Override
	public String toString() {
		return value.toPlainString();
	}
}
