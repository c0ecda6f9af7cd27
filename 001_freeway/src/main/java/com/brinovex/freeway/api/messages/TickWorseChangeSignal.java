/*
 * Pairs an instrument id with an integer level. Equality and hash use only instrumentId, so two
 * signals for one instrument with different levels compare equal.
 */
package com.brinovex.freeway.api.messages;

public class TickWorseChangeSignal extends Signal {
    public final String instrumentId;
    public final int level;

    public TickWorseChangeSignal(String instrumentId, int level) {
        this.instrumentId = instrumentId;
        this.level = level;
    }

    public int hashCode() {
        return instrumentId.hashCode();
    }

    public boolean equals(Object o) {
        return (o instanceof TickWorseChangeSignal) && instrumentId.equals(((TickWorseChangeSignal) o).instrumentId);
    }

    /**
     * Returns false for every instance.
     */
    public boolean queueOldest() {
        return false;
    }
}
