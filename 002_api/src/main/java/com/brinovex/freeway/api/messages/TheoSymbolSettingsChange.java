/*
 * Signal carrying one symbol string, assigned once in the constructor and final thereafter.
 */
package com.brinovex.freeway.api.messages;

public class TheoSymbolSettingsChange extends Signal
{
    public final String symbol;

    public TheoSymbolSettingsChange(final String symbol)
    {
        this.symbol = symbol;
    }

}
