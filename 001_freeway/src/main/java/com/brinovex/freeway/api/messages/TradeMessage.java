package com.brinovex.freeway.api.messages;

import com.brinovex.freeway.api.Order;
import com.brinovex.freeway.api.Trade;

public class TradeMessage extends JobMessage {
    /**
     * Job that created or absorbed this trade.
     */
    public final String jobId;
    /** Unique trade identifier within freeway */
    public final long tradeId;
    /** Order or quote identifier of the absorbing order */
    public final long orderQuoteId;
    /** <code>true</code> if the absorbed order was a quote */
    public final boolean isQuote;
    /** Instrument that was traded */
    public final String instrumentId;
    /** Trade side (Order.Side.BUY or Order.Side.SELL) */
    public final Order.Side side;
    /** Quantity traded */
    public final long quantity;
    /** Price for the trade */
    public final double price;
    /** Source of the trade */
    public final Trade.Source source;

    /**
     * Quantity arrives as an int and widens to the long field. isQuote is not passed in but
     * derived: it is true only when source is Trade.Source.QUOTE.
     */
    public TradeMessage(String jobId, Trade.Source source, long tradeId, long orderQuoteId, String instrumentId, Order.Side side, int quantity, double price) {
        this.jobId = jobId;
        this.tradeId = tradeId;
        this.orderQuoteId = orderQuoteId;
        this.isQuote = (source == Trade.Source.QUOTE);
        this.instrumentId = instrumentId;
        this.side = side;
        this.quantity = quantity;
        this.price = price;
        this.source = source;
    }

    public String toString() {
        return "trade "  + tradeId + " on " + orderQuoteId + ", job " + jobId + ", " + side + " " + instrumentId
            + " " + quantity + " @ " + price + ", source " + source;
    }

    /**
     * A trade counts as manual solely when its orderQuoteId is -999, whatever its source says.
     */
    public boolean isManualTrade() {
        return orderQuoteId == -999;
    }
}
