package com.brinovex.freeway.messages;

import com.brinovex.freeway.clientserver.messages.Message;

import java.time.Instant;

/**
 * One line of a server's log, pushed to the clients by the server named in machine. jobId names
 * the job instance that wrote it, or "Freeway" for the server's own lines; neither jobId nor text
 * may be null. The subclasses mark exceptions, order events, trade events and potential trades.
 */
public class LogMessage extends Message {
	public final String jobId;
	public final String text;
	/** When the line was written, in microseconds since the epoch. */
	public final long us;
	/** The same moment in milliseconds since the epoch. */
	public final long time;

	public LogMessage(String jobId, String text) {
		this.jobId = jobId;
		this.text = text;
		Instant now = Instant.now();
		us = now.getEpochSecond() * 1000000L + now.getNano() / 1000;
		time = us / 1000;
	}

	/**
	 * Whether the line reports an error; plain lines do not.
	 */
	public boolean isError() {
		return false;
	}
}
