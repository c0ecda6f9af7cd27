package com.brinovex.freeway.onramp.api.helpers;

import com.brinovex.citylibrary.utilities.StringUtils;
import com.brinovex.freeway.api.InstrumentDetails;

import java.util.Collection;
import java.util.LinkedList;
import java.util.List;

/**
 * Manages creation of wildcard expressions used to subscribe to instrument data.
 */
public class SubscriptionExpression
{
	/**
	 * Creates a series of expressions for subscribing to data for all
	 * contract months on one symbol.
	 * @param symbol the symbol.
	 * @param type the type code.
	 * @param months the contract months.
	 * @return a collection of strings for subscribing.
	 */
	static public Collection<String> getAll(String symbol, String type, String[] months)
	{
		List<String> expr = new LinkedList<>();
		for (String month : months)
			expr.add(symbol + "." + type + "." + month);
		return expr;
	}
	/**
	 * Creates an expression for subscribing to data for all
	 * contract months on one symbol.
	 * @param symbol the symbol.
	 * @param type the type to filter on.
	 * @return a string for subscribing.
	 */
	static public String getByType(String symbol, InstrumentDetails.Type type)
	{
		// The result always ends with a dot, e.g. "XYZ.O." for a call or put.
		return (symbol + "." + getCodeForType(type) + ".");
	}
	/**
	 * Creates an expression for subscribing to data for one contract.
	 * @param details the details.
	 * @return a string for subscribing.
	 */
	static public String getOne(InstrumentDetails details)
	{
		String expr = details.symbol + ".";
		expr += getCodeForType(details.type);
		// Without a display expiration the expression stops at the type code, e.g. "XYZ.E".
		if (!StringUtils.isEmpty(details.displayExpiration))
			expr += "." + details.displayExpiration;
		return expr;
	}
	/** @return the type code for <tt>type</tt>, where, for instance, <tt>FUTURE_STRATEGY</tt>
	 * yields <tt>FS</tt>; unknown types yield an empty string. */
	static private String getCodeForType(InstrumentDetails.Type type)
	{
		// A null type throws NullPointerException from the switch.
		switch(type)
		{
		// Calls and puts share one code, so these expressions never tell them apart.
		case CALL:
		case PUT:
			return "O";
		case FUTURE_STRATEGY:
			return "FS";
		case STRATEGY:
			return "S";
		case EQUITY:
			return "E";
		case FUTURE:
			return "F";
		case INDEX:
			return "I";
		default:
			return "";
		}
	}
}
