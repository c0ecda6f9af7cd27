package com.brinovex.freeway.api.messages;

import com.brinovex.freeway.api.Greeks;

import java.io.Serializable;

public class SpreadEntrySignal extends Signal
{
    /**
     * Serializable; the Greeks field must also be serializable for serialization to succeed.
     */
    public static class LegEntry implements Serializable
    {
        public final String instrumentId;
        public final int quantity;
        public final double price;
        public final Greeks greeks;

        public LegEntry(final String instrumentId, final int quantity, final double price, final Greeks greeks)
        {
            this.instrumentId = instrumentId;
            this.quantity = quantity;
            this.price = price;
            this.greeks = greeks;
        }
    }

    public final String name;
    public final String symbol;
    public final String underlyingId;
    public final double price;
    public final LegEntry[] legs;
    public final Greeks greeks;

    /**
     * Relies on the protected Signal constructor, so clazz is this class's name and message stays
     * null. The legs array is stored as passed, not copied, so later changes by the caller show
     * through.
     */
    public SpreadEntrySignal(final String name, final String stdSymbol, final String underlyingId,
                             final double price,
                             final Greeks greeks, final LegEntry[] legs)
    {
        this.name = name;
        this.symbol = stdSymbol;
        this.underlyingId = underlyingId;
        this.price = price;
        this.greeks = greeks;
        this.legs = legs;
    }

    /**
     * Overrides the Signal default of false.
     */
    @Override
    public boolean mustDeliver()
    {
        return true;
    }
}
