/*
 * Checks that theo values pushed as bid and ask Greeks in an instrument data message, followed by
 * a theo message, can be read back for each side and as a combined value. It also checks that a
 * listening widget gets one theo callback.
 */
package com.brinovex.freeway.onramp.services;

import static com.brinovex.freeway.onramp.services.ServicesFixture.*;
import static org.junit.Assert.*;

import com.brinovex.freeway.api.Greeks;
import com.brinovex.freeway.api.messages.TheoMessage;
import com.brinovex.freeway.clientserver.messages.InstrumentDataMessage;

import java.util.Arrays;

import org.junit.BeforeClass;
import org.junit.Test;

public class TheoServiceTest {

	@BeforeClass
	public static void startServices() {
		ServicesFixture.start();
	}

	/**
	 * Only theo and delta are set; all other fields keep the values of a new Greeks.
	 */
	private static Greeks greeks(double theo, double delta) {
		Greeks g = new Greeks();
		g.theo = theo;
		g.delta = delta;
		return g;
	}

	@Test
	public void theosPushedGiveEachSideAndTheMidAndTellTheWidget() throws Exception {
		TheoService service = TheoService.getSingleton();
		RecordingWidget widget = new RecordingWidget();
		service.addListener(widget);
		try {
			InstrumentDataMessage data = new InstrumentDataMessage("TH.Z25");
			data.bidGreeks = greeks(10.0, 0.40);
			data.askGreeks = greeks(10.5, 0.50);
			push(data, new TheoMessage("TH.Z25"));

			assertEquals(Arrays.asList("theo TH.Z25"), widget.calls);
			assertEquals(10.0, service.getBidGreeks("TH.Z25").theo, 0);
			assertEquals(10.5, service.getAskGreeks("TH.Z25").theo, 0);
			// The combined delta is the mean of the two sides, (0.40 + 0.50) / 2 = 0.45, compared
			// within 1e-9 to allow for floating-point rounding.
			assertEquals(0.45, service.getGreeks("TH.Z25").delta, 1e-9);
			assertNull(service.getTheos("NONE.Z25"));
		} finally {
			service.removeListener(widget);
		}
	}
}
