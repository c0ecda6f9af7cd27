/*
 * Immutable, serializable record of one execution: instrument, side, quantity, price, delta and
 * theoretical value, the linked order or quote id, the parties involved and an optional breakdown
 * into leg trades. The constructor copies each argument into a final field, and server comes from
 * the local machine name. Unlike Order and Quote, equality looks only at tradeId, not at server.
 */
package com.brinovex.freeway.api;

import com.brinovex.messaging.MachineName;

import java.io.Serializable;
import java.util.Date;

public class Trade implements Serializable
{
	public static enum Source
	{
		USER, FREEWAY, METRO_AUTO_HEDGE, TARGET_MISSION, AUCTION, QUOTE, SUBWAY, CROSS, MANUAL, EXPIRATION, CORRECTION, OUTCRY, OTHER
	}

	/**
	 * One leg of a multi-leg execution, with its own side, quantity and price.
	 */
	public static class LegTrade implements Serializable
	{
		public final String instrumentId;
		public final Order.Side side;
		public final int quantity;
		public final double price;

		public LegTrade(String instrumentId, Order.Side side, int quantity, double price)
		{
			this.instrumentId = instrumentId;
			this.side = side;
			this.quantity = quantity;
			this.price = price;
		}

		public String toString()
		{
			return "leg trade on " + instrumentId + ", " + side + " " + quantity + " @ " + price;
		}
	}

	public final long tradeId;
	public final String instrumentId;
	public final Order.Side side;
	public final int quantity;
	public final double price;
	public final double delta;
	public final double theo;
	public final Date executed;
	public final long orderQuoteId;
	public final String exchange;
	public final String trader;
	public final String tradeAccount;
	public final Source source;
	public final String contraParty;
	public final String label;
	public final String exchangeTradeId;
	public final String server = MachineName.getMachineName();
	/**
	 * Stored exactly as passed in, so it may be null and shares the caller's array rather than
	 * holding a copy.
	 */
	public final LegTrade[] legTrades;

	public Trade(long tradeId, String instrumentId, Order.Side side, int quantity, double price, double delta,
			double theo, Date executed, long orderQuoteId, String exchange, String exchangeTradeId, String trader,
			String tradeAccount, Source source, String contraParty, String label, LegTrade[] legTrades)
	{
		this.tradeId = tradeId;
		this.instrumentId = instrumentId;
		this.side = side;
		this.quantity = quantity;
		this.price = price;
		this.delta = delta;
		this.theo = theo;
		this.executed = executed;
		this.orderQuoteId = orderQuoteId;
		this.exchange = exchange;
		this.exchangeTradeId = exchangeTradeId;
		this.trader = trader;
		this.tradeAccount = tradeAccount;
		this.source = source;
		this.contraParty = contraParty;
		this.label = label;
		this.legTrades = legTrades;
	}

	public boolean isManualTrade()
	{
		// Recognised purely by an orderQuoteId of -999; no other field is checked.
		return orderQuoteId == -999;
	}

	public int hashCode()
	{
		// Truncates the long id to an int; equal trades always share a hash because equals
		// compares the same id.
		return (int) tradeId;
	}

	public boolean equals(Object o)
	{
		if (!(o instanceof Trade)) return false;
		return tradeId == ((Trade) o).tradeId;
	}

	public String toString()
	{
		return "trade " + tradeId + " on " + instrumentId + ", " + side + " " + quantity + " @ " + price + ", source " +
				source;
	}
}
