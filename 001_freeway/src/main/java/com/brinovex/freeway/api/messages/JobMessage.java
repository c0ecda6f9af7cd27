package com.brinovex.freeway.api.messages;

import com.brinovex.freeway.clientserver.messages.Message;

/** Base class for messages delivered to jobs */
public class JobMessage extends Message {
	/** Creates a job message 
	 *@param timestamp timestamp of the message
	 */
	public JobMessage(long timestamp) {
		super(timestamp);
	}

	/** Creates a job message */
	public JobMessage() {
	}

	@Override public String toString() {
		return getClass().getSimpleName();
	}

	public boolean queueOldest() {
		return true;
	}
}
