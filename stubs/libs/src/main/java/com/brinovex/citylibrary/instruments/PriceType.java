// Stand-in for the maker's citylibrary (not served by any registry): only the members this project calls.
package com.brinovex.citylibrary.instruments;

/** Which price a tick-display conversion applies to. */
public enum PriceType {
	TRADE_PRICE
}
