package com.brinovex.freeway.clientserver.messages;

import com.brinovex.freeway.exchange.PlaybackStatus;

/**
 * Sets a server's playback state; the server's next FreewayStatus shows it.
 */
public class SwitchModeRequest extends Message {
	public final String server;
	public final PlaybackStatus.Mode mode;
	public final PlaybackStatus.Speed speed;
	/** The file to play, or null. */
	public final String fileName;
	/** In microseconds. */
	public final long latency;

	public SwitchModeRequest(String server, PlaybackStatus.Mode mode, PlaybackStatus.Speed speed, String fileName, long latency) {
		this.server = server;
		this.mode = mode;
		this.speed = speed;
		this.fileName = fileName;
		this.latency = latency;
	}
}
