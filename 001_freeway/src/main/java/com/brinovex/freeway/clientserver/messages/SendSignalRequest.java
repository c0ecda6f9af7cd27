package com.brinovex.freeway.clientserver.messages;

import com.brinovex.freeway.api.messages.Signal;

/**
 * A signal for the jobs of the servers (a UserSignal from a dashboard button, or a widget's own).
 */
public class SendSignalRequest extends Message {
	public final Signal signal;

	public SendSignalRequest(Signal signal) {
		this.signal = signal;
	}
}
