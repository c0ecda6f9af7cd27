package com.brinovex.freeway.clientserver.messages;

/**
 * The result of one uploaded file, sent after its last LoadJobRequestPart. output holds the
 * compiler or loader messages.
 */
public class LoadJobResponse extends Message {
	public enum Status {
		OK, FAILED
	}

	public final Status status;
	public final String output;

	public LoadJobResponse(Status status, String output) {
		this.status = status;
		this.output = output;
	}
}
