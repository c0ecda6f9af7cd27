package com.brinovex.freeway.api.messages;

/**
 * Message sent when there is determined to be market risk
 *
 */
public class MarketRisk extends Signal {
	public final String reason;
	public final String description;

	public MarketRisk(String reason, String description) {
		this.reason = reason;
		this.description = description;
	}
}
