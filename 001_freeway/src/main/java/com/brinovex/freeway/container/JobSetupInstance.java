package com.brinovex.freeway.container;

/**
 * One instance of a job type, "<jobName>.<n>". Its variables hold the instance's own values. It
 * equals its type.
 */
public class JobSetupInstance extends JobSetup {
	private final String jobId;

	public JobSetupInstance(JobSetup type, String jobId) {
		super(type);
		this.jobId = jobId;
	}

	public String getJobID() {
		return jobId;
	}

	@Override
	public String toString() {
		return jobId;
	}
}
