/*
 * Holds an application-wide time-zone override; getDefault returns the JVM default while the
 * override is null.
 */
package com.brinovex.freeway.onramp.ui;

import java.util.TimeZone;

public class TimeZoneDefault
{
	private static volatile TimeZone tz;
	
	public static TimeZone getDefault()
	{
		if(tz == null)
			return TimeZone.getDefault();
		else
			return tz;
	}
	
	public static void setDefault(TimeZone timezone)
	{
		tz = timezone;
	}
}
