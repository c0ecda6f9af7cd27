package com.brinovex.freeway.onramp.services;

import com.brinovex.freeway.api.Order;
import com.brinovex.freeway.api.Trade;
import com.brinovex.freeway.clientserver.messages.Message;
import com.brinovex.freeway.onramp.api.AbstractWidget;
import com.brinovex.freeway.onramp.widgets.RecordingOnRampController;

import java.util.Date;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The services started as OnRamp starts them, on a client without a server: what a server would
 * push is published to the subscribers, as the client does with each message it receives.
 */
final class ServicesFixture {

	static RecordingOnRampController client;

	private ServicesFixture() {
	}

	static synchronized void start() {
		if (client != null)
			return;
		client = RecordingOnRampController.get();
		InstrumentService.getSingleton().start();
		QuoteService.getSingleton().start();
		TheoService.getSingleton().start();
		OrderService.getSingleton().start();
		TradeService.getSingleton().start();
		SetupService.getSingleton().start();
	}

	/**
	 * Delivers the pushes in order and waits until the Swing thread has handled them.
	 */
	static void push(Message... messages) throws Exception {
		for (Message message : messages)
			client.publish(message);
		RecordingOnRampController.flushSwing();
		RecordingOnRampController.flushSwing();
	}

	static Order order(long id, String instrumentId, Order.Status status, String trader, String account) {
		return new Order(id, status, Order.Side.BUY, Order.Type.LIMIT, instrumentId, 5, 100.0, 0, 0, 5, 100.0, trader,
				account, 0, "", "Example.1", Order.Source.FREEWAY, new Date(), Order.HedgeMode.NONE, false, 0,
				Order.TimeInForce.DAY, null, 0, 0);
	}

	/**
	 * A widget that writes down each callback it gets.
	 */
	static class RecordingWidget extends AbstractWidget {
		final List<String> calls = new CopyOnWriteArrayList<String>();

		public String getDescription() {
			return "recording";
		}

		@Override
		public void onInstrument(String idSymbol) {
			calls.add("instrument " + idSymbol);
		}

		@Override
		public void onMarketData(String idSymbol) {
			calls.add("market " + idSymbol);
		}

		@Override
		public void onMarketLast(String idSymbol, int quantity, double price, int volume) {
			calls.add("last " + idSymbol + " " + quantity + "@" + price + " volume " + volume);
		}

		@Override
		public void onBookDepth(String idSymbol) {
			calls.add("book " + idSymbol);
		}

		@Override
		public void onQuote(String idSymbol) {
			calls.add("quote " + idSymbol);
		}

		@Override
		public void onTheo(String idSymbol) {
			calls.add("theo " + idSymbol);
		}

		@Override
		public void onOrder(Order o) {
			calls.add("order " + o.orderId + " " + o.status);
		}

		@Override
		public void onTrade(Trade t) {
			calls.add("trade " + t.tradeId);
		}
	}
}
