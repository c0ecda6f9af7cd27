/*
 * Groups the entry types a playback stream yields. Each entry has an id symbol and a timestamp
 * from Entry. Subclasses add a bid/ask pair, a last trade, a book, an RFQ, or a wrapped signal.
 * The outer class is final and only holds these nested types.
 */
package com.brinovex.freeway.api.playback;

import com.brinovex.freeway.api.Book;
import com.brinovex.freeway.api.messages.Signal;

public final class IMarketDataStream {

    public static class Entry {
        public final long timestamp;
        public final String idSymbol;

        /**
         * Protected, so only subclasses or code in this package can build an Entry.
         */
        protected Entry(String idSymbol, long timestamp) {
            this.idSymbol = idSymbol;
            this.timestamp = timestamp;
        }
    }

    public final static class MarketBidAskEntry extends Entry {
        /**
         * These public fields start at zero and are set after construction, since the constructor
         * takes only id and timestamp.
         */
        public int bidSize;
        public double bidPrice;
        public int askSize;
        public double askPrice;

        public MarketBidAskEntry(String idSymbol, long timestamp) {
            super(idSymbol, timestamp);
        }
    }

    public final static class MarketLastEntry extends Entry {
        public int size;
        public double price;

        public MarketLastEntry(String idSymbol, long timestamp) {
            super(idSymbol, timestamp);
        }
    }

    public final static class MarketBookEntry extends Entry {
        public Book book;

        public MarketBookEntry(String idSymbol, long timestamp) {
            super(idSymbol, timestamp);
        }
    }

    public final static class RFQEntry extends Entry {
        public int quantity;
        public String exchangeId;

        public RFQEntry(String idSymbol, long timestamp) {
            super(idSymbol, timestamp);
        }
    }

    public final static class SignalEntry extends Entry {
        /**
         * The only subclass whose payload is set in the constructor.
         */
        public Signal signal;

        public SignalEntry(long timestamp, Signal signal) {
            super("", timestamp);
            this.signal = signal;
        }
    }

    public final static class EndOfStream extends Entry {
        public EndOfStream() {
            // Has a null idSymbol and a zero timestamp, so readers of idSymbol must allow null
            // here.
            super(null, 0L);
        }
    }
}
