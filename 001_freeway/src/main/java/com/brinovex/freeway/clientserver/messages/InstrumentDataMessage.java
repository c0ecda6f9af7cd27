package com.brinovex.freeway.clientserver.messages;

import com.brinovex.freeway.api.Book;
import com.brinovex.freeway.api.Greeks;
import com.brinovex.freeway.api.InstrumentDetails;
import com.brinovex.freeway.api.Prices;
import com.brinovex.freeway.api.QuotePair;

/**
 * Pushed by a server right before a job API message that only names an instrument
 * (InstrumentMessage, MarketBidAskMessage, BookDepthMessage, TheoMessage, QuoteMessage), on the
 * same topic: the instrument's data that the message stands for. Only the fields of that message's
 * kind are set; the others stay null.
 */
public class InstrumentDataMessage extends Message {
	public final String instrumentId;

	/** With InstrumentMessage: the instrument, and the number that names it in "bd." topics. */
	public InstrumentDetails details;
	public long longId;

	/** With MarketBidAskMessage: the best bid and ask with their sizes. */
	public Prices prices;

	/** With BookDepthMessage: the instrument's book. */
	public Book book;

	/** With TheoMessage: the theoretical values of each side; one of them may be null. */
	public Greeks bidGreeks;
	public Greeks askGreeks;

	/** With QuoteMessage: the instrument's latest quote; either side may be null. */
	public QuotePair quotes;

	public InstrumentDataMessage(String instrumentId) {
		this.instrumentId = instrumentId;
	}
}
