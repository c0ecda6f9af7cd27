package com.brinovex.freeway.clientserver.messages;

import com.brinovex.freeway.container.JobSetupInstance;
import com.brinovex.freeway.container.JobStatus;

import java.util.List;

/**
 * The job instances of the server named in machine. setups and statuses are parallel lists and
 * must be mutable: the client removes entries from both in step.
 */
public class GetJobsResponse extends Message {
	public final List<JobSetupInstance> setups;
	public final List<JobStatus> statuses;

	public GetJobsResponse(List<JobSetupInstance> setups, List<JobStatus> statuses) {
		this.setups = setups;
		this.statuses = statuses;
	}
}
