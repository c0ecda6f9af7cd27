package com.brinovex.freeway.jobstore;

/**
 * One job type as the New-job dialog lists it.
 */
public class JobDescriptionEntry {
	public final String jobName;
	public final String description;
	public final String version;

	public JobDescriptionEntry(String jobName, String description, String version) {
		this.jobName = jobName;
		this.description = description;
		this.version = version;
	}
}
