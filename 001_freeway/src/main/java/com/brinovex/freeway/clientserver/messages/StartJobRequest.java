package com.brinovex.freeway.clientserver.messages;

/**
 * Starts one job instance on the named server.
 */
public class StartJobRequest extends Message {
	public final String server;
	public final String jobId;

	public StartJobRequest(String server, String jobId) {
		this.server = server;
		this.jobId = jobId;
	}
}
