/*
 * A MarketMessage for one instrument, passing zero for both long arguments.
 */
package com.brinovex.freeway.api.messages;

public class TheoMessage extends MarketMessage {
    public TheoMessage(String instrumentId) {
        super(instrumentId, 0L, 0L);
    }
}
