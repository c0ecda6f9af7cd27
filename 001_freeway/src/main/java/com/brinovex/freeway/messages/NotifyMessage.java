package com.brinovex.freeway.messages;

import com.brinovex.freeway.api.IContainer;
import com.brinovex.freeway.clientserver.messages.Message;

import java.time.Instant;

/**
 * A notification from a job (a server pushes it) or from the client itself. jobId names its
 * source: the job instance, or a word such as "system". A notification for one user names it in
 * user; null means every user.
 */
public class NotifyMessage extends Message {
	public final String jobId;
	public final String user;
	public final String text;
	public final IContainer.NotifyLevel level;
	/** When it was made, in microseconds since the epoch. */
	public final long us;

	/**
	 * A notification for every user.
	 */
	public NotifyMessage(String jobId, String text, IContainer.NotifyLevel level) {
		this(jobId, null, text, level);
	}

	public NotifyMessage(String jobId, String user, String text, IContainer.NotifyLevel level) {
		this.jobId = jobId;
		this.user = user;
		this.text = text;
		this.level = level;
		Instant now = Instant.now();
		us = now.getEpochSecond() * 1000000L + now.getNano() / 1000;
	}

	@Override
	public String toString() {
		return level + " from " + jobId + " on " + machine + ": " + text;
	}
}
