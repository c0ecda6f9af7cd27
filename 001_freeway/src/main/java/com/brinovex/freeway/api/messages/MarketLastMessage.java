package com.brinovex.freeway.api.messages;

public class MarketLastMessage extends MarketMessage {
	/** quantity */
	public final int quantity;
	/** price traded */
	public final double price;

	/**
	 *@param instrumentId the instrument traded 
	 *@param nanoTime the time elapsed since some fixed but arbitrary time 
	 *@param seqnum the sequence number 
	 *@param quantity the traded quantity 
	 *@param price the price traded 
	 */
	public MarketLastMessage(String instrumentId, long nanoTime, long seqnum, int quantity, double price) {
		super(instrumentId, nanoTime, seqnum);
		this.quantity = quantity;
		this.price = price;
	}

	@Override public int hashCode() {
		return instrumentId.hashCode();
	}

	@Override public boolean equals(Object o) {
		return this == o;
	}
	@Override public String toString() {
		return "market last on " + instrumentId + ", " + quantity + " @ " + price;
	}
}
