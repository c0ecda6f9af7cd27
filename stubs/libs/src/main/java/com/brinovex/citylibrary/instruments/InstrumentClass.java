// Stand-in for the maker's citylibrary (not served by any registry): only the members this project calls.
package com.brinovex.citylibrary.instruments;

import com.brinovex.citylibrary.constants.InstrumentClassType;

/**
 * A class of instruments sharing price rules: the minimum price increment and the display
 * denominator (ticks per unit, e.g. 32 for prices shown in 32nds; 0, 1 or a power of ten shows
 * prices as plain decimals).
 */
public class InstrumentClass {
	private final InstrumentClassType classType;
	private final double tickSize;
	private final double displayTickSize;

	public InstrumentClass(InstrumentClassType classType, double tickSize, double displayTickSize) {
		this.classType = classType;
		this.tickSize = tickSize;
		this.displayTickSize = displayTickSize;
	}

	public InstrumentClassType getClassType() {
		return classType;
	}

	/** Minimum price increment; 0 or less means no rounding. */
	public double getTickSize() {
		return tickSize;
	}

	/** Display denominator used by CityFrontMath. */
	public double getDisplayTickSize() {
		return displayTickSize;
	}
}
