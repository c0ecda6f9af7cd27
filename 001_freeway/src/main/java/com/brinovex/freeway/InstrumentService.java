package com.brinovex.freeway;

import com.brinovex.citylibrary.instruments.Instrument;
import com.brinovex.citylibrary.interfaces.instrumentcenter.IInstrumentCenter;
import com.brinovex.citylibrary.registry.RegistryCenter;

/**
 * The server's instrument lookup: resolves an instrument id or symbol to the library's instrument
 * through the instrument center that the server registers.
 */
public class InstrumentService {

	/**
	 * @return the instrument, or null when it is unknown or no instrument center is registered
	 */
	public static Instrument getInstrumentBySymbol(String symbol) {
		IInstrumentCenter center = (IInstrumentCenter) RegistryCenter.get(IInstrumentCenter.class);
		return center == null ? null : center.getInstrumentFromIdSymbol(symbol);
	}
}
