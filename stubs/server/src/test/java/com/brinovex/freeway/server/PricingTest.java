package com.brinovex.freeway.server;

import static org.junit.Assert.assertEquals;

import com.brinovex.freeway.api.Order;
import com.brinovex.freeway.api.helpers.Pricing;

import org.junit.Test;

public class PricingTest {
	@Test
	public void roundsToTheInstrumentsTicks() throws Exception {
		new JobHost("test", 1000);
		assertEquals(6000.0, Pricing.findClosestPrice("ES-Z25", 6000.1), 0);
		assertEquals(6000.0, Pricing.findRoundAwayPrice("ES-Z25", Order.Side.BUY, 6000.2), 0);
		assertEquals(6000.25, Pricing.findRoundAwayPrice("ES-Z25", Order.Side.SELL, 6000.01), 0);
		assertEquals(61.24, Pricing.findClosestPriceUp("CL-F26", 61.231), 0);
		assertEquals(110.046875, Pricing.roundNTicks("ZN-Z25", 110.001, 3), 0);
	}
}
