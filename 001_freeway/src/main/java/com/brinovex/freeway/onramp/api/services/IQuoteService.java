/*
 * Reports one symbol's quoting state as a mutable holder of server, job, instrument id, size and
 * price on each side, and a state value.
 */
package com.brinovex.freeway.onramp.api.services;

public interface IQuoteService {
	
	QuoteState getQuotingState(String symbol);
	
	public class QuoteState {
		public enum State {
			NOT_QUOTING, QUOTING, REJECTED, UNKNOWN
		}
		public String server;
		public String job;
		public String instrumentId;
		public int bidQuantity;
		public double bidPrice;
		public int askQuantity;
		public double askPrice;
		public State state;
		
		public QuoteState() {			
		}
		
		/**
		 * Leaves server, job and instrumentId unset, so the caller fills them in.
		 */
		public QuoteState(State state, int bid_qty, double bid, int ask_qty, double ask) {
			this.state = state;
			this.bidQuantity = bid_qty;
			this.bidPrice = bid;
			this.askQuantity = ask_qty;
			this.askPrice = ask;
		}
		
		/**
		 * Hashes only instrumentId; since equals also requires that field to match, equal objects
		 * share a hash.
		 */
		public int hashCode() {
			return instrumentId.hashCode();
		}
		
		/**
		 * Two states are equal when instrument id and server both match, whatever their job,
		 * sizes, prices or state.
		 */
		public boolean equals(Object o) {
			return (o instanceof QuoteState) && instrumentId.equals(((QuoteState)o).instrumentId)
					&& server.equals(((QuoteState)o).server);
		}
	}
}
