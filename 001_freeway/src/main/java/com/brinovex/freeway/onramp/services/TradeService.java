package com.brinovex.freeway.onramp.services;

import com.brinovex.freeway.api.Trade;
import com.brinovex.freeway.api.messages.TradeMessage;
import com.brinovex.freeway.onramp.IOnRampSubscriber;
import com.brinovex.freeway.onramp.api.IWidget;
import com.brinovex.freeway.onramp.widgets.custom.IWidgetController;
import com.brinovex.messaging.Dispatcher;

import java.util.Date;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The trades the servers reported with a TradeMessage on "trades.". Taken in on the Swing thread,
 * where the listeners are told.
 */
public class TradeService extends ListenedService implements IWidgetController.ITradeServiceNonPublic {

	private static final TradeService instance = new TradeService();

	/** Keyed by server!tradeId, as two servers may use the same id. */
	private final Map<String, Trade> trades = new ConcurrentHashMap<String, Trade>();

	private TradeService() {
		setSubscriber(subscriber);
	}

	public static TradeService getSingleton() {
		return instance;
	}

	private final IOnRampSubscriber subscriber = new IOnRampSubscriber() {
		/**
		 * The message has no delta, theo, exchange, trader or account: those stay NaN or null, and
		 * the trade counts as executed when it arrives. Being made here, the Trade's server is
		 * this machine's name.
		 */
		@Dispatcher.onswing
		public void handleMessage(TradeMessage m) {
			Trade trade = new Trade(m.tradeId, m.instrumentId, m.side, (int) m.quantity, m.price, Double.NaN, Double.NaN,
					new Date(), m.orderQuoteId, null, null, null, null, m.source, null, null, new Trade.LegTrade[0]);
			trades.put(m.machine + "!" + m.tradeId, trade);
			for (IWidget widget : listeners) {
				widget.onTrade(trade);
			}
		}
	};

	/**
	 * The trade with that id, or null if none was reported.
	 */
	public Trade getTrade(long id) {
		for (Trade trade : trades.values()) {
			if (trade.tradeId == id) {
				return trade;
			}
		}
		return null;
	}
}
