package com.brinovex.freeway.onramp.services;

import com.brinovex.freeway.api.Greeks;
import com.brinovex.freeway.api.messages.TheoMessage;
import com.brinovex.freeway.clientserver.messages.InstrumentDataMessage;
import com.brinovex.freeway.onramp.IOnRampSubscriber;
import com.brinovex.freeway.onramp.api.IWidget;
import com.brinovex.freeway.onramp.widgets.custom.IWidgetController;
import com.brinovex.messaging.Dispatcher;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The latest theoretical values of each instrument, pushed by the servers on "theos.": a
 * TheoMessage follows the InstrumentDataMessage holding the bid and ask greeks. Taken in on the
 * Swing thread, where the listeners are told.
 */
public class TheoService extends ListenedService implements IWidgetController.ITheoServiceNonPublic {

	private static final TheoService instance = new TheoService();

	private final Map<String, Theos> theos = new ConcurrentHashMap<String, Theos>();

	private TheoService() {
		setSubscriber(subscriber);
	}

	public static TheoService getSingleton() {
		return instance;
	}

	private final IOnRampSubscriber subscriber = new IOnRampSubscriber() {
		@Dispatcher.onswing
		public void handleMessage(InstrumentDataMessage m) {
			if (m.bidGreeks != null || m.askGreeks != null) {
				theos.put(m.instrumentId, new Theos(m.bidGreeks, m.askGreeks));
			}
		}

		@Dispatcher.onswing
		public void handleMessage(TheoMessage m) {
			for (IWidget widget : listeners) {
				widget.onTheo(m.instrumentId);
			}
		}
	};

	/**
	 * Null when no theos came for the instrument, as are the greeks below.
	 */
	public Theos getTheos(String instrumentId) {
		return theos.get(instrumentId);
	}

	public Greeks getBidGreeks(String instrumentId) {
		Theos t = theos.get(instrumentId);
		return t == null ? null : t.bid;
	}

	public Greeks getAskGreeks(String instrumentId) {
		Theos t = theos.get(instrumentId);
		return t == null ? null : t.ask;
	}

	/**
	 * The mid of the bid and ask greeks.
	 */
	public Greeks getGreeks(String instrumentId) {
		Theos t = theos.get(instrumentId);
		return t == null ? null : t.mid;
	}
}
