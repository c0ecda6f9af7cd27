package com.brinovex.freeway.api.messages;

public class MarketBidAskMessage extends MarketMessage {
	/** True if best bid or ask price was changed (quote change). False if quantity only. */
	public final boolean priceChange;

/**
 *@param instrumentId the instrument involved affected by best bid and best offer change 
 *@param nanoTime the time elapsed since some fixed but arbitrary time 
 *@param seqnum the sequence number 
 *@param priceChange true if best bid or ask price was changed (quote change). False if quantity only.
 */
	public MarketBidAskMessage(String instrumentId, long nanoTime, long seqnum, boolean priceChange) {
		super(instrumentId, nanoTime, seqnum);
		this.priceChange = priceChange;
	}

}
