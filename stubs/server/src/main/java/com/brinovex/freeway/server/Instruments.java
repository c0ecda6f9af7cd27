// Freeway server stand-in (the real server is a host that is not rebuilt): instruments from a data file.
package com.brinovex.freeway.server;

import com.brinovex.citylibrary.constants.InstrumentClassType;
import com.brinovex.citylibrary.instruments.Instrument;
import com.brinovex.citylibrary.instruments.InstrumentClass;
import com.brinovex.citylibrary.interfaces.instrumentcenter.IInstrumentCenter;
import com.brinovex.freeway.api.Book;
import com.brinovex.freeway.api.FullBook;
import com.brinovex.freeway.api.InstrumentDetails;
import com.brinovex.freeway.api.Prices;
import com.brinovex.freeway.api.messages.BookDepthMessage;
import com.brinovex.freeway.api.messages.InstrumentMessage;
import com.brinovex.freeway.api.messages.MarketBidAskMessage;
import com.brinovex.freeway.api.messages.MarketLastMessage;
import com.brinovex.freeway.api.services.IInstrumentService;
import com.brinovex.freeway.clientserver.messages.InstrumentDataMessage;
import com.brinovex.freeway.onramp.api.helpers.SubscriptionExpression;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.util.Collection;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * The instruments of the data file
 * (instrumentId,symbol,type,tickSize,displayDenominator,exchange[,displayExpiration]), as the
 * library's instrument center and as the jobs' instrument service; an instrument's long id, which
 * names it in "bd." topics, is its line among the data lines, from 1. There is no exchange: an
 * instrument's market is the one set with setArtificialMarket, which {@link #move} then moves, and
 * its book is that one level.
 * <p>
 * The clients' topics, each with the InstrumentDataMessage that a message naming only the
 * instrument needs right before it: "instruments.<id>" (details and long id, then
 * InstrumentMessage), "md." + SubscriptionExpression.getOne(details) + "." (prices, then
 * MarketBidAskMessage; MarketLastMessage alone), "bd.<longId>" (book, then BookDepthMessage).
 * Market changes hold the lock of this object.
 */
public class Instruments implements IInstrumentCenter, IInstrumentService {
	private final JobHost host;
	private final Map<String, InstrumentDetails> details = new LinkedHashMap<String, InstrumentDetails>();
	private final Map<String, Instrument> instruments = new LinkedHashMap<String, Instrument>();
	private final Map<String, Long> longIds = new LinkedHashMap<String, Long>();
	private final Map<String, Prices> markets = new ConcurrentHashMap<String, Prices>();
	private final AtomicLong sequence = new AtomicLong();
	private final Random random = new Random();

	Instruments(JobHost host, InputStream data) throws IOException {
		this.host = host;
		BufferedReader in = new BufferedReader(new InputStreamReader(data, StandardCharsets.UTF_8));
		for (String line; (line = in.readLine()) != null; ) {
			line = line.trim();
			if (line.isEmpty() || line.startsWith("#"))
				continue;
			String[] f = line.split("\\s*,\\s*");
			InstrumentDetails d = new InstrumentDetails();
			d.instrumentId = f[0];
			d.symbol = f[1];
			d.displaySymbol = f[0];
			d.type = InstrumentDetails.Type.valueOf(f[2]);
			d.minimumPriceIncrement = Double.parseDouble(f[3]);
			d.displayTickSize = d.minimumPriceIncrement;
			d.exchange = f[5];
			d.displayExpiration = f.length > 6 ? f[6] : null;
			details.put(d.instrumentId, d);
			longIds.put(d.instrumentId, (long) longIds.size() + 1);
			InstrumentClass c = new InstrumentClass(classType(d.type), d.minimumPriceIncrement, Double.parseDouble(f[4]));
			instruments.put(d.instrumentId, new Instrument(d.symbol, c));
		}
	}

	private static InstrumentClassType classType(InstrumentDetails.Type type) {
		switch (type) {
			case CALL:
			case PUT:
				return InstrumentClassType.OPTION;
			case STRATEGY:
			case FUTURE_STRATEGY:
				return InstrumentClassType.STRATEGY;
			default:
				return InstrumentClassType.valueOf(type.name());
		}
	}

