// Stand-in for the maker's citylibrary (not served by any registry): only the members this project calls.
package com.brinovex.citylibrary;

import java.math.BigDecimal;
import java.math.MathContext;

/**
 * An immutable decimal number backed by a BigDecimal. Equality ignores trailing zeros.
 */
public final class Decimal extends Number implements Comparable<Decimal> {
	private static final long serialVersionUID = 1L;

	public static final Decimal ONE = new Decimal(BigDecimal.ONE);

	private final BigDecimal value;

	/** From the double's shortest decimal form, so 0.1 is exactly 0.1. */
	public Decimal(double d) {
		this(BigDecimal.valueOf(d));
	}

	/** Accepts anything {@code new BigDecimal(String)} does, including "1.0E7". */
	public Decimal(String s) {
		this(new BigDecimal(s.trim()));
	}

	private Decimal(BigDecimal value) {
		this.value = value;
	}

	public Decimal add(Decimal d) {
		return new Decimal(value.add(d.value));
	}

	public Decimal subtract(Decimal d) {
		return new Decimal(value.subtract(d.value));
	}

	public Decimal multiply(Decimal d) {
		return new Decimal(value.multiply(d.value));
	}

	/** Rounded to 16 significant digits (HALF_EVEN) when not exact. */
	public Decimal divide(Decimal d) {
		return new Decimal(value.divide(d.value, MathContext.DECIMAL64));
	}

	@Override
	public int compareTo(Decimal d) {
		return value.compareTo(d.value);
	}

	@Override
	public int intValue() {
		return value.intValue();
	}

	@Override
	public long longValue() {
		return value.longValue();
	}

	@Override
	public float floatValue() {
		return value.floatValue();
	}

	@Override
	public double doubleValue() {
		return value.doubleValue();
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof Decimal && compareTo((Decimal) o) == 0;
	}

	@Override
	public int hashCode() {
		return value.stripTrailingZeros().hashCode();
	}

	@Override
	public String toString() {
		return value.toPlainString();
	}
}
