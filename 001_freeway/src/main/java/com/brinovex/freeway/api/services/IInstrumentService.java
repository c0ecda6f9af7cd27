package com.brinovex.freeway.api.services;

import com.brinovex.freeway.api.Book;
import com.brinovex.freeway.api.FullBook;
import com.brinovex.freeway.api.InstrumentDetails;
import com.brinovex.freeway.api.Prices;

import java.util.Collection;
import java.util.Date;
import java.util.Set;

/** Interface to get information on what is traded (satisfying an order) */
public interface IInstrumentService {
    /** Get best bid/ask prices and sizes
     * @param instrumentId Id to get information for
     * @return Prices or <code>null</code> if there is no data
     */
    public Prices getTopOfBook(String instrumentId);

    /** Get last, settlement and statistical prices for the given instrument
     * @param instrumentId Id to get information for
     * @return Prices or <code>null</code> if there is no data
     */
    public Prices getMarketPrices(String instrumentId);

    /** Get top of book, last, settlement and statistical prices for the given instrument
     * @param instrumentId Id to get information for
     * @return Prices or <code>null</code> if there is no data
     */
    public Prices getAllPrices(String instrumentId);

    /** Get settlement price (if set) for instrument on given date or latest available settlement price
     * @param instrumentId Id to get information for
     * @param effective Date that the price is effective
     * @return Settlement price, or <code>null</code> if none has been set
     */
    public Double getSettlementPrice(String instrumentId, Date effective);

    /** Override settlement price for instrument on given date with given price
     * @param instrumentId Id to override for
     * @param date Date to override for
     * @param price New settlement price
     */
    public void setSettlementPrice(String instrumentId, Date date, double price);

    /** Get order book for the given instrument
     * @param instrumentId Id to get information for
     * @return Order book or <code>null</code> if there is no data
     */
    public Book getBook(String instrumentId);

    /** Get full order book for the given instrument
     * @param instrumentId Id to get information for
     * @return Order book or <code>null</code> if there is no data or the full book is not accessible
     */
    public FullBook getFullBook(String instrumentId);

    /** Get trading volume for the given instrument
     * @param instrumentId Id to get information for
     * @return Trade volume
     */
    public int getTradeVolume(String instrumentId);

    /** Get open interest for the given instrument
     * @param instrumentId Id to get information for
     * @return Open Interest
     */
    public int getOpenInterest(String instrumentId);

    /** Set artificial market.
     * This will set an order book and bid/ask for the <code>instrumentId</code>.
     * Optional orders created within Freeway for the given <code>instrumentId</code> will be matched against
     * the set bids/offers. Those orders created will not be matched against the exchange
     *
     * @param instrumentId Id to set order book for
     * @param bidSize Top of book bid size
     * @param bidPrice Top of book bid price
     * @param askSize Top of book offer size
     * @param askPrice Top of book ask price
     *
     */
    public void setArtificialMarket(String instrumentId, int bidSize, double bidPrice, int askSize, double askPrice);

    /** Check if instrument name matches a given expression
     * @param instrumentId Id to check
     * @param match Expression that may contain * and ? wildcard characters
     * @return <code>true</code> if <code>instrumentId</code> matches within the <code>match</code> expression
     */
    public boolean matches(String instrumentId, String match);

    /** Get shortest unique identifier for the given instrument
     * @param instrumentId Full instrument identifier
     * @return Compressed instrument identifier
     */
    public String getInstrumentId(String instrumentId);

    /** Get list of instrument identifiers for the given expression
     * @param match Expression that may contain * and ? wildcard characters
     * @return List of instrument identifiers
     */
    public Collection<String> getInstrumentIds(String match);

    /** Get static details on the given instrument
     * @param instrumentId Instrument to get details for
     * @return Instrument details or <code>null</code> if such instrument does not exist
     */
    public InstrumentDetails getInstrumentDetails(String instrumentId);

    /** Create a strategy instrument that can be traded as single unit
     * @param legs Constituent instruments, quantity and side
     * @param name Human readable name for the strategy (optional)
     * @return Strategy instrument identifier or <code>null</code> if the strategy could not be handled
     */
    public String createStrategy(Collection<InstrumentDetails.LegDetails> legs, String name);

    /** Find previously created similar strategy
     * @param legs Constituent instruments, quantity and side
     * @param name Human readable name for the strategy (optional)
     * @return Strategy instrument identifier or <code>null</code> if the strategy has not been created yet
     */
    public String findStrategy(Collection<InstrumentDetails.LegDetails> legs, String name);

    /**
     * Start processing orders and quoting on instruments matching given pattern
     * @param instrumentPattern pattern to match, instruments' underlying or symbol name
     */
    public void startSymbol(String instrumentPattern);

    /**
     * Stop processing for instruments matching given pattern
     * @param instrumentPattern pattern to match, instruments' underlying or symbol name
     */
    public void stopSymbol(String instrumentPattern);

    /**
     * @return Number of constant market days between now and given instruments expiration
     */
    public double getDaysToExpiration(String instrumentId);

    /**
     * @return Number of trading days between now and given instruments expiration
     */
    public double getTradingDaysToExpiration(String instrumentId);

    /**
     * Get the current inventory of instruments processed by Freeway
     * @return List of instruments Freeway can process
     */
    public Set<String> getAllSymbols();

    /**
     * Get the current list of symbols that are currently processed by Freeway
     * @return List of symbols that are being processed by Freeway
     */
    public Set<String> getActiveSymbols();

    /**
     * Get the exact expiration date for given instrument
     * <p>Date is null if no expiration has been set
     */
    public Date getActualExpiration(String instrumentId);
}
