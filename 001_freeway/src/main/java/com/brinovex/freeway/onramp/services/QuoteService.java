package com.brinovex.freeway.onramp.services;

import com.brinovex.freeway.api.Quote;
import com.brinovex.freeway.api.QuotePair;
import com.brinovex.freeway.api.messages.QuoteMessage;
import com.brinovex.freeway.clientserver.messages.InstrumentDataMessage;
import com.brinovex.freeway.onramp.IOnRampSubscriber;
import com.brinovex.freeway.onramp.api.IWidget;
import com.brinovex.freeway.onramp.widgets.custom.IWidgetController;
import com.brinovex.messaging.Dispatcher;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The latest quote of each instrument, pushed by the servers on "quotes.": a QuoteMessage follows
 * the InstrumentDataMessage holding the quote pair. Taken in on the Swing thread, where the
 * listeners are told.
 */
public class QuoteService extends ListenedService implements IWidgetController.IQuoteServiceNonPublic {

	private static final QuoteService instance = new QuoteService();

	private final Map<String, QuotePair> quotes = new ConcurrentHashMap<String, QuotePair>();

	private QuoteService() {
		setSubscriber(subscriber);
	}

	public static QuoteService getSingleton() {
		return instance;
	}

	private final IOnRampSubscriber subscriber = new IOnRampSubscriber() {
		@Dispatcher.onswing
		public void handleMessage(InstrumentDataMessage m) {
			if (m.quotes != null) {
				quotes.put(m.instrumentId, m.quotes);
			}
		}

		@Dispatcher.onswing
		public void handleMessage(QuoteMessage m) {
			for (IWidget widget : listeners) {
				widget.onQuote(m.instrumentId);
			}
		}
	};

	/**
	 * The instrument's latest quote, or null when none came. A missing or reset side counts as
	 * empty. It is QUOTING while a side is new, booked or partly filled, else REJECTED when a side
	 * was rejected, else NOT_QUOTING.
	 */
	public QuoteState getQuotingState(String instrumentId) {
		QuotePair pair = quotes.get(instrumentId);
		if (pair == null) {
			return null;
		}
		Quote bid = live(pair.bid);
		Quote ask = live(pair.ask);
		QuoteState.State state = QuoteState.State.NOT_QUOTING;
		if (isQuoting(bid) || isQuoting(ask)) {
			state = QuoteState.State.QUOTING;
		} else if (isRejected(bid) || isRejected(ask)) {
			state = QuoteState.State.REJECTED;
		}
		QuoteState quoting = new QuoteState(state, bid == null ? 0 : bid.quantity, bid == null ? 0 : bid.price,
				ask == null ? 0 : ask.quantity, ask == null ? 0 : ask.price);
		quoting.server = pair.server;
		quoting.job = pair.job;
		quoting.instrumentId = instrumentId;
		return quoting;
	}

	private static Quote live(Quote quote) {
		return quote == null || quote.isReset() ? null : quote;
	}

	private static boolean isQuoting(Quote quote) {
		return quote != null && (quote.state == Quote.State.NEW || quote.state == Quote.State.BOOKED || quote.state == Quote.State.PARTIAL);
	}

	private static boolean isRejected(Quote quote) {
		return quote != null && quote.state == Quote.State.REJECTED;
	}
}
