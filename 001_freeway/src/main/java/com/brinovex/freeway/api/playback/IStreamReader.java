package com.brinovex.freeway.api.playback;

import java.io.IOException;
import java.util.NoSuchElementException;

/**
 * getNextEntry declares NoSuchElementException and IOException, and an EndOfStream entry type also
 * exists, so read loops must handle both. getEntryCount gives -1 for streams that are not from a
 * file, so it cannot always bound a loop.
 */
public interface IStreamReader {

    /** Get description on the market data stream
     * @return Comment describing where the market data was recorded from and how, can be null
     */
    public String getDescription();

    /** Get the starting timestamp on the recorded stream
     * @return manager timestamp
     */
    public long getStarted();

    /** Get the ending timestamp on the recorded stream
     * @return manager timestamp
     */
    public long getEnded();

    /**
     * Get next market data item from stream
     * 
     * @return Market data item
     */
    public IMarketDataStream.Entry getNextEntry() throws NoSuchElementException, IOException;

    /**
     * @return Number of items in the stream or -1 if not from a persisted file
     */
    public int getEntryCount();

    /**
     * Close the stream after use
     */
    public void close() throws IOException;
}
