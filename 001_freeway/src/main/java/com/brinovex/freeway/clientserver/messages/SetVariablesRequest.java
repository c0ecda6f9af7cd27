package com.brinovex.freeway.clientserver.messages;

import java.util.Map;

/**
 * Sets variables of one job instance on the named server: values holds only the changed ones,
 * by name, and may be empty.
 */
public class SetVariablesRequest extends Message {
	public final String server;
	public final String jobId;
	public final Map<String, String> values;

	public SetVariablesRequest(String server, String jobId, Map<String, String> values) {
		this.server = server;
		this.jobId = jobId;
		this.values = values;
	}
}
