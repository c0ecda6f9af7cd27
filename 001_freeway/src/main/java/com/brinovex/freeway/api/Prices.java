/*
 * Mutable market snapshot for an instrument and its underlying, with helpers that treat a zero
 * size on a side as no quote on that side.
 */
package com.brinovex.freeway.api;

import java.io.Serializable;

public final class Prices implements Serializable
{
	public double bid, ask;
	public int bid_size, ask_size;
	public double last;
	public int last_size;
	public double theo_bid, theo_ask;
	public double underlying_bid, underlying_ask;
	public double underlying_bid_size, underlying_ask_size;

	public String toString()
	{
		return "bid=" + bid + "(" + bid_size + "),ask=" + ask +
			   "(" + ask_size + "),tbid=" + theo_bid + ",task=" + theo_ask +
			   ",ubid=" + underlying_bid + ",uask=" + underlying_ask;
	}

	public double getMarketPrice(Order.Side side)
	{
		// Buying uses the ask and its size, selling uses the bid and its size.
		int size = side == Order.Side.BUY ? ask_size : bid_size;
		if (size == 0) return java.lang.Double.NaN;
		return side == Order.Side.BUY ? ask : bid;
	}

	public double getMidMarket()
	{
		// Falls back to the one quoted side when the other has zero size: a bid of 1.10 with size
		// 5 and an ask size of 0 gives 1.10, while both sides quoted at 1.10 and 1.20 give 1.15.
		if (bid_size == 0 && ask_size == 0) return java.lang.Double.NaN;
		if (bid_size == 0) return ask;
		if (ask_size == 0) return bid;
		return (bid + ask) / 2;
	}

	public double getUnderlyingMidMarket()
	{
		if (underlying_bid_size == 0 && underlying_ask_size == 0) return java.lang.Double.NaN;
		if (underlying_bid_size == 0) return underlying_ask;
		if (underlying_ask_size == 0) return underlying_bid;
		return (underlying_bid + underlying_ask) / 2;
	}
}
