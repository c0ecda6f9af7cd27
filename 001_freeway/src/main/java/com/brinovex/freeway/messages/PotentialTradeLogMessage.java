package com.brinovex.freeway.messages;

/**
 * A trade that a job found and could make.
 */
public class PotentialTradeLogMessage extends LogMessage {

	public PotentialTradeLogMessage(String jobId, String text) {
		super(jobId, text);
	}
}
