package com.brinovex.freeway.clientserver.messages;

/**
 * Stops one job instance on the named server.
 */
public class StopJobRequest extends Message {
	public final String server;
	public final String jobId;

	public StopJobRequest(String server, String jobId) {
		this.server = server;
		this.jobId = jobId;
	}
}
