/*
 * Checks that a trade message is stored under its trade id with its instrument, side, quantity,
 * price, order id and source, and that a listening widget gets one trade callback for it.
 */
package com.brinovex.freeway.onramp.services;

import static com.brinovex.freeway.onramp.services.ServicesFixture.*;
import static org.junit.Assert.*;

import com.brinovex.freeway.api.Order;
import com.brinovex.freeway.api.Trade;
import com.brinovex.freeway.api.messages.TradeMessage;

import java.util.Arrays;

import org.junit.BeforeClass;
import org.junit.Test;

public class TradeServiceTest {

	@BeforeClass
	public static void startServices() {
		ServicesFixture.start();
	}

	@Test
	public void aTradeReportedIsKeptWithWhatTheMessageSaysAndTold() throws Exception {
		TradeService service = TradeService.getSingleton();
		RecordingWidget widget = new RecordingWidget();
		service.addListener(widget);
		try {
			// The arguments, as the assertions below read them, are: job, source, trade id 8001,
			// order or quote id 7001, instrument, side, quantity 3 and price 100.25.
			push(new TradeMessage("Example.1", Trade.Source.FREEWAY, 8001, 7001, "TR.Z25", Order.Side.SELL, 3, 100.25));

			assertEquals(Arrays.asList("trade 8001"), widget.calls);
			Trade trade = service.getTrade(8001);
			assertEquals("TR.Z25", trade.instrumentId);
			assertEquals(Order.Side.SELL, trade.side);
			assertEquals(3, trade.quantity);
			assertEquals(100.25, trade.price, 0);
			assertEquals(7001, trade.orderQuoteId);
			assertEquals(Trade.Source.FREEWAY, trade.source);
		} finally {
			service.removeListener(widget);
		}
	}
}
