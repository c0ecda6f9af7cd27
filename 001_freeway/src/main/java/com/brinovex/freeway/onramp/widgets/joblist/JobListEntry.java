/*
 * Pairs a job's status with its setup as one table row; equality, hashing and ordering use only
 * the status, so the model finds a job's existing row from an incoming status whatever its setup.
 */
package com.brinovex.freeway.onramp.widgets.joblist;

import com.brinovex.freeway.container.JobSetup;
import com.brinovex.freeway.container.JobStatus;

public class JobListEntry implements Comparable<JobListEntry> {

	public final JobStatus status;

	public final JobSetup setup;

	JobListEntry(JobStatus status, JobSetup setup) {
		this.status = status;
		this.setup = setup;
	}

	@Override
	public int compareTo(JobListEntry o) {
		return status.compareTo(o.status);
	}

	@Override
	public int hashCode() {
		return status.hashCode();
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof JobListEntry))
			return false;
		else
			return status.equals(((JobListEntry) o).status);
	}

	@Override
	public String toString() {
		return status.jobid + "," + setup;
	}
}
