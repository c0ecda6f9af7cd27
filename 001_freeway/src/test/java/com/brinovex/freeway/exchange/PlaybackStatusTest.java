package com.brinovex.freeway.exchange;

import static org.junit.Assert.*;

import org.junit.Test;

public class PlaybackStatusTest {

	@Test
	public void eachSliderPositionGivesTheSpeedAtIt() {
		for (int position = 0; position <= 8; position++) {
			assertEquals(position, PlaybackStatus.Speed.valueOf(position).value);
		}
		assertEquals(PlaybackStatus.Speed.NORMAL, PlaybackStatus.Speed.valueOf(2));
		assertEquals(PlaybackStatus.Speed.FULL, PlaybackStatus.Speed.valueOf(8));
	}

	@Test(expected = IllegalArgumentException.class)
	public void aPositionOffTheSliderIsRefused() {
		PlaybackStatus.Speed.valueOf(9);
	}
}
