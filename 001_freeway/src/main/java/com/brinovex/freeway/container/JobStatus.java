package com.brinovex.freeway.container;

import com.brinovex.freeway.api.IJob;

import java.io.Serializable;

/**
 * The state of one job instance as its server reports it. Statuses are equal, and sort, by server
 * and job id only, so a newer status of a job replaces the older one.
 */
public class JobStatus implements Serializable, Comparable<JobStatus> {
	public final String server;
	public final String jobid;
	public IJob.SystemStatus system = IJob.SystemStatus.STOPPED;
	public IJob.UserStatus user = IJob.UserStatus.OK;
	/**
	 * How many times the job has been started.
	 */
	public int runs;
	/**
	 * Messages waiting for the job.
	 */
	public int mqSize;
	/**
	 * Percent of one CPU used by the job's thread.
	 */
	public double cpuTime;
	public String message;
	public boolean running;
	/**
	 * Time spent in the job's handlers.
	 */
	public Statistics process = new Statistics();
	/**
	 * Time from a message's arrival to the end of its handling.
	 */
	public Statistics response = new Statistics();
	/**
	 * Lag of onTimer behind its schedule.
	 */
	public Statistics timer = new Statistics();

	public JobStatus(String server, String jobid) {
		this.server = server;
		this.jobid = jobid;
	}

	public JobStatus(JobStatus other) {
		this(other.server, other.jobid);
		system = other.system;
		user = other.user;
		runs = other.runs;
		mqSize = other.mqSize;
		cpuTime = other.cpuTime;
		message = other.message;
		running = other.running;
		process = new Statistics(other.process);
		response = new Statistics(other.response);
		timer = new Statistics(other.timer);
	}

	/**
	 * A count and two durations in microseconds.
	 */
	public static class Statistics implements Serializable {
		public int count;
		public long avg;
		public long percent99;

		public Statistics() {
		}

		public Statistics(Statistics other) {
			count = other.count;
			avg = other.avg;
			percent99 = other.percent99;
		}
	}

	@Override
	public int compareTo(JobStatus o) {
		int c = server.compareTo(o.server);
		return c != 0 ? c : jobid.compareTo(o.jobid);
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof JobStatus && server.equals(((JobStatus) o).server) && jobid.equals(((JobStatus) o).jobid);
	}

	@Override
	public int hashCode() {
		return 31 * server.hashCode() + jobid.hashCode();
	}

	@Override
	public String toString() {
		return server + "!" + jobid + " " + system + (message == null ? "" : ", " + message);
	}
}
