package com.brinovex.freeway.api.messages;

/** request that underlying stock be bought or sold to hedge the position in an option. */
public class AutoHedgeRequest extends Signal {
	/** ID number of order */
	public final long orderId;

	/** Defines an autohedge request
	 *
	 *@param orderId the ID number of the order that wants to be hedged 
	 */
	public AutoHedgeRequest(long orderId) {
		super("autohedgerequest");
		this.orderId = orderId;
	}

	public enum Status {
		/** Hedge was requested */
		REQUEST,
		/** Hedge has been submitted to broker */
		SUBMITTED,
		/** Hedge was filled */
		FILLED,
		/** Hedge completed */
		COMPLETE
	}
}
