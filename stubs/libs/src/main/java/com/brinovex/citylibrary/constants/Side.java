// Stand-in for the maker's citylibrary (not served by any registry): only the members this project calls.
package com.brinovex.citylibrary.constants;

/** Side of the book a price is rounded for. */
public enum Side {
	BID, ASK
}
