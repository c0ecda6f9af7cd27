/*
 * Renders table cells as times using the default locale's time format.
 */
package com.brinovex.freeway.onramp.ui;

import java.text.DateFormat;

public class TimeCellRenderer extends DateTimeCellRenderer
{
	public TimeCellRenderer()
	{
		super(DateFormat.getTimeInstance());
	}
}
