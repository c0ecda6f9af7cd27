// Stand-in for the maker's citylibrary (not served by any registry): only the members this project calls.
package com.brinovex.citylibrary.instruments;

/** An instrument: its symbol and the class that carries its price rules. */
public class Instrument {
	public final String symbol;
	public final InstrumentClass instrumentClass;

	public Instrument(String symbol, InstrumentClass instrumentClass) {
		this.symbol = symbol;
		this.instrumentClass = instrumentClass;
	}
}
