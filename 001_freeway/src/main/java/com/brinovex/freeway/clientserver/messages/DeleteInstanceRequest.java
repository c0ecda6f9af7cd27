package com.brinovex.freeway.clientserver.messages;

/**
 * Removes one job instance from the named server; the server pushes a JobStatusChange with
 * system status REMOVED.
 */
public class DeleteInstanceRequest extends Message {
	public final String server;
	public final String jobId;

	public DeleteInstanceRequest(String server, String jobId) {
		this.server = server;
		this.jobId = jobId;
	}
}
