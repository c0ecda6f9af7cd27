package com.brinovex.freeway.onramp;

import com.brinovex.freeway.clientserver.messages.OrderStatusMessage;

/**
 * Base for subscribers: the messages every client sees are declared here and ignored, so a
 * subclass overrides only what it handles and adds handleMessage methods for its own messages.
 */
public class OnRampSubscriberAdapter implements IOnRampSubscriber {

	public void handleMessage(ConnectionMessage message) {
	}

	public void handleMessage(OrderStatusMessage message) {
	}
}
