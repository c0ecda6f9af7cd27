package com.brinovex.freeway.api.messages;

import com.brinovex.freeway.api.Auction;

/** Auction state change */
public class AuctionMessage extends JobMessage {
	/** The id of the auction whose state changed */
	public final long auctionId;
	/** contains state of this message */
	public final Auction.State state;
	/** The message */
	public final String reason;

	/** Defines an auction message
	 *@param auctionId id of auction message
	 *@param state contains state of this message
	 *@param reason the message
	 */
	public AuctionMessage(long auctionId, Auction.State state, String reason) {
		this.auctionId = auctionId;
		this.state = state;
		this.reason = reason;
	}

	@Override public String toString() {
		return "auction " + auctionId + ", state " + state + ", reason " + reason;
	}
}
