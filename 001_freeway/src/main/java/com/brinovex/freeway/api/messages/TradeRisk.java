/*
 * A Signal holding two strings, a reason and a description, stored as given.
 */
package com.brinovex.freeway.api.messages;

public class TradeRisk extends Signal {
    public final String reason;
    public final String description;

    public TradeRisk(String reason, String description) {
        this.reason = reason;
        this.description = description;
    }
}
