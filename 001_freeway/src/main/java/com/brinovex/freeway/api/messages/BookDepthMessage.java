package com.brinovex.freeway.api.messages;

/** Represents a book depth message for a particular instrument */
public class BookDepthMessage extends MarketMessage {
	/** Defines a book depth message for a particular instrument
	 *
	 *@param instrumentId the id of the instrument to receive the message
	 *@param nanoTime an arbitrary number set by the creator, usually System.nanoTime()
	 *@param seqnum the sequence number of the message
	 */
	public BookDepthMessage(String instrumentId, long nanoTime, long seqnum) {
		super(instrumentId, nanoTime, seqnum);
	}

	@Override public String toString() {
		return "book depth on " + instrumentId;
	}
}
