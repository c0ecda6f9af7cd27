package com.brinovex.freeway.api.messages;

/**
 * For use with brokers that support market maker protection. When an immediate or cancel
 * order is sent with this tag on, there is no trade executed if the opposite side does not have enough contracts, otherwise
 * the full amount is filled.
 *
 */
public class MarketMakerProtection extends Signal {
	public final String symbol;

	public MarketMakerProtection(String symbol) {
		this.symbol = symbol;
	}
}
