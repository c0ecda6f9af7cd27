package com.brinovex.freeway.api.messages;

/** Message sent when a job starts running */
public class JobStarted extends Signal {
	public final String jobId;

	/** Defines a job started message
	 *
	 *@param jobId the id of the job that started 
	 */
	public JobStarted(String jobId) {
		this.jobId = jobId;
	}
}
