package com.brinovex.freeway.api.services;

import com.brinovex.freeway.api.Book;
import com.brinovex.freeway.api.FullBook;
import com.brinovex.freeway.api.InstrumentDetails;
import com.brinovex.freeway.api.Prices;

import java.util.Collection;
import java.util.Date;
import java.util.Set;

/**
 * Service for performing queries related to symbol and instrument resolution.
 */

public interface IInstrumentService
{
    Prices getTopOfBook(String instrumentId);

    Prices getMarketPrices(String instrumentId);

    Prices getAllPrices(String instrumentId);

    /**
     * Returns a boxed Double, so auto-unboxing a null result throws NullPointerException.
     */
    Double getSettlementPrice(String instrumentId, Date date);

    void setSettlementPrice(String instrumentId, Date date, double price);

    Book getBook(String instrumentId);

    FullBook getFullBook(String instrumentId);

    public int getTradeVolume(String instrumentId);

    public int getOpenInterest(String instrumentId);

    /**
     * Each side takes its size before its price. An int passed as a price still compiles, so keep
     * the argument order straight.
     */
    void setArtificialMarket(final String instrumentId, final int bidSize, final double bid,
                             final int askSize, final double ask);

    boolean matches(final String instrumentId, final String symbol);

    String getInstrumentId(final String symbol);

    Collection<String> getInstrumentIds(final String wildcard);

    InstrumentDetails getInstrumentDetails(final String instrumentId);

    String createStrategy(final Collection<InstrumentDetails.LegDetails> legs,
                          final String name);

    String findStrategy(final Collection<InstrumentDetails.LegDetails> legs,
                        final String name);

    void startSymbol(final String symbol);

    void stopSymbol(final String symbol);

    /**
     * Returns a double, so the count can be fractional.
     */
    double getDaysToExpiration(final String instrumentId);

    double getTradingDaysToExpiration(final String instrumentId);

    Set<String> getAllSymbols();

    Set<String> getActiveSymbols();
}
