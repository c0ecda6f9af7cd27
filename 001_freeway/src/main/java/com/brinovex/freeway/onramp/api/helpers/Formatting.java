package com.brinovex.freeway.onramp.api.helpers;

import com.brinovex.citylibrary.Decimal;
import com.brinovex.citylibrary.MathFP;
import com.brinovex.citylibrary.constants.InstrumentClassType;
import com.brinovex.citylibrary.instruments.Instrument;
import com.brinovex.citylibrary.instruments.InstrumentClass;
import com.brinovex.citylibrary.instruments.PriceType;
import com.brinovex.citylibrary.interfaces.instrumentcenter.IInstrumentCenter;
import com.brinovex.citylibrary.registry.RegistryCenter;
import com.brinovex.citylibrary.utilities.CityFrontMath;
import com.brinovex.citylibrary.utilities.DateUtils;
import com.brinovex.citylibrary.utilities.Utilities;

import java.util.Collection;
import java.util.Date;
import java.util.LinkedList;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

/**
 * Formatting helpers for numbers, dates and tick display prices.
 */
public class Formatting
{
	/**
	 * Formats a number.
	 * @param value the number to format.
	 * @param nplaces the number of places to draw into the String (if this number of places is greater
	 * than the maximum, perhaps because you formatted a number of larger magnitude, more places will
	 * be used)
	 * @return a string.
	 */
	public static String format(double value, int nplaces)
	{
		// Infinite and NaN values return fixed labels and never reach the fixed-point conversion.
		if (Double.isInfinite(value))
			return "Inf";
		if (Double.isNaN(value))
			return "NaN";
		// A value of -1 means no preference and falls back to 4 places.
		if (nplaces == -1)
			nplaces = 4;
		return MathFP.toString(MathFP.toFP(value), nplaces);
	}

	/**
	 * Formats a number.
	 * @param value the number to format.
	 * @return a string.
	 */
	public static String format(double value)
	{
		if (Double.isInfinite(value))
			return "Inf";
		if (Double.isNaN(value))
			return "NaN";
		return MathFP.toString(MathFP.toFP(value));
	}

	/**
	 * Reports the number of display places for a number.
	 * @param d the number for which to return the number of display places
	 * @return the number of display places.
	 */
	public static int nPlaces(double d)
	{
		return MathFP.numPlaces(MathFP.toFP(d));
	}

	/**
	 * Formats a date String using the "YYYYMMDDHHMMSS" format.
	 * @param date the date.
	 * @return a formatted string.
	 */
	static public String toYYMMDDHHMMSS(Date date)
	{
		// The output uses a four-digit year, as produced by the delegate.
		return DateUtils.toYYYYMMDDHHMMSS(date);
	}
	/**
	 * This is resolved once when the class initializes, so the registry must already hold an
	 * IInstrumentCenter before Formatting is first used.
	 */
	private static final IInstrumentCenter instrumentCenter = (IInstrumentCenter) RegistryCenter.get(IInstrumentCenter.class);

	public static double toTickDisplay(String idSymbol, double price)
	{
		Instrument i = instrumentCenter.getInstrumentFromIdSymbol(idSymbol);
		// An unknown or unavailable symbol throws IllegalStateException rather than returning an
		// unconverted price.
		if (!Utilities.isInstrumentAvailable(i))
			throw new IllegalStateException("unknown instrument '" + idSymbol + "'");
		// The price is wrapped in a Decimal so that the instrument class's trade-price tick rules
		// do the conversion.
		return CityFrontMath.toTickDisplay(new Decimal(price), i.instrumentClass, PriceType.TRADE_PRICE).doubleValue();
	}

	public static double fromTickDisplay(String idSymbol, double price)
	{
		Instrument i = instrumentCenter.getInstrumentFromIdSymbol(idSymbol);
		if (!Utilities.isInstrumentAvailable(i))
			throw new IllegalStateException("unknown instrument '" + idSymbol + "'");
		return CityFrontMath.fromTickDisplay(new Decimal(price), i.instrumentClass, PriceType.TRADE_PRICE).doubleValue();
	}

	// cache of strategy classes by symbol
	private static ConcurrentMap<String, InstrumentClass> strategyClasses = new ConcurrentHashMap<>();

	/**
	 * Only hits are cached, so a symbol with no STRATEGY class queries the instrument center on
	 * every call and then throws. Two threads that miss at the same time may both look the symbol
	 * up and both store a result.
	 */
	public static double toTickDisplayStrategy(String symbol, double price)
	{
		// look in our cache
		InstrumentClass strategyClass = strategyClasses.get(symbol);
		if (strategyClass == null)
		{
			// not in our cache, ask the instrument center
			Collection<InstrumentClass> classes = new LinkedList<>();
			instrumentCenter.getInstrumentClasses(symbol, classes);
			// use the first strategy class
			for (InstrumentClass ic : classes)
			{
				if (ic.getClassType() == InstrumentClassType.STRATEGY)
				{
					strategyClass = ic;
					strategyClasses.put(symbol, ic);
					break;
				}
			}
		}
		if (strategyClass == null)
			throw new IllegalStateException("unable to find strategy class for " + symbol);
		return CityFrontMath.toTickDisplay(new Decimal(price), strategyClass, PriceType.TRADE_PRICE).doubleValue();
	}
}
