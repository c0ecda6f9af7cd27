package com.brinovex.freeway.api.messages;

/**
 * A free-format message to be sent to all market-making jobs. The user should set the recipient to indicate which
 * instruments the message should be sent to. The <tt>quantity</tt> field can be used to set the estimated quantity of the
 * request for quote. If the request for quote is for a single market maker, it should be sent <strong>directly</strong> to that
 * market maker which the "toJob' field has been set. In this case, the market maker will not scale the size down. In most cases,
 * this is the desired behavior. The request for quote is queued behind market-making signals, so if a number of quote replies
 * are sitting in a market maker job's queue, the request for quote may expire before it is seen. <p>
 * It is the user's responsibility to ensure that the <i>index</i> field of the sender job is set to the model to price the option
 * using, <i>not</i> the underlying instrument's co-index. For example, if trying to trade XYZ option using XOT (both belonging
 * to XEO index), it would be necessary to use the XEO index, rather than the OEX index.
 */
public class RequestForQuoteSignal extends Signal {
	/** RFQ instrument used in Market Messages */
	public final String instrumentId;
	/** requested quantity */
	public final int quantity;

	/** Defines the information for a request for quote. */
	public RequestForQuoteSignal(String instrumentId, int quantity) {
		this.instrumentId = instrumentId;
		this.quantity = quantity;
	}

	@Override public boolean mustDeliver() {
		return true;
	}
}
