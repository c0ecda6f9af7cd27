package com.brinovex.freeway.clientserver.messages;

/**
 * Asks the named server for the variables of one job instance; answered by GetVariablesResponse.
 */
public class GetVariablesRequest extends Message {
	public final String server;
	public final String jobId;

	public GetVariablesRequest(String server, String jobId) {
		this.server = server;
		this.jobId = jobId;
	}
}
