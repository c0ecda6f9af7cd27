// Stand-in for the maker's citylibrary (not served by any registry): only the members this project calls.
package com.brinovex.citylibrary.interfaces.instrumentcenter;

import com.brinovex.citylibrary.instruments.Instrument;
import com.brinovex.citylibrary.instruments.InstrumentClass;

import java.util.Collection;

/** Looks up instruments and instrument classes; the host registers one in RegistryCenter. */
public interface IInstrumentCenter {
	/** The instrument for an id or symbol, or null when unknown. */
	Instrument getInstrumentFromIdSymbol(String idSymbol);

	/** Adds the instrument classes known for {@code symbol} to {@code out}. */
	void getInstrumentClasses(String symbol, Collection<InstrumentClass> out);
}