	@Override
	public String getInstrumentId(String idOrSymbol) {
		return null;
	}

	/**
	 * The instrument of that id (the job API's Pricing asks by id), or null.
	 */
	@Override
	public Instrument getInstrumentFromIdSymbol(String idSymbol) {
		return instruments.get(idSymbol);
	}

	@Override
	public void getInstrumentClasses(String symbol, Collection<InstrumentClass> out) {
	}

	@Override
	public InstrumentDetails getInstrumentDetails(String instrumentId) {
		return details.get(instrumentId);
	}

	@Override
	public boolean matches(String instrumentId, String match) {
		return false;
	}

	@Override
	public Collection<String> getInstrumentIds(String match) {
		return null;
	}

	@Override
	public Set<String> getAllSymbols() {
		return null;
	}

	@Override
	public Set<String> getActiveSymbols() {
		return null;
	}

	@Override
	public void startSymbol(String instrumentPattern) {
	}

	@Override
	public void stopSymbol(String instrumentPattern) {
	}

	/**
	 * Sets the instrument's market: the jobs that take them get a MarketBidAskMessage and a
	 * BookDepthMessage, the clients the same on its "md." and "bd." topics, and then the orders
	 * that the market crosses are filled.
	 */
	@Override
	public void setArtificialMarket(String instrumentId, int bidSize, double bidPrice, int askSize, double askPrice) {
		InstrumentDetails d = details.get(instrumentId);
		if (d == null)
			throw new IllegalArgumentException("unknown instrument " + instrumentId);
		synchronized (this) {
			Prices p = new Prices();
			p.bid_size = bidSize;
			p.bid = bidPrice;
			p.ask_size = askSize;
			p.ask = askPrice;
			Prices old = markets.put(instrumentId, p);
			if (old != null) {
				p.last = old.last;
				p.last_size = old.last_size;
			}
			boolean priceChange = old == null || old.bid != bidPrice || old.ask != askPrice;
			MarketBidAskMessage bidAsk = new MarketBidAskMessage(instrumentId, System.nanoTime(), sequence.incrementAndGet(), priceChange);
			host.push(mdTopic(d), prices(instrumentId));
			host.push(mdTopic(d), bidAsk);
			host.deliver(bidAsk);
			BookDepthMessage book = new BookDepthMessage(instrumentId, System.nanoTime(), sequence.incrementAndGet());
			host.push(bdTopic(instrumentId), book(instrumentId));
			host.push(bdTopic(instrumentId), book);
			host.deliver(book);
		}
		host.orders().match(instrumentId);
	}

	/**
	 * A trade on the market: the jobs that take them get a MarketLastMessage, the clients the same
	 * on the instrument's "md." topic.
	 */
	synchronized void trade(String instrumentId, int quantity, double price) {
		Prices p = markets.get(instrumentId);
		if (p != null) {
			p.last = price;
			p.last_size = quantity;
		}
		MarketLastMessage last = new MarketLastMessage(instrumentId, System.nanoTime(), sequence.incrementAndGet(), quantity, price);
		host.push(mdTopic(details.get(instrumentId)), last);
		host.deliver(last);
	}

	/**
	 * Moves each market that has been set, as the server's timer asks: now and then a tick up or
	 * down, new sizes, and a trade at the bid or the ask.
	 */
	void move() {
		for (String id : markets.keySet()) {
			Prices p = getTopOfBook(id);
			double tick = details.get(id).minimumPriceIncrement;
			int step = random.nextInt(3) - 1;
			if (p.bid + step * tick <= 0)
				step = 0;
			setArtificialMarket(id, 1 + random.nextInt(20), onTick(p.bid + step * tick, tick), 1 + random.nextInt(20), onTick(p.ask + step * tick, tick));
			p = getTopOfBook(id);
			trade(id, 1 + random.nextInt(5), random.nextBoolean() ? p.bid : p.ask);
		}
	}

	/**
	 * The price rounded to a whole number of ticks, without binary fractions of a cent.
	 */
	private static double onTick(double price, double tick) {
		return BigDecimal.valueOf(Math.round(price / tick)).multiply(BigDecimal.valueOf(tick)).doubleValue();
	}

