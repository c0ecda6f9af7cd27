// Stand-in for the maker's citylibrary (not served by any registry): only the members this project calls.
package com.brinovex.citylibrary.constants;

/** Kind of instrument class; the project tests only for STRATEGY. */
public enum InstrumentClassType {
	EQUITY, INDEX, FUTURE, OPTION, STRATEGY
}
