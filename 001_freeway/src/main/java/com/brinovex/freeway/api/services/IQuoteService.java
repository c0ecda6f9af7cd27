package com.brinovex.freeway.api.services;

import com.brinovex.freeway.api.Greeks;
import com.brinovex.freeway.api.Order;
import com.brinovex.freeway.api.Quote;
import com.brinovex.freeway.api.QuotePair;
import com.brinovex.freeway.api.QuoteSettings;

import java.util.Set;

/** Interface to stream two-sided quotes on the given instrument to the market */
public interface IQuoteService {

    /** Get default settings for a given instrument
     * @param instrumentId Full instrument identifier to query
     * @return Quote settings, <code>null</code> if there are no defaults for that instrument
     */
    public QuoteSettings getQuoteSettings(String instrumentId);

    /** Set defaults for a given instrument to use when starting to quote again
     * Many instruments may have fixed defaults at job level and this might
     * fail as a result.
     *
     * @param instrumentId Full instrument identifier to map settings to
     * @param settings Quote defaults
     */
    public void setQuoteSettings(String instrumentId, QuoteSettings settings);

    /** Start streaming to the exchange on the given instrument */
    public void startQuoting(String instrumentId);

    /** Stop streaming to the exchange on the given instrument */
    public void stopQuoting(String instrumentId);

    /** Stop submitting quotes on all instruments */
    public void stopAllQuotes();

    /** Start streaming to the exchange in response to an exchange RFQ */
    public void respondToRFQ(String instrumentId, int quantity);

    /** Start streaming to the exchange in response to an exchange RFQ */
    public void respondToRFQ(String instrumentId, QuoteSettings quoteSettings, int quantity);

    /** Simulate that we've sent requests to exchange for a quote */
    public void requestForQuote(String instrumentId, int quantity, String exchangeId);

    /** Get current quoting level */
    public int getTickLevel(String instrumentId);

    /** Get worsening quote levels */
    public int getTickLevel(String instrumentId, Order.Side side);

    /** Worsen already set levels for instrument bid and offer */
    public void setTickLevel(String instrumentId, int level);

    /** Worsen already set levels for given side */
    public void setTickLevel(String instrumentId, int level, Order.Side side);

    /** Reset worsened levels for instrument */
    public void resetTickLevel(String instrumentId);

    /** Get the latest quote issued from Freeway
     * @param quoteId Quote identifier
     * @return Recorded quote from Freeway or <code>null</code> if there is no such quote
     */
    public Quote getQuote(long quoteId);

    /** Check if quoting is ongoing
     * @return <code>true</code> if quotes are submitted for this instrument
     */
    public boolean isQuoting(String instrumentId);

    /** Check if instrument has an active RFQ to respond to
     * @return <code>true</code> if there is an active request to respond to
     */
    public boolean isRFQActive(String instrumentId);

    /** Get recorded RFQ's quantity and exchange id
     *
     * @param instrumentId Instrument to get request parameters from
     * @return Quote settings with quantity and exchange Id, or <code>null</code>.
     */
    public QuoteSettings getRFQSettings(String instrumentId);

    /** Get last quote submitted to exchange
     * @return Recorded quote from Freeway
     */
    public QuotePair getMostRecentQuote(String instrumentId);

    /** Get last quote submitted to exchange
     * @return Booked quote for Freeway or <code>null</code> if there is none
     */
    public QuotePair getBookedQuote(String instrumentId);

    /** Submit new quote to market
     * User has to provide prices
     * @param instrumentId Id of an instrument, must be mapped to the inventory
     * @param bidSize Size to bid on
     * @param bidPrice Price to bid on
     * @param askSize Size to offer
     * @param askPrice Price to offer
     */
    public void submit(String instrumentId, int bidSize, double bidPrice, int askSize, double askPrice);

    /** Submit new quote to market
     * User has to provide prices and implied volatility
     * @param instrumentId Id of an instrument, must be mapped to the inventory
     * @param bidSize Size to bid on
     * @param bidPrice Price to bid on
     * @param askSize Size to offer
     * @param askPrice Price to offer
     * @param bidIV Implied Vol of bid
     * @param askIV Implied Vol of ask
     */
    public void submit(String instrumentId, int bidSize, double bidPrice, int askSize, double askPrice, Greeks bidIV, Greeks askIV);

    /**
     * Get current set of instruments submitted to market
     * This does not take TradeOnInstrument into account
     * @return Set of instruments that are submitted to the market
     */
    Set<String> getQuotingInstruments();
}
