package com.brinovex.freeway.clientserver.messages;

import com.brinovex.freeway.container.JobStatus;

/**
 * Pushed by a server whenever a job's status changes, including after start, stop and delete.
 */
public class JobStatusChange extends Message {
	public final JobStatus status;

	public JobStatusChange(JobStatus status) {
		this.status = status;
	}
}
