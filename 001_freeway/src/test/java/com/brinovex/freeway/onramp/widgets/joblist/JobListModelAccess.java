package com.brinovex.freeway.onramp.widgets.joblist;

import com.brinovex.freeway.container.JobSetup;
import com.brinovex.freeway.container.JobSetupInstance;
import com.brinovex.freeway.container.JobStatus;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

/**
 * For tests: feeds the job list model as the JobListController's own handlers do on the
 * GetJobTypesResponse and GetJobsResponse of one server, without the job list view.
 */
public class JobListModelAccess {

	public static void setJobTypes(JobSetup... types) {
		JobListController.getSingleton().getModel().updateJobTypes(new ArrayList<JobSetup>(Arrays.asList(types)));
	}

	/**
	 * One instance of the type with the status given; it replaces the server's other instances.
	 */
	public static void setJob(JobSetup type, String jobId, JobStatus status) {
		JobListController.getSingleton().getModel().replaceJobs(status.server,
				new ArrayList<JobSetupInstance>(Collections.singletonList(new JobSetupInstance(type, jobId))),
				new ArrayList<JobStatus>(Collections.singletonList(status)));
	}
}
