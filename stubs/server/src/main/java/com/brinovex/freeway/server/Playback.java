// Freeway server stand-in (the real server is a host that is not rebuilt): the playback state.
package com.brinovex.freeway.server;

import com.brinovex.freeway.exchange.PlaybackStatus;

import java.io.File;
import java.util.Arrays;

/**
 * The server's market data source as FreewayStatus shows it: live at first, changed by a client's
 * SwitchModeRequest. The files are those of the playback folder (the setting freeway.playback,
 * default "playback"). The stand-in has no data to play, so a playing file only advances: 1% a
 * second at normal speed, twice that at each step up, and stops at 100.
 */
public class Playback {
	private PlaybackStatus.Mode mode = PlaybackStatus.Mode.LIVE;
	private PlaybackStatus.Speed speed = PlaybackStatus.Speed.NORMAL;
	/** The file to play, or null. */
	private String filename;
	private int percent;
	/** In microseconds. */
	private long latency;
	private double played;
	private long advancedAt = System.nanoTime();

	/**
	 * Takes the state that a SwitchModeRequest asks for; another file, a stop or live starts the
	 * next play from the beginning.
	 */
	public synchronized void switchMode(PlaybackStatus.Mode mode, PlaybackStatus.Speed speed, String filename, long latency) {
		advance();
		if (mode != PlaybackStatus.Mode.PLAYBACK_PLAYING && mode != PlaybackStatus.Mode.PLAYBACK_PAUSED || filename == null || !filename.equals(this.filename))
			played = 0;
		this.mode = mode;
		this.speed = speed == null ? PlaybackStatus.Speed.NORMAL : speed;
		this.filename = filename;
		this.latency = latency;
		percent = (int) played;
	}

	/**
	 * The state now, for the next FreewayStatus.
	 */
	public synchronized PlaybackStatus status() {
		advance();
		String[] files = new File(System.getProperty("freeway.playback", "playback")).list();
		if (files == null)
			files = new String[0];
		Arrays.sort(files);
		return new PlaybackStatus(mode, speed, filename, files, percent, latency);
	}

	private void advance() {
		long now = System.nanoTime();
		if (mode == PlaybackStatus.Mode.PLAYBACK_PLAYING) {
			played = Math.min(100, played + (now - advancedAt) / 1e9 * Math.pow(2, speed.value - 2));
			if (played >= 100)
				mode = PlaybackStatus.Mode.PLAYBACK_STOPPED;
		}
		advancedAt = now;
		percent = (int) played;
	}
}
