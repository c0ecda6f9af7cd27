package com.brinovex.freeway;

import com.brinovex.freeway.clientserver.messages.Message;
import com.brinovex.freeway.exchange.PlaybackStatus;

import java.util.Map;

/**
 * A server's status, pushed to the clients from time to time: its figures by name and its
 * playback state. The inherited timestamp is the sending server's nanoTime, so compare it only
 * with the same server's.
 */
public class FreewayStatus extends Message {
	public final String server;
	public final Map<String, Object> metrics;
	public final PlaybackStatus playbackStatus;

	public FreewayStatus(String server, Map<String, Object> metrics, PlaybackStatus playbackStatus) {
		this.server = server;
		this.metrics = metrics;
		this.playbackStatus = playbackStatus;
	}
}
