/*
 * Mutable record of one auction on an instrument, keyed by a fixed auctionId, with side, total and
 * latest quantity and price, state and start time; toString prints them on one line.
 */
package com.brinovex.freeway.api;

import java.util.Date;

public class Auction
{
	public final long auctionId;
	public String instrumentId;
	public int quantity;
	public double price;
	public int latestQuantity;
	public double latestPrice;
	public Order.Side side;
	public State state;
	public Date started;

	public enum State
	{
		UNKNOWN, ACTIVE, ENDED
	}

	public Auction(long auctionId)
	{
		this.auctionId = auctionId;
	}

	public String toString()
	{
		return "auction " + auctionId + " on "+instrumentId+", " + side + " " + quantity + " @ " + price + ", latest " + latestQuantity + " @ " + latestPrice + ", " + state;
	}
}
