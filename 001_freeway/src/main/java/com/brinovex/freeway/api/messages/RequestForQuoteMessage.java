package com.brinovex.freeway.api.messages;

/** RFQ to a particular instrument is sent to all fast market-making jobs. It is placed on the highest priority message
 * queue and overtakes quotation messages.<p>RFQ messages will only be delivered to jobs that are either support
 * an instrument having the same instrument.bulletinboard group or the same category as the RFQ.
 * Fast market-making jobs are advised to implement the only the onRequestForQuoteMessage method of IJob. Holding
 * onto this message during an implementation of onRequestForQuoteMEssage whilst issueing a transaction which subsequently
 * tries to broadcast a Signal to all jobs is likely to result in a deadlock. */
public class RequestForQuoteMessage extends JobMessage {
	/** RFQ instrument */
	public final String instrumentId;

	public RequestForQuoteMessage(String instrumentId) {
		this.instrumentId = instrumentId;
	}

	@Override public String toString() {
		return "rfq on " + instrumentId;
	}
}
