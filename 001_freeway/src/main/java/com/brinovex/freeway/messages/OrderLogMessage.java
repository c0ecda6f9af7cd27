package com.brinovex.freeway.messages;

/**
 * An order event of a job: an order submitted, changed, filled or cancelled.
 */
public class OrderLogMessage extends LogMessage {

	public OrderLogMessage(String jobId, String text) {
		super(jobId, text);
	}
}
