package com.brinovex.freeway.clientserver.messages;

/**
 * Creates an instance of the job type jobName on the named server, copying the variables of
 * the instance cloneFrom unless it is null. The server pushes a GetJobsResponse that holds it.
 */
public class NewInstanceRequest extends Message {
	public final String server;
	public final String jobName;
	public final String cloneFrom;

	public NewInstanceRequest(String server, String jobName, String cloneFrom) {
		this.server = server;
		this.jobName = jobName;
		this.cloneFrom = cloneFrom;
	}
}
