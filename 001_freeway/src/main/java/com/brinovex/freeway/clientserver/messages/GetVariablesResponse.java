package com.brinovex.freeway.clientserver.messages;

import com.brinovex.freeway.container.VariableSet;

/**
 * The variables of one job instance; machine is the server that holds it.
 */
public class GetVariablesResponse extends Message {
	public final String jobId;
	public final VariableSet set;

	public GetVariablesResponse(String jobId, VariableSet set) {
		this.jobId = jobId;
		this.set = set;
	}
}
