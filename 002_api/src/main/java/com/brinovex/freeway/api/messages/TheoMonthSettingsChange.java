/*
 * Signal carrying one instrument month string, assigned once in the constructor and final
 * thereafter.
 */
package com.brinovex.freeway.api.messages;

public class TheoMonthSettingsChange extends Signal
{
    public final String instrumentMonth;

    public TheoMonthSettingsChange(final String instrumentMonth)
    {
        this.instrumentMonth = instrumentMonth;
    }
}
