/*
 * Carries one spread entry as a signal: a name, symbol, underlying id, overall price and Greeks,
 * plus two leg arrays. Regular legs carry their own Greeks. Vol legs carry only a delta. All
 * fields are final references, but the arrays themselves stay mutable.
 */
package com.brinovex.freeway.api.messages;

import com.brinovex.freeway.api.Greeks;

import java.io.Serializable;

public class SpreadEntrySignal extends Signal {
    public final String name;
    public final String symbol;
    public final String underlyingId;
    public final double price;
    /**
     * Leg quantities here are doubles, while vol-leg quantities are ints.
     */
    public final LegEntry[] legs;
    public final VolLegEntry[] volLegs;
    public final Greeks greeks;

    public SpreadEntrySignal(String name, String symbol, String underlyingId, double price, Greeks greeks, LegEntry[] legs, VolLegEntry[] volLegs) {
        this.name = name;
        this.symbol = symbol;
        this.underlyingId = underlyingId;
        this.price = price;
        this.greeks = greeks;
        this.legs = legs;
        this.volLegs = volLegs;
    }

    /**
     * A spread with no vol legs. The legs array is stored as passed, not copied, so later changes by
     * the caller show through.
     */
    public SpreadEntrySignal(String name, String stdSymbol, String underlyingId, double price, Greeks greeks, LegEntry[] legs) {
        // Passes an empty array, so volLegs is never null when this constructor is used.
        this(name, stdSymbol, underlyingId, price, greeks, legs, new VolLegEntry[0]);
    }

    /**
     * Returns true for every spread entry, whatever its legs or price.
     */
    public boolean mustDeliver() {
        return true;
    }

    /**
     * A plain Serializable holder for one leg's id, quantity, price and Greeks, stored as given.
     */
    public static class LegEntry implements Serializable {
        public final String instrumentId;
        public final double quantity;
        public final double price;
        public final Greeks greeks;

        public LegEntry(String instrumentId, double quantity, double price, Greeks greeks) {
            this.instrumentId = instrumentId;
            this.quantity = quantity;
            this.price = price;
            this.greeks = greeks;
        }
    }

    /**
     * Holds a single delta value instead of a Greeks object, with an integer quantity.
     */
    public static class VolLegEntry implements Serializable {
        public final String instrumentId;
        public final int quantity;
        public final double price;
        public final double delta;

        public VolLegEntry(String instrumentId, int quantity, double price, double delta) {
            this.instrumentId = instrumentId;
            this.quantity = quantity;
            this.price = price;
            this.delta = delta;
        }
    }
}
