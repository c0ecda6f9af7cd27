package com.brinovex.freeway.onramp.services;

import com.brinovex.freeway.api.Order;
import com.brinovex.freeway.clientserver.messages.OrderStatusMessage;
import com.brinovex.freeway.onramp.ClientController;
import com.brinovex.freeway.onramp.IOnRampSubscriber;
import com.brinovex.freeway.onramp.api.services.ISetupService;
import com.brinovex.freeway.onramp.api.signals.SetupChanged;
import com.brinovex.freeway.onramp.linking.LinkedGroupManager;
import com.brinovex.messaging.Dispatcher;

import java.util.Collections;
import java.util.Set;
import java.util.TreeSet;

/**
 * The setup the servers' orders name: the traders and trade accounts of every order reported, and
 * the link groups that LinkedGroupManager knows. A trader or account not seen before publishes
 * SetupChanged.
 */
public class SetupService extends SubscribingService implements ISetupService {

	private static final SetupService instance = new SetupService();

	private final Set<String> traders = new TreeSet<String>();
	private final Set<String> tradeAccounts = new TreeSet<String>();

	private SetupService() {
		setSubscriber(subscriber);
	}

	public static SetupService getSingleton() {
		return instance;
	}

	private final IOnRampSubscriber subscriber = new IOnRampSubscriber() {
		@Dispatcher.onswing
		public void handleMessage(OrderStatusMessage m) {
			if (add(m.order)) {
				ClientController.getController().publish(new SetupChanged());
			}
		}
	};

	/**
	 * Returns true when the order named a trader or account not seen before.
	 */
	private synchronized boolean add(Order order) {
		boolean changed = false;
		if (order.trader != null && !order.trader.isEmpty()) {
			changed |= traders.add(order.trader);
		}
		if (order.tradeAccount != null && !order.tradeAccount.isEmpty()) {
			changed |= tradeAccounts.add(order.tradeAccount);
		}
		return changed;
	}

	public synchronized Set<String> getTraders() {
		return Collections.unmodifiableSet(new TreeSet<String>(traders));
	}

	public synchronized Set<String> getTradeAccounts() {
		return Collections.unmodifiableSet(new TreeSet<String>(tradeAccounts));
	}

	public String[] getLinkGroups() {
		return LinkedGroupManager.singleton().getGroups();
	}
}
