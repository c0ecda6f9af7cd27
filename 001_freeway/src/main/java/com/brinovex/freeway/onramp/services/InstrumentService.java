package com.brinovex.freeway.onramp.services;

import com.brinovex.freeway.api.Book;
import com.brinovex.freeway.api.InstrumentDetails;
import com.brinovex.freeway.api.Prices;
import com.brinovex.freeway.api.messages.BookDepthMessage;
import com.brinovex.freeway.api.messages.InstrumentMessage;
import com.brinovex.freeway.api.messages.MarketBidAskMessage;
import com.brinovex.freeway.api.messages.MarketLastMessage;
import com.brinovex.freeway.clientserver.messages.InstrumentDataMessage;
import com.brinovex.freeway.onramp.ClientController;
import com.brinovex.freeway.onramp.IOnRampSubscriber;
import com.brinovex.freeway.onramp.api.IWidget;
import com.brinovex.freeway.onramp.api.signals.SymbolsChanged;
import com.brinovex.freeway.onramp.widgets.custom.IWidgetController;
import com.brinovex.messaging.Dispatcher;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The client's instrument catalogue and market snapshots, keyed by instrument id. The servers push
 * the instruments on "instruments." (listened to from start()), top of book and last trades on
 * "md.", books on "bd.". A job API message that only names its instrument follows the
 * InstrumentDataMessage holding its data. Everything is taken in on the Swing thread, where the
 * listeners are told once the data is in.
 * <p>
 * It also holds the symbol sets: all symbols of the known instruments, and the active ones the user
 * selected (every symbol when none was selected). A change of either publishes SymbolsChanged.
 */
public class InstrumentService extends ListenedService implements IWidgetController.IInstrumentServiceNonPublic {

	private static final InstrumentService instance = new InstrumentService();

	private final Set<String> allSymbols = new LinkedHashSet<String>();

	/** Null while the user has selected none, which makes every symbol active. */
	private Set<String> activeSymbols;

	private final Map<String, InstrumentDetails> instruments = new LinkedHashMap<String, InstrumentDetails>();
	private final Map<String, Long> longIds = new HashMap<String, Long>();
	private final Map<Long, String> idSymbols = new HashMap<Long, String>();
	private final Map<String, Prices> prices = new HashMap<String, Prices>();
	private final Map<String, Book> books = new HashMap<String, Book>();
	private final Map<String, LastTrade> lasts = new HashMap<String, LastTrade>();
	/** The quantity traded per instrument since this client started. */
	private final Map<String, Integer> volumes = new HashMap<String, Integer>();

	private InstrumentService() {
		setSubscriber(subscriber);
	}

	public static InstrumentService getSingleton() {
		return instance;
	}

	/**
	 * Asks the servers for their instruments.
	 */
	@Override
	void onStart() {
		ClientController.getController().listen("instruments.");
	}

	private final IOnRampSubscriber subscriber = new IOnRampSubscriber() {
		@Dispatcher.onswing
		public void handleMessage(InstrumentDataMessage m) {
			if (update(m)) {
				ClientController.getController().publish(new SymbolsChanged());
			}
		}

		@Dispatcher.onswing
		public void handleMessage(InstrumentMessage m) {
			for (IWidget widget : listeners) {
				widget.onInstrument(m.instrumentId);
			}
		}

		@Dispatcher.onswing
		public void handleMessage(MarketBidAskMessage m) {
			for (IWidget widget : listeners) {
				widget.onMarketData(m.instrumentId);
			}
		}

		@Dispatcher.onswing
		public void handleMessage(MarketLastMessage m) {
			int volume;
			synchronized (InstrumentService.this) {
				lasts.put(m.instrumentId, new LastTrade(m.price, m.quantity));
				Integer before = volumes.get(m.instrumentId);
				volume = (before == null ? 0 : before) + m.quantity;
				volumes.put(m.instrumentId, volume);
			}
			for (IWidget widget : listeners) {
				widget.onMarketLast(m.instrumentId, m.quantity, m.price, volume);
			}
		}

		@Dispatcher.onswing
		public void handleMessage(BookDepthMessage m) {
			for (IWidget widget : listeners) {
				widget.onBookDepth(m.instrumentId);
			}
		}
	};

	/**
	 * Keeps the data of the message; returns true when a new symbol came with it.
	 */
	private synchronized boolean update(InstrumentDataMessage m) {
		if (m.prices != null) {
			prices.put(m.instrumentId, m.prices);
		}
		if (m.book != null) {
			books.put(m.instrumentId, m.book);
		}
		if (m.details == null) {
			return false;
		}
		instruments.put(m.instrumentId, m.details);
		longIds.put(m.instrumentId, m.longId);
		idSymbols.put(m.longId, m.instrumentId);
		return m.details.symbol != null && allSymbols.add(m.details.symbol);
	}

	public synchronized Set<String> getAllSymbols() {
		return Collections.unmodifiableSet(new LinkedHashSet<String>(allSymbols));
	}

	public synchronized Set<String> getActiveSymbols() {
		if (activeSymbols == null) {
			return getAllSymbols();
		}
		return Collections.unmodifiableSet(new LinkedHashSet<String>(activeSymbols));
	}

	public void setActiveSymbols(Set<String> symbols) {
		synchronized (this) {
			activeSymbols = new LinkedHashSet<String>(symbols);
		}
		ClientController.getController().publish(new SymbolsChanged());
	}

	public synchronized Collection<InstrumentDetails> getInstruments() {
		return new ArrayList<InstrumentDetails>(instruments.values());
	}

	/**
	 * The instruments of a root symbol.
	 */
	public synchronized Collection<InstrumentDetails> getInstruments(String symbol) {
		List<InstrumentDetails> found = new ArrayList<InstrumentDetails>();
		for (InstrumentDetails details : instruments.values()) {
			if (symbol.equals(details.symbol)) {
				found.add(details);
			}
		}
		return found;
	}

	public synchronized InstrumentDetails getInstrument(String instrumentId) {
		return instruments.get(instrumentId);
	}

	/**
	 * The number that names the instrument in "bd." topics, or null for an unknown instrument.
	 */
	public synchronized Long getInstrumentId(String instrumentId) {
		return longIds.get(instrumentId);
	}

	public synchronized String getIdSymbol(long id) {
		return idSymbols.get(id);
	}

	public synchronized TopOfBook getTopOfBook(String instrumentId) {
		Prices p = prices.get(instrumentId);
		if (p == null) {
			return null;
		}
		return new TopOfBook(p.bid_size, p.bid, p.ask_size, p.ask);
	}

	public synchronized Book getBook(String instrumentId) {
		return books.get(instrumentId);
	}

	public synchronized LastTrade getLast(String instrumentId) {
		return lasts.get(instrumentId);
	}

	/**
	 * The expirations (displayExpiration, as SubscriptionExpression puts them in expressions) of a
	 * root's instruments, in the order the instruments came.
	 */
	public synchronized Collection<String> getMonths(String root) {
		Set<String> months = new LinkedHashSet<String>();
		for (InstrumentDetails details : getInstruments(root)) {
			if (details.displayExpiration != null) {
				months.add(details.displayExpiration);
			}
		}
		return new ArrayList<String>(months);
	}

	/**
	 * How many of a root's instruments have that expiration.
	 */
	public synchronized int getMatches(String root, String exp) {
		int matches = 0;
		for (InstrumentDetails details : getInstruments(root)) {
			if (exp.equals(details.displayExpiration)) {
				matches++;
			}
		}
		return matches;
	}
}
