package com.brinovex.freeway.api.messages;

/** Indicates whether arbiter playback has started or stopped */
public class PlaybackSignal extends Signal {
	public final boolean playingBack;

	public PlaybackSignal(boolean playingBack) {
		super("playback", playingBack ? "playback started" : "playback stopped");
		this.playingBack = playingBack;
	}
}
