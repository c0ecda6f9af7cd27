package com.brinovex.freeway.api.messages;

/** delivers a quote for a particular instrument to all fast market-making jobs. If these jobs manage a large number
 * of instruments, it may be more efficient for them to use an Arbiter and register a QuoteEvent listener. */
public class QuoteMessage extends JobMessage {
	/** Contains the instrument id for the quote being sent */
	public final String instrumentId;
	/** true if the quote came from the exchange */
	public final boolean fromExchange;

	/** Defines a quote message that is delivered for a particular instrument to all fast market-making jobs 
	 *@param instrumentId the instrument id for the quote being sent 
	 *@param fromExchange true if the quote came from the exchange 
	 */
	public QuoteMessage(String instrumentId, boolean fromExchange) {
		super(System.nanoTime());
		this.instrumentId = instrumentId;
		this.fromExchange = fromExchange;
	}

	@Override public int hashCode() {
		return instrumentId.hashCode();
	}

	@Override public boolean equals(Object o) {
		if (!(o instanceof QuoteMessage)) return false;
		return instrumentId.equals(((QuoteMessage) o).instrumentId);
	}

	@Override public boolean queueOldest() {
		return false;
	}

	@Override public String toString() {
		return "quote on " + instrumentId;
	}
}
