package com.brinovex.freeway.messages;

/**
 * An exception thrown in a job, with its stack trace. Every class in the exception and its causes
 * must be known to the client too, or the client skips the message.
 */
public class LogExceptionMessage extends LogMessage {
	public final Throwable exception;

	public LogExceptionMessage(String jobId, String text, Throwable exception) {
		super(jobId, text);
		this.exception = exception;
	}

	@Override
	public boolean isError() {
		return true;
	}
}
