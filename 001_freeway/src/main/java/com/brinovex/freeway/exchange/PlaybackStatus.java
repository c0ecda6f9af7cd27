package com.brinovex.freeway.exchange;

import java.io.Serializable;

/**
 * A server's market data source: live, or a recorded file played back at a speed.
 */
public class PlaybackStatus implements Serializable {

	public enum Mode {
		LIVE, PLAYBACK_PLAYING, PLAYBACK_PAUSED, PLAYBACK_STOPPED, NOT_AVAILABLE
	}

	/**
	 * The playback speeds; value is the position on the client's speed slider, 0 to 8.
	 */
	public enum Speed {
		QUARTER(0), HALF(1), NORMAL(2), DOUBLE(3), X4(4), X8(5), X16(6), X32(7), FULL(8);

		public final int value;

		private Speed(int value) {
			this.value = value;
		}

		/**
		 * The speed at a slider position.
		 *
		 * @throws IllegalArgumentException for a position outside 0 to 8
		 */
		public static Speed valueOf(int value) {
			for (Speed speed : values()) {
				if (speed.value == value) {
					return speed;
				}
			}
			throw new IllegalArgumentException("no playback speed at " + value);
		}
	}

	public Mode mode;
	public Speed speed;
	/** The file being played, or null. */
	public String filename;
	/** The files that can be played. */
	public String[] files;
	/** How far the file has been played, 0 to 100. */
	public int percent;
	/** The latency added to the data, in microseconds. */
	public long latency;

	public PlaybackStatus(Mode mode, Speed speed, String filename, String[] files, int percent, long latency) {
		this.mode = mode;
		this.speed = speed;
		this.filename = filename;
		this.files = files;
		this.percent = percent;
		this.latency = latency;
	}
}
