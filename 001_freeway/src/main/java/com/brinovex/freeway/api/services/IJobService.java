package com.brinovex.freeway.api.services;

import java.util.Map;
import java.util.Set;

/** Facility allowing control of the job instances
 */
public interface IJobService {
    /** Get a list of all jobs
     * @return All jobs known. This does not include jobs that can be dynamically created
     */
    Set<String> getAllJobs();

    /** Get a list of currently running jobs
     * @return Job IDs of jobs that are currently running
     */
    Set<String> getRunningJobs();

    /**
     * Start a job if it isn't running by that id already
     * @param jobId Id of job to instantiate, found from {@link #getAllJobs()} or {@link #getRunningJobs()}
     */
    void startJob(String jobId);

    /**
     * Start a job if it isn't running by that id already
     * @param jobId Id of job to instantiate, found from {@link #getAllJobs()} or {@link #getRunningJobs()}
     * @param params Additional changes to the definitions if the job has to be created
     */
    void startJob(String jobId, Map<String, String> params);

    /**
     * Stop a running job
     * @param jobId Id of job to stop, found from {@link #getRunningJobs()}
     */
    public void stopJob(String jobId);

    /**
     * @param jobId Job identifier
     * @return <code>true</code> if job is running, <code>false</code> otherwise
     */
    public boolean isJobRunning(String jobId);
}
