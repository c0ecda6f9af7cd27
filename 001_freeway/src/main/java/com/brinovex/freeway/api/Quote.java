/*
 * Mutable record of one quote, identified by quoteId together with the name of the machine that
 * created it.
 */
package com.brinovex.freeway.api;

import com.brinovex.messaging.MachineName;

import java.io.Serializable;

public class Quote implements Serializable
{
	public static enum State
	{
		NEW, BOOKED, PARTIAL, FILLED, CANCELED, REJECTED
	}

	public static enum Side
	{
		BUY, SELL
	}

	public final long quoteId;
	public final String server = MachineName.getMachineName();
	public String instrumentId;
	public String job;
	public double price;
	public double underlyingPrice;
	public double theoreticalPrice;
	public double optionDelta;
	public int quantity;
	public Side side;
	public State state;

	public Quote(long quoteId)
	{
		this.quoteId = quoteId;
	}

	public int hashCode()
	{
		// Truncates the long id to an int; equals also requires the same server.
		return (int) quoteId;
	}

	public boolean equals(Object o)
	{
		return (o instanceof Quote) && (quoteId == ((Quote) o).quoteId) && server.equals(((Quote) o).server);
	}

	public boolean isReset()
	{
		// Returns true only for quoteId -1, which a Quote(-1) constructor call produces.
		return quoteId == -1;
	}

	public String toString()
	{
		return quoteId + " " + side + " " + quantity + " @ " + price + ", " + state;
	}
}
