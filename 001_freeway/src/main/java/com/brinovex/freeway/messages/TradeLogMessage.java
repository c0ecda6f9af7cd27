package com.brinovex.freeway.messages;

/**
 * A trade of a job.
 */
public class TradeLogMessage extends LogMessage {

	public TradeLogMessage(String jobId, String text) {
		super(jobId, text);
	}
}
