package com.brinovex.freeway.clientserver.messages;

import com.brinovex.freeway.api.Order;

/**
 * Pushed by a server when one of its orders changes; carries the order's new state.
 */
public class OrderStatusMessage extends Message {
	public final Order order;

	public OrderStatusMessage(Order order) {
		this.order = order;
	}
}