	private static String mdTopic(InstrumentDetails d) {
		return "md." + SubscriptionExpression.getOne(d) + ".";
	}

	private String bdTopic(String instrumentId) {
		return "bd." + longIds.get(instrumentId);
	}

	private InstrumentDataMessage prices(String instrumentId) {
		InstrumentDataMessage data = new InstrumentDataMessage(instrumentId);
		data.prices = getTopOfBook(instrumentId);
		return data;
	}

	private InstrumentDataMessage book(String instrumentId) {
		InstrumentDataMessage data = new InstrumentDataMessage(instrumentId);
		data.book = getBook(instrumentId);
		return data;
	}

	/**
	 * Sends a client that starts to listen to the topic the state of each instrument one of
	 * whose topics the topic is a prefix of: its details, and its market and book once set.
	 */
	synchronized void snapshotFor(String topic, Connection c) {
		for (InstrumentDetails d : details.values()) {
			String id = d.instrumentId;
			if (("instruments." + id).startsWith(topic)) {
				InstrumentDataMessage data = new InstrumentDataMessage(id);
				data.details = getInstrumentDetails(id);
				data.longId = longIds.get(id);
				c.send(data);
				c.send(new InstrumentMessage(id));
			}
			if (!markets.containsKey(id))
				continue;
			if (mdTopic(d).startsWith(topic)) {
				c.send(prices(id));
				c.send(new MarketBidAskMessage(id, System.nanoTime(), sequence.incrementAndGet(), true));
			}
			if (bdTopic(id).startsWith(topic)) {
				c.send(book(id));
				c.send(new BookDepthMessage(id, System.nanoTime(), sequence.incrementAndGet()));
			}
		}
	}

	/**
	 * A copy of the market set for the instrument (no sizes when none was set), or null for an
	 * unknown instrument.
	 */
	@Override
	public synchronized Prices getTopOfBook(String instrumentId) {
		if (!details.containsKey(instrumentId))
			return null;
		Prices market = markets.get(instrumentId);
		Prices p = new Prices();
		if (market != null) {
			p.bid_size = market.bid_size;
			p.bid = market.bid;
			p.ask_size = market.ask_size;
			p.ask = market.ask;
			p.last = market.last;
			p.last_size = market.last_size;
		}
		return p;
	}

	@Override
	public Prices getMarketPrices(String instrumentId) {
		return null;
	}

	@Override
	public Prices getAllPrices(String instrumentId) {
		return null;
	}

	@Override
	public Double getSettlementPrice(String instrumentId, Date effective) {
		return null;
	}

	@Override
	public void setSettlementPrice(String instrumentId, Date date, double price) {
	}

	/**
	 * The market's one level a side (a side without size has none), or null for an unknown
	 * instrument.
	 */
	@Override
	public synchronized Book getBook(String instrumentId) {
		Prices p = getTopOfBook(instrumentId);
		if (p == null)
			return null;
		Book book = new Book();
		if (p.bid_size > 0)
			book.bid = new Book.BookEntry[] {entry(p.bid, p.bid_size)};
		if (p.ask_size > 0)
			book.ask = new Book.BookEntry[] {entry(p.ask, p.ask_size)};
		return book;
	}

	private static Book.BookEntry entry(double price, int quantity) {
		Book.BookEntry e = new Book.BookEntry();
		e.price = price;
		e.quantity = quantity;
		return e;
	}

	@Override
	public FullBook getFullBook(String instrumentId) {
		return null;
	}

	@Override
	public int getTradeVolume(String instrumentId) {
		return 0;
	}

	@Override
	public int getOpenInterest(String instrumentId) {
		return 0;
	}

	@Override
	public String createStrategy(Collection<InstrumentDetails.LegDetails> legs, String name) {
		return null;
	}

	@Override
	public String findStrategy(Collection<InstrumentDetails.LegDetails> legs, String name) {
		return null;
	}

	@Override
	public double getDaysToExpiration(String instrumentId) {
		return 0;
	}

	@Override
	public double getTradingDaysToExpiration(String instrumentId) {
		return 0;
	}

	@Override
	public Date getActualExpiration(String instrumentId) {
		return null;
	}
}
