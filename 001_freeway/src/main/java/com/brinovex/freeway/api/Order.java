/*
 * Immutable, serializable snapshot of one order's state: what was asked for, how much is filled
 * and booked, who placed it, and its time-in-force and hedging settings, with nested enums for
 * each coded field. The constructor copies every argument straight into a final field. Only server
 * is filled in separately, from the local machine name. Two orders are equal when both the order
 * id and that server name match.
 */
package com.brinovex.freeway.api;

import com.brinovex.messaging.MachineName;

import java.io.Serializable;
import java.util.Date;

public final class Order implements Serializable
{
	public final Status status;
	public final long orderId;
	public final Side side;
	public final Type type;
	public final String instrumentId;
	public final int orderQuantity;
	public final double orderPrice;
	public final int filledQuantity;
	public final double filledPrice;
	public final int bookedQuantity;
	public final double bookedPrice;
	public final double stopTrigger;
	public final String trader;
	public final String tradeAccount;
	public final double underlyingPrice;
	public final String label;
	public final String job;
	public final Source source;
	public final Date created;
	public final HedgeMode hedgeMode;
	public final TimeInForce until;
	public final Date expiration;
	public final int maxShow;
	public final boolean edgeProtection;
	public final double edgeLimit;
	/**
	 * Set from MachineName when the object is built. Because the class is Serializable,
	 * deserialization restores the stored value instead of rerunning this initializer, so a copy
	 * received elsewhere still names the machine that created it.
	 */
	public final String server = MachineName.getMachineName();

	public Order(long orderId, Status status, Side side, Type type, String instrumentId, int orderQuantity,
			double orderPrice, int filledQuantity, double filledPrice, int bookedQuantity, double bookedPrice,
			String trader, String tradeAccount, double underlyingPrice, String label, String job, Source source,
			Date created, HedgeMode hedgeMode, boolean edgeProtection, double edgeLimit, TimeInForce until,
			Date expiration, double stopTrigger, int maxShow)
	{
		this.orderId = orderId;
		this.status = status;
		this.side = side;
		this.type = type;
		this.instrumentId = instrumentId;
		this.orderQuantity = orderQuantity;
		this.orderPrice = orderPrice;
		this.filledQuantity = filledQuantity;
		this.filledPrice = filledPrice;
		this.bookedQuantity = bookedQuantity;
		this.bookedPrice = bookedPrice;
		this.trader = trader;
		this.tradeAccount = tradeAccount;
		this.underlyingPrice = underlyingPrice;
		this.label = label;
		this.job = job;
		this.source = source;
		this.created = created;
		this.hedgeMode = hedgeMode;
		this.edgeProtection = edgeProtection;
		this.edgeLimit = edgeLimit;
		this.until = until;
		this.expiration = expiration;
		this.stopTrigger = stopTrigger;
		this.maxShow = maxShow;
	}

	public enum Status
	{
		NEW, BOOKED, FILLED, PARTIAL, CANCELLED, PULLED, EXPIRED, REJECTED;

		public boolean isComplete()
		{
			// Anything other than NEW, BOOKED or PARTIAL is final: FILLED, CANCELLED, PULLED,
			// EXPIRED and REJECTED all return true.
			return this != NEW && this != BOOKED && this != PARTIAL;
		}
	}

	public enum Side
	{
		BUY, SELL;

		public Side opposite() { return this == BUY ? SELL : BUY; }
		public boolean isSell() { return this == SELL; }
		public boolean isBuy() { return this == BUY; }
		/**
		 * Gives the sign for signed quantities: a BUY of 10 multiplies to +10 and a SELL of 10 to
		 * -10.
		 */
		public int multiplier() { return this == BUY ? 1 : -1; }
	}

	public enum Source
	{
		USER, FREEWAY, METRO_AUTO_HEDGE, TARGET_MISSION, AUCTION, QUOTE, SUBWAY, CROSS, OTHER
	}

	public enum Type
	{
		MARKET, LIMIT, STOP_MARKET, STOP_LIMIT, MARKET_LIMIT
	}

	public enum HedgeMode
	{
		NONE, FREEWAY, METRO
	}

	public enum TimeInForce
	{
		NONE, UNKNOWN, DAY, GOOD_TILL_CANCELLED, GOOD_TILL_DATE, IMMEDIATE_OR_CANCEL, FILL_OR_KILL, BOOK_OR_CANCEL, AUCTION;
		/**
		 * Short aliases that point at the same enum constants, so IOC == IMMEDIATE_OR_CANCEL
		 * holds.
		 */
		public static final TimeInForce IOC = IMMEDIATE_OR_CANCEL;
		public static final TimeInForce FOK = FILL_OR_KILL;
		public static final TimeInForce GTC = GOOD_TILL_CANCELLED;
	}

	public String toString()
	{
		return "order " + orderId + " on " + instrumentId + ", " + type + " " + side + " " + orderQuantity + " @ " +
		                orderPrice + ", hedge " + hedgeMode + ", filled " + filledQuantity + " @ " + filledPrice +
		                ", tif " + until + ", status = " + status;
	}

	public int hashCode()
	{
		// Truncates the long id to its low 32 bits, so ids that differ only above those bits
		// collide. This stays consistent with equals, since equal orders share an id.
		return (int) orderId;
	}

	public boolean equals(Object o)
	{
		if (!(o instanceof Order)) return false;
		return orderId == ((Order) o).orderId && server.equals(((Order) o).server);
	}
}
