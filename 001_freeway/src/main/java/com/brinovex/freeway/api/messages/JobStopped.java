package com.brinovex.freeway.api.messages;

/** Message sent when a job stops running */
public class JobStopped extends Signal {
	public final String jobId;
	public final String reason;
	public final boolean failed;

	/** Defines a job stopped message
	 *
	 *@param jobId the id of the job that stopped
	 *@param reason the reason the job has stopped 
	 *@param failed whether or not the job failed 
	 */
	public JobStopped(String jobId, String reason, boolean failed) {
		this.jobId = jobId;
		this.reason = reason;
		this.failed = failed;
	}
}
