package com.brinovex.freeway.onramp.services;

import com.brinovex.freeway.onramp.ClientController;
import com.brinovex.freeway.onramp.IOnRampSubscriber;

/**
 * What the services share: start() subscribes the subscriber a service handed over in its
 * constructor to the controller, once.
 */
abstract class SubscribingService {

	private IOnRampSubscriber subscriber;

	private boolean started;

	void setSubscriber(IOnRampSubscriber subscriber) {
		this.subscriber = subscriber;
	}

	/**
	 * Subscribes to the controller; later calls do nothing. The controller must exist.
	 */
	public synchronized void start() {
		if (started) {
			return;
		}
		started = true;
		ClientController.getController().subscribe(subscriber);
		onStart();
	}

	/**
	 * Called by the first start(), after subscribing.
	 */
	void onStart() {
	}
}
