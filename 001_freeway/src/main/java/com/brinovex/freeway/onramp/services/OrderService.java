package com.brinovex.freeway.onramp.services;

import com.brinovex.freeway.api.Order;
import com.brinovex.freeway.clientserver.messages.OrderStatusMessage;
import com.brinovex.freeway.onramp.IOnRampSubscriber;
import com.brinovex.freeway.onramp.api.IWidget;
import com.brinovex.freeway.onramp.widgets.custom.IWidgetController;
import com.brinovex.messaging.Dispatcher;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The latest state of each order the servers reported, with an OrderStatusMessage on "orders.".
 * Taken in on the Swing thread, where the listeners are told.
 */
public class OrderService extends ListenedService implements IWidgetController.IOrderServiceNonPublic {

	private static final OrderService instance = new OrderService();

	/** Keyed by server!orderId, as two servers may use the same id. */
	private final Map<String, Order> orders = new LinkedHashMap<String, Order>();

	private OrderService() {
		setSubscriber(subscriber);
	}

	public static OrderService getSingleton() {
		return instance;
	}

	private final IOnRampSubscriber subscriber = new IOnRampSubscriber() {
		@Dispatcher.onswing
		public void handleMessage(OrderStatusMessage m) {
			synchronized (OrderService.this) {
				orders.put(m.machine + "!" + m.order.orderId, m.order);
			}
			for (IWidget widget : listeners) {
				widget.onOrder(m.order);
			}
		}
	};

	/**
	 * The latest state of the order with that id, complete or not; null if none was reported.
	 */
	public synchronized Order getOrder(long id) {
		Order found = null;
		for (Order order : orders.values()) {
			if (order.orderId == id) {
				found = order;
			}
		}
		return found;
	}

	/**
	 * The orders that are not complete, oldest first.
	 */
	public synchronized Iterable<Order> getActive() {
		List<Order> active = new ArrayList<Order>();
		for (Order order : orders.values()) {
			if (!order.status.isComplete()) {
				active.add(order);
			}
		}
		return active;
	}
}
