package com.brinovex.freeway.api.services;

import com.brinovex.freeway.api.messages.Signal;
import com.brinovex.freeway.api.playback.IStreamReader;

/**
 * Auxiliary Freeway features
 */
public interface IPlaybackService {
    /** Get effective time.
     * Effective time is set to current system time when running in real time mode.
     * In playback mode effective time is the time stamp of the latest message.
     * @return Current effective time
     */
    public long getEffectiveTime();

    /** Get effective rate.
     * Effective rate is set to 1 when running in real time mode.
     * In playback mode effective rate is the speed of playback, number of seconds added per second
     * @return Current effective rate
     */
    public double getEffectiveRate();

    /**
     * @return <code>true</code> if Freeway is currently calculating based on historic data
     */
    public boolean isPlayingBack();

    /** Start recording market data and other commands sent to Freeway
     * @param fileName File base for recording
     * @param description Added as a comment to any generated market-data file
     */
    public void record(String fileName, String description);

    /** Stop recording
     * @param description Added as a comment to any generated market-data file, if null the old value is kept
     */
    public void stop(String description);

    /** Playback already recorded market-data
     * @param fileName File base to load for playback
     */
    public void playback(String fileName);

    /** Playback given market-data stream
     * @param stream IStreamReader created from accessible market-data
     */
    public void playback(IStreamReader stream);

    /** Stop Freeway playing back file */
    public void stopPlayback();

    /**
     * Interface to generate an ISignal either from or into a string for use in persisted logs
     */
    public interface ISignalProcessor {
        /** Parse string into a signal
         * @param signal String presentation of Signal
         * @return Signal equivalent to a string or <code>null</code> if a string cannot be handled
         */
        Signal fromString(String signal);
        /** Generate a unique string presentation for the given signal
         * @param signal Signal to analyse
         * @return Unique signature for given signal, <code>null</code> if a signal is not supported or cannot be recorded
         */
        String asString(Signal signal);
    }

    /** Register custom signal processor to handle signals
     * @param processor Processor that can parse text written by <code>asString(<Signal>)</code>
     */
    public void register(IPlaybackService.ISignalProcessor processor);

}
