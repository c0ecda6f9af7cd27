/*
 * Orders display expiration strings by comparing the results of
 * Utilities.unformatDisplayExpiration rather than the display text itself.
 */
package com.brinovex.freeway.onramp.api.helpers;

import com.brinovex.citylibrary.utilities.Utilities;

import java.util.Comparator;

/**
 * Compares display expiration strings.
 */
public class DisplayExpirationComparator implements Comparator<String>
{
	@Override
	public int compare(String o1, String o2)
	{
		return Utilities.unformatDisplayExpiration(o1).compareTo(Utilities.unformatDisplayExpiration(o2));
	}
}
