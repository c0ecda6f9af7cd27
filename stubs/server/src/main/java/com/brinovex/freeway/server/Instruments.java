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
import com.brinovex.freeway.api.messages.MarketBidAskMessage;
import com.brinovex.freeway.api.services.IInstrumentService;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Collection;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Pattern;

/**
 * The instruments of the data file (instrumentId,symbol,type,tickSize,displayDenominator,exchange),
 * as the library's instrument center and as the jobs' instrument service. There is no exchange:
 * an instrument's market is the one set with setArtificialMarket.
 */
public class Instruments implements IInstrumentCenter, IInstrumentService {
	private final JobHost host;
	private final Map<String, InstrumentDetails> details = new LinkedHashMap<String, InstrumentDetails>();
	private final Map<String, Instrument> instruments = new LinkedHashMap<String, Instrument>();
	private final Map<String, Prices> markets = new ConcurrentHashMap<String, Prices>();
	private final Set<String> activeSymbols = ConcurrentHashMap.newKeySet();
	private final AtomicLong sequence = new AtomicLong();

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
			details.put(d.instrumentId, d);
			InstrumentClass c = new InstrumentClass(classType(d.type), d.minimumPriceIncrement, Double.parseDouble(f[4]));
			instruments.put(d.instrumentId, new Instrument(d.symbol, c));
			activeSymbols.add(d.symbol);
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

	/**
	 * The id of the instrument with that id, or else the first with that symbol; null if none.
	 */
	@Override
	public String getInstrumentId(String idOrSymbol) {
		if (details.containsKey(idOrSymbol))
			return idOrSymbol;
		for (InstrumentDetails d : details.values())
			if (d.symbol.equals(idOrSymbol))
				return d.instrumentId;
		return null;
	}

	@Override
	public Instrument getInstrumentFromIdSymbol(String idSymbol) {
		String id = getInstrumentId(idSymbol);
		return id == null ? null : instruments.get(id);
	}

	@Override
	public void getInstrumentClasses(String symbol, Collection<InstrumentClass> out) {
		for (InstrumentDetails d : details.values())
			if (d.symbol.equals(symbol))
				out.add(instruments.get(d.instrumentId).instrumentClass);
	}

	/**
	 * A copy of the instrument's details, or null.
	 */
	@Override
	public InstrumentDetails getInstrumentDetails(String instrumentId) {
		InstrumentDetails d = details.get(instrumentId);
		if (d == null)
			return null;
		InstrumentDetails copy = new InstrumentDetails();
		copy.instrumentId = d.instrumentId;
		copy.symbol = d.symbol;
		copy.displaySymbol = d.displaySymbol;
		copy.type = d.type;
		copy.minimumPriceIncrement = d.minimumPriceIncrement;
		copy.displayTickSize = d.displayTickSize;
		copy.exchange = d.exchange;
		return copy;
	}

	/**
	 * Whether the id matches a pattern in which * is any text and ? any character.
	 */
	@Override
	public boolean matches(String instrumentId, String match) {
		return glob(match).matcher(instrumentId).matches();
	}

	private static Pattern glob(String match) {
		StringBuilder re = new StringBuilder();
		for (String part : match.split("(?=[*?])|(?<=[*?])"))
			re.append(part.equals("*") ? ".*" : part.equals("?") ? "." : Pattern.quote(part));
		return Pattern.compile(re.toString());
	}

	@Override
	public Collection<String> getInstrumentIds(String match) {
		Collection<String> ids = new TreeSet<String>();
		for (String id : details.keySet())
			if (matches(id, match))
				ids.add(id);
		return ids;
	}

	@Override
	public Set<String> getAllSymbols() {
		Set<String> symbols = new TreeSet<String>();
		for (InstrumentDetails d : details.values())
			symbols.add(d.symbol);
		return symbols;
	}

	@Override
	public Set<String> getActiveSymbols() {
		return new TreeSet<String>(activeSymbols);
	}

	@Override
	public void startSymbol(String instrumentPattern) {
		for (String symbol : getAllSymbols())
			if (matches(symbol, instrumentPattern))
				activeSymbols.add(symbol);
	}

	@Override
	public void stopSymbol(String instrumentPattern) {
		activeSymbols.removeIf(symbol -> matches(symbol, instrumentPattern));
	}

	/**
	 * Sets the instrument's market, and sends a MarketBidAskMessage to the jobs that take them.
	 */
	@Override
	public void setArtificialMarket(String instrumentId, int bidSize, double bidPrice, int askSize, double askPrice) {
		if (!details.containsKey(instrumentId))
			throw new IllegalArgumentException("unknown instrument " + instrumentId);
		Prices p = new Prices();
		p.bid_size = bidSize;
		p.bid = bidPrice;
		p.ask_size = askSize;
		p.ask = askPrice;
		Prices old = markets.put(instrumentId, p);
		boolean priceChange = old == null || old.bid != bidPrice || old.ask != askPrice;
		host.deliver(new MarketBidAskMessage(instrumentId, System.nanoTime(), sequence.incrementAndGet(), priceChange));
	}

	/**
	 * A copy of the market set for the instrument (no sizes when none was set), or null for an
	 * unknown instrument.
	 */
	@Override
	public Prices getTopOfBook(String instrumentId) {
		if (!details.containsKey(instrumentId))
			return null;
		Prices market = markets.get(instrumentId);
		Prices p = new Prices();
		if (market != null) {
			p.bid_size = market.bid_size;
			p.bid = market.bid;
			p.ask_size = market.ask_size;
			p.ask = market.ask;
		}
		return p;
	}

	@Override
	public Prices getMarketPrices(String instrumentId) {
		return getTopOfBook(instrumentId);
	}

	@Override
	public Prices getAllPrices(String instrumentId) {
		return getTopOfBook(instrumentId);
	}

	@Override
	public Double getSettlementPrice(String instrumentId, Date effective) {
		return null;
	}

	@Override
	public void setSettlementPrice(String instrumentId, Date date, double price) {
	}

	@Override
	public Book getBook(String instrumentId) {
		return null;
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
