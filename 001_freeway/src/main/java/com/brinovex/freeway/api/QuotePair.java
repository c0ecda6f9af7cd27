/*
 * Bundles a bid quote and an ask quote with a job name and the creating machine's name. toString
 * reads the instrument from the bid, so bid must not be null.
 */
package com.brinovex.freeway.api;

import com.brinovex.messaging.MachineName;

import java.io.Serializable;

public class QuotePair implements Serializable
{
	public final Quote bid;
	public final Quote ask;
	public final String server = MachineName.getMachineName();
	public String job;

	public QuotePair(Quote bid, Quote ask)
	{
		this.bid = bid;
		this.ask = ask;
	}

	public String toString()
	{
		return "quote pair on " + bid.instrumentId + ", bid: " + bid + ", ask: " + ask;
	}
}
