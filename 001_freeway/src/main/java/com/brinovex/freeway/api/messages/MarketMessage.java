package com.brinovex.freeway.api.messages;

/** receives messages relating to market data */
public abstract class MarketMessage extends JobMessage {
	/** the instrument id used in this market message */
	public final String instrumentId;
	public final long seqnum;

	/** Defines a market message 
	 *
	 *@param instrumentId the instrument id used in this market message 
	 *@param nanoTime the time elapsed since some fixed but arbitrary time
	 *@param seqnum the sequence number
	 */
	public MarketMessage(String instrumentId, long nanoTime, long seqnum) {
		super(nanoTime);
		this.instrumentId = instrumentId;
		this.seqnum = seqnum;
	}

	@Override public int hashCode() {
		return getClass().hashCode() ^ instrumentId.hashCode();
	}

	@Override public boolean equals(Object o) {
		if (o == null) return false;
		return getClass() == o.getClass() && instrumentId.equals(((MarketMessage) o).instrumentId);
	}

	@Override public String toString() {
		return "market on " + instrumentId;
	}
}
