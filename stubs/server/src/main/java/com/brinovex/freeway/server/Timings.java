// Freeway server stand-in (the real server is a host that is not rebuilt): timing statistics of a job.
package com.brinovex.freeway.server;

import com.brinovex.freeway.container.JobStatus;

import java.util.Arrays;

/**
 * Durations in microseconds: a count of all, and the average and 99th percentile of the latest
 * thousand.
 */
class Timings {
	private final long[] latest = new long[1000];
	private int count;

	synchronized void add(long micros) {
		latest[count++ % latest.length] = micros;
	}

	synchronized void fill(JobStatus.Statistics statistics) {
		statistics.count = count;
		int n = Math.min(count, latest.length);
		if (n == 0)
			return;
		long[] sorted = Arrays.copyOf(latest, n);
		Arrays.sort(sorted);
		statistics.avg = Arrays.stream(sorted).sum() / n;
		statistics.percent99 = sorted[Math.min(n - 1, n * 99 / 100)];
	}
}
